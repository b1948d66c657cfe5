package com.garsato.activity.summerLove.achievement;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ErrorLogger;

/** Reply of the wish lottery: status (1 = drawn), the prize won (giftid) and flag (1 = details sent). */
class WishLotteryCallback implements ApiCallback {
    private final WishFragment fragment;

    WishLotteryCallback(WishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject result = new JSONObject(response).getJSONObject("result");
            fragment.mResultStatus = result.optInt("status");
            fragment.mResultCode = result.optInt("giftid");
            fragment.mResultFlag = result.optInt("flag");
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
