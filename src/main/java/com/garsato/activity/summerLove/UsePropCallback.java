package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of using a cake or chocolate: closes the items dialog and reloads the main task with the new energy. */
class UsePropCallback implements ApiCallback {
    private final SummerLoveActivity activity;

    UsePropCallback(SummerLoveActivity activity) {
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
            activity.energyAddDialog.dismiss();
            activity.needRefresh = true;
            activity.requestMainTask(0, false);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
