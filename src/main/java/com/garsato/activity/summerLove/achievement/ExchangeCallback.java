package com.garsato.activity.summerLove.achievement;

import android.widget.Toast;

import com.garsato.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of a card exchange: on success the card page reloads, otherwise the button works again. */
class ExchangeCallback implements ApiCallback {
    private final CardFragment fragment;

    ExchangeCallback(CardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(fragment.activity, message, Toast.LENGTH_SHORT);
        fragment.mBtnExchange.setEnabled(true);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            if (result.getInt("code") == 0) {
                CommonUtils.showToast(fragment.activity, "兑换成功", Toast.LENGTH_SHORT);
                fragment.requestCardInfo(true);
                return;
            }
            CommonUtils.showToast(fragment.activity, result.optString("msg"), Toast.LENGTH_SHORT);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        fragment.mBtnExchange.setEnabled(true);
    }
}
