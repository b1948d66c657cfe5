/* Stand-in for the GDT (Tencent) ad SDK: banner callbacks; the AdError form of onNoAD hands its code to the int form (both SDK generations are called). */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public void onNoAD(AdError error) {
        onNoAD(error.getErrorCode());
    }

    public void onNoAD(int errorCode) {
    }

    public void onADReceiv() {
    }

    public void onADExposure() {
    }

    public void onADClosed() {
    }

    public void onADClicked() {
    }
}
