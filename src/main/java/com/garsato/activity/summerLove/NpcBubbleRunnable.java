package com.garsato.activity.summerLove;

/** After the NPC's reply bubble: the next question of the main task follows as an aside bubble. */
class NpcBubbleRunnable implements Runnable {
    private final SummerLoveActivity activity;

    NpcBubbleRunnable(SummerLoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.addBubble(SummerLoveActivity.MSG_MODE.ASIDE, "");
    }
}
