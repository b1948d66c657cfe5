package com.garsato.activity.summerLove;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import unnamed.TimeFormatUtils;

/** Counts down the energy recovery time in a screen's recover-time label, then hides it. */
class RecoverCountDownTimer extends CountDownTimer {
    private final TextView label;

    RecoverCountDownTimer(SummerLoveActivity activity, long millis, long interval) {
        super(millis, interval);
        label = activity.mTxtRecoverTime;
    }

    RecoverCountDownTimer(AppointmentSelectActivity activity, long millis, long interval) {
        super(millis, interval);
        label = activity.mTxtRecoverTime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        label.setText(TimeFormatUtils.formatDuration(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        label.setVisibility(View.GONE);
    }
}
