package com.garsato.activity.qixi;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of an Alipay order ({ret, orderInfo}): starts the Alipay payment with the order. */
class AlipayOrderCallback implements ApiCallback {
    private final LoverModeDialog dialog;

    AlipayOrderCallback(LoverModeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showNetworkError(dialog.context);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("ret") == 0) {
                dialog.payWithAlipay(object.getString("orderInfo"));
                return;
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        CommonUtils.showToast(dialog.context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
    }
}
