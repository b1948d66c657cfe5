/*
 * Performs the lookups for the user list row holder. The constructor resolves each bound field
 * from the row view by id and type, and unbind sets the same fields back to null so the holder
 * stops referencing the row's views. The binding keeps its own reference to the holder, and unbind
 * clears that reference first. A null reference is the only record that the bindings were already
 * released, so each instance supports one bind followed by at most one unbind.
 */
package com.garsato.activity.socialList.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class UserListViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as the already-cleared state.
   */
  private UserListViewHolder target;

  /**
   * source is the row's root view, and every lookup below searches its subtree.
   */
  public UserListViewHolder_ViewBinding(UserListViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, quoting the field description, if the id is absent or the found view is
    // not the requested class, so a layout change shows up at bind time. The order of the lookups
    // has no effect because each one writes a separate field.
    target.mImgHead = Utils.findRequiredViewAsType(source, R.id.userlist_iv_head, "field 'mImgHead'", ImageView.class);
    target.mImgTodayRanking = Utils.findRequiredViewAsType(source, R.id.userlist_iv_today_ranking_head_frame, "field 'mImgTodayRanking'", ImageView.class);
    target.mTxtTodayRanking = Utils.findRequiredViewAsType(source, R.id.userlist_tv_today_ranking, "field 'mTxtTodayRanking'", TextView.class);
    target.mImgTotalRanking = Utils.findRequiredViewAsType(source, R.id.userlist_iv_total_ranking_head_frame, "field 'mImgTotalRanking'", ImageView.class);
    target.mTxtTotalRanking = Utils.findRequiredViewAsType(source, R.id.userlist_tv_total_ranking, "field 'mTxtTotalRanking'", TextView.class);
    target.mTxtGlamour = Utils.findRequiredViewAsType(source, R.id.userlist_tv_glamour, "field 'mTxtGlamour'", TextView.class);
    target.mTxtNick = Utils.findRequiredViewAsType(source, R.id.userlist_tv_nick, "field 'mTxtNick'", TextView.class);
    target.mLayoutBg = Utils.findRequiredViewAsType(source, R.id.userlist_rl_bg, "field 'mLayoutBg'", RelativeLayout.class);
    target.mImgSex = Utils.findRequiredViewAsType(source, R.id.userlist_tv_sex, "field 'mImgSex'", ImageView.class);
    target.mTxtAge = Utils.findRequiredViewAsType(source, R.id.userlist_tv_age, "field 'mTxtAge'", TextView.class);
    target.mTxtTagOne = Utils.findRequiredViewAsType(source, R.id.userlist_tv_tagone, "field 'mTxtTagOne'", TextView.class);
    target.mTxtTagTwo = Utils.findRequiredViewAsType(source, R.id.userlist_tv_tagtwo, "field 'mTxtTagTwo'", TextView.class);
    target.mTxtTagThree = Utils.findRequiredViewAsType(source, R.id.userlist_tv_tagthree, "field 'mTxtTagThree'", TextView.class);
    target.mTxtTagFour = Utils.findRequiredViewAsType(source, R.id.userlist_tv_tagfour, "field 'mTxtTagFour'", TextView.class);
    target.mTxtCity = Utils.findRequiredViewAsType(source, R.id.userlist_tv_city, "field 'mTxtCity'", TextView.class);
    target.mImgVip = Utils.findRequiredViewAsType(source, R.id.userlist_iv_vip, "field 'mImgVip'", ImageView.class);
    target.mTxtGlamourTitle = Utils.findRequiredViewAsType(source, R.id.userlist_tv_txt_glamour, "field 'mTxtGlamourTitle'", TextView.class);
    // These two ids use the gdt prefix instead of userlist, so the row layout must include those
    // views as well.
    target.mImgGdtLogo = Utils.findRequiredViewAsType(source, R.id.gdt_iv_logo, "field 'mImgGdtLogo'", ImageView.class);
    target.mTxtGdt = Utils.findRequiredViewAsType(source, R.id.gdt_tv_txt, "field 'mTxtGdt'", TextView.class);
    target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.userlist_rl_root, "field 'mLayoutRoot'", RelativeLayout.class);
    target.mLayoutGift = Utils.findRequiredViewAsType(source, R.id.userlist_rl_gift, "field 'mLayoutGift'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserListViewHolder target = this.target;
    // Checking before clearing means a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, including the two gdt views. A field added
    // to one list but not the other would leave a view reference behind after unbind, so the two
    // lists must change together.
    target.mImgHead = null;
    target.mImgTodayRanking = null;
    target.mTxtTodayRanking = null;
    target.mImgTotalRanking = null;
    target.mTxtTotalRanking = null;
    target.mTxtGlamour = null;
    target.mTxtNick = null;
    target.mLayoutBg = null;
    target.mImgSex = null;
    target.mTxtAge = null;
    target.mTxtTagOne = null;
    target.mTxtTagTwo = null;
    target.mTxtTagThree = null;
    target.mTxtTagFour = null;
    target.mTxtCity = null;
    target.mImgVip = null;
    target.mTxtGlamourTitle = null;
    target.mImgGdtLogo = null;
    target.mTxtGdt = null;
    target.mLayoutRoot = null;
    target.mLayoutGift = null;
  }
}
