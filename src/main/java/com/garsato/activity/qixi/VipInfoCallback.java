package com.garsato.activity.qixi;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.HttpHelper;

/** The VIP info after a VIP payment: the user is VIP only while the server's end time is ahead. */
class VipInfoCallback implements HttpHelper.StringCallback {
    private final QixiSecondActActivity activity;

    VipInfoCallback(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        CommonUtils.showNetworkError(activity);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getInt("ret") == 0) {
                activity.vipFlag = object.getLong("endtime") > object.getLong("servertime");
                CommonUtils.setVipState(activity, activity.vipFlag);
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
