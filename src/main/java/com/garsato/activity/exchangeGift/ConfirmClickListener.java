package com.garsato.activity.exchangeGift;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that ExchangeSuccessDialog_ViewBinding routes to the dialog's onClick. */
class ConfirmClickListener extends DebouncingOnClickListener {
    private final ExchangeSuccessDialog target;

    ConfirmClickListener(ExchangeSuccessDialog_ViewBinding binding, ExchangeSuccessDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
