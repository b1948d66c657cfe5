package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of the ending's reward: a toast, and the ending closes once received. */
class LotteryCallback implements ApiCallback {
    private final EndingDialog dialog;

    LotteryCallback(EndingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(dialog.activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            if (result.getInt("code") != 0) {
                CommonUtils.showToast(dialog.activity, result.optString("msg"), Toast.LENGTH_SHORT);
                return;
            }
            CommonUtils.showToast(dialog.activity, "领取成功", Toast.LENGTH_SHORT);
            dialog.dismiss();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
