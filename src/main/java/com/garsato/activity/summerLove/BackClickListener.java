package com.garsato.activity.summerLove;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that SummerLoveActivity_ViewBinding routes to the screen's onClick. */
class BackClickListener extends DebouncingOnClickListener {
    private final SummerLoveActivity target;

    BackClickListener(SummerLoveActivity_ViewBinding binding, SummerLoveActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
