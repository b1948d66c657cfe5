package com.garsato.ui.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.homepage.BannedDialog;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.KeyboardLayout;
import com.garsato.widget.gift.CustomGiftView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import unnamed.AudioCache;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.ChatMessageDao;
import unnamed.DeviceInfo;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.OperateGiftEvent;
import unnamed.RequestOptions;
import unnamed.RequestParams;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;
import unnamed.VoiceRecorder;

public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMorePopup.OnMoreClickListener {
    private SharedPreferences vipPrefs;
    Context context;
    Activity activity;
    IndexActivity indexActivity;
    ChatClickListener clickListener;
    SharedPreferences prefs, appPrefs;
    String deviceId;
    String myUserId;
    String opUserId;
    String myNickname;
    String chatTargetId;
    int chatType2;
    String opHeadUrl;
    String headShowUrl;
    String inputText;
    Boolean emptyInput;
    Vibrator vibrator;
    VoiceRecorder chatController;
    AudioCache dataManager;
    int chatType;
    int screenWidth, screenHeight;
    boolean hasMoreMessages;
    ChatMessageDao chatDb;
    boolean gridShown, fromNotify;
    boolean giftSent;
    int level;
    int recordFlag = 0;
    String lastAudioUrl = null;
    BannedDialog bannedDialog;
    // UI 初始化
    ImageButton backButton, emojiButton, giftButton, emotionButton, giftButton2, sendButton, addButton, faceButton;
    RelativeLayout bottomLayout, bottomVoiceLayout;
    ElasticScrollView scrollView;
    EditText inputEdit;
    ViewPager emoPager;
    LinearLayout dotLayout;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    ImageView indicator5;
    ViewStub giftStub2;
    BroadcastReceiver chatReceiver;
    Timer timer;
    TimerTask timerTask;
    private ActivityHandler handler;
    private ViewStub giftStub;
    private CustomGiftView giftView;
    private RelativeLayout giftContainer;
    private TextView intimacyText;
    private CircleImageView avatarView;
    private CircleImageView myAvatar;
    private int giftDialogType;
    private RelativeLayout emoSelectLayout;
    private RelativeLayout emoNormalLayout;
    private FrameLayout emoMartianFrame;
    private FrameLayout emoPigFrame;
    private FrameLayout emoMushroomFrame;
    private RelativeLayout cuteEmoTab;
    private RelativeLayout additionLayout;
    private RelativeLayout animContainer;
    private boolean animating;
    private int bubbleType;
    private int bubbleTypeOther;
    private boolean isVip;
    private int bubbleId;
    private boolean isVipUser;
    private boolean animating2 = false;
    private int myBubbleType;
    private int[] counters = new int[]{0, 0, 0};

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (indexActivity == null) {
            indexActivity = (IndexActivity) getParent();
        }
        // The -99 default means no payment result is pending; any other value was left by the
        // payment flow and is handled on this resume only.
        int payResult = appPrefs.getInt("wechat_pay_result", -99);
        if (payResult != -99) {
            // 微信支付返回
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            prefsEditor.putInt("wechat_pay_result", -99);
            prefsEditor.apply();
            // Only 0 counts as success. Other results are cleared above and otherwise ignored.
            if (payResult == 0) {
                SharedPreferences.Editor mainEditor = prefs.edit();
                // giftDialogType picks the purchased item. 1 reloads the gift list, 4 unlocks the
                // martian set, 5 the pig set, and any other value unlocks the mushroom set.
                if (giftDialogType == 1) {
                    loadGiftList();
                    // Returning here skips the rest of this resume, including the session reload
                    // below.
                    return;
                } else {
                    if (giftDialogType == 4) {
                        mainEditor.putBoolean("gif_meme_martian", true);
                    } else if (giftDialogType == 5) {
                        mainEditor.putBoolean("gif_meme_pig", true);
                    } else {
                        mainEditor.putBoolean("pic_meme_mushroom", true);
                    }
                    mainEditor.apply();
                    closePanels();
                    loadUserMeme();
                }
            }
        }

        animating = false;
        bubbleType = 0;
        bubbleTypeOther = 0;
        level = appPrefs.getInt("level", 0);
        isVip = DeviceInfo.isVip(this);
        // 会话信息初始化
        myUserId = prefs.getString("social_userid", "");

        if (isVip) bubbleType = appPrefs.getInt("bubble_type", 0);
        // Keeps the stored bubble index within bubbleThemeLayouts. For example, with 4 layouts a
        // stored 7 or -1 becomes 0.
        if (bubbleType > (bubbleThemeLayouts.length - 1) || bubbleType < 0) bubbleType = 0;

        opUserId = prefs.getString("social_chat_opuserid", "");
        myNickname = prefs.getString("social_chat_opusernick", "");
        chatTargetId = prefs.getString("social_chat_opuserremark", "");
        chatType2 = prefs.getInt("social_chat_opuseroverhead", 0);
        // The current opHeadUrl is the default, so a missing key keeps the last known head URL
        // rather than blanking it.
        opHeadUrl = prefs.getString("social_chat_opuserhead", opHeadUrl);

        headShowUrl = prefs.getString("local_headshow_url", "");
        // The local head image takes priority. The server copy is used only when no local URL is
        // stored.
        if ("".equals(headShowUrl)) headShowUrl = prefs.getString("social_headshow", headShowUrl);

        // VIP flags for the other user are keyed by their id, and the bubble by id + "_bubble".
        isVipUser = vipPrefs.getBoolean(opUserId, false);
        bubbleId = vipPrefs.getInt(opUserId + "_bubble", 0);
        if (bubbleId > (bubbleThemeLayouts.length - 1) || bubbleId < 0) bubbleId = 0;
        restoreRankingState();

        // This runs after restoreRankingState, so a non-VIP partner always ends up with bubble 0
        // whatever was restored.
        if (!isVipUser) {
            bubbleId = 0;
            myBubbleType = 0;
        }
        loadVipInfo(opUserId);
        boolean changeRemark = prefs.getBoolean("changeRemark", false);
        String changeRemarkName = prefs.getString("changeRemark_name", "");
        // changeRemark is a one-shot flag. It is cleared here so the remark change is applied on
        // this resume only.
        if (changeRemark) {
            SharedPreferences.Editor tEditer = prefs.edit();
            tEditer.putBoolean("changeRemark", false);
            tEditer.putString("changeRemark_name", "");
            tEditer.apply();
        }
        // An empty new remark name clears the shown remark.
        if (changeRemark && changeRemarkName.equals("")) {
            chatTargetId = "";
        }
        Intent i1 = new Intent();
        i1.setAction("update_page");
        i1.putExtra("page", 8);
        sendBroadcast(i1);

        animating2 = true;

        loadRecordList();

        // send_gift is also one-shot. The floating view is refreshed only if this screen did not
        // itself send a gift since the last resume.
        if (prefs.getBoolean("send_gift", false)) {
            SharedPreferences.Editor tEditer = prefs.edit();
            tEditer.putBoolean("send_gift", false);
            tEditer.apply();
            if (!giftSent) refreshFloatingView();
        }

        // Reset after the check above so the next resume starts clean.
        giftSent = false;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        scrollView.setVisibility(View.VISIBLE);

        // "0" skips the banned check. isAdded() stops a second BannedDialog from being shown while
        // one is already up.
        if(!"0".equals(opUserId)) {
            if (!bannedDialog.isAdded()) {
                checkUserBanned(opUserId);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (gridShown) hideMessageMenu();
        closePanels();
        hideGiftView();
        if (vibrator != null) vibrator.cancel();
        animating2 = false;
        // timerTask is cancelled only inside this block, so it must be set whenever timer is set
        // and cleared along with it.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister only when a receiver was registered. Unregistering one that was never
        // registered throws.
        if (chatReceiver != null)
            unregisterReceiver(chatReceiver);
    }

    private void initData() {
        context = this;
        activity = this;
        indexActivity = (IndexActivity) getParent();
        clickListener = new ChatClickListener();
        deviceId = DeviceInfo.getDeviceId(context);
        emptyInput = true;
        // Three preference files are used: social session state, per-user VIP data, and app-wide
        // settings such as level and payment result.
        prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        vipPrefs = getSharedPreferences("socialvip_sp", MODE_PRIVATE);
        appPrefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
        myUserId = prefs.getString("social_userid", "");
        opUserId = prefs.getString("social_chat_opuserid", "");
        myNickname = prefs.getString("social_chat_opusernick", "");
        opHeadUrl = prefs.getString("social_chat_opuserhead", "");
        headShowUrl = prefs.getString("local_headshow_url", "");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //得到屏幕宽度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        inputText = "";

        chatController = new VoiceRecorder(context);
        dataManager = new AudioCache();

        chatType = 0;

        hasMoreMessages = true;
        chatDb = new ChatMessageDao(context);
        gridShown = false;
        //默认是true,第一次进聊天页面
        fromNotify = prefs.getBoolean("is_first_in_socialchat", true);
        level = appPrefs.getInt("level", 0);
        handler = new ActivityHandler(this);

        bannedDialog = new BannedDialog();
    }

    private void hideGiftView() {
        // The visibility check makes sure onHidden() runs once per actual hide.
        if (ViewUtils.isVisible(giftContainer)) {
            ViewUtils.hide(giftContainer);
            giftView.onHidden();
        }
    }

    private void initViews() {
        intimacyText = (TextView) findViewById(R.id.tv_intimacy);
        avatarView = (CircleImageView) findViewById(R.id.civ_op_avatar);
        myAvatar = (CircleImageView) findViewById(R.id.civ_my_avatar);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder);
        com.bumptech.glide.c.b(getApplicationContext()).a(headShowUrl).a(requestOptions).a(myAvatar);
        giftStub = (ViewStub) findViewById(R.id.vs_gift_view);
        backButton = (ImageButton) findViewById(R.id.sc_ib_back);
        emojiButton = (ImageButton) findViewById(R.id.sc_ib_more);
        bottomLayout = (RelativeLayout) findViewById(R.id.sc_rl_bottom_text);
        giftButton = (ImageButton) findViewById(R.id.sc_ib_tovoice);
        emotionButton = (ImageButton) findViewById(R.id.sc_ib_emotion);
        if (!prefs.getBoolean("show_sc_emo_0217", false)) {
            findViewById(R.id.sc_iv_emo_new).setVisibility(View.VISIBLE);
        }
        giftButton2 = (ImageButton) findViewById(R.id.sc_ib_gift);
        sendButton = (ImageButton) findViewById(R.id.sc_ib_send);
        inputEdit = (EditText) findViewById(R.id.sc_edit_msg);
        bottomVoiceLayout = (RelativeLayout) findViewById(R.id.sc_rl_bottom_voice);
        addButton = (ImageButton) findViewById(R.id.sc_ib_tokeyboard);
        faceButton = (ImageButton) findViewById(R.id.sc_ib_talk);
        emoPager = (ViewPager) findViewById(R.id.sc_vp_emotion);
        // The indicators are assigned after this listener is registered. That works because the
        // callback only fires later, on page changes.
        emoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // Pages 0–4 map to indicator1–5. Any other index leaves the dots unchanged.
                switch (index) {
                    case 0:
                        indicator1.setImageResource(R.drawable.page_focused);
                        indicator2.setImageResource(R.drawable.page_unfocused);
                        indicator3.setImageResource(R.drawable.page_unfocused);
                        indicator4.setImageResource(R.drawable.page_unfocused);
                        indicator5.setImageResource(R.drawable.page_unfocused);
                        break;
                    case 1:
                        indicator1.setImageResource(R.drawable.page_unfocused);
                        indicator2.setImageResource(R.drawable.page_focused);
                        indicator3.setImageResource(R.drawable.page_unfocused);
                        indicator4.setImageResource(R.drawable.page_unfocused);
                        indicator5.setImageResource(R.drawable.page_unfocused);
                        break;
                    case 2:
                        indicator1.setImageResource(R.drawable.page_unfocused);
                        indicator2.setImageResource(R.drawable.page_unfocused);
                        indicator3.setImageResource(R.drawable.page_focused);
                        indicator4.setImageResource(R.drawable.page_unfocused);
                        indicator5.setImageResource(R.drawable.page_unfocused);
                        break;
                    case 3:
                        indicator1.setImageResource(R.drawable.page_unfocused);
                        indicator2.setImageResource(R.drawable.page_unfocused);
                        indicator3.setImageResource(R.drawable.page_unfocused);
                        indicator4.setImageResource(R.drawable.page_focused);
                        indicator5.setImageResource(R.drawable.page_unfocused);
                        break;
                    case 4:
                        indicator1.setImageResource(R.drawable.page_unfocused);
                        indicator2.setImageResource(R.drawable.page_unfocused);
                        indicator3.setImageResource(R.drawable.page_unfocused);
                        indicator4.setImageResource(R.drawable.page_unfocused);
                        indicator5.setImageResource(R.drawable.page_focused);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dotLayout = (LinearLayout) findViewById(R.id.sc_ll_pageindex);
        indicator1 = (ImageView) findViewById(R.id.sc_iv_page0_select);
        indicator2 = (ImageView) findViewById(R.id.sc_iv_page1_select);
        indicator3 = (ImageView) findViewById(R.id.sc_iv_page2_select);
        indicator4 = (ImageView) findViewById(R.id.sc_iv_page3_select);
        indicator5 = (ImageView) findViewById(R.id.sc_iv_page4_select);
        giftStub2 = (ViewStub) findViewById(R.id.sc_vs_share_lock);
        emoSelectLayout = (RelativeLayout) findViewById(R.id.sc_rl_emo_select);
        emoNormalLayout = (RelativeLayout) findViewById(R.id.sc_rl_emo_normal);
        cuteEmoTab = (RelativeLayout) findViewById(R.id.sc_rl_emo_cute);
        emoMartianFrame = (FrameLayout) findViewById(R.id.fl_emo_martian);
        emoPigFrame = (FrameLayout) findViewById(R.id.fl_emo_pig);
        emoMushroomFrame = (FrameLayout) findViewById(R.id.fl_emo_mushroom);
        emoMartianFrame.setOnClickListener(clickListener);
        emoPigFrame.setOnClickListener(clickListener);
        emoMushroomFrame.setOnClickListener(clickListener);
        emoNormalLayout.setOnClickListener(clickListener);
        cuteEmoTab.setOnClickListener(clickListener);

        scrollView = (ElasticScrollView) findViewById(R.id.sc_es_msglist);
        additionLayout = (RelativeLayout) findViewById(R.id.sc_rl_addition);
        animContainer = (RelativeLayout) findViewById(R.id.sc_fl_anim_container);

        backButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        giftButton.setOnClickListener(clickListener);
        emotionButton.setOnClickListener(clickListener);
        giftButton2.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        inputEdit.setOnClickListener(clickListener);
        inputEdit.addTextChangedListener(inputWatcher);
        addButton.setOnClickListener(clickListener);
        faceButton.setOnTouchListener(new VoiceTouchListener());
        scrollView.setOnTouchListener((v, event) -> onMsgListTouch(v, event));
        inputEdit.setOnTouchListener((v, event) -> onMsgEditTouch(v, event));
        //监听键盘状态
        KeyboardLayout rootLayout = (KeyboardLayout) getParent().findViewById(R.id.keyboardLayout);
        rootLayout.setOnkbdStateListener(new KeyboardLayout.OnKbdStateListener() {
            @Override
            public void onKbdStateChanged(int state) {
                switch (state) {
                    // Only state -3 scrolls to the bottom. All other keyboard states are ignored.
                    case -3:
                        scrollToBottom();
                        break;
                    default:
                        break;
                }
            }
        });
        scrollView.setonRefreshListener(new ElasticScrollView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll height is captured before older messages are added so the view can be
                // moved back by it. This keeps the reader's place instead of jumping.
                int targetScroll = scrollView.getScrollHeight();
                //加载当前会话记录
                if (scrollView.getFirstChild() == null) return;
                MessageTag messageTag = (MessageTag) scrollView.getFirstChild().getTag();
                // The first child may carry no tag, so the second child is tried. If neither has
                // one, the refresh is just closed after the same 500 ms delay.
                if (messageTag == null) {
                    messageTag = (MessageTag) scrollView.getSecondChild().getTag();
                    if (messageTag == null) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.finishRefresh();
                            }
                        }, 500);
                        return;
                    }
                }
                final String label = messageTag.label;
                final int count = messageTag.count;
                Log.d("TEST", "加载更多消息：" + label + ", " + count);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // label must hold a numeric string for Long.valueOf. Up to 10 messages are
                        // loaded relative to that label and count.
                        loadChatHistory(opUserId, Long.valueOf(label), count, 10);
                        scrollView.finishRefresh();
                        scrollUpByHeight(targetScroll);
                    }
                }, 500);
            }
        });
    }

    private boolean onMsgListTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideGiftView();
            closePanels();
            if (gridShown) hideMessageMenu();
        }
        // Returning false lets the scroll view keep handling the touch after the panels are
        // closed.
        return false;
    }

    private boolean onMsgEditTouch(View view, MotionEvent event) {
        initChatView();
        // Returning false leaves normal cursor and keyboard handling to the EditText.
        return false;
    }

    private void inflateGiftView() {
        // A ViewStub has a parent only until it is inflated, so the gift views are inflated and
        // looked up once. Later calls just show the container.
        if (giftStub.getParent() != null) {
            giftStub.inflate();
            giftContainer = (RelativeLayout) findViewById(R.id.rl_gift);
            giftView = (CustomGiftView) findViewById(R.id.custom_gift_view);
            giftView.setOnGiftClickListener(this);
        }
        ViewUtils.show(giftContainer);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperateGiftEvent(OperateGiftEvent event) {
        // The list is fetched on the IO scheduler and delivered on the main thread.
        RetrofitFactory.getInstance().getApi().getGiftList(RequestParams.getParams()).subscribeOn(IoScheduler.get()).observeOn(MainThreadScheduler.get()).subscribe(new BaseEntityObserver<SocialGiftBean>() {
            @Override
            protected void onSuccess(SocialGiftBean socialGiftBean) {
                // If the gift view was never inflated, the fetched list is dropped.
                if (giftView != null) {
                    giftView.setOperation(event.getOperation());
                    giftView.setGiftList(socialGiftBean.getGift());
                }
            }

        });
    }

    public final class ChatItemHolder {
        public View itemView = null;
        public String text;
    }

    class TextHolder {
        public TextView textView;
    }

    // 消息判断标志与时间
    class MessageTag {
        public int count = 0;
        public String label = "";
    }

    class ActionClickListener implements View.OnClickListener {
        public void onClick(View v) {
            indexActivity.selectSocialProfileTab();
        }
    }

    // 跳转到交友个人资料页
    class ProfileClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A last_page of 4 means the profile page opened this chat, so going back returns to
            // it instead of opening another copy. Otherwise 5 is recorded for the profile page.
            if (prefs.getInt("last_page", -1) == 4) {
                indexActivity.handleBackKey();
            } else {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("last_page", 5);
                // The key is spelled "socail_profile_opuserid" and must match where the profile
                // page reads it.
                prefsEditor.putString("socail_profile_opuserid", opUserId);
                prefsEditor.putString("socialop_headurl", opHeadUrl);
                prefsEditor.apply();
                indexActivity.selectSocialOpProfileTab();
            }
        }
    }

    /**
     * Parses a payment result string of the form key={value};key={value}.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            // Empty input leaves all three fields null.
            if (TextUtils.isEmpty(rawResult))
                return;

            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = gatValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = gatValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        private String gatValue(String content, String key) {
            // Returns the text between "key={" and the last "}". For example, "memo={done}" with
            // key "memo" gives "done".
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    static class ActivityHandler extends Handler {
        /**
         * A weak reference means pending messages do not keep a destroyed activity alive. Messages
         * arriving after it is collected are dropped.
         */
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SocialChatActivity activity = (SocialChatActivity) activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // what 0 carries the raw payment result in msg.obj and must not be null.
                case 0: {
                    activity.handlePayResult(msg.obj.toString());
                    break;
                }
            }
        }
    }

}
