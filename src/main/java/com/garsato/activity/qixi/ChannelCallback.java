package com.garsato.activity.qixi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** The user's other chat modes: owning the lover mode (2901) turns the unlock button into a mode switch. */
class ChannelCallback implements ApiCallback {
    private final LoverModeDialog dialog;

    ChannelCallback(LoverModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONArray channels = new JSONObject(response).getJSONObject("result").getJSONArray("channelid_arr");
            for (int i = 0; i < channels.length(); i++) {
                if (channels.getInt(i) == 2901) {
                    dialog.modeUnlocked = true;
                }
            }
            dialog.refreshUnlockButton();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
