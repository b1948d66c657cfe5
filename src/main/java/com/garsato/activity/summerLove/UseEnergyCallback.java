package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of using a cake or chocolate on the appointment page: closes the items dialog and reloads the page. */
class UseEnergyCallback implements ApiCallback {
    private final AppointmentSelectActivity activity;

    UseEnergyCallback(AppointmentSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            if (result.getInt("code") != 0) {
                CommonUtils.showToast(activity, result.optString("msg"), Toast.LENGTH_SHORT);
                return;
            }
            activity.buyEnergyDialog.dismiss();
            activity.loadSidePage();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
