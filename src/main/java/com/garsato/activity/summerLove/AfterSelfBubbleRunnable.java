package com.garsato.activity.summerLove;

import android.view.View;

/** Scrolls the scene's bubbles to the newest one. */
class AfterSelfBubbleRunnable implements Runnable {
    private final AppointmentSceneActivity activity;

    AfterSelfBubbleRunnable(AppointmentSceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mSvAnswer.fullScroll(View.FOCUS_DOWN);
    }
}
