package com.garsato.activity.qixi;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;
import unnamed.EventMessage;

/** Reply of saving the user's info: the form closes and the first act opens again with the matches. */
class EditUserInfoCallback implements ApiCallback {
    private final FirstActWriteInfoDialog dialog;

    EditUserInfoCallback(FirstActWriteInfoDialog dialog) {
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
            CommonUtils.showToast(dialog.activity, "保存成功", Toast.LENGTH_SHORT);
            dialog.alertDialog.dismiss();
            EventBus.getDefault().post(new EventMessage("FirstActDialog"));
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
