/* Stand-in for the Xiaomi Mimo ad SDK: rewarded-video callbacks (onVideoComplete is never called, so no reward is given). */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
