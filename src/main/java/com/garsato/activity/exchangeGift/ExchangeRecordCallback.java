package com.garsato.activity.exchangeGift;

import com.garsato.bean.GiftExchangeRecordBean;
import com.garsato.util.CommonUtils;
import com.google.gson.Gson;

import unnamed.ApiCallback;

/** Reply of social.user_exchange_record: the records go to the activity, which lists them. */
class ExchangeRecordCallback implements ApiCallback {
    private final ExchangeRecordActivity activity;

    ExchangeRecordCallback(ExchangeRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        CommonUtils.showToast(activity, message);
    }

    @Override
    public void onSuccess(String response) {
        GiftExchangeRecordBean bean = new Gson().fromJson(response, GiftExchangeRecordBean.class);
        activity.records = bean.getResult();
        activity.showRecords();
    }
}
