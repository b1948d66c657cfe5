package com.garsato.activity.qixi;

import com.google.gson.Gson;
import com.garsato.bean.qixi.UserInfoBean;

import unnamed.ApiCallback;

/**
 * Reply of doubleseventh.main_page. In the first act, a user whose info is saved gets the three
 * matches of the sign; in the second act the user's send and grab counts show.
 */
class MainPageCallback implements ApiCallback {
    private FirstActDialog firstAct;
    private QixiSecondActActivity secondAct;

    MainPageCallback(FirstActDialog firstAct) {
        this.firstAct = firstAct;
    }

    MainPageCallback(QixiSecondActActivity secondAct) {
        this.secondAct = secondAct;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        UserInfoBean.ResultBean result = new Gson().fromJson(response, UserInfoBean.class).getResult();
        if (result == null || result.getUser() == null) {
            return;
        }
        if (secondAct != null) {
            secondAct.userBean = result.getUser();
            secondAct.updateCounts();
        } else if (result.getMatch() != null && firstAct.mTxtMatchEmpty != null) {
            firstAct.userBean = result.getUser();
            firstAct.matchBean = result.getMatch();
            firstAct.matchState = 1;
            firstAct.showMatchResult();
        }
    }
}
