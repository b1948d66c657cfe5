/* Stand-in for the GDT (Tencent) ad SDK: interstitial callbacks. */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public void onADReceive() {
    }

    public void onNoAD(AdError error) {
    }
}
