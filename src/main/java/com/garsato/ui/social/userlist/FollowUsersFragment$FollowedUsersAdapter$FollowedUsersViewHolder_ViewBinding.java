package com.garsato.ui.social.userlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ViewFinder;

/**
 * Fills each bound view of one row holder from its inflated row. The $-separated name follows the
 * nested class's binary name, by which ButterKnife finds this binding, so moving or renaming the
 * holder means renaming this class. userId and headUrl are not bound.
 */
public class FollowUsersFragment$FollowedUsersAdapter$FollowedUsersViewHolder_ViewBinding implements Unbinder {
  private FollowUsersFragment.FollowedUsersAdapter.FollowedUsersViewHolder target;

  public FollowUsersFragment$FollowedUsersAdapter$FollowedUsersViewHolder_ViewBinding(FollowUsersFragment.FollowedUsersAdapter.FollowedUsersViewHolder target,
      View source) {
    this.target = target;

    target.mImgHead = ViewFinder.findRequiredViewAsType(source, R.id.userlist_iv_head, "field 'mImgHead'", ImageView.class);
    target.mTxtGlamour = ViewFinder.findRequiredViewAsType(source, R.id.userlist_tv_glamour, "field 'mTxtGlamour'", TextView.class);
    target.mTxtNick = ViewFinder.findRequiredViewAsType(source, R.id.userlist_tv_nick, "field 'mTxtNick'", TextView.class);
    target.mImgVip = ViewFinder.findRequiredViewAsType(source, R.id.userlist_iv_vip, "field 'mImgVip'", ImageView.class);
    target.mLayoutRoot = ViewFinder.findRequiredViewAsType(source, R.id.userlist_rl_root, "field 'mLayoutRoot'", RelativeLayout.class);
    target.mLayoutGift = ViewFinder.findRequiredViewAsType(source, R.id.userlist_rl_gift, "field 'mLayoutGift'", RelativeLayout.class);
    target.mLayoutFollow = ViewFinder.findRequiredViewAsType(source, R.id.ll_follow, "field 'mLayoutFollow'", LinearLayout.class);
    target.mTxtIntimacy = ViewFinder.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'mTxtIntimacy'", TextView.class);
  }
}
