package com.garsato.activity.summerLove;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that AppointmentSelectActivity_ViewBinding routes to the screen's onClick. */
class AppointmentEnergyAddClickListener extends DebouncingOnClickListener {
    private final AppointmentSelectActivity target;

    AppointmentEnergyAddClickListener(AppointmentSelectActivity_ViewBinding binding, AppointmentSelectActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
