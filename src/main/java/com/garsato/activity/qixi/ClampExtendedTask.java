package com.garsato.activity.qixi;

/** The clamp has reached out: the grabbed voice opens (the extend animation is loaded again next time). */
class ClampExtendedTask implements Runnable {
    private final QixiSecondActActivity activity;

    ClampExtendedTask(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clampAnimation = null;
        activity.showLuckyDialog();
    }
}
