package com.garsato.activity.summerLove;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that AppointmentSceneActivity_ViewBinding routes to the screen's onClick. */
class GoClickListener extends DebouncingOnClickListener {
    private final AppointmentSceneActivity target;

    GoClickListener(AppointmentSceneActivity_ViewBinding binding, AppointmentSceneActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
