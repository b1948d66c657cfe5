package com.garsato.activity.qixi;

/** The clamp goes back to turning. */
class ClampFinishTask implements Runnable {
    private final QixiSecondActActivity activity;

    ClampFinishTask(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playClampRotate();
    }
}
