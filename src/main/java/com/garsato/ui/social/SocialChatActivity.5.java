package com.garsato.ui.social;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import unnamed.RequestOptions;
import com.garsato.R;
import com.garsato.bean.social.SocialMsgBean;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.gift.CustomGiftView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.BaseSessionActivity;
import unnamed.ChatMessageDao;
import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.MaidInfo;

public class SocialChatActivity extends BaseSessionActivity implements
        CustomGiftView.OnGiftClickListener,
        ChatMorePopup.OnMoreActionListener {

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            indexActivity.goBack();
        }
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A last_page of 4 means the profile is already underneath, so going back avoids
            // stacking a second one. Otherwise the peer's id and avatar are saved for the profile
            // page to read.
            int lastPage = prefs.getInt("last_page", -1);
            if (lastPage == 4) {
                indexActivity.backToSocialProfile();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                editor.apply();
                indexActivity.showSocialProfile();
            }
        }
    }

    ElasticScrollView scrollView;
    Activity activity;
    SharedPreferences prefs;
    ChatMessageDao chatDb;
    EditText inputEdit;
    Context context;
    private TextView intimacyText;

    String opUserId;
    String myUserId;
    String openId;
    String headShowUrl;
    String opNickname;
    int messageOffset = 0;
    private CircleImageView avatarView;
    long lastChatTime;
    String opHeadUrl;
    String myNickname;
    ChatClickListener clickListener;

    class ViewHolder {
        public TextView textView;
    }

    // Parses a "key={value};key={value}" payment result string.
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * On a null or empty input every field stays null.
         */
        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            for (String resultParam : rawResult.split(";")) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = getValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = getValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = getValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        private String getValue(String content, String key) {
            String prefix = key + "={";
            // Takes the text between the first "key={" and the last "}". For example, "memo={ok}"
            // gives "ok".
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    public final class ChatItemHolder {
        public String text;
        public View itemView = null;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Only
     * what == 0 is handled, and its obj must be non-null.
     */
    static class PayResultHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PayResultHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SocialChatActivity activity = (SocialChatActivity) activityRef.get();
            if (activity != null && message.what == 0) {
                activity.handlePayResult(message.obj.toString());
            }
        }
    }

    private void bindChatData(SocialMsgBean chatData) {
        intimacyText.setText(String.valueOf(chatData.getIntimacy()));
        String syncList = prefs.getString("sync_list", "");
        // A peer whose id is not yet in the "|"-joined sync_list gets a full sync: every server
        // message, from either side, is checked against the local store. The id is then appended,
        // so later loads only pick up the other side's messages. The match is a substring test.
        boolean isSync = (syncList == null
                || syncList.contains(opUserId)) ? false : true;
        if (isSync) {
            syncList += "|" + opUserId;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sync_list", syncList);
            editor.apply();
        }

        boolean isAddTimeLine = false;
        //更新头像
        String opheadshow = chatData.getOpheadshow();
        // A changed avatar URL also forces the history to be reloaded below.
        if (!TextUtils.equals(opheadshow, opHeadUrl))   {
            isAddTimeLine = true;
            opHeadUrl = opheadshow;
        }
        RequestOptions headOptions = new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder);
        Glide.with(getApplicationContext()).load(opHeadUrl).apply(headOptions).into(avatarView);

        // The server's snext becomes the offset for the next page request.
        messageOffset = chatData.getSnext();
        List<SocialMsgBean.ChatBean> chatList = chatData.getChat();
        for (int j = 0; j < chatList.size(); j++) {
            SocialMsgBean.ChatBean indexBean = chatList.get(j);
            String title = indexBean.getContent();
            Long title_id = indexBean.getCreatetime();
            String summary = indexBean.getOpheadshow();
            String greeting = indexBean.getOpnick();
            String birthday = String.valueOf(indexBean.getOpuserid());
            String tagline = indexBean.getRef();
            int level = indexBean.getType();
            String signature = String.valueOf(indexBean.getUserid());
            // messages from the other side are stored with their incoming type codes
            if (signature.equals(opUserId)) {
                // Messages written by the other user are stored under shifted type codes: 1→4,
                // 2→5, 3→6, 10→11, 11→12. The else-if chain applies only one step, so an incoming
                // 10 ends as 11 and does not cascade on to 12.
                if (level == 1) level = 4;
                else if (level == 2) level = 5; //音频消息
                else if (level == 3) level = 6;
                else if (level == 10) level = 11;
                else if (level == 11) level = 12;
            }
            if (isSync) {
                boolean b = chatDb.hasDuplicate(signature, title_id, level, title, tagline);
                if (!b) {
                    //不同步，某条消息不在本地记录，本地添加
                    DebugLog.log("与服务端消息不同步，添加到本地>>>" + title);
                    MaidInfo info = new MaidInfo();
                    info.setTitle(signature);
                    info.setSummary(title);
                    info.setGreeting(String.valueOf(title_id));
                    info.setBirthday(summary);
                    info.setHobby(greeting);
                    info.setSignature(birthday);
                    info.setLevel(level);
                    info.setTagline(tagline);
                    chatDb.insert(info);
                    isAddTimeLine = true;
                }
            }   else    {
                if (signature.equals(opUserId)) {   //只处理对方发送的消息
                    boolean b = chatDb.hasDuplicate(signature, title_id, level, title, tagline);
                    if (!b) {
                        DebugLog.log("与服务端消息不同步，添加到本地>>>" + title);
                        MaidInfo info = new MaidInfo();
                        info.setTitle(signature);
                        info.setSummary(title);
                        info.setGreeting(String.valueOf(title_id));
                        info.setBirthday(summary);
                        info.setHobby(greeting);
                        info.setSignature(birthday);
                        info.setLevel(level);
                        info.setTagline(tagline);
                        chatDb.insert(info);
                        isAddTimeLine = true;
                        //收到赠送礼物的消息，处理
                        if (level == 4 && !tagline.equals("")) {
                            String[] arr = tagline.split(";");
                            if (arr.length >= 3) {
                                String typeStr = arr[arr.length - 2];
                                String[] type_str = typeStr.split(":");
                                if (type_str.length == 2 && "type".equals(type_str[0])) {
                                    try {
                                        final String nameStr = arr[arr.length - 1];
                                        final String[] name_str = nameStr.split(":");
                                        final int itemId = Integer.parseInt(type_str[1]);
                                        final long title_id_final = title_id;
                                        SharedPreferences preferences = getSharedPreferences("social_gift_sp", MODE_PRIVATE);
                                        final long lastShowTime = preferences.getLong(opUserId + "_gift_show_time", 0);
                                        // Only a gift newer than the last one recorded for this
                                        // peer updates the stored id and time. Re-reading older
                                        // history therefore never rolls the record back.
                                        if (title_id_final > lastShowTime) {
                                            final SharedPreferences.Editor savePrefEditor = preferences.edit();
                                            savePrefEditor.putInt(opUserId + "_gift_show_id", itemId);
                                            savePrefEditor.putLong(opUserId + "_gift_show_time", title_id_final);
                                            savePrefEditor.apply();
                                            if (name_str.length == 2 && "name".equals(name_str[0])) {
                                                final String itemName = name_str[1];
                                                if (itemName.length() > 0) {
                                                }
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        ErrorLogger.log(e);
                                    }
                                }
                            }
                            //设置消息列表页面需要刷新
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("social_is_alter", true);
                            prefsEditor.putBoolean("social_is_alter_forlist", true);
                            prefsEditor.apply();
                        }
                    }
                }
            }
        }

        // Any newly inserted message or avatar change rebuilds the view from scratch with the
        // latest 10 messages up to now, in seconds.
        if (isAddTimeLine) {
            scrollView.clearItems();
            // 1 rather than 0 keeps the lastChatTime > 0 gap check in the send methods active.
            lastChatTime = 1;
            Long now = System.currentTimeMillis() / 1000;
            loadChatHistory(opUserId, now, -1, 10);
        }
    }

    int replyCount = 0;

    private void sendTextMessage(String content, String refer, int header, int level) {
        // Seconds since the epoch, the same unit as the server's createtime and the 300-second gap
        // check.
        final long title_id = System.currentTimeMillis() / 1000;
        MaidInfo info = new MaidInfo();
        info.setTitle(myUserId);
        info.setSummary(content);
        info.setTagline(refer);
        info.setGreeting(String.valueOf(title_id));
        info.setBirthday(headShowUrl);
        info.setHobby(myNickname);
        info.setSignature(opUserId);
        info.setRank(header);
        info.setLevel(level);
        // The row is stored before the request is sent so the message shows at once. Its id is
        // what a later time update, failure flag or retry refers to.
        final int messageId = chatDb.insert(info);

        // A time divider is added when more than 300 s (5 minutes) have passed since the last
        // message. For example, last 1000 and now 1301 adds one. A lastChatTime of 0 disables it.
        if (lastChatTime > 0 && Math.abs(title_id - lastChatTime) > 300) {
            addTimeLine(title_id, -1);
        }
        lastChatTime = title_id;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("social_chat_storetime", title_id);
        editor.putInt("last_page", 2);
        editor.apply();

        View view = createMessageView(info, -1, messageId);
        final View errorView = view.findViewById(R.id.error);
        // The retry handlers read these two tags back from the error view's parent. The message
        // layout must keep R.id.error as a direct child of this view.
        view.setTag(R.id.social_chat_msg_obj, info);
        view.setTag(R.id.social_chat_msg_id, messageId);
        inputEdit.setText("");

        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("content", content);
        params.put("type", "" + level);
        params.put("refer", refer);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://www.chatservice.example/index.php?mod=maidSocial&act=ReplySocialChat", params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        errorView.setVisibility(View.VISIBLE);
                        // Flag 1 marks a failed chat post; markSendFailed uses 2 for a failed
                        // audio upload.
                        chatDb.updateFailFlag(messageId, 1);
                        errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View view = (View) v.getParent();
                                MaidInfo socialMsgBean = (MaidInfo) view.getTag(R.id.social_chat_msg_obj);
                                int id = (int) view.getTag(R.id.social_chat_msg_id);
                                // A retry deletes the failed row and its view, then sends a new
                                // message with a fresh timestamp instead of reusing the old id.
                                chatDb.deleteById(id);
                                scrollView.removeItem(view);
                                sendTextMessage(socialMsgBean.getSummary(), socialMsgBean.getTagline(),
                                        socialMsgBean.getRank(), socialMsgBean.getLevel());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String html) {
                        loadUserIntimacy();
                        DebugLog.log("sendMessage->" + html);
                        try {
                            JSONObject jsonObj = new JSONObject(html);
                            int ret = jsonObj.getInt("ret");
                            if (ret == 0) {
                                JSONObject dataOnj = jsonObj.getJSONObject("data");
                                long createTime = dataOnj.getLong("createtime");
                                // On success, the server's createtime replaces the local timestamp
                                // so ordering follows the server.
                                chatDb.updateTime(messageId, createTime);
                            } else if (ret == 556)  {
                                if (jsonObj.has("body")) {
                                    JSONObject bodyObj = jsonObj.getJSONObject("body");
                                    int endtime = bodyObj.getInt("blockendtime");
                                    // blockendtime is in seconds. Multiplying by a long literal
                                    // promotes the product to long before it can overflow int. For
                                    // example, 1700000000 becomes 1700000000000 ms.
                                    long endtime2 = endtime * 1000l;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                    String end = sdf.format(new Date(endtime2));
                                    DebugLog.toast(context, "您的账号因发表不当内容被举报，在" +
                                            end +"之前将无法使用聊天功能", Toast.LENGTH_SHORT);
                                }   else    {
                                    DebugLog.toast(context, "您的账号因发表不当内容被举报，暂时无法使用聊天功能", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
    }

    public void sendAudioMessage(String audioFilePath, int audioLength) {
        final long title_id = System.currentTimeMillis() / 1000;
        MaidInfo info = new MaidInfo();
        info.setTitle(myUserId);
        info.setGreeting("" + title_id);
        info.setBirthday(headShowUrl);
        info.setHobby(myNickname);
        info.setSignature(opUserId);
        info.setLevel(2);
        info.setTagline(audioFilePath);
        info.setRank(audioLength);
        final int messageId = chatDb.insert(info);

        if (lastChatTime > 0 && Math.abs(title_id - lastChatTime) > 300) {
            addTimeLine(title_id, -1);
        }
        lastChatTime = title_id;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("social_chat_storetime", title_id);
        editor.apply();

        View view = createMessageView(info, -1, messageId);
        final View errorView = view.findViewById(R.id.error);
        view.setTag(R.id.social_chat_msg_obj, info);
        view.setTag(R.id.social_chat_msg_id, messageId);
        SharedPreferences sp2 = getSharedPreferences("recNum", MODE_PRIVATE);
        // Counts audio sends, starting from 1 when nothing is stored yet.
        int num = sp2.getInt("num", 1);
        SharedPreferences.Editor editor2 = sp2.edit();
        editor2.putInt("num", num + 1);
        editor2.apply();

        Map<String, String> params = new HashMap<>();
        params.put("channelid", "2001");
        File file = new File(audioFilePath);
        HttpHelper.upload(context, "https://www.chatservice.example/index.php?mod=maidSocial&act=UploadSocialAudio", file,
                "file1", params, new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        markSendFailed(errorView, messageId);
                    }

                    @Override
                    public void onSuccess(String html) {
                        DebugLog.log("uploadAudioFile>>>>>" + html);
                        // A body of zero or one characters is treated as a failed upload.
                        if (html.length() > 1) {
                            try {
                                JSONObject jsonObj = new JSONObject(html);
                                int ret = jsonObj.getInt("ret");
                                if (ret == 0) {
                                    String refer = jsonObj.getString("path");
                                    // Audio is sent in two steps: the file is uploaded first, then
                                    // the returned server path is posted as the refer of a type-2
                                    // message.
                                    sendAudioReference(refer, messageId, errorView);
                                }   else    {
                                    markSendFailed(errorView, messageId);
                                }
                            } catch (JSONException e)   {
                                ErrorLogger.log(e);
                                markSendFailed(errorView, messageId);
                            }
                        }   else    {
                            markSendFailed(errorView, messageId);
                        }
                    }
                });
    }

    private void markSendFailed(final View errorView, final int messageId)  {
        errorView.setVisibility(View.VISIBLE);
        chatDb.updateFailFlag(messageId, 2);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = (View) v.getParent();
                MaidInfo socialMsgBean = (MaidInfo) view.getTag(R.id.social_chat_msg_obj);
                int id = (int) view.getTag(R.id.social_chat_msg_id);
                chatDb.deleteById(id);
                scrollView.removeItem(view);
                // A retry re-uploads from the stored local path (tagline) with the stored length
                // (rank), so the file must still exist.
                sendAudioMessage(socialMsgBean.getTagline(), socialMsgBean.getRank());
            }
        });
    }

    private void sendAudioReference(String refer, final int messageId, final View errorView)   {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("content", "");
        params.put("type", "2");
        params.put("refer", refer);
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://online.chatservice.example/index.php?mod=maidSocial&act=ReplySocialChat", params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        errorView.setVisibility(View.VISIBLE);
                        chatDb.updateFailFlag(messageId, 1);
                        errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View view = (View) v.getParent();
                                MaidInfo socialMsgBean = (MaidInfo) view.getTag(R.id.social_chat_msg_obj);
                                int id = (int) view.getTag(R.id.social_chat_msg_id);
                                chatDb.deleteById(id);
                                scrollView.removeItem(view);
                                sendTextMessage(socialMsgBean.getSummary(), socialMsgBean.getTagline(),
                                        socialMsgBean.getRank(), socialMsgBean.getLevel());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String html) {
                        DebugLog.log("sendMessage->" + html);
                        try {
                            JSONObject jsonObj = new JSONObject(html);
                            int ret = jsonObj.getInt("ret");
                            // Only the block response is acted on. Unlike the text path, a
                            // successful post leaves the local timestamp unchanged.
                            if (ret == 556)  {
                                if (jsonObj.has("body")) {
                                    JSONObject bodyObj = jsonObj.getJSONObject("body");
                                    int endtime = bodyObj.getInt("blockendtime");
                                    long endtime2 = endtime * 1000l;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                    String end = sdf.format(new Date(endtime2));
                                    DebugLog.toast(context, "您的账号因发表不当内容被举报，在" +
                                            end +"之前将无法使用聊天功能", Toast.LENGTH_SHORT);
                                }   else    {
                                    DebugLog.toast(context, "您的账号因发表不当内容被举报，暂时无法使用聊天功能", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
    }

    /**
     * nowTime is in seconds. A position of -1 is what the send methods pass to append the divider.
     */
    private void addTimeLine(long nowTime, int position)    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String timeStr = sdf.format(new Date(nowTime * 1000l));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.timeline, null);
        TextView timeLine = (TextView) view.findViewById(R.id.time_line);
        timeLine.setText(timeStr);
        scrollView.addItem(view, position);
    }

}
