/*
 * Butter Knife binding that fills the five view fields of a ranking row holder from its item view,
 * and clears them again on unbind.
 */
package com.garsato.activity.answermatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsato.activity.R;

public class AnswerMatchRankingsActivity$RankingsViewHolder_ViewBinding<T extends AnswerMatchRankingsActivity.RankingsViewHolder>
  implements Unbinder
{
  protected T target;
  
  /**
   * findRequiredViewAsType fails when an id is missing from the row layout or has another view
   * type, so the layout and these fields must change together.
   */
  public AnswerMatchRankingsActivity$RankingsViewHolder_ViewBinding(T target, View source)
  {
    this.target = target;
    target.mImgRanking = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_item_iv_ranking, "field 'mImgRanking'", ImageView.class);
    target.mTxtRanking = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_item_tv_ranking, "field 'mTxtRanking'", TextView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_item_tv_nickname, "field 'mTxtNickname'", TextView.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_item_tv_count, "field 'mTxtCount'", TextView.class);
    target.mTxtToken = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_item_tv_token, "field 'mTxtToken'", TextView.class);
  }
  
  @Override
  public void unbind()
  {
    // Returns early on a second unbind, because the first unbind clears target.
    T target = this.target;
    if (target == null) {
      return;
    }
    target.mImgRanking = null;
    target.mTxtRanking = null;
    target.mTxtNickname = null;
    target.mTxtCount = null;
    target.mTxtToken = null;
    this.target = null;
  }
}
