package com.garsato.activity.summerLove;

import android.view.View;

/** Hides the scene's mood change. */
class AfterMoodRunnable implements Runnable {
    private final AppointmentSceneActivity activity;

    AfterMoodRunnable(AppointmentSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clMood.setVisibility(View.GONE);
    }
}
