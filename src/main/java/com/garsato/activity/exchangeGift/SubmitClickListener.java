package com.garsato.activity.exchangeGift;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that ExchangeGiftDialog_ViewBinding routes to the dialog's onClick. */
class SubmitClickListener extends DebouncingOnClickListener {
    private final ExchangeGiftDialog target;

    SubmitClickListener(ExchangeGiftDialog_ViewBinding binding, ExchangeGiftDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
