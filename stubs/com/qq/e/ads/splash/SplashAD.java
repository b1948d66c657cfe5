/* Stand-in for the GDT (Tencent) ad SDK: a splash that shows nothing and reports 'no ad' to its listener. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(5004));
    }
}
