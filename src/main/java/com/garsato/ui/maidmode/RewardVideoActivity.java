package com.garsato.ui.maidmode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Plays one reward video for the photo viewer; a completed video sets "AdComplete", which unlocks
 * the next inspire photos in PhotoShowDialog. Closes when the ad is dismissed or none loads.
 */
public class RewardVideoActivity extends Activity implements MimoRewardVideoListener {
    private IRewardVideoAdWorker rewardVideoWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            rewardVideoWorker = AdWorkerFactory.getRewardVideoAdWorker(getApplicationContext(),
                    "YOUR_MIMO_REWARD_VIDEO_ID", AdType.AD_REWARDED_VIDEO);
            rewardVideoWorker.setListener(this);
            rewardVideoWorker.load();
        } catch (Exception e) {
            onAdFailed(e.toString());
        }
    }

    @Override
    public void onAdLoaded(int size) {
        try {
            rewardVideoWorker.show();
        } catch (Exception e) {
            onAdFailed(e.toString());
        }
    }

    @Override
    public void onAdFailed(String msg) {
        Toast.makeText(this, "视频加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onVideoComplete() {
        SharedPreferences.Editor editor = getSharedPreferences("robot_talk", MODE_PRIVATE).edit();
        editor.putBoolean("AdComplete", true);
        editor.apply();
    }

    @Override
    public void onAdDismissed() {
        finish();
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }
}
