/*
 * Looks up the four views of one gift row in the row's inflated view, stores them in the holder's
 * fields, and clears those fields again on unbind. The constructor runs once per holder, and
 * unbind can run only once.
 */
package com.garsato.activity.summerLove.achievement;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class WishFragment$WishAdapter$WishViewHolder_ViewBinding implements Unbinder {
  private WishFragment.WishAdapter.WishViewHolder target;

  public WishFragment$WishAdapter$WishViewHolder_ViewBinding(WishFragment.WishAdapter.WishViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // string names the field in that error.
    target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtPeopleCount = Utils.findRequiredViewAsType(source, R.id.tv_people_count, "field 'mTxtPeopleCount'", TextView.class);
    target.mBtnWish = Utils.findRequiredViewAsType(source, R.id.btn_wish, "field 'mBtnWish'", Button.class);
  }

  @Override
  public void unbind() {
    WishFragment.WishAdapter.WishViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGift = null;
    target.mTxtTitle = null;
    target.mTxtPeopleCount = null;
    target.mBtnWish = null;
  }
}
