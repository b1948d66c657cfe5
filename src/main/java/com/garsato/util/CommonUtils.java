package com.garsato.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garsato.widget.GetAchDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The old code's common helpers (toasts, log, dp, WeChat pay signing, VIP push tag, achievement
 * dialog). The code also names it ToastUtil, GarsatoUtils, CommonUtil, AppUtils and ToastUtils.
 */
public class CommonUtils {

    private static final String TAG = "garsato";
    /** WeChat Pay merchant API key (placeholder, like the app ids). */
    private static final String WX_API_KEY = "YOUR_WECHAT_API_KEY";

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void showNetworkError(Context context) {
        Toast.makeText(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Random 32-character hex string for a WeChat Pay request. */
    public static String getNonceStr() {
        return md5(String.valueOf(new Random().nextLong()) + System.nanoTime());
    }

    /** WeChat Pay timestamp (seconds) as a string. */
    public static String getTimeStamp(long time) {
        return String.valueOf(time);
    }

    /** WeChat Pay sign: the fields sorted by key as k=v joined by &, then &key=, MD5, upper case. */
    public static String getSign(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('=').append(params.get(key)).append('&');
        }
        sb.append("key=").append(WX_API_KEY);
        return md5(sb.toString()).toUpperCase(Locale.US);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Moves the push subscription to the VIP or the normal user tag (the topic is kept in tag_vip). */
    public static void setVipState(Context context, boolean vip) {
        SharedPreferences prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        String old = prefs.getString("tag_vip", null);
        String topic = vip ? "VipTag_1" : "VipTag_0";
        if (!topic.equals(old)) {
            if (old != null) {
                MiPushClient.unsubscribe(context, old, null);
            }
            MiPushClient.subscribe(context, topic, null);
        }
    }

    /** Shows the "title unlocked" dialog of an achievement. */
    public static void showAchievement(Context context, Activity activity, String item, String title,
                                       String desc, int badge) {
        new GetAchDialog.Builder(context, activity).setItem(item).setAch(title).setIntro(desc)
                .setColor(badge).create().show();
    }

    public static void hideSoftInput(Context context, Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Today as yyyy-MM-dd. */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    /** The text with its "/:name" emoticons as images sized for the screen width. */
    public static SpannableString buildEmojiText(Context context, int screenWidth, String text) {
        int width = 60;
        if (screenWidth > 700) {
            width = (int) (width * 1.5);
        } else if (screenWidth < 350) {
            width = (int) (width * 0.6);
        }
        return ExpressionUtil.getExpressionString(context, text, "/:[^一-龥/]+", width);
    }
}
