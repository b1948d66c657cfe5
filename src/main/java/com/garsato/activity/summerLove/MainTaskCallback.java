package com.garsato.activity.summerLove;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsato.bean.love.LoveMainTaskInfo;
import com.garsato.util.CommonUtils;

import unnamed.ApiCallback;

/**
 * Reply of a main-task request: keeps the user and task on the screen and refreshes it; an
 * answered choice (not 0) adds the NPC's reply. A restart also hides the restart button.
 */
class MainTaskCallback implements ApiCallback {
    private final SummerLoveActivity activity;
    private final boolean restart;
    private final int choice;

    MainTaskCallback(SummerLoveActivity activity, boolean restart, int choice) {
        this.activity = activity;
        this.restart = restart;
        this.choice = choice;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(String response) {
        LoveMainTaskInfo.ResultBean result = new Gson().fromJson(response, LoveMainTaskInfo.class).getResult();
        if (result == null || result.getUser() == null) {
            CommonUtils.showToast(activity, "获取数据失败", Toast.LENGTH_SHORT);
            return;
        }
        activity.user = result.getUser();
        activity.task = result.getTask();
        activity.loadCakeAndChocolate();
        if (restart && activity.restartButton != null) {
            activity.restartButton.setVisibility(View.GONE);
        }
        activity.refreshUi(choice, result.getStatus());
    }
}
