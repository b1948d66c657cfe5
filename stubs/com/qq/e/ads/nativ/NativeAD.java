/* Stand-in for the GDT (Tencent) ad SDK: native ads whose loadAD reports 'no ad' to the listener. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void setBrowserType(BrowserType type) {
    }

    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad")));
    }

    /** The AdError forms hand their code to the int forms (both SDK generations are called). */
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        default void onNoAD(AdError error) {
            onNoAD(error.getErrorCode());
        }

        default void onNoAD(int errorCode) {
        }

        void onADStatusChanged(NativeADDataRef ad);

        default void onADError(NativeADDataRef ad, AdError error) {
            onADError(ad, error.getErrorCode());
        }

        default void onADError(NativeADDataRef ad, int errorCode) {
        }
    }
}
