package com.garsato.activity.summerLove.achievement;

import com.google.gson.Gson;
import com.garsato.bean.love.LoveUserInfo;

import unnamed.ApiCallback;

/** Reply of the user info: lights the badges of the user's level. */
class UserInfoCallback implements ApiCallback {
    private final BudgeFragment fragment;

    UserInfoCallback(BudgeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        LoveUserInfo.ResultBean result = new Gson().fromJson(response, LoveUserInfo.class).getResult();
        if (result != null && result.getUser() != null && fragment.mImgBudgeXs != null) {
            fragment.userInfo = result.getUser();
            fragment.updateBudgeImages();
        }
    }
}
