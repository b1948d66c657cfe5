package com.garsato.activity.summerLove;

import android.view.View;

/** Scrolls the main task's bubbles to the newest one. */
class DelayedScrollRunnable implements Runnable {
    private final SummerLoveActivity activity;

    DelayedScrollRunnable(SummerLoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mScrollView.fullScroll(View.FOCUS_DOWN);
    }
}
