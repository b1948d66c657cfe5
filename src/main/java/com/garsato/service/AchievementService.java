package com.garsato.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.garsato.activity.HttpConfig;
import com.garsato.util.AchDBOperation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.LoginTokenStore;

/**
 * Unlocks the achievement named by the "achitem" extra on the server (unlockAchi) and records the
 * earned title in ach.db; stops when the reply is handled.
 */
public class AchievementService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String achitem = intent == null ? null : intent.getStringExtra("achitem");
        if (achitem == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(this));
        params.put("channelid", "2001");
        params.put("achitem", achitem);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(this, "http://www.app-server.example/" + HttpConfig.ACH_UNLOCK, params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("ret") == 0) {
                                String title = json.getString("title");
                                int id = new AchDBOperation(AchievementService.this).addGotAch(achitem, title,
                                        json.getString("statement"), json.getInt("badge"));
                                if (id > 0) {
                                    Toast.makeText(AchievementService.this, "解锁称号：" + title, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure() {
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
