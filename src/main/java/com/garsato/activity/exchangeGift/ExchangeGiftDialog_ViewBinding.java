/*
 * Links the views of an ExchangeGiftDialog's inflated layout to its fields and routes clicks on
 * the close and submit views to listener objects; unbind undoes all of this. Every lookup is
 * required, so a missing id or a wrong view type fails at bind time with the quoted field name in
 * the message. The close and submit views are kept so that unbind can clear their listeners.
 */
package com.garsato.activity.exchangeGift;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class ExchangeGiftDialog_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private ExchangeGiftDialog target;

    private View closeView;
    private View submitView;

    public ExchangeGiftDialog_ViewBinding(ExchangeGiftDialog target, View source) {
        this.target = target;

        View view;
        target.mTxtGiftName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtGiftName'", TextView.class);
        // Found as a plain View first so the same reference can be stored in closeView and given a
        // listener, and only then cast for the field.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'mImgClose' and method 'onClick'");
        target.mImgClose = Utils.castView(view, R.id.iv_close, "field 'mImgClose'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new CloseClickListener(this, target));
        target.mEdtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEdtName'", EditText.class);
        target.mEdtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEdtPhone'", EditText.class);
        target.mEdtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEdtAddress'", EditText.class);
        target.mEdtQQ = Utils.findRequiredViewAsType(source, R.id.et_QQ, "field 'mEdtQQ'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onClick'");
        target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
        submitView = view;
        view.setOnClickListener(new SubmitClickListener(this, target));
    }

    @Override
    public void unbind() {
        ExchangeGiftDialog target = this.target;
        // Calling unbind a second time throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtGiftName = null;
        target.mImgClose = null;
        target.mEdtName = null;
        target.mEdtPhone = null;
        target.mEdtAddress = null;
        target.mEdtQQ = null;
        target.mBtnSubmit = null;

        // Removing the listeners lets go of the listener objects, which were built with this
        // binding and the dialog.
        closeView.setOnClickListener(null);
        closeView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
