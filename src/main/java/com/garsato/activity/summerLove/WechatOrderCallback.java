package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of a WeChat order ({ret, prepay_id, createtime}): starts the WeChat payment with the prepay id. */
class WechatOrderCallback implements ApiCallback {
    private final SummerLoveActivity activity;

    WechatOrderCallback(SummerLoveActivity activity) {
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
                activity.startWechatPay(object.getString("prepay_id"), object.getLong("createtime"));
                return;
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        CommonUtils.showToast(activity, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
    }
}
