package com.garsato.activity.exchangeGift;

import android.content.DialogInterface;

import com.garsato.bean.ExchangeGiftBean;
import com.garsato.util.CommonUtils;
import com.google.gson.Gson;

import unnamed.ApiCallback;

/**
 * Reply of social.exchange_gift: closes the confirm dialog; on code 0 shows the gifts the
 * exchange took and closes the form, else says it failed.
 */
class SubmitCallback implements ApiCallback {
    private final ExchangeGiftDialog fragment;
    private final DialogInterface confirmDialog;

    SubmitCallback(ExchangeGiftDialog fragment, DialogInterface confirmDialog) {
        this.fragment = fragment;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onFailure(String message) {
        confirmDialog.dismiss();
        CommonUtils.showToast(fragment.activity, message);
    }

    @Override
    public void onSuccess(String response) {
        confirmDialog.dismiss();
        ExchangeGiftBean bean = new Gson().fromJson(response, ExchangeGiftBean.class);
        if (bean.getResult() != null && bean.getResult().getCode() == 0) {
            fragment.showSuccessDialog(bean.getResult());
            fragment.dismiss();
        } else {
            CommonUtils.showToast(fragment.activity, "兑换失败，请稍后重试");
        }
    }
}
