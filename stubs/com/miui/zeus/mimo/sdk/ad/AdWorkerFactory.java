/* Stand-in for the Xiaomi Mimo ad SDK: workers whose load reports 'no ad' to the listener; show() has no ad to show and throws. */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(listener);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String posId, AdType type) {
        return new Worker(null);
    }

    private static class Worker implements IAdWorker, IRewardVideoAdWorker {
        private MimoAdListener listener;

        Worker(MimoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void load(String posId) {
            load();
        }

        @Override
        public void load() {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no ad"));
        }

        @Override
        public void show() {
            throw new IllegalStateException("no ad loaded");
        }
    }
}
