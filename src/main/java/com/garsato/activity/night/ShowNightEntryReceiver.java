/*
 * Turns any received broadcast into a "showNightEntry" event on the default EventBus, ignoring the
 * intent's action and extras.
 */
package com.garsato.activity.night;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import unnamed.VoiceEvent;

public class ShowNightEntryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new VoiceEvent("showNightEntry"));
    }
}
