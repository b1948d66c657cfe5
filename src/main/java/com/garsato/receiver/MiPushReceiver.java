/*
 * Handles callbacks from the Xiaomi push SDK. Command results and message metadata go into
 * instance fields. Topic tags and the payload of a clicked notification are saved to the
 * "robot_talk" SharedPreferences, and a click then opens IndexActivity. On successful registration
 * the id gets a "xiaomi_" prefix and is posted to the server with openid, version and channel. The
 * id and a timestamp are saved only when the server replies with ret 0, and that saved pair
 * decides whether a later registration posts again.
 */
package com.garsato.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.garsato.activity.HttpConfig;
import com.garsato.ui.IndexActivity;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each callback overwrites the fields it touches, so a field holds only the last value seen by
 * this instance.
 */
public class MiPushReceiver extends PushMessageReceiver {
    private String alias;
    private String topic;
    private String content;
    private String acceptTimeStart;
    private String acceptTimeEnd;
    private String regId;
    private String description;
    private long sentinelTime = -1;

    @Override
    public void onCommandResult (Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list gives null instead of throwing. For example, a one-element
        // list gives cmdArg1 its value and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; on any other code the fields keep their previous
            // values.
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
                if (topic != null) {
                    // The topic is matched with contains and VipTag is checked first. A topic
                    // containing both markers is therefore stored only under tag_vip.
                    if (topic.contains("VipTag")) {
                        //用户类型标签
                        SharedPreferences pref = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("tag_vip", topic);
                        // commit writes to disk synchronously before returning, so the tag is
                        // persisted by the time the callback ends.
                        edit.commit();
                    } else if (topic.contains("LevelTag")) {
                        //用户等级标签
                        SharedPreferences pref = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString("tag_LEVEL", topic);
                        edit.commit();
                    }
                }
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }
    }

    /**
     * 收到通知提示栏消息时，该方法被调
     */
    @Override
    public void onNotificationMessageArrived (Context context, MiPushMessage message) {
        Log.e("TEST", "miPush>>>onNotificationMessageArrived");
        content = message.getContent();
        // A topic takes precedence; the alias is recorded only when the message has no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    /**
     * 收到通知栏消息点击事件
     */
    @Override
    public void onNotificationMessageClicked (Context context, MiPushMessage message) {
        Log.e("TEST", "miPush>>>onNotificationMessageClicked");
        content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
        description = message.getDescription();
        Log.e("MIPUSH", "desc-->" + description + ",message-->" + content);
        // A single editor is used for the whole click. PUSH_MSG is committed with the description
        // before parsing, so it is kept even if the content is not JSON.
        SharedPreferences.Editor editor = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit();
        editor.putString("PUSH_MSG", description);
        editor.commit();
        try {
            // Content that is not a JSON object throws JSONException. The catch only prints it, so
            // the activity launch below still happens.
            JSONObject json = new JSONObject(content);
            if (json.has("action")) {
                String action = json.getString("action");
                // Empty values are skipped, so a PUSH_ACTION stored earlier stays in place.
                if (!action.equals("")) {
                    editor.putString("PUSH_ACTION", action);
                    editor.commit();
                }
            }
            if (json.has("key")) {
                String action = json.getString("key");
                if (!action.equals("")) {
                    editor.putString("PUSH_KEY", action);
                    editor.commit();
                }
            }
            if (json.has("page")) {
                String action = json.getString("page");
                if (!action.equals("")) {
                    editor.putString("PUSH_PAGE", action);
                    editor.commit();
                }
            }
            // An analytics event is sent only when both the id and the label are present, counted
            // once per click.
            if (json.has("eventid") && json.has("eventlabel")) {
                StatService.onEvent(context, json.getString("eventid"), json.getString("eventlabel"), 1);
            }
            // A url replaces the message: putting null for PUSH_MSG removes the description that
            // was committed above.
            if (json.has("url")) {
                editor.putString("PUSH_URL", json.getString("url"));
                editor.putString("PUSH_MSG", null);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starting an activity from a receiver's non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK. RESET_TASK_IF_NEEDED brings an existing task of the app forward.
        Intent launchIntent = new Intent(context, IndexActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
    }

    /**
     * 收到消息透传的时候，该方法被调用。
     */
    @Override
    public void onReceivePassThroughMessage (Context context, MiPushMessage message) {
        // Pass-through messages are only recorded in fields. Nothing is persisted and no activity
        // is started.
        content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        }
    }

    /**
     * 收到注册结果时，该方法被调用
     */
    @Override
    public void onReceiveRegisterResult (Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // This is the same "robot_talk" file used above. It stores the last uploaded push id and
        // its upload time.
        SharedPreferences sharedPreferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                regId = cmdArg1;
                Log.e("MIPUSH", "注册成功：regId->" + regId + ",cmdArg2->" + cmdArg2);
                // For example, regId abc gives pushId xiaomi_abc, which is then compared with the
                // stored "pushid".
                final String pushId = "xiaomi_" + regId;
                String out_pushid = sharedPreferences.getString("pushid", null);
                long updatepushid_time = sharedPreferences.getLong("pushid_updatetime", 0);
                long now_time = System.currentTimeMillis();
                // Upload when nothing is stored, when the stored id came from the other provider
                // or differs from the new one, or when the last success is more than 432000 ms
                // (432 seconds) ago. With no stored time the default 0 makes the gap exceed the
                // limit, so a first registration always posts.
                if (out_pushid == null || !out_pushid.equals(pushId) || (out_pushid != null && !out_pushid.contains("xiaomi_")) || (now_time - updatepushid_time) > 432000) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("openid", HttpConfig.getOpenid(context));
                    params.put("pushid", pushId);
                    params.put("version", HttpConfig.getVerName(context));
                    // The channel id is a fixed value, sent with every upload from this receiver.
                    params.put("channelid", "2001");
                    // The post is asynchronous, so this method returns before the server replies.
                    // The callback uses the final pushId and the preferences captured here.
                    HttpHelper.postForm(context, "https://www.app-server.example/api.php?cmd=updateUserPushInfo", params, new HttpHelper.StringCallback() {
                        @Override
                        public void onSuccess(String string) {
                            CommonUtils.log("小米pushid登记成功:" + string);
                            JSONObject json;
                            try {
                                json = new JSONObject(string);
                                // Only a reply with ret equal to 0 counts as success. Any other
                                // reply, or unparsable text, leaves the stored id and time
                                // unchanged, so the next registration tries again.
                                if (json.has("ret") && json.getInt("ret") == 0) {
                                    Log.e("TEST", "上传pushid成功");
                                    //pushid记录下来
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putString("pushid", pushId);
                                    // The timestamp is taken when the reply arrives, not when the
                                    // request was sent. The age check above measures from this
                                    // moment.
                                    edit.putLong("pushid_updatetime", System.currentTimeMillis());
                                    edit.commit();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed request stores nothing, so the upload condition still holds
                            // on the next registration.
                            CommonUtils.log("小米pushid登记失败");
                        }
                    });
                }
            } else {
                // A failed registration keeps the previous regId and performs no upload.
                Log.e("MIPUSH", "注册失败，错误码：" + message.getResultCode());
            }
        }
    }
}
