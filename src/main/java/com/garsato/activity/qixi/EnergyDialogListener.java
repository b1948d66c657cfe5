package com.garsato.activity.qixi;

import android.view.View;

import com.garsato.widget.PayDialog;

/** The VIP offer's pay button: closes it and orders through Alipay (way 0) or WeChat. */
class EnergyDialogListener implements PayDialog.PayListener {
    private final QixiSecondActActivity activity;

    EnergyDialogListener(QixiSecondActActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPayRequested(View v, int money, String time, int payWay) {
        activity.energyDialog.dismiss();
        if (payWay == 0) {
            activity.buyItem(money, time, "");
        } else {
            activity.buyVip(money, time, "");
        }
    }
}
