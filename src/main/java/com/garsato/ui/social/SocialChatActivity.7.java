package com.garsato.ui.social;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.service.AchievementService;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.gift.CustomGiftView;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import unnamed.AchDao;
import unnamed.AudioCache;
import unnamed.BaseSessionActivity;
import unnamed.ChatMessageDao;
import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.MaidInfo;
import unnamed.MessageGridAdapter;
import unnamed.VoiceRecorder;

/**
 * 聊天页面
 */
public class SocialChatActivity extends BaseSessionActivity
        implements CustomGiftView.OnGiftClickListener, ChatMorePopup.OnMenuItemClickListener {

    ChatClickListener clickListener;
    private RelativeLayout additionLayout;
    boolean gridShown;
    boolean fromNotify;
    private View guideBackground;
    private View guideView;
    private String authKey;
    SharedPreferences prefs;
    AudioCache dataManager;
    /**用户id**/
    String openId;
    /**用户昵称**/
    String myNickname;
    String myUserId;
    /**对方id**/
    String opUserId;
    String chatTargetId;
    String opHeadUrl;
    String headShowUrl;
    Boolean emptyInput;

    /**聊天数据库接口**/
    ChatMessageDao chatDb;
    VoiceRecorder chatController;
    /**上一条消息时间**/
    long lastChatTime;
    int chatType;
    AnimationDrawable animation;
    MediaPlayer mediaPlayer = null;
    int sendStatus = 0;
    Context context;
    Activity activity;
    AlertDialog alertDialog;

    ElasticScrollView scrollView;

    /**
     * Despite its name, in this class this only counts automatic photo-upload retries.
     */
    private int recordSeconds = 0;

    /**
     * 暂停正在播放的语音
     */
    public void pauseVoice() {
        // Pauses only while playing. animation must be non-null whenever mediaPlayer is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            animation.stop();
        }
    }

    public void uploadPhoto(final String path) {
        UploadManager uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.Photo, null);
        PhotoUploadTask uploadTask = new PhotoUploadTask(path, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(final FileInfo result) {
                // The send is posted to the UI thread, so it runs there whichever thread delivers
                // the upload callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message carries the uploaded file's URL with empty text.
                        sendTextMessage("", result.url, 0, 3);
                    }
                });
            }

            @Override
            public void onUploadFailed(int ret, String msg) {
                Log.d("TEST", "upload failed, ret:" + ret + " msg:" + msg);
                /**失败重试功能**/
                if ((ret == -97 || ret == -96 || ret == -81 || ret == -80 || ret == -77 || ret == -76 ||
                        ret == -74 || ret == -73 || ret == -72 || ret == -70) && recordSeconds == 0) {
                    recordSeconds++;
                    fetchNewPhotoSign(path);
                } else {
                    // The styled dialog is tried first. If building it with that theme throws, a
                    // plain builder is used instead.
                    try {
                        alertDialog = new AlertDialog.Builder(context, R.style.CommonDialogStyle).create();
                    } catch (Throwable e) {
                        alertDialog = new AlertDialog.Builder(context).create();
                    }
                    alertDialog.setCancelable(true);
                    // show() has to come before setContentView on the window, because AlertDialog
                    // installs its own layout when first shown and would replace a view set
                    // earlier.
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.dialog_reloadimg);
                    TextView cancelTxt = (TextView) window.findViewById(R.id.reloadimg_tv_cancel);
                    TextView reloadTxt = (TextView) window.findViewById(R.id.reloadimg_tv_reload);
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // alertDialog is set to null after dismissal, so a second click on
                            // either button does nothing further.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                        }
                    });
                    reloadTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            // A manual reload builds a new manager and task. It does not reset
                            // recordSeconds, so it gets no further automatic retry while the
                            // counter is nonzero.
                            uploadPhoto(path);
                        }
                    });
                }
            }

            @Override
            public void onUploadProgress(long totalSize, long sendSize) {
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {
            }
        });

        uploadTask.setBucket("YOUR_BUCKET");
        uploadTask.setAuth(authKey);
        uploadManager.upload(uploadTask);
    }

    public void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // A very large y is used to reach the end of the content. The call is posted so it
                // runs on a later UI loop pass, after rows added in the current pass.
                scrollView.scrollTo(0, 100000);
            }
        });
    }

    public void scrollUpByHeight(final int height){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to height pixels above the full scroll height, e.g. scroll height 2000
                // and height 300 animate to y = 1700.
                int sh = scrollView.getScrollHeight();
                scrollView.animateScrollTo(0, sh - height);
            }
        });
    }

    /**
     * Requests a truth question for the other user. On ret 0 it stores the message, adds a time
     * line if needed, records the store time, shows the message and may unlock a title. ret 556
     * means the account is banned. Any other code, or any parse failure, shows the timeout toast.
     */
    private void requestSocialGreet() {
        final Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("opuserid", opUserId);
        params.put("token", LoginTokenStore.loadToken());
        final String url = "https://online.chatservice.example/index.php?mod=maidSocial&act=SocialGreet";

        HttpHelper.postForm(context, url, params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                DebugLog.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String body) {
                DebugLog.log("真心话>>>" + body);
                try {
                    JSONObject bodyJson = new JSONObject(body);
                    int ret = bodyJson.getInt("ret");
                    if (ret == 0) {
                        JSONObject dataJson = bodyJson.getJSONObject("data");
                        String content = dataJson.getString("content");
                        Long createTime = dataJson.getLong("createtime");

                        MaidInfo msg = new MaidInfo();
                        msg.setTitle(myUserId);
                        msg.setSummary(content);
                        msg.setGreeting(String.valueOf(createTime));
                        msg.setBirthday(headShowUrl);
                        msg.setHobby(myNickname);
                        msg.setSignature(opUserId);
                        msg.setLevel(10);
                        // The row id returned by the insert is needed by createMessageView, so the
                        // insert must come first.
                        int msgID = chatDb.insert(msg);

                        // Times are in seconds. A time line is added only when a previous time
                        // exists (nonzero) and the gap exceeds 300: last 1000, now 1301 adds one,
                        // now 1300 does not.
                        Long time = System.currentTimeMillis()/1000;
                        if (lastChatTime > 0 && Math.abs(time-lastChatTime)>300) {
                            addTimeLine(time, -1);
                        }
                        lastChatTime = time;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("social_chat_storetime", time);
                        editor.putInt("last_page", 2);
                        editor.apply();
                        createMessageView(msg, -1, msgID);
                        // Title fields come from the top level of the body, not from data. The
                        // toast shows only when no row exists for the item and the insert returns
                        // a positive id.
                        if (bodyJson.has("item")) {
                            String item = bodyJson.getString("item");
                            String title = bodyJson.getString("title");
                            String statement = bodyJson.getString("statement");
                            int badge = bodyJson.getInt("badge");
                            AchDao achDao = new AchDao(context);
                            if (achDao.queryByItem(item).getCount() == 0) {
                                long id = achDao.insertAch(item, title, statement, badge);
                                if (id > 0) {
                                    DebugLog.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
                                    DebugLog.showAchievement(context, SocialChatActivity.this, item, title, statement, badge);
                                }
                            }
                        }
                    } else if (ret == 556) {
                        DebugLog.showToast(context, "该用户已被封号，无法玩真心话", Toast.LENGTH_SHORT);
                    } else {
                        DebugLog.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    DebugLog.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            indexActivity.goBack();
        }
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A last_page of 4 returns to the profile already open. Otherwise page 5 and the other
            // user's id and head URL are written before showProfile() is called.
            if (prefs.getInt("last_page", -1) == 4) {
                indexActivity.backToProfile();
            }else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                editor.apply();

                indexActivity.showProfile();
            }
        }
    }

    /**更多面板**/
    private void showMessageMenu() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View messageLayout = inflater.inflate(R.layout.message_grid_layout, null);
        GridView gridView = (GridView) messageLayout.findViewById(R.id.message_grid);

        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> map1 = new HashMap<>();
        map1.put("icon", R.drawable.ib_camera);
        map1.put("text", "相机");
        items.add(map1);

        Map<String, Object> map2 = new HashMap<>();
        map2.put("icon", R.drawable.ib_pic);
        map2.put("text", "图片");
        items.add(map2);

        Map<String, Object> map3 = new HashMap<>();
        map3.put("icon", R.drawable.ib_truth);
        map3.put("text", "真心话");
        items.add(map3);

        // Keys must match the "text" values of the items above.
        Map<String, Integer> map = new HashMap<>();
        map.put("相机", Color.TRANSPARENT);
        map.put("图片", Color.TRANSPARENT);
        map.put("真心话", Color.TRANSPARENT);

        MessageGridAdapter messageGridAdapter = new MessageGridAdapter(context, items, map, "all");
        gridView.setAdapter(messageGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order the items were added: 0 camera, 1 album, 2 truth.
                // Reordering the items means changing these cases. Choosing truth leaves the panel
                // open.
                switch (position) {
                    case 0:
                        hideMessageMenu();
                        StatService.onEvent(context, "4001054", "ChatChooseCameraClick");
                        openCamera();
                        break;
                    case 1:
                        hideMessageMenu();
                        StatService.onEvent(context, "4001055", "ChatChooseAlbumClick");
                        openAlbum();
                        break;
                    case 2:
                        StatService.onEvent(context, "4001063", "ChatChooseTruthClick");
                        if (isDailyLimitReached()) {
                            DebugLog.showToast(context, "连续两个问题对方都没回答，等Ta一会", Toast.LENGTH_SHORT);
                        }else {
                            StatService.onEvent(context, "200503", "点击真心话选项次数");
                            StatService.onEvent(context, "200504", "点击真心话选项用户数", 1);
                            requestSocialGreet();
                        }
                        break;
                }
            }
        });
        additionLayout.removeAllViews();
        additionLayout.addView(messageLayout);
        additionLayout.setVisibility(View.VISIBLE);
        gridShown = true;

        // A ViewStub can be inflated only once. fromNotify is cleared at the end of this block, so
        // later calls do not reach the stub again.
        if (fromNotify) {
            ViewStub stub = (ViewStub) findViewById(R.id.sc_vs_guide_truth);
            stub.setLayoutResource(R.layout.viewstub_guide_socialtruth);
            guideView = stub.inflate();
            RelativeLayout rl_addition = (RelativeLayout) guideView.findViewById(R.id.vs_truth_rl_addition);
            View messageGuide = inflater.inflate(R.layout.message_grid_layout, null);
            GridView gridGuide = (GridView) messageGuide.findViewById(R.id.message_grid);
            // The guide grid reuses the same items and colours in "guide" mode. Only position 2
            // reacts to clicks.
            MessageGridAdapter messageGridGuide = new MessageGridAdapter(context, items, map, "guide");
            gridGuide.setAdapter(messageGridGuide);
            rl_addition.removeAllViews();
            rl_addition.addView(messageGuide);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    // Any failure while removing the overlay views is ignored. Both fields are
                    // still cleared, except when an exception is thrown before the assignments
                    // run.
                    try {
                        ViewGroup iv = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                        iv = (ViewGroup) iv.getChildAt(0);
                        if (guideBackground != null) {
                            iv.removeView(guideBackground);
                        }
                        if (guideView != null) {
                            iv.removeView(guideView);
                        }
                        guideBackground = null;
                        guideView = null;
                    } catch (Exception ignored) {
                    }
                    boolean isGuideShown = getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getBoolean("IsSGuideShown", false);
                    boolean isFirst = prefs.getBoolean("is_first_in_socialchat", true);
                    boolean isFirstInProfile = prefs.getBoolean("social_first_in_profile", true);
                    // The achievement service starts only when all three guide flags show
                    // completion and no "newguide" row exists yet.
                    if (isGuideShown && !isFirst && !isFirstInProfile) {
                        AchDao achOldHelper = new AchDao(context);
                        if (achOldHelper.queryByItem("newguide").getCount() == 0) {
                            Intent intent = new Intent(context, AchievementService.class);
                            intent.putExtra("achitem", "newguide");
                            startService(intent);
                        }
                    }

                }
            });
            gridGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 2:
                            StatService.onEvent(context, "4001063", "ChatChooseTruthClick");
                            if (isDailyLimitReached()) {
                                DebugLog.showToast(context, "连续两个问题对方都没回答，等Ta一会", Toast.LENGTH_SHORT);
                            }else {
                                requestSocialGreet();

                                // The greet request is asynchronous, so the overlay is hidden at
                                // once without waiting for the reply.
                                guideView.setVisibility(View.GONE);
                                try {
                                    ViewGroup iv = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                    iv = (ViewGroup) iv.getChildAt(0);
                                    if (guideBackground != null) {
                                        iv.removeView(guideBackground);
                                    }
                                    if (guideView != null) {
                                        iv.removeView(guideView);
                                    }
                                    guideBackground = null;
                                    guideView = null;
                                } catch (Exception ignored) {
                                }
                                boolean isGuideShown = getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getBoolean("IsSGuideShown", false);
                                boolean isFirst = prefs.getBoolean("is_first_in_socialchat", true);
                                boolean isFirstInProfile = prefs.getBoolean("social_first_in_profile", true);
                                if (isGuideShown && !isFirst && !isFirstInProfile) {
                                    AchDao achOldHelper = new AchDao(context);
                                    if (achOldHelper.queryByItem("newguide").getCount() == 0) {
                                        Intent intent = new Intent(context, AchievementService.class);
                                        intent.putExtra("achitem", "newguide");
                                        startService(intent);
                                    }
                                }

                            }
                            break;
                    }
                }

            });
            // The first-visit flag is written here, so the guide is tied to this first opening of
            // the panel.
            fromNotify = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_first_in_socialchat", false);
            editor.apply();
            // The inflated stub is made visible explicitly after its listeners are attached.
            guideView.setVisibility(View.VISIBLE);
        }

    }

    /**隐藏更多面板**/
    private void hideMessageMenu() {
        additionLayout.removeAllViews();
        additionLayout.setVisibility(View.GONE);
        gridShown = false;
    }

    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Expects "key={value}" pairs separated by ';'. Null or empty input leaves all three
         * fields null.
         */
        public PayResult(String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }
            String[] resultParams = result.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = getValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    this.result = getValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = getValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={"
                    + result + "}";
        }

        private String getValue(String content, String key) {
            String prefix = key + "={";
            // Returns the text between the first "key={" and the last '}', e.g. "memo={ok}" gives
            // "ok".
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

	// 消息条目
    public final class ChatItemHolder {
    	/**消息内容（文本语音）**/
    	public String text;
    	public View itemView = null;
    }

    private void updateAudioLoading(final ChatItemHolder holderChat) {
        final TextView loaderView = (TextView) holderChat.itemView.findViewById(R.id.audio_loading);
        // An uncached voice text shows the failure label. Otherwise the loader becomes INVISIBLE,
        // which keeps its layout space.
        if (!dataManager.isCached(holderChat.text)) {
            loaderView.setText("下载失败");
        }else {
            loaderView.setVisibility(View.INVISIBLE);
        }
    }

}
