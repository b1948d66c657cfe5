/*
 * Binds the three views of a sign-in gift grid cell onto a GiftAdapter.GiftViewHolder and clears
 * them again; ButterKnife.bind in the holder's constructor reaches this class through the holder's
 * nested class name.
 */
package com.garsato.ui.signin;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class GiftAdapter$GiftViewHolder_ViewBinding implements Unbinder {
    private GiftAdapter.GiftViewHolder target;

    public GiftAdapter$GiftViewHolder_ViewBinding(GiftAdapter.GiftViewHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent from source or
        // its view has a different type.
        target.mTxtDays = Utils.findRequiredViewAsType(source, R.id.sign_in_gv_item_tv_days, "field 'mTxtDays'", TextView.class);
        target.mImgGift = Utils.findRequiredViewAsType(source, R.id.sign_in_gv_item_iv_gift, "field 'mImgGift'", ImageView.class);
        target.mBtnReceive = Utils.findRequiredViewAsType(source, R.id.sign_in_gv_item_btn_receive, "field 'mBtnReceive'", Button.class);
    }

    @Override
    public void unbind() {
        GiftAdapter.GiftViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtDays = null;
        target.mImgGift = null;
        target.mBtnReceive = null;
    }
}
