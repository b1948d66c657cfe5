package com.garsato.activity.summerLove;

/** The story has ended (status 6000): shows the ending. */
class DelayedResultRunnable implements Runnable {
    private final SummerLoveActivity activity;

    DelayedResultRunnable(SummerLoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showEndingDialog();
    }
}
