package com.garsato.activity.summerLove;

import android.view.View;

import com.garsato.widget.EnergyDialog;

/** The pay button of the energy item offer: closes it and orders through Alipay (way 0) or WeChat. */
class ChocolatePayListener implements EnergyDialog.PayListener {
    private final SummerLoveActivity activity;

    ChocolatePayListener(SummerLoveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPay(View view, int money, String name, int payWay) {
        activity.propDialog.dismiss();
        if (payWay == 0) {
            activity.requestServicePay(money, name, "");
        } else {
            activity.payWithWechat(money, name, "");
        }
    }
}
