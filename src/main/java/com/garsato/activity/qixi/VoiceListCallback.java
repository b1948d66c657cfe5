package com.garsato.activity.qixi;

import com.google.gson.Gson;
import com.garsato.bean.qixi.VoiceListBean;

import java.util.List;

import unnamed.ApiCallback;

/** Reply of the voice page: its users join the floating voice list (more are asked for near its end). */
class VoiceListCallback implements ApiCallback {
    private final QixiSecondActActivity activity;

    VoiceListCallback(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        VoiceListBean.ResultBean result = new Gson().fromJson(response, VoiceListBean.class).getResult();
        if (result == null || result.getUser_list() == null) {
            return;
        }
        List<VoiceListBean.ResultBean.UserListBean> users = result.getUser_list();
        if (activity.voiceList == null) {
            activity.voiceList = users;
        } else {
            activity.voiceList.addAll(users);
        }
        activity.refreshVoiceList();
    }
}
