/*
 * Wires the three views of one gift-detail grid cell onto its view holder, and clears them again
 * later. The constructor looks up each view by id in the inflated cell and casts it to the field's
 * type. A layout that lacks one of these ids therefore fails when the cell is bound, not on first
 * use. unbind drops the holder reference and nulls each field.
 */
package com.garsato.activity.signIn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftDetailPopupWindow$GiftDetailAdapter$GiftDetailViewHolder_ViewBinding implements Unbinder {
  private GiftDetailPopupWindow.GiftDetailAdapter.GiftDetailViewHolder target;

  public GiftDetailPopupWindow$GiftDetailAdapter$GiftDetailViewHolder_ViewBinding(GiftDetailPopupWindow.GiftDetailAdapter.GiftDetailViewHolder target,
      View source) {
    this.target = target;

    target.mImgGift = Utils.findRequiredViewAsType(source,R.id.iv_gift_detail_item_gift, "field 'mImgGift'", ImageView.class);
    target.mTxtSymbol = Utils.findRequiredViewAsType(source,R.id.tv_gift_detail_item_symbol, "field 'mTxtSymbol'", TextView.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source,R.id.tv_gift_detail_item_count, "field 'mTxtCount'", TextView.class);
  }

  @Override
  public void unbind() {
    GiftDetailPopupWindow.GiftDetailAdapter.GiftDetailViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGift = null;
    target.mTxtSymbol = null;
    target.mTxtCount = null;
  }

}
