package com.garsato.activity.summerLove;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that EndingDialog_ViewBinding routes to the dialog's onClick. */
class EndingCloseClickListener extends DebouncingOnClickListener {
    private final EndingDialog target;

    EndingCloseClickListener(EndingDialog_ViewBinding binding, EndingDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
