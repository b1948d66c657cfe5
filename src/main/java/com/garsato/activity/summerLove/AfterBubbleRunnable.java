package com.garsato.activity.summerLove;

import android.view.View;

/** Scrolls the scene's bubbles to the newest one. */
class AfterBubbleRunnable implements Runnable {
    private final AppointmentSceneActivity activity;

    AfterBubbleRunnable(AppointmentSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mSvAnswer.fullScroll(View.FOCUS_DOWN);
    }
}
