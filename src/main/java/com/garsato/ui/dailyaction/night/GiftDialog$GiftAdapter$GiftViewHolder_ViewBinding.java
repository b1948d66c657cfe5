/*
 * Copies a gift grid cell's image, count-or-price text and fragment text from the source view into
 * its holder, and clears them again on unbind. Each lookup fails at bind time if the layout lacks
 * a view of that id and type. unbind works once; a second call finds the target already cleared
 * and throws.
 */
package com.garsato.ui.dailyaction.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class GiftDialog$GiftAdapter$GiftViewHolder_ViewBinding implements Unbinder {
  private GiftDialog.GiftAdapter.GiftViewHolder b;

  public GiftDialog$GiftAdapter$GiftViewHolder_ViewBinding(GiftDialog.GiftAdapter.GiftViewHolder target, View source) {
    this.b = target;

    target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    target.mTxtCountPrice = Utils.findRequiredViewAsType(source, R.id.tv_gift_count_price, "field 'mTxtCountPrice'", TextView.class);
    target.mTxtChip = Utils.findRequiredViewAsType(source, R.id.tv_chip, "field 'mTxtChip'", TextView.class);
  }

  @Override
  public void unbind() {
    GiftDialog.GiftAdapter.GiftViewHolder target = this.b;
    // A null target means unbind already ran, so the second call is rejected before any field is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.b = null;

    target.mImgGift = null;
    target.mTxtCountPrice = null;
    target.mTxtChip = null;
  }
}
