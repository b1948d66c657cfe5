package com.garsato.ui.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.social.CheckUserBannedBean;
import com.garsato.connect.MessageHolder;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.homepage.BannedDialog;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.ChatPanel;
import com.garsato.widget.gift.CustomGiftView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ApiManager;
import unnamed.ApiObserver;
import unnamed.BaseActivity;
import unnamed.DebugHelper;
import unnamed.DeviceInfo;
import unnamed.ErrorReporter;
import unnamed.IoScheduler;
import unnamed.RequestParams;
import unnamed.SocialChatDb;
import unnamed.SocialChatMessage;
import unnamed.ToastHelper;
import unnamed.UiScheduler;
import unnamed.VoiceRecorder;

public class SocialChatActivity extends BaseActivity implements CustomGiftView.GiftCallback, ChatPanel.Listener {
    /**
     * The weak reference lets a destroyed activity be collected while messages are still queued.
     * Messages arriving after that are dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SocialChatActivity activity = (SocialChatActivity) this.activityRef.get();
            // Only what == 0 is handled, and its obj is passed on as text to handlePayResult.
            if (activity == null || message.what != 0) {
                return;
            }
            activity.handlePayResult(message.obj.toString());
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    // True when the last two messages of this chat are both of type 10 and the latest one is from today.
    private boolean isDailyLimitReached() {
        long now = System.currentTimeMillis() / 1000L;
        Cursor cursor = this.dbHelper.queryMessages(Integer.valueOf(this.opUserId), Long.valueOf(now), Integer.valueOf(-1), Integer.valueOf(2));
        ArrayList records = new ArrayList();
        while (cursor.moveToNext()) {
            Integer type = cursor.getInt(cursor.getColumnIndex("type"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            HashMap record = new HashMap();
            record.put("type", type);
            record.put("time", time);
            records.add(record);
        }

        boolean reached = false;
        // With fewer than two rows, the limit is never reached.
        if (records.size() >= 2) {
            // The first row is treated as the latest message.
            HashMap latest = (HashMap) records.get(0);
            if (((int) (((Integer) latest.get("type")))) != 10) {
                reached = false;
            } else if (((int) (((Integer) ((HashMap) records.get(1)).get("type")))) != 10) {
                reached = false;
            } else {
                // Both sides are formatted as yyyyMMdd in the device's default time zone. The
                // stored time is in seconds and is scaled to milliseconds, so 86400 becomes
                // 86400000.
                reached = new SimpleDateFormat("yyyyMMdd").format(new Date()).equals(new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(((String) latest.get("time")).toString()) * 1000)));
            }
        }

        return reached;
    }

    private void checkUserBanned(String userId) {
        ApiManager.getInstance().getService()
                .checkUserBanned(RequestParams.buildCheckBanned(userId))
                .subscribeOn(IoScheduler.get())
                .observeOn(UiScheduler.get())
                .subscribe(new ApiObserver<CheckUserBannedBean>() {
                    @Override
                    protected void onSuccess(CheckUserBannedBean result) {
                        SocialChatActivity.this.bannedCode = result.getCode();
                        SocialChatActivity.this.showBannedDialog();
                    }

                    @Override
                    protected void onFailWithData(CheckUserBannedBean data, String msg) {
                        // A failure that still returns data is treated as banned (code 1). onError
                        // leaves bannedCode at -1, so no dialog is shown.
                        SocialChatActivity.this.bannedCode = 1;
                        SocialChatActivity.this.showBannedDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void showBannedDialog() {
        // Only code 1 blocks the chat. The scroll view is hidden and the dialog cannot be
        // cancelled, so the conversation stays unreachable.
        if (this.bannedCode == 1) {
            this.scrollView.setVisibility(View.INVISIBLE);
            Bundle args = new Bundle();
            args.putBoolean("isBanned", true);
            this.bannedDialog.setArguments(args);
            this.bannedDialog.setCancelable(false);
            this.bannedDialog.show(getSupportFragmentManager(), "BannedDialog");
        }
    }

    public final class ChatItemHolder {
        public View itemView = null;
        public String text;
    }

    class MessageTag {
        public int count = 0;
        public String label = "";
    }

    class OptionsAdapter extends BaseAdapter {
        private List<String> options;

        public OptionsAdapter(List<String> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return this.options.size();
        }

        @Override
        public Object getItem(int position) {
            return this.options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextHolder textHolder;
            // Rows are recycled: a new row caches its TextView in the tag, and a reused row reads
            // it back.
            if (convertView == null) {
                textHolder = new TextHolder();
                convertView = SocialChatActivity.this.getLayoutInflater().inflate(R.layout.listitem_options, null);
                textHolder.textView = (TextView) convertView.findViewById(R.id.item_option_content);
                convertView.setTag(textHolder);
            } else {
                textHolder = (TextHolder) convertView.getTag();
            }

            String item = this.options.get(position);
            textHolder.textView.setText(item);

            // The listener is set again on every bind, so a recycled row sends its current text.
            textHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = (String) ((TextView) view).getText();
                    sendTextMessage(text, "", 0, 1);
                }
            });

            return convertView;
        }
    }

    public class SocialChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TEST", "SocialChatActivity action = " + intent.getAction());
            if (intent.getAction().equals("schat_message")) {
                Bundle extras = intent.getBundleExtra("holder");
                MessageHolder holder = (MessageHolder) extras.getSerializable("message");
                String json = holder.getJson();
                Log.d("TEST", "SocialChatActivity后台接收到的消息>>>" + json);
                String cmd = holder.getCmd();
                // Bottle forwards store no message. They only flag the bottle list as changed.
                if ("AdminBottleForward".equals(cmd)) {
                    SharedPreferences.Editor editor = getSharedPreferences("robot_talk", MODE_PRIVATE).edit();
                    editor.putBoolean("bottlelist_is_changed", true);
                    editor.apply();
                    return;
                }
                if ("AdminSocialForward".equals(cmd)) {
                    try {
                        JSONObject jSONObject = new JSONObject(json);
                        String content = jSONObject.getString("content");
                        String createTime = jSONObject.getString("createtime");
                        String opIcon = jSONObject.getString("opicon");
                        String opName = jSONObject.getString("opname");
                        int opUserId = jSONObject.getInt("opuserid");
                        int type = jSONObject.getInt("type");
                        String refer = jSONObject.getString("refer");
                        int msgType;
                        // Maps the server message type to the local stored type. Unknown types
                        // fall back to 4, the same as type 1.
                        switch (type) {
                            case 1:
                                msgType = 4;
                                break;
                            case 2:
                                msgType = 5;
                                break;
                            case 3:
                                msgType = 6;
                                break;
                            case 10:
                                msgType = 11;
                                break;
                            case 11:
                                msgType = 12;
                                break;
                            default:
                                msgType = 4;
                                break;
                        }
                        String storeQid = SocialChatActivity.this.prefs.getString("social_nick", "");
                        SocialChatMessage chatMessage = new SocialChatMessage();
                        chatMessage.setOpUserId(String.valueOf(opUserId));
                        chatMessage.setContent(content);
                        chatMessage.setCreateTime(createTime);
                        chatMessage.setOpIcon(opIcon);
                        chatMessage.setNick(storeQid);
                        chatMessage.setUserId(myUserId);
                        chatMessage.setType(msgType);
                        chatMessage.setRefer(refer);
                        chatMessage.setStatus(1);
                        Long ctm = Long.valueOf(Long.parseLong(createTime));
                        // Treats values above ten digits as milliseconds and scales them to
                        // seconds, so 1700000000123 becomes 1700000000, while 1700000000 is kept
                        // as is.
                        if (ctm > 9999999999L) ctm = ctm / 1000;
                        // This lookup must run before insertMessage; run afterwards, it would
                        // always find the row just inserted. A true result means the same message
                        // was already stored, which suppresses the vibration and the notification
                        // below.
                        boolean isNewOpMessage = dbHelper.hasMessage(String.valueOf(opUserId), Long.valueOf(createTime), msgType, content, refer);
                        int offlineMsgId = dbHelper.insertMessage(chatMessage);
                        // A message for the chat that is open is drawn inline and marked read.
                        // Messages from any other user fall through to the vibration and
                        // notification path.
                        if (SocialChatActivity.this.opUserId.equals("" + opUserId)) {
                            // Adds a time separator when more than 300 seconds (5 minutes) have
                            // passed since the previous shown message. A storeTime of 0 means
                            // nothing was shown yet, so no separator is added.
                            if (storeTime > 0 && Math.abs(ctm - storeTime) > 300) {
                                addTimeLine(ctm, -1);
                            }

                            storeTime = ctm;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("social_chat_storetime", ctm);
                            editor.putInt("last_page", 2);
                            editor.apply();

                            createMessageView(chatMessage, -1, offlineMsgId);

                            scrollToBottom();

                            if (msgType == 4 && !"".equals(refer)) {
                                //刚刚收到的是礼物，在屏幕中央展示对应的礼物
                                String giftType = "";
                                // The gift refer is split on ';'. It needs at least three parts:
                                // the second-to-last is "type:N" and the last is "name:...". With
                                // "a;type:3;name:Rose", giftType is "3".
                                String[] split = refer.split(";");
                                if (split.length >= 3) {
                                    String[] split2 = split[split.length - 2].split(":");
                                    if (split2.length == 2 && "type".equals(split2[0])) {
                                        giftType = split2[1];
                                    }
                                    String[] split3 = split[split.length - 1].split(":");
                                    if (split3.length == 2 && "name".equals(split3[0])) {
                                        int length = split3[1].length();
                                    }
                                }

                                // If no "type" entry was found, giftType stays "" and parseInt
                                // throws. The exception is reported and no floating gifts are
                                // shown.
                                try {
                                    startFloatingGifts(Integer.parseInt(giftType));
                                } catch (NumberFormatException e) {
                                    ErrorReporter.report(e);
                                }
                            }

                            // The unread count is cleared because the user is looking at this
                            // chat.
                            clearMsgNum(SocialChatActivity.this.opUserId);
                            return;
                        }

                        // This branch runs only for messages not already stored that belong to
                        // another chat.
                        if (!isNewOpMessage) {
                            SocialChatActivity.this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // The pattern waits 100 ms, vibrates 400 ms, pauses 100 ms and
                            // vibrates 400 ms. A repeat index of -1 plays it once.
                            long[] vibratorPattern = {100, 400, 100, 400};
                            // Vibration is on unless the "vibrator" preference was set to false.
                            boolean isOpenVibrator = SocialChatActivity.this.getSharedPreferences("robot_talk", MODE_PRIVATE).getBoolean("vibrator", true);
                            if (isOpenVibrator) {
                                SocialChatActivity.this.vibrator.vibrate(vibratorPattern, -1);
                            }

                            if (msgType == 4 && !refer.equals("")) {
                                String[] split = refer.split(";");
                                if (split.length >= 3) {
                                    String[] split2 = split[split.length - 2].split(":");
                                    if (split2.length == 2 && split2[0].equals("type")) {
                                        String giftTypeText = split2[1];
                                        try {
                                            int parseInt = Integer.parseInt(giftTypeText);
                                            SharedPreferences.Editor edit = getSharedPreferences("social_gift_sp", MODE_PRIVATE).edit();
                                            // Keys are scoped per sender, so user 42 gets
                                            // "42_gift_show_id" and "42_gift_show_time".
                                            edit.putInt(opUserId + "_gift_show_id", parseInt);
                                            edit.putLong(opUserId + "_gift_show_time", Long.valueOf(createTime));
                                            edit.commit();
                                        } catch (NumberFormatException e) {
                                            ErrorReporter.report(e);
                                        }
                                    }
                                    String[] split3 = split[split.length - 1].split(":");
                                    if (split3.length == 2 && split3[0].equals("name")) {
                                        String name = split3[1];
                                        int length = name.length();
                                    }
                                }
                                // The alert flags are set only for gift messages that carry a
                                // refer.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("social_is_alter", true);
                                editor.putBoolean("social_is_alter_forlist", true);
                                editor.apply();
                            }

                            // The notification text is chosen from the server type. Type 1 is
                            // rewritten only when it carries a refer, and other types keep their
                            // content.
                            switch (type) {
                                case 1:
                                    if (!refer.equals("")) {
                                        content = "给您赠送了一个礼物，赶紧点击查看吧！";
                                    }
                                    break;
                                case 2:
                                    content = "给你发来语音消息，赶紧去爱聊听听吧！";
                                    break;
                                case 3:
                                    content = "在爱聊给你发了图片，赶紧点击查看吧！";
                                    break;
                                default:
                                    break;
                            }

                            DeviceInfo.showNotification(SocialChatActivity.this, content, opName, content, json);
                        }

                    } catch (JSONException e2) {
                        ErrorReporter.report(e2);
                    }
                }
            }
        }
    }

    class PayResult {
        private String memo;
        private String result;
        private String resultStatus;

        /**
         * The raw result is a ';'-separated list of key={value} entries.
         */
        public PayResult(String rawResult) {
            if (!TextUtils.isEmpty(rawResult)) {
                String[] resultParams = rawResult.split(";");
                for (String resultParam : resultParams) {
                    if (resultParam.startsWith("resultStatus")) {
                        this.resultStatus = gatValue(resultParam, "resultStatus");
                    }
                    if (resultParam.startsWith("result")) {
                        this.result = gatValue(resultParam, "result");
                    }
                    if (resultParam.startsWith("memo")) {
                        this.memo = gatValue(resultParam, "memo");
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
        }

        /**
         * Returns the text between the first "key={" and the last '}'. For example, "memo={ok}"
         * gives "ok".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return this.resultStatus;
        }
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int lastpatge = prefs.getInt("last_page", -1);
            // When last_page is 4, the click acts as the back key. Otherwise the other user's id
            // and head URL are saved before switching to the profile tab.
            if (lastpatge == 4) {
                indexActivity.handleBackKey();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                editor.apply();

                indexActivity.selectSocialOpProfileTab();
            }
        }
    }

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            indexActivity.selectSocialProfileTab();
        }
    }

    class TextHolder {
        public TextView textView;
    }

    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                // Touch actions 0, 1, 2 and 3 are down, up, move and cancel. Any failure while
                // starting the recording resets the state to idle.
                case 0:
                    touchStartY = event.getY();
                    try {
                        prepareRecording();
                        voiceButton.setImageResource(R.drawable.release);
                        SocialChatActivity.this.audioRecorder.record(true);
                        showRecordingDialog();
                        startVolumeMonitor();
                        recordState = 1;
                    } catch (Exception e) {
                        Log.d("TEST", "录音异常>>>" + e.toString());
                        recordState = 0;
                    }
                    break;
                case 1:
                    if (recordDialog != null && recordDialog.isShowing()) {
                        recordDialog.dismiss();
                    }
                    voiceButton.setImageResource(R.drawable.press2talk);
                    // State 3 means the finger was released in the cancel zone. The recorder is
                    // stopped and its length is discarded.
                    if (recordState == 3) {
                        recordState = 2;
                        try {
                            SocialChatActivity.this.audioRecorder.record(false);
                            recordVolume = 0.0d;
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }
                        recordState = 0;
                    } else {
                        StatService.onEvent(context, "4001060", "ChatSendVoiceClick");
                        try {
                            Integer recordingLength = SocialChatActivity.this.audioRecorder.record(false);
                            // A length of 0 or less means the press was too short or recording is
                            // not permitted. The state becomes 3, so nothing is sent.
                            if (recordingLength.intValue() <= 0) {
                                ToastHelper.showToast("说话时间太短或未授予录音权限");
                                recordState = 3;
                                return true;
                            }
                            int total_length;
                            // The reported length is capped at 100.
                            if (recordingLength.intValue() > 100) {
                                total_length = 100;
                            } else {
                                total_length = recordingLength;
                            }
                            // The file path is rebuilt from the "num" counter in "recNum", which
                            // defaults to 1.
                            int recNum = SocialChatActivity.this.getSharedPreferences("recNum", MODE_PRIVATE).getInt("num", 1);
                            String recordings_path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/records/rec_" + recNum + ".amr";
                            sendAudioMessage(recordings_path, total_length);
                            recordState = 2;
                        } catch (IllegalStateException e2) {
                            DebugHelper.log("发送语音异常>>>" + e2.toString());
                            DebugHelper.toast(context, "录音异常", 0);
                            recordState = 3;
                        }
                    }
                    break;
                case 2:
                    if (recordState == 1) {
                        // Cancel uses two thresholds: sliding up 300 px or more arms cancel, and
                        // only coming back within 150 px re-arms sending, so a finger resting near
                        // one line does not flicker between states. For example, starting at
                        // y=800, y=480 gives 320 and arms cancel, and y=660 gives 140 and restores
                        // sending.
                        if (SocialChatActivity.this.touchStartY - event.getY() >= 300f) {
                            recordState = 3;
                            if (SocialChatActivity.this.recordHintText != null) {
                                SocialChatActivity.this.recordHintText.setText("松开手指,取消发送");
                            }
                        }
                    } else if (recordState == 3 && (touchStartY - event.getY()) <= 150.0f) {
                        recordState = 1;
                        if (recordHintText != null) {
                            recordHintText.setText("手指上划,取消发送");
                        }
                    }
                    break;
                case 3:
                    // Cancel resets the button and dialog and sets the state to 2, without reading
                    // a recording length.
                    voiceButton.setImageResource(R.drawable.press2talk);
                    recordState = 2;
                    if (recordDialog != null && recordDialog.isShowing()) {
                        recordDialog.dismiss();
                        break;
                    }
                    break;
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }
    }

    int inputMode;
    boolean isPanelOpen;
    SocialChatDb dbHelper;
    Context context;
    Activity activity;
    IndexActivity indexActivity;
    ChatClickListener chatClickListener;
    SharedPreferences prefs;
    String myUserId;
    String opUserId;
    String opNickname;
    String opHeadUrl;
    long storeTime;
    Vibrator vibrator;
    VoiceRecorder audioRecorder;
    ElasticScrollView scrollView;
    BannedDialog bannedDialog;
    int messageCount = 0;
    ImageButton voiceButton;
    private TextView recordHintText;
    private Dialog recordDialog;
    // 0: idle, 1: recording, 2: finished, 3: release will cancel sending
    private static int recordState = 0;
    private int bannedCode = -1;
    private float touchStartY;
    private static double recordVolume = 0.0d;
}
