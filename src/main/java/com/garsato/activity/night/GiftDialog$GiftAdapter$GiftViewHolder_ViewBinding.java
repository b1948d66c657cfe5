/*
 * Fills the three view fields of a gift row holder from its row view, looking each one up by id
 * and expected type; the lookup fails if a view with that id is missing. unbind nulls those
 * fields, and it may run only once: a second call finds the target already null and throws.
 */
package com.garsato.activity.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftDialog$GiftAdapter$GiftViewHolder_ViewBinding implements Unbinder {
    private GiftDialog.GiftAdapter.GiftViewHolder target;

    public GiftDialog$GiftAdapter$GiftViewHolder_ViewBinding(GiftDialog.GiftAdapter.GiftViewHolder target, View source) {
        this.target = target;
        target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
        target.mTxtCountPrice = Utils.findRequiredViewAsType(source, R.id.tv_gift_count_price, "field 'mTxtCountPrice'", TextView.class);
        target.mTxtChip = Utils.findRequiredViewAsType(source, R.id.tv_chip, "field 'mTxtChip'", TextView.class);
    }

    @Override
    public void unbind() {
        GiftDialog.GiftAdapter.GiftViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgGift = null;
        target.mTxtCountPrice = null;
        target.mTxtChip = null;
    }

}
