package com.garsato.activity.qixi;

import android.widget.Toast;

import com.google.gson.Gson;
import com.garsato.bean.qixi.GrabVoiceBean;
import com.garsato.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;
import unnamed.EventMessage;

/** The grabbed voice and its sender fill the dialog and the second act reloads its counts; without one the dialog closes. */
class RandomVoiceCallback implements ApiCallback {
    private final SecondActLuckyDialog dialog;

    RandomVoiceCallback(SecondActLuckyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(dialog.activity, message, Toast.LENGTH_SHORT);
        dialog.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        GrabVoiceBean.ResultBean result = new Gson().fromJson(response, GrabVoiceBean.class).getResult();
        if (result == null || result.getVoice() == null || result.getChosen_user() == null) {
            try {
                CommonUtils.showToast(dialog.activity, new JSONObject(response).getJSONObject("result").optString("msg"),
                        Toast.LENGTH_SHORT);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            dialog.dismiss();
            return;
        }
        dialog.voice = result.getVoice();
        dialog.chosenUser = result.getChosen_user();
        dialog.gender = dialog.chosenUser.getSex() == 0 ? 0 : 1;
        dialog.updateView();
        EventBus.getDefault().post(new EventMessage("grabVoiceSuccess"));
    }
}
