/*
 * Copies the fragment's header views (rank badge, rank number, nickname, avatar and score) and its
 * list view into the fragment's fields. This object is built when the fragment calls
 * ButterKnife.bind in onViewCreated. unbind later sets all six fields to null and can run only
 * once.
 */
package com.garsato.ui.dailyaction.winterlove.achivement;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.Utils;

public class PowerRankingsFragment_ViewBinding implements Unbinder {
  private PowerRankingsFragment target;

  public PowerRankingsFragment_ViewBinding(PowerRankingsFragment target, View source) {
    this.target = target;

    // Each lookup names the field so that a layout without the id, or with a view of another type,
    // fails with a message that points at the field.
    target.mImgMyRanking = Utils.findRequiredViewAsType(source, R.id.iv_my_ranking, "field 'mImgMyRanking'", ImageView.class);
    target.mTxtMyRanking = Utils.findRequiredViewAsType(source, R.id.tv_my_ranking, "field 'mTxtMyRanking'", TextView.class);
    target.mTxtMyNickname = Utils.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'mTxtMyNickname'", TextView.class);
    target.mImgMyAvatar = Utils.findRequiredViewAsType(source, R.id.iv_my_avatar, "field 'mImgMyAvatar'", CircleImageView.class);
    target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mTxtScore'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PowerRankingsFragment target = this.target;
    // target is cleared on the first call, so calling unbind again throws rather than quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgMyRanking = null;
    target.mTxtMyRanking = null;
    target.mTxtMyNickname = null;
    target.mImgMyAvatar = null;
    target.mTxtScore = null;
    target.mRecyclerView = null;
  }
}
