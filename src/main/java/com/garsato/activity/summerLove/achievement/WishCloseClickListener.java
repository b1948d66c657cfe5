package com.garsato.activity.summerLove.achievement;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that WishFailedDialog_ViewBinding routes to the dialog's onClick. */
class WishCloseClickListener extends DebouncingOnClickListener {
    private final WishFailedDialog target;

    WishCloseClickListener(WishFailedDialog_ViewBinding binding, WishFailedDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
