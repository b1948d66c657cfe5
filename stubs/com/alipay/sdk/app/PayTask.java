/* Stand-in for the Alipay SDK: pay() opens no cashier and returns the result of a cancelled, unpaid order (resultStatus 6001, never 9000). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
