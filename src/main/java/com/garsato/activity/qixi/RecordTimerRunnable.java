package com.garsato.activity.qixi;

import android.media.MediaRecorder;

/** While the send button is held (state 1, or 3 = release cancels): counts the time and shows the voice's volume. */
class RecordTimerRunnable implements Runnable {
    private final QixiSecondActActivity activity;

    RecordTimerRunnable(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        do {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            activity.recordMillis += 200;
            MediaRecorder recorder = activity.voiceRecorder.recorder;
            if (recorder != null) {
                QixiSecondActActivity.volume = recorder.getMaxAmplitude();
                activity.runOnUiThread(activity::updateRecordImage);
            }
        } while (QixiSecondActActivity.touchState == 1 || QixiSecondActActivity.touchState == 3);
    }
}
