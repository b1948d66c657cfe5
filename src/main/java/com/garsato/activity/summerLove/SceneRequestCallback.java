package com.garsato.activity.summerLove;

import android.widget.Toast;

import com.google.gson.Gson;
import com.garsato.bean.love.LoveSideTaskInfo;
import com.garsato.util.CommonUtils;

import unnamed.ApiCallback;

/** Reply of entering or answering a scene: keeps the step and user and plays it. */
class SceneRequestCallback implements ApiCallback {
    private final AppointmentSceneActivity activity;
    private final int choice;

    SceneRequestCallback(AppointmentSceneActivity activity, int choice) {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        LoveSideTaskInfo.ResultBean result = new Gson().fromJson(response, LoveSideTaskInfo.class).getResult();
        if (result == null || result.getTask() == null) {
            CommonUtils.showToast(activity, "获取数据失败", Toast.LENGTH_SHORT);
            return;
        }
        activity.task = result.getTask();
        if (result.getUser() != null) {
            activity.user = result.getUser();
        }
        activity.onSceneLoaded(choice);
    }
}
