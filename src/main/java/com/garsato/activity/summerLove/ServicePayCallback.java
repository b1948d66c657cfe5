package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of an Alipay order ({ret, orderInfo}): starts the Alipay payment with the order. */
class ServicePayCallback implements ApiCallback {
    private final SummerLoveActivity activity;

    ServicePayCallback(SummerLoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("ret") == 0) {
                activity.startAlipay(object.getString("orderInfo"));
                return;
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        CommonUtils.showToast(activity, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
    }
}
