package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.google.gson.Gson;
import com.garsato.bean.love.LoveSidePage;
import com.garsato.util.CommonUtils;

import unnamed.ApiCallback;

/** Reply of the appointment page: the user's energy and level and each place's cost. */
class SidePageCallback implements ApiCallback {
    private final AppointmentSelectActivity activity;

    SidePageCallback(AppointmentSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        LoveSidePage.ResultBean result = new Gson().fromJson(response, LoveSidePage.class).getResult();
        if (result == null || result.getUser() == null) {
            CommonUtils.showToast(activity, "获取数据失败", Toast.LENGTH_SHORT);
            return;
        }
        activity.userBean = result.getUser();
        activity.entryBean = result.getEntry();
        activity.readCosts();
        activity.refreshEnergyView();
    }
}
