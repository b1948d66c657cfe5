/* Stand-in for the GDT (Tencent) ad SDK: splash callbacks. */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onNoAD(int errorCode);

    void onADPresent();

    void onADDismissed();
}
