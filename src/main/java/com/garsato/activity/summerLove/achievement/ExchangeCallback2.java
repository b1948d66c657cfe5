package com.garsato.activity.summerLove.achievement;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;
import unnamed.EventMessage;

/** Reply of the prize details: closes the form and lets the wish page reload the lottery result. */
class ExchangeCallback2 implements ApiCallback {
    private final WishSuccessDialog dialog;

    ExchangeCallback2(WishSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(dialog.mActivity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            if (result.getInt("code") != 0) {
                CommonUtils.showToast(dialog.mActivity, result.optString("msg"), Toast.LENGTH_SHORT);
                return;
            }
            CommonUtils.showToast(dialog.mActivity, "提交成功", Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new EventMessage("loveWriteInfoSuccess"));
            dialog.mDialog.dismiss();
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
