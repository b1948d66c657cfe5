package com.garsato.activity.qixi;

import com.garsato.ui.maidmode.MaidModeDialog2;

import org.greenrobot.eventbus.EventBus;

import unnamed.ModeChangedEvent;

/** A chat mode was switched: the chat hears of it and the lover-mode button shows the current mode. */
class ModeSwitchListener implements MaidModeDialog2.ModeChangeListener {
    private final LoverModeDialog dialog;

    ModeSwitchListener(LoverModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onModeChange(int modeId) {
        EventBus.getDefault().post(new ModeChangedEvent(modeId));
        dialog.refreshUnlockButton();
    }
}
