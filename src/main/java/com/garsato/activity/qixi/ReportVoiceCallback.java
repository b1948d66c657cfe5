package com.garsato.activity.qixi;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of a report: the report link shows it is done. */
class ReportVoiceCallback implements ApiCallback {
    private final SecondActLuckyDialog dialog;

    ReportVoiceCallback(SecondActLuckyDialog dialog) {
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
            CommonUtils.showToast(dialog.activity, "举报成功！", Toast.LENGTH_SHORT);
            dialog.mTxtReport.setText("已举报");
            dialog.mTxtReport.setEnabled(false);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
