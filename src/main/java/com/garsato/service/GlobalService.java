package com.garsato.service;

import android.content.Context;

import com.garsato.activity.HttpConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.HttpHelper;

/**
 * App-wide background jobs. uploadErrorLog sends the photo-upload log (maid/ailiaoUpload.log) to
 * the app server and, once it is accepted, clears the robot_talk "upload_errcount" flag.
 */
public class GlobalService {

    public static void uploadErrorLog(final Context context) {
        File logFile = new File(HttpConfig.getSDPath() + "/maid/ailiaoUpload.log");
        if (!logFile.exists()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(context));
        HttpHelper.upload(context, "http://www.app-server.example/index.php?mod=garsato&act=uploadErrLog", logFile, "file", params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(String responseStr) {
                        context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit().putInt("upload_errcount", 0).apply();
                    }
                });
    }
}
