package com.garsato.activity.exchangeGift;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that ExchangeGiftDialog_ViewBinding routes to the dialog's onClick. */
class CloseClickListener extends DebouncingOnClickListener {
    private final ExchangeGiftDialog target;

    CloseClickListener(ExchangeGiftDialog_ViewBinding binding, ExchangeGiftDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
