/*
 * Turns a broadcast with the action "showNightEntryAction" into a "showNightEntry" EventBus event;
 * a broadcast with any other action, or none, is ignored.
 */
package com.garsato.ui.dailyaction.night;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;

public class ShowNightEntryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if("showNightEntryAction".equals(intent.getAction())) {
            EventBus.getDefault().post(new EventMessage("showNightEntry"));
        }
    }

}
