package com.garsato.activity.summerLove;

import android.view.View;

/** Hides the mood change shown after an answer. */
class MoodChangeRunnable implements Runnable {
    private final SummerLoveActivity activity;

    MoodChangeRunnable(SummerLoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.moodLayout.setVisibility(View.GONE);
    }
}
