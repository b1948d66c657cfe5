package com.garsato.ui.social;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garsato.R;
import com.garsato.bean.social.UserMemeBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.homepage.BannedDialog;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.PayDialog2;
import com.garsato.widget.ShareDialog;
import com.garsato.widget.gift.CustomGiftView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.AudioCache;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.ApiParams;
import unnamed.ChatMessageDao;
import unnamed.ErrorLogger;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.RetrofitFactory;
import unnamed.VoiceRecorder;

public class SocialChatActivity extends BaseSessionActivity
        implements CustomGiftView.OnGiftClickListener, ChatMorePopup.ChatMorePopupListener {


    ImageButton backButton;

    ImageButton addButton;
    RelativeLayout bottomLayout;
    ImageButton giftButton;
    ImageButton emotionButton;
    ImageButton voiceButton;
    EditText inputEdit;
    RelativeLayout inputLayout;
    ImageButton sendButton;
    private ViewStub giftStub;
    private CustomGiftView giftView;
    private RelativeLayout giftContainer;
    ViewStub guideViewStub;
    boolean fromNotify;
    boolean giftSent;
    ImageButton emojiButton;
    private RelativeLayout emoSelectLayout;
    ViewPager pager;
    private ArrayList<GridView> gridPages1;
    private ArrayList<GridView> gridPages2;
    private ArrayList<GridView> gridPages3;
    private ArrayList<GridView> gridPages4;
    private ArrayList<GridView> gridPages5;

    private View guideView;
    private View coverView;
    private boolean wechatInstalled;
    private int pendingType;
    private int pendingCount;
    private String prepayId;
    private String orderId;
    private long createTime;
    private ActivityHandler handler;
    private PayDialog2 payDialog;
    private int giftQuantity;
    private int giftDialogType;
    private RelativeLayout emoBarLayout;
    private FrameLayout emoFrame1;
    private FrameLayout emoFrame2;
    private FrameLayout emoFrame3;
    private RelativeLayout emoPanelLayout;
    private int currentTab = -1;
    int screenWidth;
    int screenHeight;
    private boolean isOpen = false;
    private boolean isAnimating = false;
    SharedPreferences prefs;
    SharedPreferences appPrefs;
    String inputText;
    private ElasticScrollView scrollView;
    private CircleImageView myAvatar;
    private CircleImageView avatarView;
    private TextView intimacyText;
    private boolean needPayFirst;
    RelativeLayout lockLayout;
    RelativeLayout unlockLayout;

    ImageButton faceButton;
    BannedDialog bannedDialog;
    AnimationDrawable animation;
    LinearLayout dotLayout;
    private boolean gridShown;
    int chatType;
    String headShowUrl;
    Boolean emptyInput;
    String opHeadUrl;
    int messageOffset = 0;
    int historyOffset = 0;
    int level = 0;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    ImageView indicator5;
    AlertDialog alertDialog;
    ShareDialog shareDialog;
    private Dialog recordDialog;
    private ImageView recordImage;
    private TextView recordTitle;
    private float touchY;
    private RelativeLayout animContainer;
    BroadcastReceiver chatReceiver;
    long lastChatTime;
    boolean isVip;
    IWXAPI wxApi;
    Timer timer;
    TimerTask timerTask;
    boolean hasMoreMessages;
    String chatTargetId;
    int bubbleType;
    private SharedPreferences vipPrefs;
    Vibrator vibrator;
    String openId;
    String myUserId;
    String myNickname;
    VoiceRecorder chatController;
    ChatMessageDao chatDb;
    MediaPlayer mediaPlayer = null;
    String lastAudioUrl = null;
    AudioCache dataManager;
    Context context;
    Activity activity;
    private int emoTabIndex;
    private boolean shareUnlocked;
    IndexActivity indexActivity;
    private RelativeLayout additionLayout;
    private boolean giftAnimating = false;
    ChatClickListener clickListener;
    String opUserId;
    private int hmWidth;
    private int hmHeight;
    private int horizontalMenuSpace;
    private int verticalMenuSpace;
    private List<ImageView> dotViews = new ArrayList<ImageView>();
    private List<Float> dotOffsets = new ArrayList<Float>();
    private boolean dotsShown = false;
    private String authKey;

    public final class ChatItemHolder {
        public View itemView = null;
        public String text;
    }

    class TextHolder {
        public TextView textView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wechatInstalled = true;
        // The WeChat API is set up before super.onCreate. wechatInstalled starts as true and is
        // cleared only if the WeChat app is missing.
        this.wxApi = WXAPIFactory.createWXAPI(SocialChatActivity.this, null);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            wechatInstalled = false;
        }

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_socailchat);


        initData();
        initViews();


        chatReceiver = new SocialChatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("schat_message");
        SocialChatActivity.this.registerReceiver(chatReceiver, filter);
        // Opening from a notification shows the guide and marks the gift as already sent. Any
        // other entry resets it to false.
        if (fromNotify) {
            showGuide();
            giftSent = true;
        } else {
            giftSent = false;
        }
        // When no sign is stored, the default "" triggers a fetch. A stored non-empty sign is
        // reused as is.
        authKey = this.appPrefs.getString("newphotosign","");
        if ("".equals(authKey)) {
            fetchNewPhotoSign("");
        }
        loadUserMeme();
    }

    private void loadUserMeme() {
        // The request runs on the IO scheduler, and the result is delivered on the main thread
        // before the preferences are written.
        RetrofitFactory.getInstance().getApi()
                .getUserMemePage(ApiParams.build("social.user_meme_page"))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(new BaseEntityObserver<UserMemeBean>() {
                    @Override
                    protected void onSuccess(UserMemeBean data) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Each flag is stored as true only when the server value is exactly 1. Any
                        // other value stores false.
                        editor.putBoolean("gif_meme_martian", data.get_$1() == 1);
                        editor.putBoolean("gif_meme_pig", data.get_$2() == 1);
                        editor.putBoolean("pic_meme_mushroom", data.get_$3() == 1);
                        editor.apply();
                    }
                });
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When last_page is 4, a click acts as the back key instead of opening the profile
            // tab.
            if (prefs.getInt("last_page", -1) == 4) {
                indexActivity.handleBackKey();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                // apply updates the in-memory preferences right away, so the profile tab can read
                // these values once it is selected.
                editor.apply();
                indexActivity.selectSocialOpProfileTab();
            }
        }
    }

    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler keeps only a weak reference, so a queued message never keeps a finished
            // activity in memory. Messages arriving after the activity is collected are dropped.
            final SocialChatActivity activity = (SocialChatActivity) this.activityRef.get();
            if (activity != null) {
                // what 0 carries the raw payment result string
                if (msg.what == 0) {
                    // A what-0 message must carry a non-null obj, or toString throws here.
                    activity.handlePayResult(msg.obj.toString());
                }
            }
        }
    }

    /**
     * Holds the fields parsed from a raw payment result string. Fields missing from the input stay
     * null.
     */
    class PayResult {

        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            // A null or empty result leaves all three fields null, so toString prints "null"
            // inside each pair of braces.
            if (TextUtils.isEmpty(rawResult)) return;

            // The raw result is a list of key={value} segments joined by ";". A segment sets a
            // field only when it starts with that key's name, and a later matching segment
            // overwrites an earlier one.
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
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" +
                    result +
                    "}";
        }

        // Returns the text between "key={" and the last "}"
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            // The segment must contain a "}"; without one lastIndexOf gives -1 and substring
            // throws. For "memo={ok}" the key prefix is "memo={", so the value is "ok".
            return content.substring(content.indexOf(prefix) + prefix.length(), content
                    .lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * These four icon tables are looked up by the same index. Entries 0 to 3 all use the default
     * icon. A new bubble style needs an entry at the same position in each table.
     */
    private static final int[] selfPlayIcons = new int[]{R.drawable.userplay, R.drawable.userplay,
            R.drawable.userplay,
            R.drawable.userplay, R.drawable.vip_guoqin_selfplay, R.drawable.vip_autumn_selfplay,
            R.drawable.vip_kiwi_selfplay,R.drawable.vip_bus_selfplay,R.drawable.vip_neon_selfplay,
            R.drawable.vip_edict_selfplay,R.drawable.vip_year_selfplay,R.drawable.vip_yanwenzi_selfplay,
            R.drawable.vip_mayday_selfplay,R.drawable.vip_duanwu_selfplay,R.drawable.vip_liuyi_selfplay,
            R.drawable.vip_fathersday1_selfplay, R.drawable.vip_fathersday2_selfplay,R.drawable.vip_shujia_selfplay,
            R.drawable.vip_qixi_selfplay,R.drawable.vip_ghost_selfplay,R
            .drawable.vip_winter_selfplay,R.drawable.vip_yuandan_selfplay,R.drawable.vip_honor_selfplay,
            R.drawable.vip_frog_selfplay,R.drawable.vip_valentine_selfplay,R.drawable.vip_springfs_selfplay,
            R.drawable.vip_yh_selfplay,R.drawable.vip_pig_selfplay,R.drawable.vip_mom_selfplay,
            R.drawable.vip_dragon_selfplay};
    private static final int[] selfPlay3Icons = new int[]{R.drawable.l3, R.drawable.l3, R
            .drawable.l3,
            R.drawable.l3, R.drawable.vip_guoqin_self_play3, R.drawable.vip_autumn_self_play3,
            R.drawable.vip_kiwi_self_play3,R.drawable.vip_bus_self_play3,R.drawable.vip_neon_self_play3,
            R.drawable.vip_edict_self_play3,R.drawable.vip_year_self_play3,R.drawable.vip_yanwenzi_self_play3,
            R.drawable.vip_mayday_self_play3,R.drawable.vip_duanwu_self_play3,R.drawable.vip_liuyi_self_play3,
            R.drawable.vip_fathersday1_self_play3, R.drawable.vip_fathersday2_self_play3,R.drawable.vip_shujia_self_play3,
            R.drawable.vip_qixi_self_play3,R.drawable.vip_ghost_self_play3,R
            .drawable.vip_winter_self_play3,R.drawable.vip_yuandan_self_play3,R.drawable.vip_honor_self_play3,
            R.drawable.vip_frog_self_play3,R.drawable.vip_valentine_self_play3,R.drawable.vip_springfs_self_play3,
            R.drawable.vip_yh_self_play3,R.drawable.vip_pig_self_play3,R.drawable.vip_mom_self_play3,
            R.drawable.vip_dragon_self_play3};
    private static final int[] npcPlayIcons = new int[]{R.drawable.audioplay, R.drawable
            .audioplay, R
            .drawable.audioplay, R.drawable.audioplay,R.drawable.vip_guoqin_npcplay,
            R.drawable.vip_autumn_npcplay,R.drawable.vip_kiwi_npcplay,
            R.drawable.vip_bus_npcplay,R.drawable.vip_neon_npcplay,R.drawable.vip_neon_npcplay,
            R.drawable.vip_year_npcplay,R.drawable.vip_yanwenzi_npcplay,
            R.drawable.vip_mayday_npcplay,R.drawable.vip_duanwu_npcplay,R.drawable.vip_liuyi_npcplay,
            R.drawable.vip_fathersday1_npcplay,R.drawable.vip_fathersday2_npcplay,R.drawable.vip_shujia_npcplay,
            R.drawable.vip_qixi_npcplay,R.drawable.vip_ghost_npcplay,R.drawable.vip_winter_npcplay,
            R.drawable.vip_yuandan_npcplay,R.drawable.vip_honor_npcplay,R.drawable.vip_frog_npcplay,
            R.drawable.vip_valentine_npcplay,R.drawable.vip_springfs_npcplay,R.drawable.vip_yh_npcplay,
            R.drawable.vip_pig_npcplay,R.drawable.vip_mom_npcplay,R.drawable.vip_dragon_npcplay};
    private static final int[] npcPlay3Icons = new int[]{R.drawable.play_icon3, R.drawable
            .play_icon3, R
            .drawable.play_icon3, R.drawable.play_icon3,R.drawable.vip_guoqin_npc_play3,
            R.drawable.vip_autumn_npc_play3,R.drawable.vip_kiwi_npc_play3,
            R.drawable.vip_bus_npc_play3,R.drawable.vip_neon_npc_play3,R.drawable.vip_edict_npc_play3,
            R.drawable.vip_year_npc_play3,R.drawable.vip_yanwenzi_npc_play3,
            R.drawable.vip_mayday_npc_play3,R.drawable.vip_duanwu_npc_play3,R.drawable
            .vip_liuyi_npc_play3,
            R.drawable.vip_fathersday1_npc_play3,R.drawable.vip_fathersday2_npc_play3,R.drawable
            .vip_shujia_npc_play3,R.drawable.vip_qixi_npc_play3,R.drawable.vip_ghost_npc_play3,R
            .drawable.vip_winter_npc_play3,R.drawable.vip_yuandan_npc_play3,R.drawable.vip_honor_npc_play3,
            R.drawable.vip_frog_npc_play3,R.drawable.vip_valentine_npc_play3,
            R.drawable.vip_springfs_npc_play3,R.drawable.vip_yh_npc_play3,
            R.drawable.vip_pig_npc_play3,R.drawable.vip_mom_npc_play3,R.drawable.vip_dragon_npc_play3};

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int
                after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty input swaps the send icon for the plus icon. emptyInput follows the same
            // state, so it stays in step with the button image.
            if (s.length() == 0) {
                sendButton.setImageResource(R.drawable.x_plus_button);
                emptyInput = true;
            } else if (s.length() > 0) {
                sendButton.setImageResource(R.drawable.x_send_button);
                emptyInput = false;
            }
        }
    };
    /**
     * Created as a field with no Looper argument, this handler runs on the thread that constructs
     * the activity.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message sent here must carry a ChatItemHolder in obj. Any other type fails the
            // cast.
            ChatItemHolder holder = (ChatItemHolder) msg.obj;
            handleChatItem(holder);
        }
    };

    /**
     * This is static, so every instance of this activity reads and writes the same recording
     * state.
     */
    private static int recordingState = 0;
    // Polls the recorder's amplitude every 200 ms while recording
    private Runnable amplitudeRunner = new Runnable() {


        private static final int WHAT_UPDATE_RECORD = 1;
        // This Handler binds to the looper of the thread that creates the activity, so amplitude
        // updates reach the UI from there.
        Handler updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_UPDATE_RECORD) {
                    updateRecordAnimation();
                }
            }
        };

        @Override
        public void run() {

            // The loop runs until recordingState changes from 1 and posts one redraw every 200 ms.
            // The redraw itself runs on the thread that built updateHandler.
            while (recordingState == 1) {
                try {
                    Thread.sleep(200);
                    amplitude = chatController.recorder.getMaxAmplitude();
                    updateHandler.sendEmptyMessage(WHAT_UPDATE_RECORD);
                } catch (Exception ex) {
                    // Any exception, including an interrupted sleep, is only logged. Polling then
                    // continues while recordingState is still 1.
                    ErrorLogger.log(ex);
                }
            }
        }
    };
    private int[] counters = new int[]{0, 0, 0};
    private boolean isOpponentInBlacklist;

    /**
     * This is static and written by the polling thread. updateRecordAnimation reads whatever value
     * was written last.
     */
    private static double amplitude = 0.0;
    private int recordSeconds = 0;



}
