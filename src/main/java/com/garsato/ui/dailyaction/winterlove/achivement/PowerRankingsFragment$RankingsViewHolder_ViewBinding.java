/*
 * Copies five views of one rankings row into the row holder's fields, so the adapter can fill the
 * rank badge, rank number, nickname, avatar and score. The constructor looks up each view by
 * resource id in the row view, and unbind later clears every field.
 */
package com.garsato.ui.dailyaction.winterlove.achivement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.Utils;

public class PowerRankingsFragment$RankingsViewHolder_ViewBinding implements Unbinder {
  private PowerRankingsFragment.RankingsViewHolder target;

  public PowerRankingsFragment$RankingsViewHolder_ViewBinding(
      PowerRankingsFragment.RankingsViewHolder target, View source) {
    this.target = target;

    // The quoted field name is the label that ButterKnife uses in its error when the id is missing
    // from the row layout or the view has another type.
    target.mImgRanking = Utils.findRequiredViewAsType(source, R.id.iv_ranking, "field 'mImgRanking'",
        ImageView.class);
    target.mTxtRanking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'mTxtRanking'", TextView.class);
    target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
    target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'", CircleImageView.class);
    target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
  }

  @Override
  public void unbind() {
    PowerRankingsFragment.RankingsViewHolder target = this.target;
    // target is cleared on the first call, so a second call throws rather than quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgRanking = null;
    target.mTxtRanking = null;
    target.mTxtNickname = null;
    target.mImgAvatar = null;
    target.mTxtScore = null;
  }
}
