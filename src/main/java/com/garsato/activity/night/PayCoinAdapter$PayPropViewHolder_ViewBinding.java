/*
 * Binds and releases the four views of one pay-option list row. The constructor looks up each view
 * by id in the inflated row and stores it in the holder, and unbind nulls those fields again. The
 * two calls pair up, and a second unbind throws.
 */
package com.garsato.activity.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class PayCoinAdapter$PayPropViewHolder_ViewBinding implements Unbinder {
    private PayCoinAdapter.PayPropViewHolder target;

    public PayCoinAdapter$PayPropViewHolder_ViewBinding(PayCoinAdapter.PayPropViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the row layout lacks the id or the view has a different
        // type, so the layout and the holder must change together.
        target.mImgProp = Utils.findRequiredViewAsType(source, R.id.iv_prop, "field 'mImgProp'", ImageView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mTxtPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTxtPrice'", TextView.class);
        target.mRbChoose = Utils.findRequiredViewAsType(source, R.id.rb_choose, "field 'mRbChoose'", RadioButton.class);
    }

    @Override
    public void unbind() {
        PayCoinAdapter.PayPropViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgProp = null;
        target.mTxtContent = null;
        target.mTxtPrice = null;
        target.mRbChoose = null;
    }

}
