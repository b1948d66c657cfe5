package com.garsato.activity.qixi;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.HttpHelper;

/** The app config: keeps the upload sign ("cossign") for later voice uploads. */
class AppConfigCallback implements HttpHelper.StringCallback {
    private final QixiSecondActActivity activity;

    AppConfigCallback(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("cossign")) {
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putString("cossign", object.getString("cossign"));
                editor.apply();
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
