/*
 * Binds the intro dialog's close icon to its field, failing at bind time if the id is missing or
 * is not an ImageView, and clears the field in unbind.
 */
package com.garsato.activity.exchangeGift;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class ExchangeGiftIntroDialog_ViewBinding implements Unbinder {
    private ExchangeGiftIntroDialog target;

    public ExchangeGiftIntroDialog_ViewBinding(ExchangeGiftIntroDialog target, View source) {
        this.target = target;

        target.mImgClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
    }

    @Override
    public void unbind() {
        ExchangeGiftIntroDialog target = this.target;
        // Unbinding twice throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgClose = null;
    }
}
