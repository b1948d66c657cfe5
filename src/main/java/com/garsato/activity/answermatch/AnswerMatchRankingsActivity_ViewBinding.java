/*
 * Butter Knife binding for the rankings activity: the constructor looks up the seven @BindView
 * fields in the content view and assigns them, and unbind sets them back to null so the activity
 * no longer holds its views.
 */
package com.garsato.activity.answermatch;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garsato.activity.R;

public class AnswerMatchRankingsActivity_ViewBinding<T extends AnswerMatchRankingsActivity>
  implements Unbinder
{
  protected T target;
  
  /**
   * Each lookup fails when its id is missing or the view has another type, so a layout change that
   * drops one of these ids makes ButterKnife.bind in onCreate fail.
   */
  public AnswerMatchRankingsActivity_ViewBinding(T target, View source)
  {
    this.target = target;
    target.mImgRanking = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_iv_ranking, "field 'mImgRanking'", ImageView.class);
    target.mTxtRanking = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_tv_ranking, "field 'mTxtRanking'", TextView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_tv_nickname, "field 'mTxtNickname'", TextView.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_tv_count, "field 'mTxtCount'", TextView.class);
    target.mTxtToken = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_tv_token, "field 'mTxtToken'", TextView.class);
    target.mImgClose = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_iv_close, "field 'mImgClose'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_list, "field 'mRecyclerView'", RecyclerView.class);
  }
  
  @Override
  public void unbind()
  {
    // Returns early if the binding was already undone, since target is cleared at the end.
    T target = this.target;
    if (target == null) {
      return;
    }
    target.mImgRanking = null;
    target.mTxtRanking = null;
    target.mTxtNickname = null;
    target.mTxtCount = null;
    target.mTxtToken = null;
    target.mImgClose = null;
    target.mRecyclerView = null;
    this.target = null;
  }
}
