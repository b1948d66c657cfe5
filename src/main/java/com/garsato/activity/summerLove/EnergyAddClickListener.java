package com.garsato.activity.summerLove;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that SummerLoveActivity_ViewBinding routes to the screen's onClick. */
class EnergyAddClickListener extends DebouncingOnClickListener {
    private final SummerLoveActivity target;

    EnergyAddClickListener(SummerLoveActivity_ViewBinding binding, SummerLoveActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
