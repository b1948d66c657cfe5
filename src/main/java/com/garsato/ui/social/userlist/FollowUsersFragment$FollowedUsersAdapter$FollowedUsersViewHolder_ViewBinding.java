/*
 * View binding for the row holder of the followed-users list. The holder's constructor calls
 * ButterKnife.bind, which finds this class from the holder's binary name, with nested classes
 * joined by '$', so the class name must follow the nesting. The constructor fills the eight row
 * views from one inflated row, and unbind nulls them again.
 */
package com.garsato.ui.social.userlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class FollowUsersFragment$FollowedUsersAdapter$FollowedUsersViewHolder_ViewBinding implements Unbinder {
  private FollowUsersFragment.FollowedUsersAdapter.FollowedUsersViewHolder target;

  public FollowUsersFragment$FollowedUsersAdapter$FollowedUsersViewHolder_ViewBinding(FollowUsersFragment.FollowedUsersAdapter.FollowedUsersViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails when the row layout lacks the id or holds a different view type
    // there, so the row layout and the holder fields must change together.
    target.mImgHead = Utils.findRequiredViewAsType(source, R.id.userlist_iv_head, "field 'mImgHead'", ImageView.class);
    target.mTxtGlamour = Utils.findRequiredViewAsType(source, R.id.userlist_tv_glamour, "field 'mTxtGlamour'", TextView.class);
    target.mTxtNick = Utils.findRequiredViewAsType(source, R.id.userlist_tv_nick, "field 'mTxtNick'", TextView.class);
    target.mImgVip = Utils.findRequiredViewAsType(source, R.id.userlist_iv_vip, "field 'mImgVip'", ImageView.class);
    target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.userlist_rl_root, "field 'mLayoutRoot'", RelativeLayout.class);
    target.mLayoutGift = Utils.findRequiredViewAsType(source, R.id.userlist_rl_gift, "field 'mLayoutGift'", RelativeLayout.class);
    target.mLayoutFollow = Utils.findRequiredViewAsType(source, R.id.ll_follow, "field 'mLayoutFollow'", LinearLayout.class);
    target.mTxtIntimacy = Utils.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'mTxtIntimacy'", TextView.class);
  }

  @Override
  public void unbind() {
    FollowUsersFragment.FollowedUsersAdapter.FollowedUsersViewHolder target = this.target;
    // Calling unbind twice ends here. The target is cleared before the fields so that this check
    // sees the earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgHead = null;
    target.mTxtGlamour = null;
    target.mTxtNick = null;
    target.mImgVip = null;
    target.mLayoutRoot = null;
    target.mLayoutGift = null;
    target.mLayoutFollow = null;
    target.mTxtIntimacy = null;
  }
}
