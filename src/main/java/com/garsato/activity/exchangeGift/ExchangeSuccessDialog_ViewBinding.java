/*
 * Binds the three gift icons, the three count labels and the confirm button of
 * ExchangeSuccessDialog from its inflated view, and each id must exist with the expected type. The
 * confirm view is kept so unbind can remove the ConfirmClickListener that routes its clicks, as
 * well as setting every field to null. Calling unbind a second time throws IllegalStateException,
 * because target is set to null first.
 */
package com.garsato.activity.exchangeGift;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class ExchangeSuccessDialog_ViewBinding implements Unbinder {
    private ExchangeSuccessDialog target;

    private View confirmView;

    public ExchangeSuccessDialog_ViewBinding(ExchangeSuccessDialog target, View source) {
        this.target = target;

        View view;
        target.mImgGift1 = Utils.findRequiredViewAsType(source, R.id.iv_gift1, "field 'mImgGift1'", ImageView.class);
        target.mImgGift2 = Utils.findRequiredViewAsType(source, R.id.iv_gift2, "field 'mImgGift2'", ImageView.class);
        target.mImgGift3 = Utils.findRequiredViewAsType(source, R.id.iv_gift3, "field 'mImgGift3'", ImageView.class);
        target.mTxtCount1 = Utils.findRequiredViewAsType(source, R.id.tv_gift1_count, "field 'mTxtCount1'", TextView.class);
        target.mTxtCount2 = Utils.findRequiredViewAsType(source, R.id.tv_gift2_count, "field 'mTxtCount2'", TextView.class);
        target.mTxtCount3 = Utils.findRequiredViewAsType(source, R.id.tv_gift3_count, "field 'mTxtCount3'", TextView.class);
        // Found as a plain View so one reference serves the field, the click listener and
        // confirmView.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onClick'");
        target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
        confirmView = view;
        view.setOnClickListener(new ConfirmClickListener(this, target));
    }

    @Override
    public void unbind() {
        ExchangeSuccessDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgGift1 = null;
        target.mImgGift2 = null;
        target.mImgGift3 = null;
        target.mTxtCount1 = null;
        target.mTxtCount2 = null;
        target.mTxtCount3 = null;
        target.mBtnConfirm = null;

        // Clearing the listener means the button no longer sends clicks to a dialog whose fields
        // have been set to null.
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
