package com.garsato.activity.qixi;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of a sent voice: the counts reload; either way the send button can record again. */
class SendVoiceCallback implements ApiCallback {
    private final QixiSecondActActivity activity;

    SendVoiceCallback(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message, Toast.LENGTH_SHORT);
        QixiSecondActActivity.touchState = 0;
    }

    @Override
    public void onSuccess(String response) {
        QixiSecondActActivity.touchState = 0;
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            if (result.getInt("code") != 0) {
                CommonUtils.showToast(activity, result.optString("msg"), Toast.LENGTH_SHORT);
                return;
            }
            CommonUtils.showToast(activity, "发送成功~", Toast.LENGTH_SHORT);
            activity.requestMainPage();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
