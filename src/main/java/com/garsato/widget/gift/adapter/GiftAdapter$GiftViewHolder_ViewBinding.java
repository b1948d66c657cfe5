/*
 * Fills the four view fields of a gift grid cell's holder by looking each up by id in the cell's
 * root view, and clears them again on unbind. The constructor does all the lookups at once. Unbind
 * works once per binding; a second call throws.
 */
package com.garsato.widget.gift.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftAdapter$GiftViewHolder_ViewBinding implements Unbinder {
  private GiftAdapter.GiftViewHolder target;

  public GiftAdapter$GiftViewHolder_ViewBinding(GiftAdapter.GiftViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the source view or the view found is
    // not of the given class. The quoted field name appears in that error.
    target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    target.mTxtCountPrice = Utils.findRequiredViewAsType(source, R.id.tv_gift_count_price, "field 'mTxtCountPrice'", TextView.class);
    target.mTxtGlamour = Utils.findRequiredViewAsType(source, R.id.tv_glamour, "field 'mTxtGlamour'", TextView.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'mImgTitle'", ImageView.class);
  }

  @Override
  public void unbind() {
    GiftAdapter.GiftViewHolder target = this.target;
    // Nulling target right after this check is what makes a repeated unbind fail here instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGift = null;
    target.mTxtCountPrice = null;
    target.mTxtGlamour = null;
    target.mImgTitle = null;
  }
}
