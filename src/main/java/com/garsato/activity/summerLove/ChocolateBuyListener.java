package com.garsato.activity.summerLove;

import android.view.View;

import com.garsato.widget.EnergyDialog;

/** The pay button of the energy item offer: closes it and orders through Alipay (way 0) or WeChat. */
class ChocolateBuyListener implements EnergyDialog.PayListener {
    private final AppointmentSelectActivity activity;

    ChocolateBuyListener(AppointmentSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPay(View view, int money, String name, int payWay) {
        activity.energyDialog.dismiss();
        if (payWay == 0) {
            activity.sendChatRequest(money, name, "");
        } else {
            activity.payChatService(money, name, "");
        }
    }
}
