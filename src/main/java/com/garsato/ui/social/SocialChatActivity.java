/*
 * Runs the one-to-one chat screen inside IndexActivity: messages live in a local ChatMessageDao
 * table and are drawn as themed bubble views in an ElasticScrollView, and the peer's identity is
 * reread from the social_sp preferences on every onResume. Sends follow one path: the row is
 * stored and drawn first with createMessageView, then posted to the server, and a failed post sets
 * a fail flag and a retry click on the bubble. Server pages from fetchChatMessages are merged by
 * bindChatData and pushes by SocialChatReceiver, both checked with hasDuplicate, and lastChatTime
 * is shared by all of them to insert a timeline when messages are more than 300 seconds apart.
 * Gifts and paid meme sets are bought through Alipay or WeChat Pay, and giftDialogType plus the
 * pending gift fields tell the result handlers what to unlock or send. Emoji, text-face, meme,
 * gift and more-menu panels share the bottom area, and most actions close the others first.
 */
package com.garsato.ui.social;

import android.content.SharedPreferences;
import android.view.View;
import com.garsato.R;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.gift.CustomGiftView;
import unnamed.BaseSessionActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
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
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garsato.bean.social.UserMemeBean;
import com.garsato.ui.IndexActivity;
import com.garsato.activity.HttpConfig;
import com.garsato.activity.SocialRemarkActivity;
import com.garsato.ui.homepage.BannedDialog;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.PayDialog2;
import com.garsato.widget.ShareDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import de.hdodenhof.circleimageview.CircleImageView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import com.garsato.util.AudioCache;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.ChatMessageDao;
import unnamed.ErrorLogger;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.VoiceRecorder;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import com.baidu.mobstat.StatService;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.widget.KeyboardLayout;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import unnamed.GiftOperateEvent;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ViewUtils;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.garsato.bean.request.PurchaseGiftInfoReq;
import com.garsato.bean.social.SocialMsgBean;
import com.garsato.bean.social.UserIntimacyBean;
import com.garsato.widget.ConfirmDialog;
import org.greenrobot.eventbus.EventBus;
import java.io.File;
import com.garsato.albumViewer.AlbumViewerActivity;
import com.garsato.util.AvatarLoader;
import com.google.gson.Gson;
import unnamed.LoginTokenStore;
import unnamed.MaidInfo;
import unnamed.ToastUtils;
import unnamed.WechatPayManager;
import android.view.LayoutInflater;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.garsato.widget.CusTextView;
import com.garsato.widget.NoScrollListView;
import java.io.IOException;
import me.jessyan.autosize.utils.AutoSizeUtils;
import unnamed.EmotionData;
import unnamed.EmojiParser;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.garsato.service.AchievementService;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.garsato.util.AchDBOperation;
import unnamed.MessageGridAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.SimpleAdapter;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.ui.vip.VipActivity;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Environment;
import com.alipay.sdk.app.PayTask;
import java.util.Random;
import org.json.JSONArray;
import unnamed.GameApi2;
import android.widget.BaseAdapter;
import com.garsato.bean.social.CheckUserBannedBean;
import com.garsato.connect.MessageHolder;
import com.garsato.activity.BaseActivity;
import unnamed.KeyboardUtil;
import unnamed.PermissionRequester;

/**
 * 社交聊天界面
 * Chat screen that also receives gift clicks and more-menu item events. The static tables below
 * map theme and widget indexes to layouts.
 * Chat screen shown inside IndexActivity. It also receives gift clicks from CustomGiftView and
 * choices from ChatMorePopup.
 */
public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMenuPopup.OnChatMenuItemClickListener {

    /**
     * Single listener shared by every clickable control that initViews wires up; ChatClickListener
     * switches on the view id, so adding a button means adding a case there and passing this field
     * to its setOnClickListener.
     */
    ChatClickListener clickListener;

	/**
	 * Carries one voice message from its background download thread to messageHandler: text holds
	 * the remote audio URL and itemView the bubble whose loading label updateAudioLoading must
	 * change on the main thread.
	 */
	public final class ChatItemHolder{
		public String text;
		public View itemView = null;
	}

    /**
     * Pendant layouts used instead of widgetLayouts when a ranking applies. restoreRankingState
     * accepts only stored ordinals 1 to 4 and uses them as the index directly, so ordinal 2
     * selects rankingWidgetLayouts[2].
     */
    private final static int[] rankingWidgetLayouts = {R.layout.include_widget_default,
            R.layout.include_widget_ranking_1st, R.layout.include_widget_ranking_2nd,
            R.layout.include_widget_ranking_3rd, R.layout.include_widget_ranking_4th};
    /**
     * Top margin in dp for the bubble body next to each ranking pendant, parallel to
     * rankingWidgetLayouts. createMessageView converts it with dp2px and applies it only when
     * above 0, so index 0 keeps the layout's own margin, while ordinal 3 pushes the bubble down by
     * 8 dp.
     */
    private final static int[] rankingWidgetValues = {0, 14, 14, 8, 5};

    /**
     * Pendant layouts chosen by widget_type for the user (VIP only) or by the <id>_pendant value
     * cached for the other side. The table has 20 entries, and both stored values are clamped to 0
     * when outside 0 to length minus 1 before they index it.
     */
    private final static int[] widgetLayouts = {R.layout.include_widget_default,
            R.layout.include_widget_deer, R.layout.include_widget_panda, R.layout.include_widget_chick,
            R.layout.include_widget_christ_1, R.layout.include_widget_christ_2,//5
            R.layout.include_widget_hair, R.layout.include_widget_one, R.layout.include_widget_chickyear,
            R.layout.include_widget_redbag, R.layout.include_widget_lantern,//10
            R.layout.include_widget_mayday, R.layout.include_widget_fathersday,
            R.layout.include_widget_shujia, R.layout.include_widget_qixi, R.layout.include_widget_ghost,//15
            R.layout.include_widget_girl, R.layout.include_widget_boy, R.layout.include_widget_society,//18
            R.layout.include_widget_pig};//19
    /**
     * Top margin in dp for each widgetLayouts entry, same index and same length of 20; it is used
     * for both sides' bubbles despite the name. An entry of 0 means no extra margin, so index 15
     * gives 30 dp while index 6 leaves the layout margin untouched.
     */
    private final static int[] npcAvatarMarginsDp         = {0,24,15,16,17,11,0,0,10,7,7,14,14,16,10,30,12,16,10,20};

    /**
     * Emoticon bubble layouts, which have no theme variants: index 0 serves own messages of level
     * 13 and index 1 the other side's level 12.
     */
    private final static int[] gifBubbleLayouts = {R.layout.bubble_gif_self,R.layout.bubble_gif_npc};
	/**
	 * Bubble layouts per theme. Each of the 30 rows is a theme, picked by bubbleType for own
	 * messages and by bubbleId for the other side. createMessageView relies on the column order: 0
	 * own text, 1 own voice, 2 their text, 3 their voice, 4 own gift, 5 their gift, 6 own
	 * question, 7 their question. onResume resets a stored theme beyond the last row to 0, and the
	 * four play icon arrays below are indexed by the same row.
	 */
	private final static int[][] bubbleThemeLayouts = new int[][]{
			  {R.layout.bubble_def_text_self, R.layout.bubble_def_voice_self, R.layout.bubble_def_text_npc, R.layout.bubble_def_voice_npc, R.layout.bubble_def_gift_self, R.layout.bubble_def_gift_npc, R.layout.bubble_def_greet_self, R.layout.bubble_def_greet_npc},//default
			  {R.layout.bubble_surfing_text_self, R.layout.bubble_surfing_voice_self, R.layout.bubble_surfing_text_npc, R.layout.bubble_surfing_voice_npc, R.layout.bubble_surfing_gift_self, R.layout.bubble_surfing_gift_npc, R.layout.bubble_surfing_greet_self, R.layout.bubble_surfing_greet_npc},//surfing
			  {R.layout.bubble_lighthouse_text_self, R.layout.bubble_lighthouse_voice_self, R.layout.bubble_lighthouse_text_npc, R.layout.bubble_lighthouse_voice_npc, R.layout.bubble_lighthouse_gift_self, R.layout.bubble_lighthouse_gift_npc, R.layout.bubble_lighthouse_greet_self, R.layout.bubble_lighthouse_greet_npc},//lighthouse
			  {R.layout.bubble_midautumn_text_self, R.layout.bubble_midautumn_voice_self, R.layout.bubble_midautumn_text_npc, R.layout.bubble_midautumn_voice_npc, R.layout.bubble_midautumn_gift_self, R.layout.bubble_midautumn_gift_npc, R.layout.bubble_midautumn_greet_self, R.layout.bubble_midautumn_greet_npc},//midautumn
			  {R.layout.bubble_guoqin_text_self, R.layout.bubble_guoqin_voice_self, R.layout.bubble_guoqin_text_npc, R.layout.bubble_guoqin_voice_npc, R.layout.bubble_guoqin_gift_self, R.layout.bubble_guoqin_gift_npc, R.layout.bubble_guoqin_greet_self, R.layout.bubble_guoqin_greet_npc},//guoqin
			  {R.layout.bubble_autumn_text_self, R.layout.bubble_autumn_voice_self, R.layout.bubble_autumn_text_npc, R.layout.bubble_autumn_voice_npc, R.layout.bubble_autumn_gift_self, R.layout.bubble_autumn_gift_npc, R.layout.bubble_autumn_greet_self, R.layout.bubble_autumn_greet_npc},//autumn
			  {R.layout.bubble_kiwi_text_self, R.layout.bubble_kiwi_voice_self, R.layout.bubble_kiwi_text_npc, R.layout.bubble_kiwi_voice_npc, R.layout.bubble_kiwi_gift_self, R.layout.bubble_kiwi_gift_npc, R.layout.bubble_kiwi_greet_self, R.layout.bubble_kiwi_greet_npc},//kiwi
			  {R.layout.bubble_bus_text_self, R.layout.bubble_bus_voice_self, R.layout.bubble_bus_text_npc, R.layout.bubble_bus_voice_npc, R.layout.bubble_bus_gift_self, R.layout.bubble_bus_gift_npc, R.layout.bubble_bus_greet_self, R.layout.bubble_bus_greet_npc},//bus
			  {R.layout.bubble_neon_text_self, R.layout.bubble_neon_voice_self, R.layout.bubble_neon_text_npc, R.layout.bubble_neon_voice_npc, R.layout.bubble_neon_gift_self, R.layout.bubble_neon_gift_npc, R.layout.bubble_neon_greet_self, R.layout.bubble_neon_greet_npc},//neon
			  {R.layout.bubble_edict_text_self, R.layout.bubble_edict_voice_self, R.layout.bubble_edict_text_npc, R.layout.bubble_edict_voice_npc, R.layout.bubble_edict_gift_self, R.layout.bubble_edict_gift_npc, R.layout.bubble_edict_greet_self, R.layout.bubble_edict_greet_npc},//edict
			  {R.layout.bubble_year_text_self, R.layout.bubble_year_voice_self, R.layout.bubble_year_text_npc, R.layout.bubble_year_voice_npc, R.layout.bubble_year_gift_self, R.layout.bubble_year_gift_npc, R.layout.bubble_year_greet_self, R.layout.bubble_year_greet_npc},//year
			  {R.layout.bubble_yanwenzi_text_self, R.layout.bubble_yanwenzi_voice_self, R.layout.bubble_yanwenzi_text_npc, R.layout.bubble_yanwenzi_voice_npc, R.layout.bubble_yanwenzi_gift_self, R.layout.bubble_yanwenzi_gift_npc, R.layout.bubble_yanwenzi_greet_self, R.layout.bubble_yanwenzi_greet_npc},//yanwenzi
			  {R.layout.bubble_mayday_text_self, R.layout.bubble_mayday_voice_self, R.layout.bubble_mayday_text_npc, R.layout.bubble_mayday_voice_npc, R.layout.bubble_mayday_gift_self, R.layout.bubble_mayday_gift_npc, R.layout.bubble_mayday_greet_self, R.layout.bubble_mayday_greet_npc},//mayday
			  {R.layout.bubble_duanwu_text_self, R.layout.bubble_duanwu_voice_self, R.layout.bubble_duanwu_text_npc, R.layout.bubble_duanwu_voice_npc, R.layout.bubble_duanwu_gift_self, R.layout.bubble_duanwu_gift_npc, R.layout.bubble_duanwu_greet_self, R.layout.bubble_duanwu_greet_npc},//duanwu
			  {R.layout.bubble_liuyi_text_self, R.layout.bubble_liuyi_voice_self, R.layout.bubble_liuyi_text_npc, R.layout.bubble_liuyi_voice_npc, R.layout.bubble_liuyi_gift_self, R.layout.bubble_liuyi_gift_npc, R.layout.bubble_liuyi_greet_self, R.layout.bubble_liuyi_greet_npc},//liuyi
			  {R.layout.bubble_fathersday1_text_self, R.layout.bubble_fathersday1_voice_self, R.layout.bubble_fathersday1_text_npc, R.layout.bubble_fathersday1_voice_npc,R.layout.bubble_fathersday1_gift_self, R.layout.bubble_fathersday1_gift_npc, R.layout.bubble_fathersday1_greet_self, R.layout.bubble_fathersday1_greet_npc},//fathersday1
			  {R.layout.bubble_fathersday2_text_self, R.layout.bubble_fathersday2_voice_self, R.layout.bubble_fathersday2_text_npc, R.layout.bubble_fathersday2_voice_npc,R.layout.bubble_fathersday2_gift_self, R.layout.bubble_fathersday2_gift_npc, R.layout.bubble_fathersday2_greet_self, R.layout.bubble_fathersday2_greet_npc},//fathersday2
			  {R.layout.bubble_shujia_text_self, R.layout.bubble_shujia_voice_self, R.layout.bubble_shujia_text_npc, R.layout.bubble_shujia_voice_npc,R.layout.bubble_shujia_gift_self, R.layout.bubble_shujia_gift_npc, R.layout.bubble_shujia_greet_self, R.layout.bubble_shujia_greet_npc},//shujia
			  {R.layout.bubble_qixi_text_self, R.layout.bubble_qixi_voice_self, R.layout.bubble_qixi_text_npc, R.layout.bubble_qixi_voice_npc,R.layout.bubble_qixi_gift_self, R.layout.bubble_qixi_gift_npc, R.layout.bubble_qixi_greet_self, R.layout.bubble_qixi_greet_npc},//qixi
			  {R.layout.bubble_ghost_text_self, R.layout.bubble_ghost_voice_self, R.layout.bubble_ghost_text_npc, R.layout.bubble_ghost_voice_npc,R.layout.bubble_ghost_gift_self, R.layout.bubble_ghost_gift_npc, R.layout.bubble_ghost_greet_self, R.layout.bubble_ghost_greet_npc},//ghost
			  {R.layout.bubble_winter_text_self, R.layout.bubble_winter_voice_self, R.layout.bubble_winter_text_npc, R.layout.bubble_winter_voice_npc,R.layout.bubble_winter_gift_self, R.layout.bubble_winter_gift_npc, R.layout.bubble_winter_greet_self, R.layout.bubble_winter_greet_npc},//winter
			  {R.layout.bubble_yuandan_text_self, R.layout.bubble_yuandan_voice_self, R.layout.bubble_yuandan_text_npc, R.layout.bubble_yuandan_voice_npc, R.layout.bubble_yuandan_gift_self, R.layout.bubble_yuandan_gift_npc, R.layout.bubble_yuandan_greet_self, R.layout.bubble_yuandan_greet_npc},//yuandan
			  {R.layout.bubble_honor_text_self, R.layout.bubble_honor_voice_self, R.layout.bubble_honor_text_npc, R.layout.bubble_honor_voice_npc, R.layout.bubble_honor_gift_self, R.layout.bubble_honor_gift_npc, R.layout.bubble_honor_greet_self, R.layout.bubble_honor_greet_npc},//honor
			  {R.layout.bubble_frog_text_self, R.layout.bubble_frog_voice_self, R.layout.bubble_frog_text_npc, R.layout.bubble_frog_voice_npc, R.layout.bubble_frog_gift_self, R.layout.bubble_frog_gift_npc, R.layout.bubble_frog_greet_self, R.layout.bubble_frog_greet_npc},//frog
			  {R.layout.bubble_valentine_text_self, R.layout.bubble_valentine_voice_self, R.layout.bubble_valentine_text_npc, R.layout.bubble_valentine_voice_npc, R.layout.bubble_valentine_gift_self, R.layout.bubble_valentine_gift_npc, R.layout.bubble_valentine_greet_self, R.layout.bubble_valentine_greet_npc},//valentine
			  {R.layout.bubble_springfs_text_self, R.layout.bubble_springfs_voice_self, R.layout.bubble_springfs_text_npc, R.layout.bubble_springfs_voice_npc, R.layout.bubble_springfs_gift_self, R.layout.bubble_springfs_gift_npc, R.layout.bubble_springfs_greet_self, R.layout.bubble_springfs_greet_npc},//springfs
			  {R.layout.bubble_yh_text_self, R.layout.bubble_yh_voice_self, R.layout.bubble_yh_text_npc, R.layout.bubble_yh_voice_npc, R.layout.bubble_yh_gift_self, R.layout.bubble_yh_gift_npc, R.layout.bubble_yh_greet_self, R.layout.bubble_yh_greet_npc},//yh
			{R.layout.bubble_pig_text_self, R.layout.bubble_pig_voice_self, R.layout.bubble_pig_text_npc, R.layout.bubble_pig_voice_npc, R.layout.bubble_pig_gift_self, R.layout.bubble_pig_gift_npc, R.layout.bubble_pig_greet_self, R.layout.bubble_pig_greet_npc},//pig
			{R.layout.bubble_mom_text_self, R.layout.bubble_mom_voice_self, R.layout.bubble_mom_text_npc, R.layout.bubble_mom_voice_npc, R.layout.bubble_mom_gift_self, R.layout.bubble_mom_gift_npc, R.layout.bubble_mom_greet_self, R.layout.bubble_mom_greet_npc},//mom
			{R.layout.bubble_dragon_text_self, R.layout.bubble_dragon_voice_self, R.layout.bubble_dragon_text_npc, R.layout.bubble_dragon_voice_npc, R.layout.bubble_dragon_gift_self, R.layout.bubble_dragon_gift_npc, R.layout.bubble_dragon_greet_self, R.layout.bubble_dragon_greet_npc},//dragon
	};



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
    /**
     * True until the first visit to this chat finishes its guides. initData reads it from
     * is_first_in_socialchat (default true); showMessageMenu clears it and saves the preference
     * false once the truth-question guide has been shown.
     */
    boolean fromNotify;
    /**
     * Set by onCreate on the first visit so that the send_gift request handled by the first
     * onResume does not toggle the gift panel; onResume resets it to false at its end.
     */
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
    /**
     * Zero-based gift index of the purchase in progress; loadGiftList sends it, as index plus 1,
     * once payment succeeds and animate is set.
     */
    private int pendingType;
    private int pendingCount;
    private String prepayId;
    private String orderId;
    private long createTime;
    /**
     * Receives the Alipay result posted from payWithAlipay's worker thread and runs
     * handlePayResult on the main thread; handlePayResult also uses it to schedule the delayed
     * reload after payment.
     */
    private ActivityHandler handler;
    private PayDialog2 payDialog;
    /**
     * Gift count of the pending purchase. buildGiftRequest serializes it and loadGiftList resends
     * it with pendingType after payment, so it must be set before either of them runs.
     */
    private int giftQuantity;
    /**
     * Which purchase the pay dialog was opened for: 1 gift, 4 martian memes, 5 pig memes, 8
     * mushroom memes. Both the WeChat result check in onResume and handlePayResult branch on it,
     * and any value other than 1, 4 or 5 unlocks the mushroom set.
     */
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
    /**
     * True while the more-menu grid fills additionLayout; showMessageMenu sets it, hideMessageMenu
     * clears it, and the send button and the panel-closing code read it to decide whether to hide
     * the menu.
     */
    private boolean gridShown;
    int chatType;
    String headShowUrl;
    /**
     * Boxed flag kept in step with the input by inputWatcher; when true the send button acts as
     * the plus-menu toggle. initData sets it to true before any text exists, because
     * ChatClickListener unboxes it on every send click.
     */
    Boolean emptyInput;
    String opHeadUrl;
    /**
     * Server paging cursor for getChatMessages: 0 asks from the start, and bindChatData stores the
     * snext value from each reply for the next request.
     */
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
    /**
     * Time in seconds of the newest message drawn, used to place timelines: a gap over
     * MIN_CHAT_TIME_GAP to the next message inserts one. A value of 0 turns the check off, and
     * every full reload sets it to 1 so that the first real timestamp drawn is far more than 300
     * seconds away and gets a timeline.
     */
    long lastChatTime;
    boolean isVip;
    IWXAPI wxApi;
    Timer timer;
    TimerTask timerTask;
    /**
     * Cleared by loadChatHistory when a query returns no rows, and set back to true by
     * checkChatRefresh before a full reload.
     */
    boolean hasMoreMessages;
    String opRemarkName;
    /**
     * Own theme row in bubbleThemeLayouts; onResume takes it from bubble_type only for a VIP user,
     * otherwise it stays 0.
     */
    int bubbleType;
    private SharedPreferences vipPrefs;
    Vibrator vibrator;
    String openId;
    String myUserId;
    String opUserNick;
    /**
     * Same VoiceRecorder instance as audioRecorder, because initData assigns both at once; the
     * amplitude thread reads its recorder field while VoiceTouchListener starts and stops it
     * through audioRecorder.
     */
    VoiceRecorder chatController;
    ChatMessageDao chatDb;
    /**
     * One player shared by all voice bubbles, so starting another message stops this one. A click
     * creates it lazily, completion releases it and sets it to null, and onDestroy releases
     * whatever is left.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * URL or path of the voice message clicked last; a click on a bubble with the same value
     * pauses or resumes instead of starting a new player.
     */
    String lastAudioUrl = null;
    /**
     * Downloads the other side's voice messages and maps a URL to its local cached path; its
     * isExit check tells updateAudioLoading whether a download produced a file.
     */
    AudioCache dataManager;
    Context context;
    Activity activity;
    /**
     * Selected emoticon tab used by ChatClickListener: 0 normal emoji, 1 martian, 2 pig, 3
     * mushroom, 4 text faces; a click on the tab already selected is ignored.
     */
    private int emoTabIndex;
    /**
     * Copy of the share_unlock flag in robot_talk; while it is false, initPanels covers the
     * text-face pager with the lock layout.
     */
    private boolean shareUnlocked;
    IndexActivity indexActivity;
    private RelativeLayout additionLayout;
    private boolean giftAnimating = false;
    String opUserId;
    private int hmWidth;
    private int hmHeight;
    private int horizontalMenuSpace;
    private int verticalMenuSpace;
    /**
     * Falling gift images of the current animation; startFloatingGifts replaces the list and
     * addFloatingGift fills it.
     */
    private List<ImageView> dotViews = new ArrayList<ImageView>();
    private List<Float> dotOffsets = new ArrayList<Float>();
    private boolean dotsShown = false;
    /**
     * Upload signature for the picture upload service, cached in robot_talk as newphotosign.
     * uploadPhoto hands it to each upload task and fetchNewPhotoSign replaces it.
     */
    private String authKey;

    /**
     * View holder for one option row of OptionsAdapter, stored as the row's tag so a recycled row
     * skips findViewById.
     */
    class TextHolder {
        public TextView textView;
    }

    /**
     * Sets up the screen in a fixed order. The WeChat API is registered and checked first, so
     * wechatInstalled is ready for purchaseWechat. requestWindowFeature must come before
     * setContentView, or Android throws. initData must run before initViews, because initViews
     * uses prefs, headShowUrl and clickListener. The receiver registered here for schat_message
     * broadcasts is removed again in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        wechatInstalled = true;
        this.wxApi = WXAPIFactory.createWXAPI(SocialChatActivity.this, null);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            wechatInstalled = false;
        }

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_socailchat);


        // initData fills the preference handles and ids that initViews reads, so this order must
        // stay.
        initData();
        initViews();


        chatReceiver = new SocialChatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("schat_message");
        SocialChatActivity.this.registerReceiver(chatReceiver, filter);
        // On the first visit the plus-button guide is shown and giftSent is set, so the first
        // onResume leaves the gift panel closed.
        if (fromNotify) {
            showGuide();
            giftSent = true;
        } else {
            giftSent = false;
        }
        // With no cached signature one is fetched now; the empty path tells fetchNewPhotoSign only
        // to store the result and not to start an upload.
        authKey = this.appPrefs.getString("newphotosign","");
        if ("".equals(authKey)) {
            fetchNewPhotoSign("");
        }
        // Refreshes which paid meme sets are unlocked; the meme panels read the flags it writes.
        loadUserMeme();
    }

    /**
     * Asks the server which meme sets the user owns and writes the three unlock flags to
     * social_sp. A slot equal to 1 unlocks its set and any other value writes false, so a set the
     * server no longer reports is locked again. showMartianPanel, showPigPanel and
     * showMushroomPanel read these flags each time they open.
     */
    private void loadUserMeme() {
        RetrofitFactory.getInstance().getApi()
                .getUserMemePage(ApiParams.build("social.user_meme_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<UserMemeBean>() {
                    @Override
                    protected void onSuccess(UserMemeBean data) {
                        // Written with apply, so the flags land in memory at once and on disk
                        // later.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("gif_meme_martian", data.getSlot1() == 1);
                        editor.putBoolean("gif_meme_pig", data.getSlot2() == 1);
                        editor.putBoolean("pic_meme_mushroom", data.getSlot3() == 1);
                        editor.apply();
                    }
                });
    }

    /**
     * Click handler for the other side's avatar. When the chat was opened from that user's profile
     * (last_page 4) it just goes back, so profiles do not stack. Otherwise it stores the peer id
     * and avatar URL for the profile tab, records last_page 5 and switches to that tab.
     */
    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (prefs.getInt("last_page", -1) == 4) {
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

    /**
     * Main-thread handler for the Alipay result. It keeps only a weak reference, so a payment that
     * finishes after the activity is gone is dropped instead of holding the activity; what 0
     * matches SDK_PAY_FLAG set in payWithAlipay.
     */
    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the activity has been collected; the message is then ignored.
            final SocialChatActivity activity = (SocialChatActivity) this.activityRef.get();
            if (activity != null) {
                // what 0 carries the raw payment result string
                if (msg.what == 0) {
                    activity.handlePayResult(msg.obj.toString());
                }
            }
        }
    }

    /**
     * Parses the raw Alipay result, a list of key={value} parts separated by semicolons. For
     * example resultStatus={9000};memo={};result={ok} yields resultStatus 9000, an empty memo and
     * result ok. handlePayResult reads only resultStatus from it.
     */
    class PayResult {

        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            // An empty or null input leaves all three fields null.
            if (TextUtils.isEmpty(rawResult)) return;

            // Parts are matched by their starting key, so the order of the parts does not matter
            // for resultStatus and memo.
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
            // Finds the prefix with indexOf and ends at the last closing brace, so braces nested
            // inside the value survive: memo={a{b}} gives a{b}.
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content
                    .lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * Animated playing icon for own voice bubbles, indexed by bubbleType and aligned with the 30
     * theme rows; the first four themes share the default icon. createMessageView casts the shown
     * drawable to AnimationDrawable, so each entry has to be an animation.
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
    /**
     * Idle icon set on an own voice bubble when its playback pauses or completes, indexed like
     * selfPlayIcons.
     */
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
    /**
     * Animated playing icon for the other side's voice bubbles, indexed by bubbleId with the same
     * 30-row alignment.
     */
    private static final int[] npcPlayIcons = new int[]{R.drawable.audioplay, R.drawable
            .audioplay, R
            .drawable.audioplay, R.drawable.audioplay,R.drawable.vip_guoqin_npcplay,
            R.drawable.vip_autumn_npcplay,R.drawable.vip_kiwi_npcplay,
            R.drawable.vip_bus_npcplay,R.drawable.vip_neon_npcplay,R.drawable.vip_edict_npcplay,
            R.drawable.vip_year_npcplay,R.drawable.vip_yanwenzi_npcplay,
            R.drawable.vip_mayday_npcplay,R.drawable.vip_duanwu_npcplay,R.drawable.vip_liuyi_npcplay,
            R.drawable.vip_fathersday1_npcplay,R.drawable.vip_fathersday2_npcplay,R.drawable.vip_shujia_npcplay,
            R.drawable.vip_qixi_npcplay,R.drawable.vip_ghost_npcplay,R.drawable.vip_winter_npcplay,
            R.drawable.vip_yuandan_npcplay,R.drawable.vip_honor_npcplay,R.drawable.vip_frog_npcplay,
            R.drawable.vip_valentine_npcplay,R.drawable.vip_springfs_npcplay,R.drawable.vip_yh_npcplay,
            R.drawable.vip_pig_npcplay,R.drawable.vip_mom_npcplay,R.drawable.vip_dragon_npcplay};
    /**
     * Idle icon for the other side's voice bubbles after pause or completion, indexed by bubbleId.
     */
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

    /**
     * Keeps the send button and emptyInput in step with the input. An empty field shows the plus
     * image and turns the button into the more-menu toggle; any text shows the send image. Only
     * afterTextChanged does work, so the setText("") that follows each send also resets the
     * button.
     */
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
     * Created with the activity on the main thread, so download results posted from the voice
     * download threads can touch views here; its only sender puts a ChatItemHolder in obj.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ChatItemHolder holder = (ChatItemHolder) msg.obj;
            updateAudioLoading(holder);
        }
    };

    /**
     * 1 while the amplitude thread should keep polling, 0 to stop it. It is static and written by
     * VoiceTouchListener on the main thread while the polling thread reads it.
     */
    private static int recordingState = 0;
    // Polls the recorder's amplitude every 200 ms while recording
    private Runnable amplitudeRunner = new Runnable() {


        // The polling thread cannot touch views, so each poll sends WHAT_UPDATE_RECORD to this
        // handler, which was created on the main thread when the activity was built and runs
        // updateRecordAnimation there.
        private static final int WHAT_UPDATE_RECORD = 1;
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

            // Polls every 200 ms until ACTION_UP or ACTION_CANCEL sets recordingState to 0; the
            // change is seen at the next check, so the thread can outlive the press by one sleep.
            // Exceptions are logged and polling goes on.
            while (recordingState == 1) {
                try {
                    Thread.sleep(200);
                    // Stored in the static amplitude so updateRecordAnimation reads the newest
                    // value on the main thread.
                    amplitude = chatController.recorder.getMaxAmplitude();
                    updateHandler.sendEmptyMessage(WHAT_UPDATE_RECORD);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
    };
    private int[] counters = new int[]{0, 0, 0};
    private boolean isOpponentInBlacklist;

    private static double amplitude = 0.0;
    /**
     * Reused by uploadPhoto as a retry counter: while it is 0, one failure with a listed code
     * raises it to 1 and refetches the signature before uploading again, so a later failure shows
     * the reload dialog instead.
     */
    private int recordSeconds = 0;




    String deviceId;
    int topFlag;
    int recordFlag = 0;
    // UI 初始化
    ImageButton giftButton2;
    RelativeLayout bottomVoiceLayout;
    ViewPager emoPager;
    ViewStub shareLockStub;
    private RelativeLayout emoNormalLayout;
    private FrameLayout emoMartianFrame;
    private FrameLayout emoPigFrame;
    private FrameLayout emoMushroomFrame;
    private RelativeLayout cuteEmoTab;
    /**
     * True while a gift animation runs; startFloatingGifts ignores new requests until its 3000 ms
     * timer clears the flag.
     */
    private boolean animating;
    /**
     * Pendant index for own bubbles: a ranking ordinal 1 to 4 when bound is true, otherwise
     * widget_type for a VIP, else 0.
     */
    private int bubbleTypeOther;
    /**
     * Theme row for the other side's bubbles, read from <id>_bubble in socialvip_sp and reset to 0
     * when the other side is not VIP.
     */
    private int bubbleId;
    /**
     * Whether the other side is VIP, cached in socialvip_sp under their user id; loadVipInfo sets
     * it to true when the server confirms.
     */
    private boolean isVipUser;
    /**
     * Run flag for removeRecords: onResume sets it true before loadRecordList may start the
     * thread, onPause sets it false, and the thread clears it after its single pass.
     */
    private boolean animating2 = false;
    /**
     * Pendant index for the other side's bubbles: their ranking ordinal when hasOpRanking is true,
     * else the <id>_pendant value from socialvip_sp, clamped to widgetLayouts.
     */
    private int myBubbleType;

    /**
     * Rebuilds the session state each time the chat comes to the front, since the peer comes from
     * preferences that other screens change. It first consumes any WeChat payment result, then
     * rereads ids, nicknames, avatars, themes and pendants, refreshes VIP data and gift records,
     * lets checkChatRefresh or loadVipInfo rebuild the history, and finally runs the ban check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Recovered here as well as in initData, because later handlers call indexActivity
        // directly.
        if (indexActivity == null) {
            indexActivity = (IndexActivity) getParent();
        }
        // -99 means no WeChat result is pending. Any other value is consumed once: -99 is written
        // back before it is acted on, so a second resume does not repeat the unlock.
        int payResult = appPrefs.getInt("wechat_pay_result", -99);
        if (payResult != -99) {
            // 微信支付返回
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            prefsEditor.putInt("wechat_pay_result", -99);
            prefsEditor.apply();
            // 0 is the success value. A gift purchase (giftDialogType 1) goes to loadGiftList and
            // returns; otherwise the meme flag for the dialog type is set, the panels are closed
            // and ownership is refetched from the server.
            if (payResult == 0) {
                SharedPreferences.Editor mainEditor = prefs.edit();
                if (giftDialogType == 1) {
                    loadGiftList();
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
                    hidePanels();
                    loadUserMeme();
                }
            }
        }

        // Theme and pendant state is rebuilt from the defaults below.
        animating = false;
        bubbleType = 0;
        bubbleTypeOther = 0;
        level = appPrefs.getInt("level", 0);
        isVip = HttpConfig.isVip(this);
        // 会话信息初始化
        myUserId = prefs.getString("social_userid", "");

        // The stored own theme applies only to a VIP; an out-of-range value, such as 35 with 30
        // rows, falls back to theme 0.
        if (isVip) bubbleType = appPrefs.getInt("bubble_type", 0);
        if (bubbleType > (bubbleThemeLayouts.length - 1) || bubbleType < 0) bubbleType = 0;

        opUserId = prefs.getString("social_chat_opuserid", "");
        opUserNick = prefs.getString("social_chat_opusernick", "");
        opRemarkName = prefs.getString("social_chat_opuserremark", "");
        topFlag = prefs.getInt("social_chat_opuseroverhead", 0);
        // The current value is the default, so a missing key keeps the avatar already known.
        opHeadUrl = prefs.getString("social_chat_opuserhead", opHeadUrl);

        // A locally saved avatar wins; the server avatar that createMessageView saves as
        // social_headshow is the fallback.
        headShowUrl = prefs.getString("local_headshow_url", "");
        if ("".equals(headShowUrl)) headShowUrl = prefs.getString("social_headshow", headShowUrl);

        // VIP data cached by an earlier loadVipInfo lets bubbles render with the right theme
        // before the network answers.
        isVipUser = vipPrefs.getBoolean(opUserId, false);
        bubbleId = vipPrefs.getInt(opUserId + "_bubble", 0);
        if (bubbleId > (bubbleThemeLayouts.length - 1) || bubbleId < 0) bubbleId = 0;
        // Must run after bubbleType and bubbleId are read, because it ends in checkChatRefresh,
        // which may redraw the list with these values.
        restoreRankingState();

        // A peer who is not VIP gets the default theme and pendant, overriding what
        // restoreRankingState picked for them.
        if (!isVipUser) {
            bubbleId = 0;
            myBubbleType = 0;
        }
        // Asynchronous; when the server reports VIP it caches the theme and redraws the history
        // again.
        loadVipInfo(opUserId);
        // The remark flag is consumed once. An empty new remark name clears the remark for this
        // peer, while a non-empty one keeps the value just read from preferences.
        boolean changeRemark = prefs.getBoolean("changeRemark", false);
        String changeRemarkName = prefs.getString("changeRemark_name", "");
        if (changeRemark) {
            SharedPreferences.Editor tEditer = prefs.edit();
            tEditer.putBoolean("changeRemark", false);
            tEditer.putString("changeRemark_name", "");
            tEditer.apply();
        }
        if (changeRemark && changeRemarkName.equals("")) {
            opRemarkName = "";
        }
        Intent updatePageIntent = new Intent();
        updatePageIntent.setAction("update_page");
        updatePageIntent.putExtra("page", 8);
        sendBroadcast(updatePageIntent);

        // Lets the removeRecords thread that loadRecordList may start do its pass.
        animating2 = true;

        loadRecordList();

        // send_gift is a one-shot request flag to open the gift panel; it is cleared first and
        // then honoured unless onCreate just set giftSent.
        if (prefs.getBoolean("send_gift", false)) {
            SharedPreferences.Editor tEditer = prefs.edit();
            tEditer.putBoolean("send_gift", false);
            tEditer.apply();
            if (!giftSent) refreshFloatingView();
        }

        // Reset so only the first resume after onCreate skips the gift request.
        giftSent = false;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        // Undoes the INVISIBLE set by showBannedDialog; the ban check below hides the list again
        // if the peer is still banned.
        scrollView.setVisibility(View.VISIBLE);

        // User id "0" is never checked, and no new check starts while the banned dialog is
        // attached, so the dialog is not shown twice.
        if(!"0".equals(opUserId)) {
            if (!bannedDialog.isAdded()) {
                checkUserBanned(opUserId);
            }
        }
    }

    /**
     * Closes every panel so the chat reopens in a clean state, stops a vibration started by a
     * push, stops the gift-record thread through animating2 and cancels the timer when one exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        if (gridShown) hideMessageMenu();
        hidePanels();
        hideGiftView();
        if (vibrator != null) vibrator.cancel();
        animating2 = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Balances onCreate: the receiver registered there is removed and the shared media player is
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatReceiver != null)
            unregisterReceiver(chatReceiver);
        if (mediaPlayer != null) mediaPlayer.release();
    }

    /**
     * Loads the state the views need, before initViews. Three preference files are used: social_sp
     * for session and chat keys, socialvip_sp for per-peer VIP data keyed by user id, and
     * robot_talk for app-wide settings, signatures and payment results. openId and deviceId hold
     * the same value, as do chatController and audioRecorder.
     */
    private void initData() {
        context = this;
        activity = this;
        // This activity runs inside IndexActivity, whose tab methods handle back navigation and
        // the profile screens.
        indexActivity = (IndexActivity) getParent();
        clickListener = new ChatClickListener();
        deviceId = openId = HttpConfig.getOpenid(context);
        emptyInput = true;
        prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        vipPrefs = getSharedPreferences("socialvip_sp", MODE_PRIVATE);
        appPrefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
        myUserId = prefs.getString("social_userid", "");
        opUserId = prefs.getString("social_chat_opuserid", "");
        opUserNick = prefs.getString("social_chat_opusernick", "");
        opHeadUrl = prefs.getString("social_chat_opuserhead", "");
        headShowUrl = prefs.getString("local_headshow_url", "");

        // The screen size in pixels feeds the gift animation: the width limits x and picks the
        // image size, the height is the fall distance.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //得到屏幕宽度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        inputText = "";

        chatController = audioRecorder = new VoiceRecorder(context);
        dataManager = new AudioCache();

        chatType = 0;

        hasMoreMessages = true;
        chatDb = new ChatMessageDao(context);
        gridShown = false;
        //默认是true,第一次进聊天页面
        fromNotify = prefs.getBoolean("is_first_in_socialchat", true);
        level = appPrefs.getInt("level", 0);
        handler = new ActivityHandler(this);

        // Created once and reused; onResume checks isAdded before starting a new ban check.
        bannedDialog = new BannedDialog();
    }

    /**
     * Hides the gift panel only when it is showing and asks the gift view to restoreGiftList, so
     * the panel reopens from its default list.
     */
    private void hideGiftView() {
        if (ViewUtils.isVisible(giftContainer)) {
            ViewUtils.hide(giftContainer);
            giftView.restoreGiftList();
        }
    }

    /**
     * Finds the views, wires click and touch listeners, the emoticon pager indicators and
     * pull-to-refresh. Must run after initData, because it uses clickListener, prefs and
     * headShowUrl.
     */
    private void initViews() {
        intimacyText = (TextView) findViewById(R.id.tv_intimacy);
        avatarView = (CircleImageView) findViewById(R.id.civ_op_avatar);
        myAvatar = (CircleImageView) findViewById(R.id.civ_my_avatar);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder);
        // Uses the application context, so the image request is not bound to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(headShowUrl).apply(requestOptions).into(myAvatar);
        giftStub = (ViewStub) findViewById(R.id.vs_gift_view);
        backButton = (ImageButton) findViewById(R.id.sc_ib_back);
        emojiButton = (ImageButton) findViewById(R.id.sc_ib_more);
        bottomLayout = (RelativeLayout) findViewById(R.id.sc_rl_bottom_text);
        giftButton = (ImageButton) findViewById(R.id.sc_ib_tovoice);
        emotionButton = (ImageButton) findViewById(R.id.sc_ib_emotion);
        // The emoticon button's new badge stays visible until the first emoticon click saves
        // show_sc_emo_0217.
        if (!prefs.getBoolean("show_sc_emo_0217", false)) {
            findViewById(R.id.sc_iv_emo_new).setVisibility(View.VISIBLE);
        }
        giftButton2 = (ImageButton) findViewById(R.id.sc_ib_gift);
        sendButton = (ImageButton) findViewById(R.id.sc_ib_send);
        inputEdit = (EditText) findViewById(R.id.sc_edit_msg);
        bottomVoiceLayout = (RelativeLayout) findViewById(R.id.sc_rl_bottom_voice);
        addButton = (ImageButton) findViewById(R.id.sc_ib_tokeyboard);
        // The talk button is kept in two fields; VoiceTouchListener drives press-to-talk on it and
        // returns false, so other touch handling continues.
        faceButton = voiceButton = (ImageButton) findViewById(R.id.sc_ib_talk);
        emoPager = (ViewPager) findViewById(R.id.sc_vp_emotion);
        // The pager has up to five pages; the selected page's dot gets the focused image and the
        // rest the unfocused one. The meme panels hide dots 4 and 5 because they have three pages.
        emoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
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
        // One stub backs the lock cover for every emoticon panel. The first panel to open inflates
        // it; afterwards getParent returns null and later panels reuse lockLayout and tipLayout.
        shareLockStub = lockStub = (ViewStub) findViewById(R.id.sc_vs_share_lock);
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
        // A touch on the message list closes the gift, emoticon and more panels; returning false
        // lets the list still scroll.
        scrollView.setOnTouchListener((v, event) -> onMsgListTouch(v, event));
        // A touch on the input closes the panels and scrolls down so the newest message stays
        // above the keyboard.
        inputEdit.setOnTouchListener((v, event) -> onMsgEditTouch(v, event));
        //监听键盘状态
        KeyboardLayout rootLayout = (KeyboardLayout) getParent().findViewById(R.id.keyboardLayout);
        rootLayout.setOnkbdStateListener(new KeyboardLayout.OnKbdStateListener() {
            @Override
            public void onKbdStateChanged(int state) {
                switch (state) {
                    case -3:
                        scrollToBottom();
                        break;
                    default:
                        break;
                }
            }
        });
        // Pull-to-refresh loads older local messages. The boundary comes from the top bubble's
        // MessageTag, whose label is its time and count its row id. A timeline at the top has no
        // tag, so the second child is tried; when it has none either, the refresh just closes
        // after 500 ms.
        scrollView.setonRefreshListener(new ElasticScrollView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Height before loading; once older bubbles are inserted, scrollUpByHeight scrolls
                // to the new height minus this one, keeping the former top message in view. With
                // 2000 px before and 3200 px after, the list scrolls to 1200.
                int targetScroll = scrollView.getScrollHeight();
                //加载当前会话记录
                if (scrollView.getFirstChild() == null) return;
                MessageTag messageTag = (MessageTag) scrollView.getFirstChild().getTag();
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
                        // The tag's time and row id bound the query for the next MESSAGE_PAGE_SIZE
                        // older messages.
                        loadChatHistory(opUserId, Long.valueOf(label), count, MESSAGE_PAGE_SIZE);
                        scrollView.finishRefresh();
                        scrollUpByHeight(targetScroll);
                    }
                }, 500);
            }
        });
    }

    /**
     * Closes every bottom panel when a touch starts on the message list.
     */
    private boolean onMsgListTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideGiftView();
            hidePanels();
            if (gridShown) hideMessageMenu();
        }
        return false;
    }

    /**
     * Runs before the click, so tapping the input also resets the panels; false lets the EditText
     * take focus and place the cursor.
     */
    private boolean onMsgEditTouch(View view, MotionEvent event) {
        initChatView();
        return false;
    }

    /**
     * Inflates the gift stub once; after inflation the stub has no parent, so later calls only
     * show the container. This activity becomes the gift listener, so onGiftSend and
     * onGiftPurchase receive the panel's actions.
     */
    private void inflateGiftView() {
        if (giftStub.getParent() != null) {
            giftStub.inflate();
            giftContainer = (RelativeLayout) findViewById(R.id.rl_gift);
            giftView = (CustomGiftView) findViewById(R.id.custom_gift_view);
            giftView.setOnGiftClickListener(this);
        }
        ViewUtils.show(giftContainer);
    }

    /**
     * Posted by onGiftSend after a gift is sent. It refetches the gift list so the panel's counts
     * update and reselects the tab the user was on; ThreadMode.MAIN delivers it on the main
     * thread, and usesEventBus returns true for this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperateGiftEvent(GiftOperateEvent event) {
        RetrofitFactory.getInstance().getApi().getGiftList(ApiParams.giftListParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<SocialGiftBean>() {
            @Override
            protected void onSuccess(SocialGiftBean socialGiftBean) {
                if (giftView != null) {
                    giftView.setCurrentTab(event.getIndex());
                    giftView.updateGiftList(socialGiftBean.getGift());
                }
            }

        });
    }

    // 消息判断标志与时间
    class MessageTag {
        /**
         * Tag of each bubble, set by createMessageView: count holds the local row id and label the
         * message time string. Pull-to-refresh reads the top bubble's tag to know where the next
         * older page starts.
         */
        public int count = 0;
        public String label = "";
    }

    /**
     * Click on an own avatar opens the user's own profile tab.
     */
    class ActionClickListener implements View.OnClickListener {
        public void onClick(View v) {
            indexActivity.selectSocialProfileTab();
        }
    }
    /**
     * Messages loaded per page from the local store, both for a full reload and for each
     * pull-to-refresh.
     */
    private static final int MESSAGE_PAGE_SIZE = 10;
    private static final int MIN_CHAT_TIME_GAP = 300; // 5分钟
    /**
     * The album result returns to this activity, while the camera is started from indexActivity,
     * so its REQUEST_CAMERA result arrives at the parent.
     */
    private static final int REQUEST_IMAGE_GET = 101;
    private static final int REQUEST_CAMERA = 102;
    /**
     * Payment channel of the current gift purchase, stored by setGiftSelection.
     */
    private int pendingChannel;
    ConfirmDialog blacklistDialog;
    /**
     * The pay dialog on screen; the gift and meme pay listeners dismiss it after starting payment.
     */
    private PayDialog2 giftDialog;
    /**
     * 判断是否有用户排名
     */
    private boolean bound = false;
    /**
     * True when the other side has a ranking 1 to 4, which selects rankingWidgetLayouts for their
     * bubbles.
     */
    private boolean hasOpRanking = false;
    int loadedCount = 0;
    /**
     * Set from the pay dialog's boolean; when true, loadGiftList sends the bought gift straight
     * after a successful payment instead of refreshing the list.
     */
    private boolean animate = false;

    class StatusText {
        public int status = 0;
        public String text = "";
    }

    /**
     * Same dispatch as ActivityHandler: a message with what 0 carries the Alipay result string to
     * handlePayResult through a weak reference.
     */
    static class ChatHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ChatHandler(Activity activity) {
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

    /**
     * Sends an owned gift and, on success, records it as an own level 1 message with a tagline.
     * The panel index is zero-based while the server type is one-based, so index 2 is sent as type
     * 3. The tagline tips:..;type:..;name:..×count ; is the format createMessageView parses: tips
     * from the first part, type from the second-last, name from the last.
     */
    @Override
    public void onGiftSend(int giftIndex, int count) {
        int type = giftIndex + 1;
        final String str = LoginTokenStore.loadToken();
        RetrofitFactory.getInstance().getApi().sendGift(ApiParams.giftParams(str, opUserId, type, count))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                @Override
                protected void onSuccess(SocialGiftBean result) {
                    ToastUtils.showToast("赠送成功");
                    // Seconds, the unit that lastChatTime and the timeline gap use.
                    Long sid = System.currentTimeMillis() / 1000L;
                    String sid_str = String.valueOf(sid);
                    MaidInfo msg = new MaidInfo();
                    String giftTips = HttpConfig.giftTips[giftIndex];
                    String giftName = HttpConfig.giftNames[giftIndex];
                    String giftStr = "tips:" + giftTips + ";type:" + type + ";name:" + giftName + "×" + count + " ;";
                    msg.setTitle(myUserId);
                    // The summary holds a fixed fallback text; the gift bubble itself is drawn
                    // from the tagline.
                    msg.setSummary("*您收到了一份礼物，由于版本过低无法查看，请升级到最新版*");
                    msg.setGreeting(sid_str);
                    msg.setBirthday(headShowUrl);
                    msg.setHobby(opUserNick);
                    msg.setSignature(opUserId);
                    msg.setTagline(giftStr);
                    msg.setLevel(Integer.valueOf(1));
                    // Inserted before drawing so the bubble's MessageTag carries the row id.
                    int msgId = chatDb.insert(msg);
                    // A gift more than 300 seconds after the previous message gets a timeline
                    // above it.
                    if (lastChatTime > 0 && Math.abs(sid - lastChatTime) > MIN_CHAT_TIME_GAP) {
                        addTimeLine(sid, -1);
                    }
                    lastChatTime = sid;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("social_chat_storetime", sid);
                    // last_page 2 records that the chat screen was the last one used, as every
                    // send does.
                    editor.putInt("last_page", 2);
                    editor.apply();
                    createMessageView(msg, -1, Integer.valueOf(msgId));
                    // Plays the falling gift animation for the type just sent.
                    startFloatingGifts(type);
                    // giftView exists here because the send came from the panel; the event makes
                    // onOperateGiftEvent refresh the list on the same tab.
                    GiftOperateEvent event = new GiftOperateEvent(giftView.getCurrentItem());
                    EventBus.getDefault().post(event);
                }
            });
    }


    /**
     * Opens the pay dialog for a gift the user does not own. The gift and quantity are stored
     * first because the pay result arrives later, through handlePayResult or onResume, and
     * loadGiftList then resends the gift from pendingType and giftQuantity when animate was set.
     */
    @Override
    public void onGiftPurchase(final int giftIndex, int quantity, int channel, float itemAmount) {
        pendingType = giftIndex;
        giftQuantity = quantity;
        boolean mFullSupport = WechatPayManager.getInstance(activity).isWxInstalled();
        PayDialog2.Builder builder = new PayDialog2.Builder(activity);
        builder.setHasWechat(mFullSupport);
        builder.setItemType(giftIndex);
        builder.setGiftInfo(giftIndex, quantity, itemAmount);
        builder.setGiftListener(new PayDialog2.GiftListener() {
            @Override
            public void onGiftPay(View view, float itemAmount, String reason, int paymentMethod, int quantity, boolean bool) {
                // For gift indexes 8 and up the dialog's quantity replaces the one passed in; this
                // has to happen before buildGiftRequest reads giftQuantity on the next line.
                if (giftIndex >= 8) {
                    giftQuantity = quantity;
                }
                String String = buildGiftRequest(giftIndex);
                // Method 0 goes to Alipay, anything else to WeChat. The amount is multiplied by
                // 100 and truncated to an int, so 6.0 becomes 600, and "6" goes to the item code
                // argument.
                if (paymentMethod == 0) {
                    purchaseGift(String, (int) (itemAmount * 100), reason, "6");
                } else {
                    purchaseWechat(String, (int) (itemAmount * 100), reason, "6");
                }
                // Stores the animate flag, index and channel that are read once the payment result
                // arrives.
                setGiftSelection(bool, giftIndex, channel);
                giftDialog.dismiss();
            }
        });
        // Type 1 marks a gift purchase for the pay result handlers and also selects the dialog
        // variant.
        giftDialogType = 1;
        giftDialog = builder.createDialog(giftDialogType);
        giftDialog.show();
    }


    /**
     * Fetches the intimacy score after a text send and shows it in the header; the peer id is
     * parsed as an int for the request.
     */
    private void loadUserIntimacy() {
        RetrofitFactory.getInstance().getApi().getIntimacy(ApiParams.intimacyParams(Integer.parseInt(opUserId)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseEntityObserver<UserIntimacyBean>() {
                @Override
                protected void onSuccess(UserIntimacyBean result) {
                    intimacyText.setText(String.valueOf(result.getIntimacy()));
                }
            });
    }

    /**
     * Serializes the purchase with Gson: an empty package type and a one-item gift list holding
     * giftQuantity and the one-based type giftIndex + 1. It reads giftQuantity, so callers set
     * that first.
     */
    private String buildGiftRequest(int giftIndex) {
        PurchaseGiftInfoReq gift = new PurchaseGiftInfoReq();
        gift.setPackageType("");
        List<PurchaseGiftInfoReq.GiftListBean> list = new ArrayList<>();
        PurchaseGiftInfoReq.GiftListBean item = new PurchaseGiftInfoReq.GiftListBean();
        item.setCount(giftQuantity);
        item.setGiftType(giftIndex + 1);
        list.add(item);
        gift.setGift_list(list);
        return new Gson().toJson(gift);
    }

    /**
     * Saves the purchase context read after payment: animate decides whether loadGiftList sends
     * the gift, pendingType which gift, pendingChannel which channel.
     */
    private void setGiftSelection(boolean b, int index, int channel) {
        pendingChannel = channel;
        animate = b;
        pendingType = index;
    }

    /**
     * Picks pendants for both sides. A stored own ranking 1 to 4 wins and sets bound, so
     * MY_RANKING 2 draws rankingWidgetLayouts[2] with a 14 dp margin; otherwise a VIP gets
     * widget_type, clamped to widgetLayouts. The other side's ranking comes from <id>_opRanking,
     * falling back to the pendant cached by loadVipInfo. It ends in checkChatRefresh, so these
     * values must be final by then.
     */
    private void restoreRankingState() {
        int myRankingOrdinal = prefs.getInt("MY_RANKING", 0);
        int opRankingOrdinal = prefs.getInt(opUserId + "_opRanking", 0);
        if (myRankingOrdinal <= 4 &&
            myRankingOrdinal >= 1) {
            bubbleTypeOther = myRankingOrdinal;
            bound = true;
        } else {
            bound = false;
            // A non-VIP without ranking keeps the 0 that onResume set.
            if (isVip) {
                bubbleTypeOther = appPrefs.getInt("widget_type", 0);
            }
            if (bubbleTypeOther > widgetLayouts.length - 1
                || bubbleTypeOther < 0) {
                bubbleTypeOther = 0;
            }
        }

        if (opRankingOrdinal <= 4 &&
            opRankingOrdinal >= 1) {
            myBubbleType = opRankingOrdinal;
            hasOpRanking = true;
        } else {
            hasOpRanking = false;
            myBubbleType = vipPrefs.getInt(opUserId + "_pendant", 0);
            if (myBubbleType > widgetLayouts.length - 1
                || myBubbleType < 0) {
                myBubbleType = 0;
            }
        }
        checkChatRefresh();
    }

    /**
     * A social_chat_refresh value of 1 asks for a full rebuild: the list is cleared, the newest
     * local page is drawn and the server is asked again from offset 0. The flag is written back to
     * 0 in every case, so each request is handled once.
     */
    private void checkChatRefresh() {
        int refresh = prefs.getInt("social_chat_refresh", 0);
        if (refresh == 1) {
            hasMoreMessages = true;
            scrollView.clearItems();
            // 1 rather than 0 keeps timelines on and gives the first message drawn a timeline.
            lastChatTime = 1L;
            // Current time in seconds as the upper bound, so the newest messages are loaded.
            long sid = System.currentTimeMillis() / 1000L;
            loadChatHistory(opUserId, Long.valueOf(sid), -1, MESSAGE_PAGE_SIZE);
            messageOffset = 0;
            fetchChatMessages();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("social_chat_refresh", 0);
        editor.apply();
    }

    /**
     * Brings the text input forward: focuses it, scrolls to the newest message and closes the
     * emoticon, more and gift panels.
     */
    private void initChatView() {
        inputEdit.requestFocus();
        scrollToBottom();
        hidePanels();
        if (gridShown) {
            hideMessageMenu();
        }
        hideGiftView();
    }

    /**
     * Handles the more-popup choices by position: 0 remark, 1 pin or unpin, 2 clear history, 3 the
     * peer's profile, 4 blacklist after a confirm dialog, 5 report.
     */
    @Override
    public void onItemClick2(int position, View view) {
        switch (position) {
            case 0:
                showRemarkOrVipDialog();
                break;
            case 1:
                // The pin item's label shows the current state: when it reads the unpin text the
                // request type is 1 (unpin), otherwise 0 (pin).
                CharSequence txt = ((TextView) view.findViewById(com.garsato.R.id.mi_sc_tv)).getText();
                setTopFriend("取消置顶".equals(txt) ? 1 : 0);
                break;
            case 2:
                // markUserMessages returns false when there was nothing to clear; on success the
                // list is emptied and lastChatTime set to 1 so the next message gets a timeline.
                if (chatDb.markUserMessages(opUserId)) {
                    ToastUtils.showToast("聊天记录已清除");
                    scrollView.clearItems();
                    lastChatTime = 1L;
                } else {
                    ToastUtils.showToast("聊天记录为空，无需清除哦~");
                }
                break;
            case 3:
                StatService.onEvent(context, "4001050", "ChatVisitPorfileClick");
                // Like ProfileClickListener, goes back when the chat came from that profile
                // (last_page 4) rather than opening it again.
                if (prefs.getInt("last_page", -1) == 4) {
                    indexActivity.handleBackKey();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("last_page", 5);
                    editor.putString("socail_profile_opuserid", opUserId);
                    editor.apply();
                    indexActivity.selectSocialOpProfileTab();
                }
                break;
            case 4:
                StatService.onEvent(context, "4001051", "ChatDefriendClick");
                // Built on the parent activity because this screen is hosted inside it; the user
                // is blocked only from the positive button.
                blacklistDialog = new ConfirmDialog.Builder(getParent())
                    .setHeightScale(0.23f)
                    .setWidthScale(0.76f)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).setMessage("确认拉黑该用户？\n以后再也找不回来咯~")
                    .setNegativeText("取消")
                    .setPositiveText("确认")
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(View view) {
                            blockUser();
                            blacklistDialog.dismissDialog();
                        }

                        @Override
                        public void onNegativeClick(View view) {
                            blacklistDialog.dismissDialog();
                        }
                    }).build();
                blacklistDialog.showDialog();
                break;
            case 5:
                StatService.onEvent(context, "4001052", "ChatReportClick");
                Intent intent = new Intent(SocialChatActivity.this, ReportActivity.class);
                intent.putExtra("opuserid", opUserId);
                intent.putExtra("nickname", opUserNick);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the system camera writing to np_camera.jpg in the avatar image folder, shared through
     * the app's FileProvider authority. It is launched from indexActivity, so the result arrives
     * there with REQUEST_CAMERA.
     */
    private void openCamera() {
        File outputImage = new File(AvatarLoader.getImageDir(), "/np_camera.jpg");
        Uri imageUri = FileProvider.getUriForFile(context, "com.garsato.activity.fileprovider", outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用android自带的照相机
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        indexActivity.startActivityForResult(intent, REQUEST_CAMERA);

    }


    /**
     * Opens the in-app album picker; the usefor extra tells it the pick is for a chat image, and
     * the result returns with REQUEST_IMAGE_GET.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(SocialChatActivity.this, AlbumViewerActivity.class);
        intent.putExtra("usefor", "social_chat_img");
        startActivityForResult(intent, REQUEST_IMAGE_GET);
    }


    /**
     * Shows the full-screen recording dialog whose image updateRecordAnimation swaps; a new dialog
     * is built on each press and dismissed on release or cancel.
     */
    private void showRecordDialog() {
        this.recordDialog = new Dialog(this.context, com.garsato.R.style.RecordDialogStyle);
        // The feature must be requested before setContentView.
        this.recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.recordDialog.setContentView(com.garsato.R.layout.my_dialog);
        this.recordImage = (ImageView) this.recordDialog.findViewById(com.garsato.R.id.dialog_img);
        this.recordTitle = (TextView) this.recordDialog.findViewById(com.garsato.R.id.record_title);

        this.recordDialog.show();
    }

    /**
     * Maps the newest amplitude to one of 14 frames with roughly doubling thresholds: 900 falls in
     * the 800 to 1600 band and shows frame 04, and anything from 28000 up shows frame 14.
     */
    private void updateRecordAnimation() {
        if (amplitude < 200.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_01);
        } else if (amplitude < 400.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_02);
        } else if (amplitude < 800.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_03);
        } else if (amplitude < 1600.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_04);
        } else if (amplitude < 3200.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_05);
        } else if (amplitude < 5000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_06);
        } else if (amplitude < 7000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_07);
        } else if (amplitude < 10000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_08);
        } else if (amplitude < 14000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_09);
        } else if (amplitude < 17000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_10);
        } else if (amplitude < 20000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_11);
        } else if (amplitude < 24000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_12);
        } else if (amplitude < 28000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_13);
        } else {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_14);
        }
    }

    /**
     * A new polling thread starts for each press; it ends by itself once recordingState is back to
     * 0.
     */
    private void startRecordThread() {
        new Thread(this.amplitudeRunner).start();
    }

    /**
     * Draws a page of local messages for userId older than lastTime; type is passed to
     * queryMessages unchanged, -1 for a fresh load or the top bubble's row id on pull-to-refresh.
     * Each row becomes a MaidInfo drawn with position 1, so createMessageView inserts it by index
     * without scrolling, and failed rows get a retry handler. Afterwards the list scrolls down and
     * a gift animation stored for this peer plays once.
     */
    private void loadChatHistory(String userId, Long lastTime, int type, int pageNum) {
        Cursor cl = chatDb.queryMessages(Integer.valueOf(userId), lastTime, Integer.valueOf(type), Integer.valueOf(pageNum));

        // An empty page marks the end of history and stops the scroll view from offering more.
        if (cl.getCount() == 0) {
            if (hasMoreMessages) {
                hasMoreMessages = false;
            }
            scrollView.noMoreData = true;
        }
        while (cl.moveToNext()) {
            int _id = cl.getInt(cl.getColumnIndex("id"));
            String userid = cl.getString(cl.getColumnIndex("userid"));
            String opuserid = cl.getString(cl.getColumnIndex("opuserid"));
            String nickname = cl.getString(cl.getColumnIndex("opnick"));
            String headshow = cl.getString(cl.getColumnIndex("opheadshow"));
            String content = cl.getString(cl.getColumnIndex("content"));
            String tips = cl.getString(cl.getColumnIndex("ref"));
            Integer ranking = cl.getInt(cl.getColumnIndex("type"));
            String sid = cl.getString(cl.getColumnIndex("time"));
            Integer failed = cl.getInt(cl.getColumnIndex("isfail"));

            MaidInfo msg = new MaidInfo();
            msg.setTitle(userid);
            msg.setSummary(content);
            msg.setGreeting(sid);
            msg.setBirthday(headshow);
            msg.setHobby(nickname);
            msg.setSignature(opuserid);
            msg.setLevel(ranking);
            msg.setTagline(tips);
            msg.setCoinCount(failed);
            View messageView = createMessageView(msg, 1, Integer.valueOf(_id));
            if (!sid.equals("")) {
                // Stored times may be seconds or milliseconds; values above ten digits are taken
                // as milliseconds, so 1500000000000 becomes 1500000000.
                Long cTime = Long.valueOf(sid);
                // 毫秒时间戳转为秒
                if (cTime > 9999999999L) {
                    cTime = cTime / 1000L;
                }
                // A gap over 300 seconds between neighbouring rows adds a timeline next to the
                // row, also inserted by index.
                if (lastChatTime > 0 && Math.abs(cTime - lastChatTime) > MIN_CHAT_TIME_GAP) {
                    addTimeLine(cTime, 1);
                }
                lastChatTime = cTime;
                //记录聊天时间戳
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("social_chat_storetime", cTime);
                editor.apply();
            }
            // Fail flag 1 marks a text send that failed; its retry deletes the row and bubble and
            // sends the content again as a new message at the bottom. Row data and id go into tags
            // on the bubble because the click handler reaches them through the error view's
            // parent.
            if (failed.intValue() == 1) {
                messageView.setTag(com.garsato.R.id.social_chat_msg_obj, msg);
                messageView.setTag(com.garsato.R.id.social_chat_msg_id, Integer.valueOf(_id));
                View errorView = messageView.findViewById(com.garsato.R.id.error);
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 从tag中获取数据
                        View row = (View) view.getParent();
                        MaidInfo msgObj = (MaidInfo) row.getTag(com.garsato.R.id.social_chat_msg_obj);
                        int rowId = (Integer) row.getTag(com.garsato.R.id.social_chat_msg_id);
                        chatDb.deleteById(rowId);
                        scrollView.removeItem(row);
                        MaidInfo msg = msgObj;
                        sendTextMessage(msg.getSummary(), msg.getTagline(), msg.getRank().intValue(), msg.getLevel().intValue());
                    }
                });
            } else if (failed.intValue() == 2) {
                // Fail flag 2 marks a voice send that failed; its retry resends the same file path
                // and length.
                messageView.setTag(com.garsato.R.id.social_chat_msg_obj, msg);
                messageView.setTag(com.garsato.R.id.social_chat_msg_id, Integer.valueOf(_id));
                View errorView = messageView.findViewById(com.garsato.R.id.error);
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 从tag中获取数据
                        View row = (View) view.getParent();
                        MaidInfo msgObj = (MaidInfo) row.getTag(com.garsato.R.id.social_chat_msg_obj);
                        int rowId = (Integer) row.getTag(com.garsato.R.id.social_chat_msg_id);
                        chatDb.deleteById(rowId);
                        scrollView.removeItem(row);
                        MaidInfo msg = msgObj;
                        sendAudioMessage(msg.getTagline(), msg.getRank().intValue());
                    }
                });
            }
        }
        // After the loop, lastChatTime is overwritten with the first row's time (converted the
        // same way), replacing the value the loop left from the last row. An empty time is
        // skipped, as in the loop.
        if (cl.getCount() > 0 && cl.moveToFirst() && !cl.getString(cl.getColumnIndex("time")).equals("")) {
            String sid = cl.getString(cl.getColumnIndex("time"));
            Long cTime = Long.valueOf(sid);
            if (cTime > 9999999999L)
                cTime = cTime / 1000L;
            lastChatTime = cTime;
        }
        // Closed only after the first-row read above.
        cl.close();
        scrollToBottom();
        SharedPreferences giftPrefs = getSharedPreferences("social_gift_sp", MODE_PRIVATE);
        // A gift id stored by bindChatData or the receiver is consumed here: it is reset to -1
        // before playing, so the animation runs once.
        int giftId = giftPrefs.getInt(userId + "_gift_show_id", -1);
        if (giftId != -1) {
            SharedPreferences.Editor editor = giftPrefs.edit();
            editor.putInt(userId + "_gift_show_id", -1);
            editor.apply();
            startFloatingGifts(giftId);
        }
    }

    /**
     * Requests 20 messages from the server starting at messageOffset; bindChatData merges them
     * into the local store.
     */
    private void fetchChatMessages() {
        final String token = LoginTokenStore.loadToken();
        RetrofitFactory.getInstance().getApi().getChatMessages(ApiParams.chatMessageParams(token, opUserId, 20, messageOffset))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseEntityObserver<SocialMsgBean>() {
                @Override
                protected void onSuccess(SocialMsgBean result) {
                    bindChatData(result);
                }
            });
    }

    String opNickname;

    class ViewHolder {
        public TextView textView;
    }

    /**
     * Third copy of the weak-reference payment handler; what 0 forwards the Alipay result to
     * handlePayResult.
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

    /**
     * Merges a server page into the local store and redraws when something changed. It shows the
     * intimacy score and peer avatar, advances messageOffset, converts the other side's type
     * codes, inserts every message the store lacks, remembers a newly received gift for its
     * animation, and finally reloads the newest local page so new rows appear in order with
     * timelines.
     */
    private void bindChatData(SocialMsgBean chatData) {
        intimacyText.setText(String.valueOf(chatData.getIntimacy()));
        String syncList = prefs.getString("sync_list", "");
        // A peer whose id is not yet in the "|"-joined sync_list gets a full sync: every server
        // message, from either side, is checked against the local store. The id is then appended,
        // so later loads only pick up the other side's messages. The match is on whole ids.
        boolean isSync = (syncList == null
                || (syncList + "|").contains("|" + opUserId + "|")) ? false : true;
        // Example: with sync_list |12|34 and peer 3, the test string |12|34| does not contain |3|,
        // so peer 3 gets the full sync and the list becomes |12|34|3.
        if (isSync) {
            syncList += "|" + opUserId;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sync_list", syncList);
            editor.apply();
        }

        boolean isAddTimeLine = false;
        //更新头像
        String opheadshow = chatData.getOpheadshow();
        // A changed avatar also forces the reload at the end, so existing bubbles redraw with it.
        if (!TextUtils.equals(opheadshow, opHeadUrl))   {
            isAddTimeLine = true;
            opHeadUrl = opheadshow;
        }
        RequestOptions headOptions = new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder);
        Glide.with(getApplicationContext()).load(opHeadUrl).apply(headOptions).into(avatarView);

        // Next page cursor returned by the server.
        messageOffset = chatData.getSnext();
        List<SocialMsgBean.ChatBean> chatList = chatData.getChat();
        for (int j = 0; j < chatList.size(); j++) {
            SocialMsgBean.ChatBean indexBean = chatList.get(j);
            String content = indexBean.getContent();
            Long createTime = indexBean.getCreatetime();
            String headshow = indexBean.getOpheadshow();
            String nickname = indexBean.getOpnick();
            String opuserid = String.valueOf(indexBean.getOpuserid());
            String tagline = indexBean.getRef();
            int level = indexBean.getType();
            String userid = String.valueOf(indexBean.getUserid());
            // messages from the other side are stored with their incoming type codes
            if (userid.equals(opUserId)) {
                // The other side's type 2, for example, becomes 5, their voice bubble; codes not
                // listed keep their value.
                if (level == 1) level = 4;
                else if (level == 2) level = 5; //音频消息
                else if (level == 3) level = 6;
                else if (level == 10) level = 11;
                else if (level == 11) level = 12;
            }
            if (isSync) {
                // hasDuplicate compares sender, time, type, content and reference, so a message
                // differing in any of them is stored again.
                boolean b = chatDb.hasDuplicate(userid, createTime, level, content, tagline);
                if (!b) {
                    //不同步，某条消息不在本地记录，本地添加
                    CommonUtils.log("与服务端消息不同步，添加到本地>>>" + content);
                    MaidInfo info = new MaidInfo();
                    info.setTitle(userid);
                    info.setSummary(content);
                    info.setGreeting(String.valueOf(createTime));
                    info.setBirthday(headshow);
                    info.setHobby(nickname);
                    info.setSignature(opuserid);
                    info.setLevel(level);
                    info.setTagline(tagline);
                    chatDb.insert(info);
                    isAddTimeLine = true;
                }
            }   else    {
                if (userid.equals(opUserId)) {   //只处理对方发送的消息
                    boolean b = chatDb.hasDuplicate(userid, createTime, level, content, tagline);
                    if (!b) {
                        CommonUtils.log("与服务端消息不同步，添加到本地>>>" + content);
                        MaidInfo info = new MaidInfo();
                        info.setTitle(userid);
                        info.setSummary(content);
                        info.setGreeting(String.valueOf(createTime));
                        info.setBirthday(headshow);
                        info.setHobby(nickname);
                        info.setSignature(opuserid);
                        info.setLevel(level);
                        info.setTagline(tagline);
                        chatDb.insert(info);
                        isAddTimeLine = true;
                        //收到赠送礼物的消息，处理
                        if (level == 4 && !tagline.equals("")) {
                            // The tagline ends with type:<n>;name:<text>, so the type is the
                            // second-last part: tips:x;type:7;name:Rose×2 gives three parts and
                            // type 7.
                            String[] arr = tagline.split(";");
                            if (arr.length >= 3) {
                                String typeStr = arr[arr.length - 2];
                                String[] type_str = typeStr.split(":");
                                if (type_str.length == 2 && "type".equals(type_str[0])) {
                                    try {
                                        final String nameStr = arr[arr.length - 1];
                                        final String[] name_str = nameStr.split(":");
                                        final int itemId = Integer.parseInt(type_str[1]);
                                        final long giftTime = createTime;
                                        SharedPreferences preferences = getSharedPreferences("social_gift_sp", MODE_PRIVATE);
                                        final long lastShowTime = preferences.getLong(opUserId + "_gift_show_time", 0);
                                        // Only a gift newer than the last one shown is stored, so
                                        // a page of old gifts does not replay the animation;
                                        // loadChatHistory plays the stored id during the reload
                                        // below.
                                        if (giftTime > lastShowTime) {
                                            final SharedPreferences.Editor savePrefEditor = preferences.edit();
                                            savePrefEditor.putInt(opUserId + "_gift_show_id", itemId);
                                            savePrefEditor.putLong(opUserId + "_gift_show_time", giftTime);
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

        // The list is rebuilt instead of patched, because inserted server rows can fall between
        // drawn ones; lastChatTime 1 restarts timeline placement.
        if (isAddTimeLine) {
            scrollView.clearItems();
            lastChatTime = 1;
            Long now = System.currentTimeMillis() / 1000;
            loadChatHistory(opUserId, now, -1, MESSAGE_PAGE_SIZE);
        }
    }

    int replyCount = 0;

    /**
     * Sends an own message of the given level: 1 for text and chosen options, 3 for an uploaded
     * picture whose URL is in refer. The row is stored and drawn first so the user sees it at
     * once. The reply then sets the server time on the row, shows a ban notice for ret 556, or, on
     * a network failure, marks the row failed (flag 1) and shows the error icon whose click
     * resends it. header is stored as the rank field.
     */
    private void sendTextMessage(String content, String refer, int header, int level) {
        final long sendTime = System.currentTimeMillis() / 1000;
        MaidInfo info = new MaidInfo();
        info.setTitle(myUserId);
        info.setSummary(content);
        info.setTagline(refer);
        info.setGreeting(String.valueOf(sendTime));
        info.setBirthday(headShowUrl);
        info.setHobby(opUserNick);
        info.setSignature(opUserId);
        info.setRank(header);
        info.setLevel(level);
        // The new row id links the bubble to its row for the fail flag, the time update and the
        // retry.
        final int messageId = chatDb.insert(info);

        // Uses local send time; the server time only reaches the stored row later.
        if (lastChatTime > 0 && Math.abs(sendTime - lastChatTime) > MIN_CHAT_TIME_GAP) {
            addTimeLine(sendTime, -1);
        }
        lastChatTime = sendTime;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("social_chat_storetime", sendTime);
        editor.putInt("last_page", 2);
        editor.apply();

        View view = createMessageView(info, -1, messageId);
        final View errorView = view.findViewById(R.id.error);
        // Tags read back by the retry handler through the error view's parent.
        view.setTag(R.id.social_chat_msg_obj, info);
        view.setTag(R.id.social_chat_msg_id, messageId);
        // Clears the input on every send, including retries and picture sends.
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
                        loadUserIntimacy();
                        CommonUtils.log("sendMessage->" + html);
                        try {
                            JSONObject jsonObj = new JSONObject(html);
                            int ret = jsonObj.getInt("ret");
                            if (ret == 0) {
                                JSONObject dataOnj = jsonObj.getJSONObject("data");
                                long createTime = dataOnj.getLong("createtime");
                                // The server time replaces the local one in the stored row.
                                chatDb.updateTime(messageId, createTime);
                            } else if (ret == 556)  {
                                if (jsonObj.has("body")) {
                                    JSONObject bodyObj = jsonObj.getJSONObject("body");
                                    // blockendtime is in seconds; multiplying by the long 1000l
                                    // widens the int first, so 2000000000 becomes 2000000000000 ms
                                    // without int overflow.
                                    int endtime = bodyObj.getInt("blockendtime");
                                    long endtime2 = endtime * 1000l;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                    String end = sdf.format(new Date(endtime2));
                                    CommonUtils.showToast(context, "您的账号因发表不当内容被举报，在" +
                                            end +"之前将无法使用聊天功能", Toast.LENGTH_SHORT);
                                }   else    {
                                    CommonUtils.showToast(context, "您的账号因发表不当内容被举报，暂时无法使用聊天功能", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
    }

    /**
     * Sends a recorded voice message in two steps: the file is uploaded, then sendAudioReference
     * posts the returned server path as a type 2 message. The row is stored and drawn first, with
     * the local path as tagline and the length as rank; any failure along the way goes to
     * markSendFailed, which sets flag 2 and offers a retry.
     */
    public void sendAudioMessage(String audioFilePath, int audioLength) {
        final long sendTime = System.currentTimeMillis() / 1000;
        MaidInfo info = new MaidInfo();
        info.setTitle(myUserId);
        info.setGreeting("" + sendTime);
        info.setBirthday(headShowUrl);
        info.setHobby(opUserNick);
        info.setSignature(opUserId);
        info.setLevel(2);
        info.setTagline(audioFilePath);
        info.setRank(audioLength);
        final int messageId = chatDb.insert(info);

        if (lastChatTime > 0 && Math.abs(sendTime - lastChatTime) > MIN_CHAT_TIME_GAP) {
            addTimeLine(sendTime, -1);
        }
        lastChatTime = sendTime;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("social_chat_storetime", sendTime);
        editor.apply();

        View view = createMessageView(info, -1, messageId);
        final View errorView = view.findViewById(R.id.error);
        view.setTag(R.id.social_chat_msg_obj, info);
        view.setTag(R.id.social_chat_msg_id, messageId);
        // VoiceTouchListener builds the recording path from this recNum counter before calling
        // here; raising it after the send makes the next path use the next number, for example
        // rec_3 and then rec_4.
        SharedPreferences sp2 = getSharedPreferences("recNum", MODE_PRIVATE);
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
                        CommonUtils.log("uploadAudioFile>>>>>" + html);
                        // A body of 0 or 1 characters cannot hold a JSON reply and counts as a
                        // failure.
                        if (html.length() > 1) {
                            try {
                                JSONObject jsonObj = new JSONObject(html);
                                int ret = jsonObj.getInt("ret");
                                if (ret == 0) {
                                    // path is the server location of the uploaded file, sent as
                                    // the message reference.
                                    String refer = jsonObj.getString("path");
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

    /**
     * Marks a voice row failed with flag 2, shows the error icon and makes it resend: the click
     * deletes the row and bubble and calls sendAudioMessage again with the path and length from
     * the bubble's tags.
     */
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
                sendAudioMessage(socialMsgBean.getTagline(), socialMsgBean.getRank());
            }
        });
    }

    /**
     * Posts the voice message itself once the file is on the server: type 2, empty content and the
     * server path as refer. Only the ban code 556 is acted on in the reply; unlike text, the row's
     * time is not updated.
     */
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
                        markSendFailed(errorView, messageId);
                    }

                    @Override
                    public void onSuccess(String html) {
                        CommonUtils.log("sendMessage->" + html);
                        try {
                            JSONObject jsonObj = new JSONObject(html);
                            int ret = jsonObj.getInt("ret");
                            if (ret == 556)  {
                                if (jsonObj.has("body")) {
                                    JSONObject bodyObj = jsonObj.getJSONObject("body");
                                    int endtime = bodyObj.getInt("blockendtime");
                                    long endtime2 = endtime * 1000l;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                    String end = sdf.format(new Date(endtime2));
                                    CommonUtils.showToast(context, "您的账号因发表不当内容被举报，在" +
                                            end +"之前将无法使用聊天功能", Toast.LENGTH_SHORT);
                                }   else    {
                                    CommonUtils.showToast(context, "您的账号因发表不当内容被举报，暂时无法使用聊天功能", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
    }

    /**
     * Adds a time label formatted MM-dd HH:mm in the device's zone; nowTime is in seconds, hence
     * the multiplication by 1000. position -1 appends, any other value is passed to
     * scrollView.addItem as an index.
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


    int pendingIndex = 0;

    class OptionViewHolder {
        public TextView textView;
    }


    /**
     * Inflates one bubble for a MaidInfo and adds it to the list. level picks the kind: 1 own text
     * or gift, 2 own voice, 3 own picture, 10 own question, 13 own emoticon, and 4, 5, 6, 11 and
     * 12 the same kinds from the other side. Own bubbles use bubbleType, bound and bubbleTypeOther
     * and sit LEFT_OF the pendant; the other side's use bubbleId, hasOpRanking and myBubbleType
     * and sit RIGHT_OF it. Other levels draw nothing and return null.
     */
    private View createMessageView(MaidInfo info, int position,Integer count) {
        int level = info.getLevel();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewStub widgetStub;
        View widgetView;
        int avatarMarginDp;
        View baseView = null;
        if (level == 1) {
            // Level 1 carries a tagline only for gifts, so an empty tagline selects the text
            // bubble and a non-empty one the gift bubble.
            String birthday = info.getTagline();
            if (TextUtils.isEmpty(birthday)) {
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][0], null);
                // The avatar slot is a ViewStub whose layout is the chosen pendant, so its layout
                // resource must be set before inflate.
                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (bound) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
                }
                widgetView = widgetStub.inflate();
                CusTextView tv = (CusTextView) baseView.findViewById(R.id.tv_show_tomsg);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
                // A margin of 0 keeps the layout's top margin; other values push the text down to
                // clear the pendant.
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                tv.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setOnClickListener(new ActionClickListener());

                // An own avatar missing from memory is taken from the message and saved as
                // social_headshow, the fallback onResume reads.
                if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                    this.headShowUrl = info.getBirthday();
                    Editor editor = this.prefs.edit();
                    editor.putString("social_headshow", this.headShowUrl);
                    editor.apply();
                }
                if (!TextUtils.isEmpty(this.headShowUrl)) {
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none).error(R.drawable.iv_cover_none);
                    Glide.with(this.context).load(this.headShowUrl).apply(options).into(user_pic);
                }
                TextView tv_show = (TextView) baseView.findViewById(R.id.tv_show_tomsg);
                String msg = info.getSummary();
                if (msg == null) {
                    msg = "";
                }
                // EmojiParser replaces matches of the pattern, a bracketed run of CJK characters,
                // with emoji images.
                tv_show.setText(EmojiParser.parse(this.context, msg, "\\[+[一-龥]+\\]"));
            } else {
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][4], null);

                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (bound) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
                }
                widgetView = widgetStub.inflate();

                RelativeLayout ll = (RelativeLayout) baseView.findViewById(R.id.rl_gift);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                ll.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setOnClickListener(new ActionClickListener());

                if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                    this.headShowUrl = info.getBirthday();
                    Editor editor = this.prefs.edit();
                    editor.putString("social_headshow", this.headShowUrl);
                    editor.apply();
                }
                if (!TextUtils.isEmpty(this.headShowUrl)) {
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none).error(R.drawable.iv_cover_none);
                    Glide.with(this.context).load(this.headShowUrl).apply(options).into(user_pic);
                }
                ImageView contentView = (ImageView) baseView.findViewById(R.id.iv_gift);
                TextView tvTitle = (TextView) baseView.findViewById(R.id.tv_gift_title);
                TextView tvContent = (TextView) baseView.findViewById(R.id.tv_gift_content);
                // Parses the gift tagline, e.g. tips:Happy New Year;type:3;name:Rose×2 ; which
                // splits into three parts because split drops the trailing empty part. The first
                // word of tips, Happy, is shown as Happy Birthday!; type 3 lies within the bundled
                // icons, so giftIcons[2] is shown; the title becomes the name followed by the sent
                // suffix.
                String greetStr = birthday;
                String[] greets = greetStr.split(";");
                if (greets.length >= 3) {
                    String[] tips = greets[0].split(":");
                    if (tips.length == 2 && tips[0].equals("tips")) {
                        String tipcontent = tips[1];
                        if (tipcontent.length() > 0) {
                            String firstWord = tipcontent.split(" ")[0];
                            tvContent.setText("Happy".equals(firstWord) ? "Happy Birthday!" : firstWord);
                        }
                    }
                    String[] type = greets[greets.length - 2].split(":");
                    if (type.length == 2 && type[0].equals("type")) {
                        String code = type[1];
                        try {
                            int drawableId = Integer.parseInt(code);
                            // Types beyond the bundled icon array are loaded by their code from
                            // the remote gift images.
                            if (drawableId >= 1 && drawableId <= HttpConfig.giftIcons.length) {
                                contentView.setImageResource(HttpConfig.giftIcons[drawableId-1]);
                            } else {
                                String giftUrl = "http://cdn.example/assets/mImgPhoto/"
                                        + "gift/gift_" + code + ".png";
                                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                                Glide.with(this.context).load(giftUrl).apply(options).into(contentView);
                            }
                        } catch (NumberFormatException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    String[] name = greets[greets.length - 1].split(":");
                    if (name.length == 2 && name[0].equals("name")) {
                        String item = name[1];
                        if (item.length() > 0) {
                            tvTitle.setText(item +" 已送出");
                        }
                    }
                }

            }
        } else if (level == 2) {
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][1], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
            }
            widgetView = widgetStub.inflate();

            RelativeLayout bg_post = (RelativeLayout) baseView.findViewById(R.id.bg_post);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) bg_post.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            bg_post.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.headShowUrl).apply(options).into(user_pic);
            }

            ImageView pausePic = (ImageView) baseView.findViewById(R.id.post_audio);
            String audioUrl = info.getTagline();
            // Bubble width follows length: the right padding is the length plus 25 px, so a length
            // of 40 gives 65 px; VoiceTouchListener caps lengths at 100.
            pausePic.setPadding(15, 0, info.getRank().intValue() + 25, 0);
            int imgPlay = selfPlayIcons[bubbleType];
            int imgPlay3 = selfPlay3Icons[this.bubbleType];
            // Playback state machine on the shared mediaPlayer: with no player a new one is
            // prepared for this message; with a different lastAudioUrl the old one is stopped and
            // released first; with the same one a click pauses or resumes. Own voice messages play
            // the local file path kept in the tagline.
            pausePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (mediaPlayer == null) {
                            mediaPlayer = new android.media.MediaPlayer();
                            mediaPlayer.setDataSource(audioUrl);
                            // prepareAsync returns at once; start and the animation happen in
                            // onPrepared.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    pausePic.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)pausePic.getDrawable();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Releasing and clearing the player on completion makes the
                                    // next click build a fresh one.
                                    mp.release();
                                    mediaPlayer = null;
                                    if(animation != null)
                                        animation.stop();
                                    pausePic.setImageResource(imgPlay3);
                                }
                            });
                        } else if(!audioUrl.equals(lastAudioUrl)){

                            if(mediaPlayer != null){
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                            if(animation != null){
                                animation.stop();
                            }
                            mediaPlayer = null;
                            mediaPlayer = new android.media.MediaPlayer();

                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    pausePic.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)pausePic.getDrawable();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setDataSource(audioUrl);
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    if(animation != null)
                                        animation.stop();
                                    pausePic.setImageResource(imgPlay3);
                                }
                            });

                        }else{
                            // Same message again: pause when playing, otherwise resume from where
                            // it paused.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                animation.stop();
                                pausePic.setImageResource(imgPlay3);
                            } else {
                                mediaPlayer.start();
                                pausePic.setImageResource(imgPlay);
                                animation = (AnimationDrawable)pausePic.getDrawable();
                                animation.start();
                            }
                        }

                        lastAudioUrl = audioUrl;
                    } catch (IOException e) {
                        Log.d("TEST", "播放语音异常>>>" + e.toString());
                    }
                }

            });
        } else if (level == 4) {
            // Same text or gift split as level 1, but with the other side's theme and pendant;
            // their avatar opens their profile.
            String tips = info.getTagline();
            if(TextUtils.isEmpty(tips) ) {
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][2], null);
                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (this.hasOpRanking) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                    avatarMarginDp = rankingWidgetValues[this.myBubbleType];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                    avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
                }
                widgetView = widgetStub.inflate();

                TextView tv_show_comemsg = (TextView) baseView.findViewById(R.id.tv_show_comemsg);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv_show_comemsg.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                tv_show_comemsg.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setBackgroundResource(R.color.apwhite);

                if (!TextUtils.isEmpty(this.opHeadUrl)) {
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                    Glide.with(this.context).load(this.opHeadUrl).apply(options).into(user_pic);
                }
                user_pic.setOnClickListener(new ProfileClickListener());
                tv_show_comemsg.setText(EmojiParser.parse(this.context, info.getSummary(), "\\[+[一-龥]+\\]"));
            }else{
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][5], null);
                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (this.hasOpRanking) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                    avatarMarginDp = rankingWidgetValues[this.myBubbleType];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                    avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
                }
                widgetView = widgetStub.inflate();

                RelativeLayout ll = (RelativeLayout) baseView.findViewById(R.id.rl_gift);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                ll.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setBackgroundResource(R.color.apwhite);

                if (!TextUtils.isEmpty(this.opHeadUrl)) {
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                    Glide.with(this.context).load(this.opHeadUrl).apply(options).into(user_pic);
                }
                user_pic.setOnClickListener(new ProfileClickListener());
                ImageView contentView = (ImageView) baseView.findViewById(R.id.iv_gift);
                TextView tvTitle = (TextView) baseView.findViewById(R.id.tv_gift_title);
                TextView tvContent = (TextView) baseView.findViewById(R.id.tv_gift_content);
                String greetStr = tips;
                String[] greets = greetStr.split(";");
                // For received gifts a second part opTips:... is preferred over tips in the first
                // part: tips:a;opTips:b;type:5;name:c shows b.
                if (greets.length >= 3) {
                    String[] opTipArray = greets[1].split(":");
                    if (opTipArray.length == 2 && opTipArray[0].equals("opTips")) {
                        String opTips = opTipArray[1];
                        if (opTips.length() > 0) {
                            tvContent.setText(opTips);
                        }
                    } else {
                        String[] tipArray = greets[0].split(":");
                        if (tipArray.length == 2 && tipArray[0].equals("tips")) {
                            String tipText = tipArray[1];
                            if (tipText.length() > 0) {
                                tvContent.setText(tipText);
                            }
                        }
                    }
                    String[] type = greets[greets.length - 2].split(":");
                    if (type.length == 2 && type[0].equals("type")) {
                        String code = type[1];
                        try {
                            int drawableId = Integer.parseInt(code);
                            if (drawableId >= 1 && drawableId <= HttpConfig.giftIcons.length) {
                                contentView.setImageResource(HttpConfig.giftIcons[drawableId-1]);
                            } else {
                                String giftUrl = "http://cdn.example/assets/mImgPhoto/"
                                        + "gift/gift_" + code + ".png";
                                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                                Glide.with(this.context).load(giftUrl).apply(options).into(contentView);
                            }
                        } catch (NumberFormatException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    String[] name = greets[greets.length - 1].split(":");
                    if (name.length == 2 && name[0].equals("name")) {
                        String item = name[1];
                        if (item.length() > 0) {
                            // Received gifts get their own title suffix instead of the sent one.
                            tvTitle.setText(item +"送给你");
                        }
                    }

                }
            }
        } else if (level == 5) {
            // Voice from the other side: the file is downloaded first and the player reads the
            // cached copy through dataManager.getPath.
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][3], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                avatarMarginDp = rankingWidgetValues[this.myBubbleType];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
            }
            widgetView = widgetStub.inflate();

            RelativeLayout bg_post = (RelativeLayout) baseView.findViewById(R.id.bg_post);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) bg_post.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            bg_post.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.opHeadUrl).apply(options).into(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());
            // 语音加载状态
            ImageView buttonAudio = (ImageView) baseView.findViewById(R.id.button_audio);

            String audioUrl = info.getTagline();
            TextView audioLoading = (TextView) baseView.findViewById(R.id.audio_loading);
            // The loading label stays visible until the download thread reports, and clicks are
            // ignored while it is visible; a failed download keeps it visible with a failure text.
            audioLoading.setVisibility(View.VISIBLE);

            // baseView is reassigned in this method, so the thread gets a copy that does not
            // change.
            View baseViewLambda = baseView;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ChatItemHolder holder = new ChatItemHolder();
                    // Blocking download off the main thread; the result goes to messageHandler
                    // together with the bubble.
                    dataManager.downloadFromHttp(audioUrl);
                    holder.text = audioUrl;
                    holder.itemView = baseViewLambda;
                    // 发送消息，通知主线程更新UI
                    Message msg = messageHandler.obtainMessage(0, holder);
                    messageHandler.sendMessage(msg);
                }
            }).start();

            // Play icons come from the other side's theme row.
            int imgPlay = npcPlayIcons[this.bubbleId];
            int imgPlay3 = npcPlay3Icons[this.bubbleId];
            buttonAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Prevents playing before the cached file exists.
                        if (audioLoading.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        if (mediaPlayer == null) {
                            mediaPlayer = new android.media.MediaPlayer();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    audioLoading.setVisibility(View.INVISIBLE);
                                    Log.d("TEST", "prepare");
                                    mp.start();
                                    buttonAudio.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)buttonAudio.getDrawable();
                                    animation.start();
                                }
                            });
                            Log.d("TEST", "audio data url" + dataManager.getPath(audioUrl));
                            mediaPlayer.setDataSource(dataManager.getPath(audioUrl));

                            mediaPlayer.prepareAsync();

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    if(animation != null)
                                    animation.stop();
                                    buttonAudio.setImageResource(imgPlay3);
                                }
                            });
                        } else if(!audioUrl.equals(lastAudioUrl)){
                            if(mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            }
                            if(animation != null)
                            animation.stop();
                            mediaPlayer = null;
                            mediaPlayer = new android.media.MediaPlayer();
                            mediaPlayer.setDataSource(dataManager.getPath(audioUrl));
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    buttonAudio.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)buttonAudio.getDrawable();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    animation.stop();
                                    buttonAudio.setImageResource(imgPlay3);
                                }
                            });

                        }else{
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                animation.stop();
                                buttonAudio.setImageResource(imgPlay3);
                            } else {
                                mediaPlayer.start();
                                buttonAudio.setImageResource(imgPlay);
                                animation = (AnimationDrawable)buttonAudio.getDrawable();
                                animation.start();
                            }
                        }

                        lastAudioUrl = audioUrl;
                    } catch (IOException e) {
                        Log.d("", "播放语音异常" + e.toString());
                    }
                }

            });
        } else if (level == 3) {
            // Own picture, with a single layout and no theme. fans 1 marks the tagline as a local
            // file, decoded directly; otherwise Glide loads it as a URL. A click opens the image
            // viewer with the tagline.
            baseView = inflater.inflate(R.layout.bubble_def_img_self, null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
            }
            widgetView = widgetStub.inflate();
            ImageView gif = (ImageView) baseView.findViewById(R.id.id_img);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) gif.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            gif.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.headShowUrl).apply(options).into(user_pic);
            }
            if(info.getFans().intValue() == 1){
                Bitmap bitmap = BitmapFactory.decodeFile(info.getTagline());
                gif.setImageBitmap(bitmap);
            }else{
                Glide.with(this.context).load(info.getTagline()).into(gif);
            }
            String msg = info.getTagline();
            gif.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("img_url",msg);
                    intent.setClass(SocialChatActivity.this.context,ImageViewerActivity.class);
                    startActivity(intent);
                }
            });
        } else if (level == 6) {
            // Picture from the other side; Glide loads the tagline and a click opens the viewer.
            baseView = inflater.inflate(R.layout.bubble_def_img_npc, null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                avatarMarginDp = rankingWidgetValues[this.myBubbleType];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
            }
            widgetView = widgetStub.inflate();
            ImageView gif = (ImageView) baseView.findViewById(R.id.id_img);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) gif.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            gif.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.opHeadUrl).apply(options).into(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());
            Glide.with(this.context).load(info.getTagline()).into(gif);
            final String msg = info.getTagline();
            gif.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("img_url",msg);
                    intent.setClass(SocialChatActivity.this.context,ImageViewerActivity.class);
                    startActivity(intent);
                }
            });
        } else if (level == 10) {
            // Own question message: the summary's first line is the question and each later line
            // an answer option shown in a list, so the lines Q, A and B give the question Q with
            // options A and B.
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][6], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
            }
            widgetView = widgetStub.inflate();

            CusTextView tv_show_tomsg = (CusTextView) baseView.findViewById(R.id.tv_show_tomsg);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv_show_tomsg.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            tv_show_tomsg.setLayoutParams(rLayoutParams);

            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.headShowUrl).apply(options).into(user_pic);
            }
            String msgContent = info.getSummary();
            String[] lines = msgContent.split("\n");
            String hello = "";
            List<String> opArr = new ArrayList();
            int j = lines.length;
            for (int i = 0; i < j; i++) {
                  if (i == 0){
                      hello=lines[0];
                  }else{
                      opArr.add(lines[i]);
                  }
            }
            tv_show_tomsg.setText(hello);
            NoScrollListView ll = (NoScrollListView) baseView.findViewById(R.id.lv_greet_options);
            OptionsAdapter adapter = new OptionsAdapter(opArr);
            ll.setAdapter(adapter);
        } else if (level == 11) {
            // Question from the other side, split the same way; tapping an option sends it back as
            // a text message.
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][7], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);
            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                avatarMarginDp = rankingWidgetValues[this.myBubbleType];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
            }
            widgetView = widgetStub.inflate();
            TextView tv_show_comemsg = (TextView) baseView.findViewById(R.id.tv_show_comemsg);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv_show_comemsg.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            tv_show_comemsg.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.opHeadUrl).apply(options).into(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());
            String msgContent = info.getSummary();
            String[] lines = msgContent.split("\n");
            String hello = "";
            List<String> opArr = new ArrayList();
            int j = lines.length;
            for (int i = 0; i < j; i++) {
                  if (i == 0){
                      hello=lines[0];
                  }else{
                      opArr.add(lines[i]);
                  }
            }
            tv_show_comemsg.setText(hello);
            NoScrollListView ll = (NoScrollListView) baseView.findViewById(R.id.lv_greet_options);
            OptionsAdapter adapter = new OptionsAdapter(opArr);
            ll.setAdapter(adapter);
        }else if(level == 12){
            // Emoticon from the other side. The tagline tips:name;memeid:m;num:n; is read by
            // position: memeid picks the set and n is one-based within pages of 8, so num 12 gives
            // index 11, row 1, column 3. Sets 1 and 2 load as GIFs and any other set as a still
            // image; an index outside the tables is ignored. These bubbles get no pendant margin.
            baseView = inflater.inflate(gifBubbleLayouts[1], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
            }
            widgetView = widgetStub.inflate();
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.opHeadUrl).apply(options).into(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());

            ImageView gif = (ImageView) baseView.findViewById(R.id.iv_gif);
            String emotionStr = info.getTagline();
            String[] emotion = emotionStr.split(";");

            if (emotion.length == 3) {
                String type = emotion[1].split(":")[1];
                int num = Integer.parseInt(emotion[2].split(":")[1]) - 1;
                int row = num / 8;
                int col = num % 8;
                try {
                    if ("1".equals(type)) {
                        Glide.with(this.context).asGif().load(Integer.valueOf(EmotionData.emotionSetOne[row][col])).into(gif);
                    } else if ("2".equals(type)) {
                        Glide.with(this.context).asGif().load(Integer.valueOf(EmotionData.emotionSetTwo[row][col])).into(gif);
                    }else{
                        Glide.with(this.context).load(Integer.valueOf(EmotionData.emotionSetDefault[row][col])).into(gif);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }else if(level == 13){
            // Own emoticon, decoded the same way as level 12 but with the own pendant and avatar.
            baseView = inflater.inflate(gifBubbleLayouts[0], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
            }
            widgetView = widgetStub.inflate();

            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (TextUtils.isEmpty(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none).error(R.drawable.iv_cover_none);
                Glide.with(this.context).load(this.headShowUrl).apply(options).into(user_pic);
            }
            ImageView gif = (ImageView) baseView.findViewById(R.id.iv_gif);
            String emotionStr = info.getTagline();
            String[] emotion = emotionStr.split(";");

            if (emotion.length == 3) {
                String type = emotion[1].split(":")[1];
                int num = Integer.parseInt(emotion[2].split(":")[1]) - 1;
                int row = num / 8;
                int col = num % 8;
                try {
                    if ("1".equals(type)) {
                        Glide.with(this.context).asGif().load(Integer.valueOf(EmotionData.emotionSetOne[row][col])).into(gif);
                    } else if ("2".equals(type)) {
                        Glide.with(this.context).asGif().load(Integer.valueOf(EmotionData.emotionSetTwo[row][col])).into(gif);
                    }else{
                        Glide.with(this.context).load(Integer.valueOf(EmotionData.emotionSetDefault[row][col])).into(gif);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        if (baseView != null) {
            // Every drawn bubble carries its MessageTag for paging.
            MessageTag tag = new MessageTag();
            tag.count = count;
            tag.label = info.getGreeting();
            baseView.setTag(tag);
            // Appending also scrolls to the newest message; inserts by index, used while loading
            // history, leave scrolling to the caller.
            if (position == -1) {
                this.scrollView.addItem(baseView);
                scrollToBottom();
            } else {
                this.scrollView.addItem(baseView, position);
            }
        }
        return baseView;
    }

    private View guideBackground;
    int sendStatus = 0;

    /**
     * 暂停正在播放的语音
     */
    public void pauseVoice() {
        // Pauses the shared player and its animation; VoiceTouchListener calls this before
        // recording so playback and recording do not overlap.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            animation.stop();
        }
    }

    /**
     * Uploads a chosen picture with the upload SDK and the cached authKey, then sends its URL as a
     * level 3 message on the UI thread. A failure with one of the listed codes triggers a single
     * signature refresh, after which fetchNewPhotoSign uploads the same path again; other codes,
     * or a later failure, show a dialog offering cancel or reload, and reload calls this method
     * again.
     */
    public void uploadPhoto(final String path) {
        UploadManager uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.Photo, null);
        PhotoUploadTask uploadTask = new PhotoUploadTask(path, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(final FileInfo result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty content with the URL as reference makes createMessageView draw
                        // a picture bubble.
                        sendTextMessage("", result.url, 0, 3);
                    }
                });
            }

            @Override
            public void onUploadFailed(int ret, String msg) {
                Log.d("TEST", "upload failed, ret:" + ret + " msg:" + msg);
                // The callback may come on the upload thread, so the retry and the dialog are
                // posted to the UI thread like the success path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                /**失败重试功能**/
                if ((ret == -97 || ret == -96 || ret == -81 || ret == -80 || ret == -77 || ret == -76 ||
                        ret == -74 || ret == -73 || ret == -72 || ret == -70) && recordSeconds == 0) {
                    recordSeconds++;
                    fetchNewPhotoSign(path);
                } else {
                    try {
                        // The styled dialog is tried first; if building it throws, a default
                        // AlertDialog is used.
                        alertDialog = new AlertDialog.Builder(context, R.style.CommonDialogStyle).create();
                    } catch (Throwable e) {
                        alertDialog = new AlertDialog.Builder(context).create();
                    }
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    // The content view is replaced after show, once the dialog's window exists.
                    window.setContentView(R.layout.dialog_reloadimg);
                    TextView cancelTxt = (TextView) window.findViewById(R.id.reloadimg_tv_cancel);
                    TextView reloadTxt = (TextView) window.findViewById(R.id.reloadimg_tv_reload);
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                            uploadPhoto(path);
                        }
                    });
                }
                    }
                });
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
                // Posted so it runs after layout has added the new bubble; 100000 is just an
                // offset beyond the content height.
                scrollView.scrollTo(0, 100000);
            }
        });
    }

    /**
     * Also posted after layout; scrolling to the new height minus height keeps the message that
     * was on top before older messages were inserted.
     */
    public void scrollUpByHeight(final int height){
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int sh = scrollView.getScrollHeight();
                scrollView.smoothScrollTo(0, sh - height);
            }
        });
    }

    /**
     * Asks the server for a truth question to send to the peer. On ret 0 the question is stored
     * and drawn as an own level 10 message with the server time, while the timeline check uses
     * local time; when the reply names an achievement item the user lacks, it is added and shown.
     * ret 556 means the other user is banned, and any other code or parse error shows the timeout
     * toast.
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
                CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String body) {
                CommonUtils.log("真心话>>>" + body);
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
                        msg.setHobby(opUserNick);
                        msg.setSignature(opUserId);
                        msg.setLevel(10);
                        int msgID = chatDb.insert(msg);

                        Long time = System.currentTimeMillis()/1000;
                        if (lastChatTime > 0 && Math.abs(time-lastChatTime)>MIN_CHAT_TIME_GAP) {
                            addTimeLine(time, -1);
                        }
                        lastChatTime = time;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("social_chat_storetime", time);
                        editor.putInt("last_page", 2);
                        editor.apply();
                        createMessageView(msg, -1, msgID);
                        if (bodyJson.has("item")) {
                            String item = bodyJson.getString("item");
                            String title = bodyJson.getString("title");
                            String statement = bodyJson.getString("statement");
                            int badge = bodyJson.getInt("badge");
                            AchDBOperation achDao = new AchDBOperation(context);
                            Cursor achCursor = achDao.getGotAch(item);
                            int achCount = achCursor.getCount();
                            achCursor.close();
                            // Achievements are granted once: only a missing item is added, and the
                            // toast shows only when the insert returns an id above 0.
                            if (achCount == 0) {
                                long id = achDao.addGotAch(item, title, statement, badge);
                                if (id > 0) {
                                    CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
                                    CommonUtils.showAchievement(context, SocialChatActivity.this, item, title, statement, badge);
                                }
                            }
                        }
                    } else if (ret == 556) {
                        CommonUtils.showToast(context, "该用户已被封号，无法玩真心话", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**更多面板**/
    private void showMessageMenu() {
        // Builds the more grid with camera, picture and truth-question items and puts it in
        // additionLayout. On the first visit (fromNotify) a guide overlay holding a second copy of
        // the grid is also inflated, and only its truth item responds. The guide appears once:
        // fromNotify is cleared and is_first_in_socialchat saved as false.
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

        // All three items use a transparent background colour, keyed by label.
        Map<String, Integer> map = new HashMap<>();
        map.put("相机", Color.TRANSPARENT);
        map.put("图片", Color.TRANSPARENT);
        map.put("真心话", Color.TRANSPARENT);

        MessageGridAdapter messageGridAdapter = new MessageGridAdapter(context, items, map, "all");
        gridView.setAdapter(messageGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Camera and album close the menu before leaving the screen; the truth
                        // item leaves it open.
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
                        // Blocked while the last two messages are questions from today, as
                        // isDailyLimitReached checks.
                        if (isDailyLimitReached()) {
                            CommonUtils.showToast(context, "连续两个问题对方都没回答，等Ta一会", Toast.LENGTH_SHORT);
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

        if (fromNotify) {
            ViewStub stub = (ViewStub) findViewById(R.id.sc_vs_guide_truth);
            stub.setLayoutResource(R.layout.viewstub_guide_socialtruth);
            guideView = stub.inflate();
            RelativeLayout rl_addition = (RelativeLayout) guideView.findViewById(R.id.vs_truth_rl_addition);
            View messageGuide = inflater.inflate(R.layout.message_grid_layout, null);
            GridView gridGuide = (GridView) messageGuide.findViewById(R.id.message_grid);
            MessageGridAdapter messageGridGuide = new MessageGridAdapter(context, items, map, "guide");
            gridGuide.setAdapter(messageGridGuide);
            rl_addition.removeAllViews();
            rl_addition.addView(messageGuide);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                    try {
                        // The guide views are removed from the content root's first child; errors
                        // there are ignored because the guide is already GONE.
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
                    // Once all first-run guides are done, AchievementService is asked for the
                    // newguide achievement unless the user already has it.
                    if (isGuideShown && !isFirst && !isFirstInProfile) {
                        AchDBOperation achOldHelper = new AchDBOperation(context);
                        Cursor achCursor = achOldHelper.getGotAch("newguide");
                        int achCount = achCursor.getCount();
                        achCursor.close();
                        if (achCount == 0) {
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
                                CommonUtils.showToast(context, "连续两个问题对方都没回答，等Ta一会", Toast.LENGTH_SHORT);
                            }else {
                                requestSocialGreet();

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
                                    AchDBOperation achOldHelper = new AchDBOperation(context);
                                    Cursor achCursor = achOldHelper.getGotAch("newguide");
                                    int achCount = achCursor.getCount();
                                    achCursor.close();
                                    if (achCount == 0) {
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
            fromNotify = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_first_in_socialchat", false);
            editor.apply();
            guideView.setVisibility(View.VISIBLE);
        }

    }

    /**隐藏更多面板**/
    private void hideMessageMenu() {
        // Empties and hides the extra panel; gridShown tracks it for the toggle.
        additionLayout.removeAllViews();
        additionLayout.setVisibility(View.GONE);
        gridShown = false;
    }

    /**
     * Runs on the main thread when a download thread finishes: if the file is in the cache the
     * label hides and clicks may play it; otherwise the label shows a failure text and stays
     * visible, which keeps the play click disabled.
     */
    private void updateAudioLoading(final ChatItemHolder holderChat) {
        final TextView loaderView = (TextView) holderChat.itemView.findViewById(R.id.audio_loading);
        if (!dataManager.isExit(holderChat.text)) {
            loaderView.setText("下载失败");
        }else {
            loaderView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Tip area of the lock cover; each panel sets its click, so it opens the share dialog or the
     * matching meme pay dialog.
     */
    RelativeLayout tipLayout;
    VoiceRecorder voiceRecorder;
    int chatState = 0;

    /**
     * Toggles the emoticon area. When the pager is showing, everything including the lock cover
     * hides; otherwise the requested tab is drawn as selected, 36 dp with the lighter colour
     * against 35 dp for the other, and its pages are loaded. Tab 1 loads text faces and any other
     * id the normal emoji; a negative id does nothing when the area is hidden.
     */
    private void switchEmoTab(int id) {
        if (ViewUtils.isVisible(emoPager)) {
            ViewUtils.hide(emoPager);
            ViewUtils.hide(dotLayout);
            ViewUtils.hide(emoSelectLayout);
            ViewUtils.hide(lockLayout);
        } else {
            if (id < 0) {
                return;
            }
            // Stored before the switch and forced to 0 in the default branch, so ChatClickListener
            // sees the tab actually shown.
            emoTabIndex = id;
            RelativeLayout.LayoutParams layoutParams;
            switch (id) {
                case 1:
                    layoutParams = (RelativeLayout.LayoutParams) cuteEmoTab
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 36);
                    cuteEmoTab.setLayoutParams(layoutParams);
                    cuteEmoTab.setBackgroundColor(Color.parseColor("#f9f9e3"));

                    layoutParams = (RelativeLayout.LayoutParams) emoNormalLayout
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 35);
                    emoNormalLayout.setLayoutParams(layoutParams);
                    emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));

                    initPanels();
                    break;
                case 0:
                default:
                    emoTabIndex = 0;
                    layoutParams = (RelativeLayout.LayoutParams) emoNormalLayout
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 36);
                    emoNormalLayout.setLayoutParams(layoutParams);
                    emoNormalLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));

                    layoutParams = (RelativeLayout.LayoutParams) cuteEmoTab
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 35);
                    cuteEmoTab.setLayoutParams(layoutParams);
                    cuteEmoTab.setBackgroundColor(Color.parseColor("#fdfdef"));
                    showCuteEmoPanel();
                    break;
            }
            ViewUtils.show(emoPager);
            ViewUtils.show(dotLayout);
            ViewUtils.show(emoSelectLayout);

            // The text-face tab's new badge shows until its first click saves show_sc_cute_0217.
            boolean status = prefs.getBoolean("show_sc_cute_0217", false);
            if (!status) {
                findViewById(com.garsato.R.id.sc_iv_cute_new).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the emoticon pager, dots and tab bar, and hides the lock cover in every case.
     */
    private void hidePanels() {
        if (emoPager.getVisibility() == View.VISIBLE) {
            emoPager.setVisibility(View.GONE);
            dotLayout.setVisibility(View.GONE);
            emoSelectLayout.setVisibility(View.GONE);
        }

        ViewUtils.hide(lockLayout);
    }

    /**
     * Despite its name, shows the normal emoji tab: pages from EmotionData.emojiImages. The grids
     * are built when the list is missing or does not hold 4 entries, and a new PagerAdapter is set
     * each time. The lock cover is hidden for this tab and all five dots are shown.
     */
    private void showCuteEmoPanel() {
        if (shareLockStub.getParent() != null) {
            View lockCover = shareLockStub.inflate();
            lockLayout = lockCover.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = lockCover.findViewById(com.garsato.R.id.rl_unlock);
        }

        ViewUtils.hide(lockLayout);
        ViewUtils.show(indicator4);
        ViewUtils.show(indicator5);
        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator5.setImageResource(com.garsato.R.drawable.page_unfocused);

        if (gridPages2 == null || gridPages2.size() != 4) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview4 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview5 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView allViews[] = {gridview, gridview2, gridview3, gridview4, gridview5};

            // 初始化Grid
            for (int k = 0; k < EmotionData.emojiImages.length; k++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.emojiImages[k].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.emojiImages[k][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion,
                        new String[]{"image"}, new int[]{com.garsato.R.id.emoImage});
                // Data page k fills grid k, and only five grids exist, so at most five data pages
                // fit.
                allViews[k].setAdapter(sa);

                final int grid_index = k;
                allViews[k].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        int[] imageIdArray = EmotionData.emojiImages[grid_index];
                        String[] imgDescArray = EmotionData.emojiNames[grid_index];
                        // The picture is inserted as an ImageSpan over the emoji's name, so the
                        // text sent is that bracketed name, which EmojiParser turns back into an
                        // image; arg2 % length keeps the picture index inside the array.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                imageIdArray[arg2 % imageIdArray.length]);
                        ImageSpan imageSpan = new ImageSpan(context, bitmap);
                        SpannableString spannableString = new SpannableString(imgDescArray[arg2]);
                        spannableString.setSpan(imageSpan, 0, imgDescArray[arg2].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputEdit.append(spannableString);
                    }
                });
            }

            gridPages2 = new ArrayList<>();
            gridPages2.add(gridview);
            gridPages2.add(gridview2);
            gridPages2.add(gridview3);
            gridPages2.add(gridview4);
            gridPages2.add(gridview5);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages2.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            // The same GridView objects are reused by later adapters, so destroyItem must remove
            // them from the pager before they can be added again.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages2.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages2.get(position));
                return gridPages2.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Shows the martian GIF meme set in three pages of four columns. While gif_meme_martian is
     * false the lock cover is shown with a touch listener installed on it, and its tip opens the
     * pay dialog for meme set 1.
     */
    private void showMartianPanel() {
        if (shareLockStub.getParent() != null) {
            View lockCover = shareLockStub.inflate();
            lockLayout = lockCover.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = lockCover.findViewById(com.garsato.R.id.rl_unlock);
        }

        tipLayout.setOnClickListener(v -> onMartianTabClick(v));

        if (prefs.getBoolean("gif_meme_martian", false)) {
            ViewUtils.hide(lockLayout);
        } else {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
        }

        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);
        if (gridPages3 == null || gridPages3.size() != 3) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview.setNumColumns(4);
            gridview.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview2.setNumColumns(4);
            gridview2.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview2.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview3.setNumColumns(4);
            gridview3.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview3.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView allViews[] = {gridview, gridview2, gridview3};

            // 初始化Grid
            for (int i = 0; i < EmotionData.martianGifs.length; i++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.martianGifs[i].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.martianGifs[i][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion_gif_layout,
                        new String[]{"image"}, new int[]{com.garsato.R.id.iv_emotion});
                allViews[i].setAdapter(sa);

                final int grid_index = i;
                // Items map to a one-based number assuming 8 per page: page 1, item 2 sends 11.
                allViews[i].setOnItemClickListener((arg0, arg1, arg2, arg3) -> onMartianItemClick(grid_index, arg0, arg1, arg2, arg3));
            }

            gridPages3 = new ArrayList<GridView>();
            gridPages3.add(gridview);
            gridPages3.add(gridview2);
            gridPages3.add(gridview3);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages3.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages3.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages3.get(position));
                return gridPages3.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Opens the meme pay dialog for set 1.
     */
    private void onMartianTabClick(View v) {
        showEmoticonPay(1);
    }

    /**
     * Sends the chosen martian meme as set 1 with its one-based number.
     */
    private void onMartianItemClick(int grid_index, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        sendEmoticon("火星人", 1, grid_index * 8 + arg2 + 1);
    }

    /**
     * Same as showMartianPanel for the pig set, unlocked by gif_meme_pig and sold as meme set 2.
     */
    private void showPigPanel() {
        if (shareLockStub.getParent() != null) {
            View lockCover = shareLockStub.inflate();
            lockLayout = lockCover.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = lockCover.findViewById(com.garsato.R.id.rl_unlock);
        }

        tipLayout.setOnClickListener(v -> onPigTabClick(v));
        if (prefs.getBoolean("gif_meme_pig", false)) {
            ViewUtils.hide(lockLayout);
        } else {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
        }

        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);
        if (gridPages4 == null || gridPages4.size() != 3) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview.setNumColumns(4);
            gridview.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview2.setNumColumns(4);
            gridview2.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview2.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview3.setNumColumns(4);
            gridview3.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview3.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView allViews[] = {gridview, gridview2, gridview3};

            // 初始化Grid
            for (int i = 0; i < EmotionData.pigGifs.length; i++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.pigGifs[i].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.pigGifs[i][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion_gif_layout,
                        new String[]{"image"}, new int[]{com.garsato.R.id.iv_emotion});
                allViews[i].setAdapter(sa);

                final int grid_index = i;
                allViews[i].setOnItemClickListener((arg0, arg1, arg2, arg3) -> onPigItemClick(grid_index, arg0, arg1, arg2, arg3));
            }

            gridPages4 = new ArrayList<GridView>();
            gridPages4.add(gridview);
            gridPages4.add(gridview2);
            gridPages4.add(gridview3);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages4.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages4.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages4.get(position));
                return gridPages4.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Opens the meme pay dialog for set 2.
     */
    private void onPigTabClick(View v) {
        showEmoticonPay(2);
    }

    /**
     * Sends the chosen pig meme as set 2 with its one-based number.
     */
    private void onPigItemClick(int grid_index, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        sendEmoticon("小猪猪", 2, grid_index * 8 + arg2 + 1);
    }

    /**
     * Same for the mushroom set, unlocked by pic_meme_mushroom and sold as meme set 3; received
     * messages of this set are drawn as still images.
     */
    private void showMushroomPanel() {
        if (shareLockStub.getParent() != null) {
            View lockCover = shareLockStub.inflate();
            lockLayout = lockCover.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = lockCover.findViewById(com.garsato.R.id.rl_unlock);
        }

        tipLayout.setOnClickListener(v -> onMushroomTabClick(v));
        if (prefs.getBoolean("pic_meme_mushroom", false)) {
            ViewUtils.hide(lockLayout);
        } else {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
        }

        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);

        if (gridPages5 == null || gridPages5.size() != 3) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview.setNumColumns(4);
            gridview.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview2.setNumColumns(4);
            gridview2.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview2.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview3.setNumColumns(4);
            gridview3.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview3.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView allViews[] = {gridview, gridview2, gridview3};

            // 初始化Grid
            for (int i = 0; i < EmotionData.mushroomGifs.length; i++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.mushroomGifs[i].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.mushroomGifs[i][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion_gif_layout,
                        new String[]{"image"}, new int[]{com.garsato.R.id.iv_emotion});
                allViews[i].setAdapter(sa);

                final int grid_index = i;
                allViews[i].setOnItemClickListener((arg0, arg1, arg2, arg3) -> onMushroomItemClick(grid_index, arg0, arg1, arg2, arg3));
            }

            gridPages5 = new ArrayList<GridView>();
            gridPages5.add(gridview);
            gridPages5.add(gridview2);
            gridPages5.add(gridview3);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages5.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages5.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages5.get(position));
                return gridPages5.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Opens the meme pay dialog for set 3.
     */
    private void onMushroomTabClick(View v) {
        showEmoticonPay(3);
    }

    /**
     * Sends the chosen mushroom meme as set 3 with its one-based number.
     */
    private void onMushroomItemClick(int grid_index, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        sendEmoticon("蘑菇头", 3,grid_index*8+arg2+1);
    }

    /**
     * Read by blockUser: 1 leaves out the success toast.
     */
    int chatMode;
    private ArrayList<GridView> emoticonPages;
    /**
     * Same stub object as shareLockStub, so either name inflates it once.
     */
    ViewStub lockStub;
    ConfirmDialog dialog;
    private int pendantId;
    int topState;
    int retryCount = 0;

    /**
     * Opens the pay dialog for a meme set. The order body is the JSON {"memeid": n}, passed as the
     * first argument of purchaseGift or purchaseWechat with item code 21. giftDialogType 4, 5 or 8
     * tells the pay result which unlock flag to set.
     */
    private void showEmoticonPay(final int memeid) {
        final String param = "{\"memeid\": " + memeid + "}";
        boolean hasWechat = WechatPayManager.getInstance(activity).isWxInstalled();
        PayDialog2.Builder builder = new PayDialog2.Builder(activity);
        builder.setHasWechat(hasWechat);
        builder.setPayListener(new PayDialog2.PayListener() {
            @Override
            public void onPayClick(int money, int point, int type) {
                // Type 0 is Alipay and other values WeChat; the amount is passed on unchanged.
                if (type == 0) {
                    purchaseGift(param, money, "动态表情包", "21");
                } else {
                    purchaseWechat(param, money, "动态表情包", "21");
                }
                giftDialog.dismiss();
            }
        });
        if (memeid == 1) {
            giftDialogType = 4;
        } else if (memeid == 2) {
            giftDialogType = 5;
        } else {
            giftDialogType = 8;
        }
        giftDialog = builder.createDialog(giftDialogType);
        giftDialog.show();
    }

    /**
     * Sends one meme as an own level 13 message. The row and bubble are created first with the
     * tagline tips:<name>;memeid:<m>;num:<n>; that createMessageView decodes; the server call only
     * reports a failure with a toast and leaves the local row in place.
     */
    private void sendEmoticon(String typing, final int memeid, int num) {
        long createTime = System.currentTimeMillis() / 1000;
        String createTimeText = String.valueOf(createTime);
        MaidInfo model = new MaidInfo();
        String nameof_notice = "tips:" + typing + ";memeid:" + memeid + ";num:" + num + ";";
        model.setTitle(myUserId);
        model.setSummary("[动态表情]");
        model.setGreeting(createTimeText);
        model.setBirthday(opUserNick);
        model.setHobby(opNickname);
        model.setSignature(opUserId);
        model.setTagline(nameof_notice);
        model.setLevel(13);
        int messageId = chatDb.insert(model);
        // A time line is added when more than 300 seconds passed since the last message
        if (lastChatTime > 0 && Math.abs(createTime - lastChatTime) > MIN_CHAT_TIME_GAP) {
            addTimeLine(createTime, -1);
        }
        lastChatTime = createTime;
        SharedPreferences store = prefs;
        SharedPreferences.Editor editor = store.edit();
        editor.putLong("social_chat_storetime", createTime);
        editor.putInt("last_page", 2);
        editor.apply();
        createMessageView(model, -1, messageId);
        RetrofitFactory.getInstance().getApi().submit(ApiParams.memeParams(Integer.parseInt(opUserId), memeid, num)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<EmptyEntity>() {
            @Override
            protected void onFailWithData(EmptyEntity emptyEntity, String errmsg) {
                ToastUtils.showToast("动态表情发送失败");
            }

            @Override
            protected void onSuccess(EmptyEntity emptyEntity) {

            }
        });
    }

    /**
     * Shows the text-face tab: pages of text faces from EmotionData.emoticons that append their
     * text to the input. Until share_unlock is set, the lock cover blocks the pages and its tip
     * opens the share dialog that unlocks them.
     */
    private void initPanels() {
        if (lockStub.getParent() != null) {
            View lockCover = lockStub.inflate();
            lockLayout = (RelativeLayout) lockCover.findViewById(R.id.rl_lock);
            tipLayout = (RelativeLayout) lockCover.findViewById(R.id.rl_unlock);
        }

        shareUnlocked = appPrefs.getBoolean("share_unlock", false);
        if (!shareUnlocked) {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
            tipLayout.setOnClickListener(this::onShareUnlockClick);
        } else {
            ViewUtils.hide(lockLayout);
        }

        //Init emotion indicators and paging panel
        indicator1.setImageResource(R.drawable.page_focused);
        indicator2.setImageResource(R.drawable.page_unfocused);
        indicator3.setImageResource(R.drawable.page_unfocused);
        indicator4.setImageResource(R.drawable.page_unfocused);
        ViewUtils.show(indicator4);
        ViewUtils.show(indicator5);

        //Fill emotion resource in ArrayList
        if (emoticonPages == null || emoticonPages.size() != 4) {
            final GridView videw = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView video = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView videu = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView videe = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView videq = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            // Data page j fills grid j, so only five data pages fit.
            GridView[] gridView = {videw, video, videu, videe, videq};
            for (int j = 0; j < EmotionData.emoticons.length; j++) {
                List<Map<String, String>> lstImageItem = new ArrayList<Map<String, String>>();
                for (int i = 0; i < EmotionData.emoticons[j].length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("text", EmotionData.emoticons[j][i]);
                    lstImageItem.add(map);
                }
                SimpleAdapter adapter = new SimpleAdapter(context, lstImageItem, R.layout.griditem_cute, new String[]{"text"}, new int[]{R.id.gi_tv_emo});
                gridView[j].setAdapter(adapter);
                final int page = j;
                gridView[j].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        String[] emoticons = EmotionData.emoticons[page];
                        // Text faces are plain text appended to the input, unlike emoji, which use
                        // an ImageSpan.
                        inputEdit.append(emoticons[arg2 % emoticons.length]);
                    }
                });
            }
            emoticonPages = new ArrayList<GridView>();
            emoticonPages.add(videw);
            emoticonPages.add(video);
            emoticonPages.add(videu);
            emoticonPages.add(videe);
            emoticonPages.add(videq);
        }


        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return emoticonPages.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(emoticonPages.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(emoticonPages.get(position));
                return emoticonPages.get(position);
            }
        };
        emoPager.setAdapter(mPagerAdapter);
    }

    /**
     * Opens the share dialog with saveShareUnlock as its callback.
     */
    private void onShareUnlockClick(final View view) {
        StatService.onEvent(context, "200457", "socialshareunlock", 1);
        new ShareDialog.Builder(context).setTitle("分享聊天女仆，立刻解锁颜文字").setShareType(1).setCallback(this::saveShareUnlock).create().show();
    }

    /**
     * Saves share_unlock in robot_talk, so the lock stays off on later visits, and hides the cover
     * now.
     */
    private void saveShareUnlock() {
        shareUnlocked = true;
        SharedPreferences prefs = appPrefs;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("share_unlock", true);
        editor.apply();
        ViewUtils.hide(lockLayout);
    }

    /**
     * Blocks the peer on the server. On success any open alert closes and the app returns to the
     * chat list, with a toast unless chatMode is 1; on failure only the alert closes.
     */
    private void blockUser() {
        RetrofitFactory.getInstance().getApi().submit(ApiParams.blockParams(LoginTokenStore.loadToken(), opUserId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<EmptyEntity>() {
            @Override
            protected void onSuccess(EmptyEntity entity) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                if (chatMode == 1) {
                    indexActivity.selectSocialListTab();
                } else {
                    ToastUtils.showToast("拉黑成功");
                    indexActivity.selectSocialListTab();
                }
            }

            @Override
            protected void onFailWithData(EmptyEntity entity, String message) {
                super.onFailWithData(entity, message);
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });
    }

    /**
     * First-visit guide over the plus button: tapping the overlay or its plus image hides it and
     * opens the more menu, which then shows the truth-question guide because fromNotify is still
     * true.
     */
    private void showGuide() {
        ViewStub guideViewStub = (ViewStub) findViewById(R.id.sc_vs_guide_plus);
        guideViewStub.setLayoutResource(R.layout.viewstub_guide_socialadd);
        guideBackground = guideViewStub.inflate();
        ImageButton img = (ImageButton) guideBackground.findViewById(R.id.vs_sadd_ib_plus);
        guideBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideBackground.setVisibility(View.GONE);
                showMessageMenu();
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideBackground.setVisibility(View.GONE);
                showMessageMenu();
            }
        });
        guideBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the app config and stores newphotosign as authKey. commit writes synchronously, so
     * the key is saved before the retried upload starts. A non-empty path comes from a failed
     * uploadPhoto and runs the upload again; an empty path only refreshes the key.
     */
    private void fetchNewPhotoSign(final String path) {
        String appConfigURL = "https://m.chatapp.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig.getOpenid(context);
        appConfigURL = appConfigURL + "&token=" + LoginTokenStore.loadToken();

        HttpHelper.get(context, appConfigURL, new HttpHelper.StringCallback() {

            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.has("newphotosign")) {
                        authKey = jsonObject.getString("newphotosign");
                        SharedPreferences prefs = appPrefs;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("newphotosign", authKey);
                        editor.commit();
                        if (!path.equals("")) {
                            uploadPhoto(path);
                        }
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onFailure() {

            }

        });
    }

    /**
     * Fetches the peer's VIP data. When VIP, it caches theme and pendant in socialvip_sp for the
     * next onResume, adopts the theme now and redraws the history up to the server's current time
     * so the bubbles use it; a non-VIP reply changes nothing.
     */
    private void loadVipInfo(final String userId) {
        RetrofitFactory retrofitFactory = RetrofitFactory.getInstance();
        retrofitFactory.getApi().getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(), userId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<VipInfoBean>() {
            @Override
            protected void onSuccess(VipInfoBean vipInfo) {
                int bubble = vipInfo.getBubble();
                int pendant = vipInfo.getPendant();
                long serverTime = vipInfo.getThistime();
                if (vipInfo.getIsvip() == 1) {
                    SharedPreferences.Editor editor = vipPrefs.edit();
                    editor.putBoolean(userId, true);
                    editor.putInt(userId + "_bubble", bubble);
                    editor.putInt(userId + "_pendant", pendant);
                    editor.apply();
                    isVipUser = true;
                    bubbleId = bubble;
                    pendantId = pendant;
                    scrollView.clearItems();
                    lastChatTime = 1;
                    loadChatHistory(userId, serverTime, -1, MESSAGE_PAGE_SIZE);
                }
            }
        });
    }

    /**
     * Remarks need VIP: a VIP goes straight to the remark screen for this peer; others get a
     * dialog whose two buttons both open VipActivity, the positive one with jumpPage 1.
     */
    private void showRemarkOrVipDialog() {
        if (!isVip) {
            dialog = new ConfirmDialog.Builder(context).setHeightScale(0.23f).setWidthScale(0.86f).setCancelable(false).setCanceledOnTouchOutside(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light).setMessage("包养萌萌，立享9大会员特权，即刻备注好友名称！").setMessageColor(R.color.black_light).setNegativeText("唤醒备注功能").setNegativeTextColor(R.color.black_light).setPositiveText("包养萌萌").setPositiveTextColor(R.color.black_light).setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onNegativeClick(View v) {
                    StatService.onEvent(context, "200414", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    startActivity(intent);
                    dialog.dismissDialog();
                }

                @Override
                public void onPositiveClick(View v) {
                    StatService.onEvent(context, "200416", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("jumpPage", 1);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            }).build();
            dialog.showDialog();
        } else {
            Intent intent = new Intent();
            intent.setClass(context, SocialRemarkActivity.class);
            intent.putExtra("opuserid", opUserId);
            startActivity(intent);
        }
    }

    /**
     * Pins (type 0) or unpins (type 1) the peer. Non-VIP users get the VIP dialog; VIP users post
     * to the server and see a toast for each outcome, and topState follows a successful change.
     */
    private void setTopFriend(final int type) {
        if (!isVip) {
            dialog = new ConfirmDialog.Builder(context).setHeightScale(0.23f).setWidthScale(0.86f).setCancelable(false).setCanceledOnTouchOutside(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light).setMessage("包养萌萌，立享9大会员特权，即刻置顶好友！").setMessageColor(R.color.black_light).setNegativeText("唤醒置顶功能").setNegativeTextColor(R.color.black_light).setPositiveText("包养萌萌").setPositiveTextColor(R.color.black_light).setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onNegativeClick(View v) {
                    StatService.onEvent(context, "200415", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    startActivity(intent);
                    dialog.dismissDialog();
                }

                @Override
                public void onPositiveClick(View v) {
                    StatService.onEvent(context, "200417", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("jumpPage", 1);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            }).build();
            dialog.showDialog();
        } else {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("openid", this.openId);
            paramsMap.put("channelid", "2001");
            paramsMap.put("opuserid", opUserId);
            paramsMap.put("type", "" + type);
            paramsMap.put("token", LoginTokenStore.loadToken());
            HttpHelper.postForm(context, "https://www.chatapp.example/index.php?mod=maidpayment&act=setOverhead", paramsMap, new HttpHelper.StringCallback() {

                @Override
                public void onFailure() {
                    if (type == 0) {
                        CommonUtils.showToast(context, "置顶好友失败，请检查网络连接", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(context, "取消置顶失败，请检查网络连接", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onSuccess(String resp) {
                    CommonUtils.log("置顶>>>" + resp);
                    try {
                        JSONObject obj = new JSONObject(resp);
                        int ret = obj.getInt("ret");
                        if (ret == 0) {
                            if (type == 0) {
                                topState = 1;
                                CommonUtils.showToast(context, "置顶好友成功", Toast.LENGTH_SHORT);
                            } else {
                                topState = 0;
                                CommonUtils.showToast(context, "取消置顶成功", Toast.LENGTH_SHORT);
                            }
                        } else {
                            String message = obj.getString("message");
                            if (type == 0) {
                                CommonUtils.showToast(context, "置顶好友失败，" + message, Toast.LENGTH_SHORT);
                            } else {
                                CommonUtils.showToast(context, "取消置顶失败，" + message, Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                        if (type == 0) {
                            CommonUtils.showToast(context, "置顶好友失败，请检查网络连接", Toast.LENGTH_SHORT);
                        } else {
                            CommonUtils.showToast(context, "取消置顶失败，请检查网络连接", Toast.LENGTH_SHORT);
                        }
                    }
                }

            });
        }
    }

	/**
	 * Message code set by payWithAlipay and matched by the handlers' what 0.
	 */
	private static final int SDK_PAY_FLAG = 0;
	BroadcastReceiver receiver;
	AudioCache audioCache;
	long lastTimestamp;
	String cachedText = null;

	/**
	 * Starts the gift animation: 20 images of the gift fall from above the top edge to
	 * screenHeight, each over 2000 to 3999 ms, and the container hides after 3000 ms, so slower
	 * images are cut off. animating blocks a second animation until then, and an exception resets
	 * it.
	 */
	private void startFloatingGifts(int type) {
		if (!animating) {
			try {
				animContainer.removeAllViews();
				// Both lists are rebuilt together, and addFloatingGift adds to both in one step,
				// so index i of each refers to the same image.
				dotViews = new ArrayList<>();
				dragOffsets = new ArrayList<>();
				for (int i = 0; i < 20; i++) {
					addFloatingGift(type);
				}

				for (int i = 0; i < dotViews.size(); i++) {
					// Each image falls from its own start y, kept in dragOffsets, down to the
					// screen height.
					ObjectAnimator anim = ObjectAnimator.ofFloat(dotViews.get(i), "translationY", dragOffsets.get(i), screenHeight)
							.setDuration(2000 + new Random().nextInt(2000));
					anim.start();
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						animContainer.setVisibility(View.GONE);
						animating = false;
					}
				}, 3000);
				animContainer.setVisibility(View.VISIBLE);
				animating = true;
			} catch (Exception e) {
				ErrorLogger.log(e);
				animating = false;
			}
		}
	}

	/**
	 * Adds one falling image. Bundled icons cover types 1 to giftIcons.length; other types use the
	 * cached download and are skipped when no cached file exists. The size is a base by screen
	 * width plus up to 20 dp: 1080 px wide with 20 dp equal to 60 px gives 90 to 149 px. It starts
	 * 0 to 439 px plus its own size above the top, at an x from 20 px up to the width minus 30 dp,
	 * and from Lollipop on gets a z of 10 to 19.
	 */
	private void addFloatingGift(int type) {
		try {
			ImageView img = new ImageView(context);
			int tag;
			// Prefer built-in emoji images, fall back to cached remote image.
			if (type <= HttpConfig.giftIcons.length) {
				img.setImageResource(HttpConfig.giftIcons[type - 1]);
			} else {
				// Returns before anything is added, so the two lists stay aligned.
				Bitmap needImg = loadCachedBitmap("http://cdn.chat.example/assets/mImgPhoto/gift/gift_" + type + ".png");
				if (needImg == null)
					return;
				img.setImageBitmap(needImg);
			}

			int baseSize = AutoSizeUtils.dp2px(context, 20f);
			if (screenWidth >= 1080) {
				tag = 90 + new Random().nextInt(baseSize);
			} else if (screenWidth >= 720) {
				tag = 60 + new Random().nextInt(baseSize);
			} else {
				tag = 45 + new Random().nextInt(baseSize);
			}
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tag, tag);
			animContainer.addView(img, 0, rl);
			// Place randomly around and above the top of the screen.
			img.setY(-(tag + new Random().nextInt(440)));
			img.setX(20 + new Random().nextInt(screenWidth - AutoSizeUtils.dp2px(context, 30f) - 20));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				img.setZ(10 + new Random().nextInt(10));//5.0改变控件Z轴距离
			}
			dotViews.add(img);
			dragOffsets.add(img.getY());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	// Call with the network URL to read the cached SD-card image.
	private Bitmap loadCachedBitmap(String filepath) {
		// Looks in ImgCach on external storage for the name built by buildCacheFileName; returns
		// null for an empty path, unmounted storage or a missing file.
		if (filepath.equals(""))
			return null;

		File cacheDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory();
		}
		if (cacheDir == null) return null;
		filepath = cacheDir.toString() + "/ImgCach/" + buildCacheFileName(filepath);
		File picFile = new File(filepath);
		if (picFile.exists()) {
			return BitmapFactory.decodeFile(filepath, new BitmapFactory.Options());
		} else {
			return null;
		}
	}

	/**
	 * Joins the last two path parts with an underscore and adds .cach: a/b/gift/gift_25.png
	 * becomes gift_gift_25.png.cach.
	 */
	private String buildCacheFileName(String url) {
		String[] nameSeg = url.split("/");
		String lastPath = nameSeg[nameSeg.length - 1];
		String Path = nameSeg[nameSeg.length - 2];
		lastPath = Path + "_" + lastPath;

		return lastPath + ".cach";
	}

	/**
	 * Reads the stored gift-record list. A list with entries goes to removeRecords on a background
	 * thread; a missing, empty ([]) or unreadable list triggers fetchReceiveRecords. The length
	 * check treats an empty string as missing.
	 */
	private void loadRecordList() {
		String listStr = prefs.getString("social_record_list", "");
		if (listStr.length() > 1) {
			List<Map<String, Object>> recordList;
			try {
				JSONArray aryList = new JSONArray(listStr);
				if (aryList.length() < 1) {
					fetchReceiveRecords();
					return;
				}

				recordList = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < aryList.length(); i++) {
					JSONObject obj = aryList.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", obj.getInt("id"));
					map.put("content", obj.getString("content"));
					recordList.add(map);
				}
			} catch (JSONException e) {
				ErrorLogger.log(e);
				fetchReceiveRecords();
				return;
			}

			(new Thread(() -> removeRecords(recordList))).start();
		} else {
			fetchReceiveRecords();
		}
	}

	// Removes the given records from the stored list while the flag is set.
	private void removeRecords(List<Map<String, Object>> recordList) {
		// Makes one pass at most: for each record it rereads the stored list, drops entries with
		// that id and saves, then clears animating2. If onPause cleared the flag first, nothing is
		// removed.
		while (animating2) {
			for (Map<String, Object> map : recordList) {
				int removeID = (int) map.get("id");
				String listStr = prefs.getString("social_record_list", "");
				try {
					JSONArray aryList = new JSONArray(listStr);
					JSONArray newList = new JSONArray();
					for (int k = 0; k < aryList.length(); k++) {
						if (removeID != aryList.getJSONObject(k).getInt("id")) {
							newList.put(aryList.getJSONObject(k));
						}
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("social_record_list", newList.toString());
					editor.apply();
				} catch (JSONException e) {
					ErrorLogger.log(e);
				}
			}
			animating2 = false;
		}
	}
	private List<Float> dragOffsets = new ArrayList<>();

	/**
	 * Fetches the public gift records, at most once per 100 seconds. Records whose id is not above
	 * social_last_record_id, and those where the user is sender or receiver, are skipped; the rest
	 * become text lines using the gift name from social_gift_config and a random count from 1 to
	 * 100. The list, highest id and fetch time are saved, then loadRecordList runs again, and the
	 * fresh time stops it from fetching a second time.
	 */
	private void fetchReceiveRecords() {
		Log.d("TEST", "->getReceiveRecord");
		long last_get_time = prefs.getLong("socail_last_get_record", 0);
		if ((System.currentTimeMillis() / 1000) - 100 <= last_get_time) {
			return;
		}
		String userid = prefs.getString("social_userid", "");
		int last_id = prefs.getInt("social_last_record_id", 0);
		CommonUtils.log("userid->" + userid + ", lastID->" + last_id);
		HttpHelper.get(context, "http://api.chat.example/data/receive_record.json", new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String s) {
				CommonUtils.log("getReceiveRecord->" + s);
				String giftIcons = prefs.getString("social_gift_config", "");
				try {
					JSONObject jsonObject = new JSONObject(s);
					// An empty or invalid gift config throws here, sending the whole response to
					// the catch.
					JSONObject usersList = new JSONObject(giftIcons);

					if (jsonObject.getInt("ret") == 0) {
						JSONArray aryRecord = new JSONArray();
						JSONArray data = jsonObject.getJSONArray("imageList");
						int maxID = 0;
						int id;
						JSONObject obj;
						for (int i = 0; i < data.length(); i++) {
							obj = data.getJSONObject(i);
							id = Integer.parseInt(obj.getString("id"));
							if (last_id >= id) {
								continue;
							}
							maxID = id > maxID ? id : maxID;

							String user = obj.getString("userid");
							String targetUser = obj.getString("opuserid");
							if (user.equals(userid) || targetUser.equals(userid)) {
								continue;
							}
							String gifticonid = obj.getString("gift");
							String usernick = obj.getString("usernick");
							String targetnick = obj.getString("opusernick");
							String gift_name = "礼物";
							if (usersList.has(gifticonid)) {
								JSONObject giftobj = usersList.getJSONObject(gifticonid);
								gift_name = giftobj.getString("name");
							}
							String content = "「" + usernick + "」赠送「" + targetnick + "」" + gift_name + "×" + (new Random().nextInt(100) + 1) + "~ 还等什么，快慷慨送礼吧！";
							JSONObject record = new JSONObject();
							record.put("id", id);
							record.put("content", content);
							aryRecord.put(record);
						}
						long t = System.currentTimeMillis() / 1000;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("social_record_list", aryRecord.toString());
						// The last id moves only when a new record was seen.
						if (maxID > 0)
							editor.putInt("social_last_record_id", maxID);
						editor.putLong("socail_last_get_record", t);
						editor.apply();
						Log.d("TEST", "maxID->" + maxID);
						loadRecordList();
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * Toggles the gift panel: hides it when showing, otherwise inflates it on first use and shows
	 * it.
	 */
	private void refreshFloatingView() {
		if (ViewUtils.isVisible(giftContainer)) {
			hideGiftView();
			return;
		}
		inflateGiftView();
	}

	/**
	 * Asks the server to clear the unread count for a peer whose message was just shown; the reply
	 * is only logged.
	 */
	private void clearMsgNum(final String opuserid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opuserid);
		params.put("token", LoginTokenStore.loadToken());

		HttpHelper.postForm(context, "https://api.chat.example/index.php?mod=maidSocial&act=ClearMsgNum", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String s) {
				CommonUtils.log("clearMsgNum->" + s);
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * Creates an Alipay order through GameApi2 and starts payment with the returned orderInfo. The
	 * first argument is the order body, the gift list JSON or the meme id JSON; a price of 0 is
	 * sent as 1; the last argument is the item code, 6 for gifts and 21 for memes; payment type 0
	 * selects Alipay.
	 */
	private void purchaseGift(final String userId, int price, String giftName, String giftIcon) {
		int fee = price == 0 ? 1 : price;
		GameApi2.getPayOrder(userId, fee, "聊天女仆" + giftName + "增值服务", giftIcon, 0, new GameApi2.PayOrderCallback() {
			@Override
			public void onSuccess6(String s) {
				try {
					CommonUtils.log("purchaseGift->" + s);
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("ret") == 0) {
						String orderInfo = jsonObject.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						payWithAlipay(orderInfo);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
					CommonUtils.showNetworkError(context);
				}
			}

			@Override
			public void onFailure6() {
				CommonUtils.showNetworkError(context);
			}
		});
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; the raw result
	 * returns to the main thread through handler as message SDK_PAY_FLAG.
	 */
	private void payWithAlipay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Reads resultStatus and schedules the unlock: 9000 reloads after 3 s, 8000 after 5 s,
	 * anything else only shows a toast. The reload mirrors the WeChat handling in onResume: a gift
	 * purchase goes to loadGiftList, while memes set the flag for giftDialogType, close the panels
	 * and refetch ownership.
	 */
	private void handlePayResult(String message) {
		PayResult payResult = new PayResult(message);
		String resultInfo = payResult.getResultStatus();
		Runnable reload = new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				if (giftDialogType == 1) {
					loadGiftList();
					return;
				} else if (giftDialogType == 4) {
					editor.putBoolean("gif_meme_martian", true);
				} else if (giftDialogType == 5) {
					editor.putBoolean("gif_meme_pig", true);
				} else {
					editor.putBoolean("pic_meme_mushroom", true);
				}
				editor.apply();
				hidePanels();
				loadUserMeme();
			}
		};
		// 判断resultStatus 为9000则代表支付成功
		switch (resultInfo) {
			case "9000":
				CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
				handler.postDelayed(reload, 3000);
				break;
			case "8000":
				CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
				handler.postDelayed(reload, 5000);
				break;
			default:
				CommonUtils.showToast(context, "支付未完成", Toast.LENGTH_LONG);
				break;
		}

	}

	/**
	 * Runs after a gift purchase: when the dialog's flag was set the bought gift is sent at once
	 * with the stored index and quantity; otherwise the gift panel's list is refetched.
	 */
	private void loadGiftList() {
		if (animate) {
			onGiftSend(pendingType, giftQuantity);
			return;
		}
		RetrofitFactory.getInstance().getApi()
				.getGiftList(ApiParams.giftListParams())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<SocialGiftBean>() {
					@Override
					protected void onSuccess(SocialGiftBean result) {
						giftView.updateGiftList(result.getGift());
					}
				});
	}

	/**
	 * WeChat counterpart of purchaseGift. Without WeChat installed it records the stat event once,
	 * guarded by vip_no_wechat_record, and shows a toast. Otherwise it creates the order, saves
	 * prepay and order ids in social_sp and hands prepayId and createTime to WechatPayManager;
	 * onResume later reads wechat_pay_result.
	 */
	private void purchaseWechat(final String userId, int price, String giftName, String giftIcon) {
		if (!wechatInstalled) {
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.apply();
			}
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}

		int fee = price;

		GameApi2.getPayOrder(userId, fee, "聊天女仆" + giftName + "增值服务", giftIcon, 1, new GameApi2.PayOrderCallback() {

			@Override
			public void onSuccess6(String s) {
				CommonUtils.log("wechat->" + s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("ret") == 0) {
						prepayId = jsonObject.getString("prepay_id");
						orderId = jsonObject.getString("orderid");
						createTime = jsonObject.getLong("createtime");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("wechat_prepay_id", prepayId);
						editor.putString("wechat_order_id", orderId);
						editor.apply();
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						WechatPayManager.getInstance(context).pay(prepayId, createTime);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
					CommonUtils.showNetworkError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			}

			@Override
			public void onFailure6() {
				CommonUtils.showNetworkError(context);
				StatService.onEvent(context, "200382", "failToprePay", 1);
			}
		});
	}



    /**
     * Returns true for this screen, which subscribes to GiftOperateEvent.
     */
    @Override
    protected boolean usesEventBus() {
        return true;
    }

    // True when the last two messages of this chat are both of type 10 and the latest one is from today.
    private boolean isDailyLimitReached() {
        // Reads the two newest local rows before now. When both are type 10 and the newer one
        // falls on today's yyyyMMdd in the device zone, the limit is reached; a single row, or any
        // other type, gives false.
        long now = System.currentTimeMillis() / 1000L;
        Cursor cursor = this.chatDb.queryMessages(Integer.valueOf(this.opUserId), Long.valueOf(now), Integer.valueOf(-1), Integer.valueOf(2));
        ArrayList records = new ArrayList();
        while (cursor.moveToNext()) {
            Integer type = cursor.getInt(cursor.getColumnIndex("type"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            HashMap record = new HashMap();
            record.put("type", type);
            record.put("time", time);
            records.add(record);
        }
        cursor.close();

        boolean reached = false;
        if (records.size() >= 2) {
            HashMap latest = (HashMap) records.get(0);
            if (((int) (((Integer) latest.get("type")))) != 10) {
                reached = false;
            } else if (((int) (((Integer) ((HashMap) records.get(1)).get("type")))) != 10) {
                reached = false;
            } else {
                reached = new SimpleDateFormat("yyyyMMdd").format(new Date()).equals(new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(((String) latest.get("time")).toString()) * 1000)));
            }
        }

        return reached;
    }

    /**
     * Checks whether the peer is banned; the reply's code, or 1 when the call fails with data, is
     * stored and passed to showBannedDialog.
     */
    private void checkUserBanned(String userId) {
        RetrofitFactory.getInstance().getApi()
                .checkUserBanned(ApiParams.buildCheckBanned(userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<CheckUserBannedBean>() {
                    @Override
                    protected void onSuccess(CheckUserBannedBean result) {
                        SocialChatActivity.this.bannedCode = result.getCode();
                        SocialChatActivity.this.showBannedDialog();
                    }

                    @Override
                    protected void onFailWithData(CheckUserBannedBean data, String msg) {
                        SocialChatActivity.this.bannedCode = 1;
                        SocialChatActivity.this.showBannedDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Code 1 hides the message list and shows a non-cancelable BannedDialog; onResume makes the
     * list visible again before the next check.
     */
    private void showBannedDialog() {
        if (this.bannedCode == 1) {
            this.scrollView.setVisibility(View.INVISIBLE);
            Bundle args = new Bundle();
            args.putBoolean("isBanned", true);
            this.bannedDialog.setArguments(args);
            this.bannedDialog.setCancelable(false);
            this.bannedDialog.show(getSupportFragmentManager(), "BannedDialog");
        }
    }

    /**
     * Lists the answer options of a question bubble; tapping an option sends its text as a plain
     * text message (level 1).
     */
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

            // The listener is set on every bind, so a recycled row sends its current text.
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

    /**
     * Handles chat pushes while this screen exists. AdminBottleForward only flags the bottle list
     * as changed. AdminSocialForward maps the incoming type, stores the message, and then either
     * draws it when it comes from the current peer or, for a message not stored before, vibrates,
     * records any gift and posts a notification.
     */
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
                        // Incoming codes map to the other side's bubble levels: 1 to 4, 2 to 5, 3
                        // to 6, 10 to 11, 11 to 12; unknown codes become text (4).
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
                        MaidInfo chatMessage = new MaidInfo();
                        chatMessage.setTitle(String.valueOf(opUserId));
                        chatMessage.setSummary(content);
                        chatMessage.setGreeting(createTime);
                        chatMessage.setBirthday(opIcon);
                        chatMessage.setHobby(storeQid);
                        chatMessage.setSignature(myUserId);
                        chatMessage.setLevel(msgType);
                        chatMessage.setTagline(refer);
                        chatMessage.setFans(1);
                        Long ctm = Long.valueOf(Long.parseLong(createTime));
                        if (ctm > 9999999999L) ctm = ctm / 1000;
                        // Checked before the insert, so it tells whether the message was already
                        // stored; the insert happens either way.
                        boolean isNewOpMessage = chatDb.hasDuplicate(String.valueOf(opUserId), Long.valueOf(createTime), msgType, content, refer);
                        int offlineMsgId = chatDb.insert(chatMessage);
                        if (SocialChatActivity.this.opUserId.equals("" + opUserId)) {
                            // storeTime is a separate last-time field used by pushes; a gap over
                            // 300 s adds a timeline.
                            if (storeTime > 0 && Math.abs(ctm - storeTime) > MIN_CHAT_TIME_GAP) {
                                addTimeLine(ctm, -1);
                            }

                            storeTime = ctm;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("social_chat_storetime", ctm);
                            editor.putInt("last_page", 2);
                            editor.apply();

                            createMessageView(chatMessage, -1, offlineMsgId);

                            scrollToBottom();

                            // A received gift plays the animation for its type; a tagline without
                            // a type part leaves giftType empty and the parse error is logged.
                            if (msgType == 4 && !"".equals(refer)) {
                                //刚刚收到的是礼物，在屏幕中央展示对应的礼物
                                String giftType = "";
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

                                try {
                                    startFloatingGifts(Integer.parseInt(giftType));
                                } catch (NumberFormatException e) {
                                    ErrorLogger.log(e);
                                }
                            }

                            // The message was shown, so the server's unread count for this peer is
                            // cleared.
                            clearMsgNum(SocialChatActivity.this.opUserId);
                            return;
                        }

                        if (!isNewOpMessage) {
                            // Pattern: wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms;
                            // -1 means no repeat. Skipped when the vibrator setting is off.
                            SocialChatActivity.this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            long[] vibratorPattern = {100, 400, 100, 400};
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
                                            // The gift is saved for this peer so loadChatHistory
                                            // plays it when their chat opens; commit writes at
                                            // once.
                                            SharedPreferences.Editor edit = getSharedPreferences("social_gift_sp", MODE_PRIVATE).edit();
                                            edit.putInt(opUserId + "_gift_show_id", parseInt);
                                            edit.putLong(opUserId + "_gift_show_time", Long.valueOf(createTime));
                                            edit.commit();
                                        } catch (NumberFormatException e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                    String[] split3 = split[split.length - 1].split(":");
                                    if (split3.length == 2 && split3[0].equals("name")) {
                                        String name = split3[1];
                                        int length = name.length();
                                    }
                                }
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("social_is_alter", true);
                                editor.putBoolean("social_is_alter_forlist", true);
                                editor.apply();
                            }

                            // Gifts, voice and picture pushes get a descriptive notification text
                            // instead of their raw content.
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

                            HttpConfig.Notity(SocialChatActivity.this, content, opName, content, json);
                        }

                    } catch (JSONException e2) {
                        ErrorLogger.log(e2);
                    }
                }
            }
        }
    }

    /**
     * Press-to-talk: pressing starts recording and releasing sends it; sliding up at least 300 px
     * arms cancel and sliding back to within 150 px disarms it, and the gap between the two
     * distances keeps the state from flickering. recordState tracks this, and recordingState stops
     * the amplitude thread.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                // Any failure while starting the recording resets the state to idle.
                case MotionEvent.ACTION_DOWN:
                    // The start position is kept to measure the upward slide.
                    touchStartY = event.getY();
                    try {
                        pauseVoice();
                        voiceButton.setImageResource(R.drawable.release);
                        SocialChatActivity.this.audioRecorder.recordOrStop(true);
                        showRecordDialog();
                        recordingState = 1;
                        startRecordThread();
                        recordState = 1;
                    } catch (Exception e) {
                        Log.d("TEST", "录音异常>>>" + e.toString());
                        recordState = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (recordDialog != null && recordDialog.isShowing()) {
                        recordDialog.dismiss();
                    }
                    recordingState = 0;
                    voiceButton.setImageResource(R.drawable.press2talk);
                    // State 3 means cancel: the recorder stops and nothing is sent.
                    if (recordState == 3) {
                        recordState = 2;
                        try {
                            SocialChatActivity.this.audioRecorder.recordOrStop(false);
                            recordVolume = 0.0d;
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        recordState = 0;
                    } else {
                        StatService.onEvent(context, "4001060", "ChatSendVoiceClick");
                        try {
                            Integer recordingLength = SocialChatActivity.this.audioRecorder.recordOrStop(false);
                            // A length of 0 or less is treated as too short or as missing
                            // permission; state 3 is set and nothing is sent.
                            if (recordingLength.intValue() <= 0) {
                                ToastUtils.showToast("说话时间太短或未授予录音权限");
                                recordState = 3;
                                return true;
                            }
                            int total_length;
                            // Lengths above 100 are capped, which also bounds the voice bubble's
                            // padding.
                            if (recordingLength.intValue() > 100) {
                                total_length = 100;
                            } else {
                                total_length = recordingLength;
                            }
                            // The path uses the same recNum counter that sendAudioMessage
                            // increments after each send.
                            int recNum = SocialChatActivity.this.getSharedPreferences("recNum", MODE_PRIVATE).getInt("num", 1);
                            String recordings_path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/records/rec_" + recNum + ".amr";
                            sendAudioMessage(recordings_path, total_length);
                            recordState = 2;
                        } catch (IllegalStateException e2) {
                            CommonUtils.log("发送语音异常>>>" + e2.toString());
                            CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
                            recordState = 3;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (recordState == 1) {
                        // y grows downward, so start minus current is the upward distance.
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
                case MotionEvent.ACTION_CANCEL:
                    // Cancel stops the recorder, resets the button and dialog and sets the state
                    // to 2, without reading a recording length.
                    recordingState = 0;
                    voiceButton.setImageResource(R.drawable.press2talk);
                    try {
                        SocialChatActivity.this.audioRecorder.recordOrStop(false);
                        recordVolume = 0.0d;
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    recordState = 2;
                    if (recordDialog != null && recordDialog.isShowing()) {
                        recordDialog.dismiss();
                        break;
                    }
                    break;
            }
            return false;
        }
    }

    int inputMode;
    boolean isPanelOpen;
    ChatClickListener chatClickListener;
    long storeTime;
    VoiceRecorder audioRecorder;
    int messageCount = 0;
    private TextView recordHintText;
    // 0: idle, 1: recording, 2: finished, 3: release will cancel sending
    private static int recordState = 0;
    /**
     * -1 until checkUserBanned answers; only 1 shows the dialog.
     */
    private int bannedCode = -1;
    private float touchStartY;
    private static double recordVolume = 0.0d;


    /**
     * Dispatches all button clicks by id. The four emoticon tab cases share one pattern: ignore a
     * click on the selected tab or while the pager is hidden, draw the clicked tab 36 dp with the
     * lighter colour and the others 35 dp, store emoTabIndex and load that tab's pages.
     */
    class ChatClickListener implements View.OnClickListener {
        ChatClickListener() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_emo_martian:
                    if (SocialChatActivity.this.emoTabIndex == 1 || !ViewUtils.isVisible(SocialChatActivity.this.emoPager)) {
                        return;
                    }
                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoNormalLayout.getLayoutParams();
                    params3.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoNormalLayout.setLayoutParams(params3);
                    SocialChatActivity.this.emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) SocialChatActivity.this.cuteEmoTab.getLayoutParams();
                    params4.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.cuteEmoTab.setLayoutParams(params4);
                    SocialChatActivity.this.cuteEmoTab.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMartianFrame.getLayoutParams();
                    params5.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 36.0f);
                    SocialChatActivity.this.emoMartianFrame.setLayoutParams(params5);
                    SocialChatActivity.this.emoMartianFrame.setBackgroundColor(Color.parseColor("#f9f9e3"));
                    RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoPigFrame.getLayoutParams();
                    params6.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoPigFrame.setLayoutParams(params6);
                    SocialChatActivity.this.emoPigFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMushroomFrame.getLayoutParams();
                    params7.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMushroomFrame.setLayoutParams(params7);
                    SocialChatActivity.this.emoMushroomFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    SocialChatActivity.this.emoTabIndex = 1;
                    SocialChatActivity.this.showMartianPanel();
                    return;
                case R.id.fl_emo_pig:
                    if (SocialChatActivity.this.emoTabIndex == 2 || !ViewUtils.isVisible(SocialChatActivity.this.emoPager)) {
                        return;
                    }
                    RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoNormalLayout.getLayoutParams();
                    params8.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoNormalLayout.setLayoutParams(params8);
                    SocialChatActivity.this.emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) SocialChatActivity.this.cuteEmoTab.getLayoutParams();
                    params9.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.cuteEmoTab.setLayoutParams(params9);
                    SocialChatActivity.this.cuteEmoTab.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMartianFrame.getLayoutParams();
                    params10.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMartianFrame.setLayoutParams(params10);
                    SocialChatActivity.this.emoMartianFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params11 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoPigFrame.getLayoutParams();
                    params11.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 36.0f);
                    SocialChatActivity.this.emoPigFrame.setLayoutParams(params11);
                    SocialChatActivity.this.emoPigFrame.setBackgroundColor(Color.parseColor("#f9f9e3"));
                    RelativeLayout.LayoutParams params12 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMushroomFrame.getLayoutParams();
                    params12.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMushroomFrame.setLayoutParams(params12);
                    SocialChatActivity.this.emoMushroomFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    SocialChatActivity.this.emoTabIndex = 2;
                    SocialChatActivity.this.showPigPanel();
                    return;
                case R.id.fl_emo_mushroom:
                    if (SocialChatActivity.this.emoTabIndex == 3 || !ViewUtils.isVisible(SocialChatActivity.this.emoPager)) {
                        return;
                    }
                    RelativeLayout.LayoutParams params13 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoNormalLayout.getLayoutParams();
                    params13.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoNormalLayout.setLayoutParams(params13);
                    SocialChatActivity.this.emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params14 = (RelativeLayout.LayoutParams) SocialChatActivity.this.cuteEmoTab.getLayoutParams();
                    params14.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.cuteEmoTab.setLayoutParams(params14);
                    SocialChatActivity.this.cuteEmoTab.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params15 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMartianFrame.getLayoutParams();
                    params15.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMartianFrame.setLayoutParams(params15);
                    SocialChatActivity.this.emoMartianFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params16 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoPigFrame.getLayoutParams();
                    params16.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoPigFrame.setLayoutParams(params16);
                    SocialChatActivity.this.emoPigFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params17 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMushroomFrame.getLayoutParams();
                    params17.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 36.0f);
                    SocialChatActivity.this.emoMushroomFrame.setLayoutParams(params17);
                    SocialChatActivity.this.emoMushroomFrame.setBackgroundColor(Color.parseColor("#f9f9e3"));
                    SocialChatActivity.this.emoTabIndex = 3;
                    SocialChatActivity.this.showMushroomPanel();
                    return;
                case R.id.sc_rl_emo_cute:
                    // The badge is cleared before the early return, so it goes away even while the
                    // pager is hidden.
                    if (SocialChatActivity.this.findViewById(R.id.sc_iv_cute_new).getVisibility() == View.VISIBLE) {
                        SharedPreferences.Editor editor = SocialChatActivity.this.prefs.edit();
                        editor.putBoolean("show_sc_cute_0217", true);
                        editor.apply();
                        SocialChatActivity.this.findViewById(R.id.sc_iv_cute_new).setVisibility(View.GONE);
                    }
                    if (SocialChatActivity.this.emoTabIndex == 4 || !ViewUtils.isVisible(SocialChatActivity.this.emoPager)) {
                        return;
                    }
                    RelativeLayout.LayoutParams params18 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoNormalLayout.getLayoutParams();
                    params18.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoNormalLayout.setLayoutParams(params18);
                    SocialChatActivity.this.emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params19 = (RelativeLayout.LayoutParams) SocialChatActivity.this.cuteEmoTab.getLayoutParams();
                    params19.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 36.0f);
                    SocialChatActivity.this.cuteEmoTab.setLayoutParams(params19);
                    SocialChatActivity.this.cuteEmoTab.setBackgroundColor(Color.parseColor("#f9f9e3"));
                    RelativeLayout.LayoutParams params20 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMartianFrame.getLayoutParams();
                    params20.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMartianFrame.setLayoutParams(params20);
                    SocialChatActivity.this.emoMartianFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params21 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoPigFrame.getLayoutParams();
                    params21.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoPigFrame.setLayoutParams(params21);
                    SocialChatActivity.this.emoPigFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params22 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMushroomFrame.getLayoutParams();
                    params22.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMushroomFrame.setLayoutParams(params22);
                    SocialChatActivity.this.emoMushroomFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    SocialChatActivity.this.emoTabIndex = 4;
                    SocialChatActivity.this.initPanels();
                    return;
                case R.id.sc_rl_emo_normal:
                    if (SocialChatActivity.this.emoTabIndex == 0 || !ViewUtils.isVisible(SocialChatActivity.this.emoPager)) {
                        return;
                    }
                    RelativeLayout.LayoutParams params23 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoNormalLayout.getLayoutParams();
                    params23.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 36.0f);
                    SocialChatActivity.this.emoNormalLayout.setLayoutParams(params23);
                    SocialChatActivity.this.emoNormalLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));
                    RelativeLayout.LayoutParams params24 = (RelativeLayout.LayoutParams) SocialChatActivity.this.cuteEmoTab.getLayoutParams();
                    params24.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.cuteEmoTab.setLayoutParams(params24);
                    SocialChatActivity.this.cuteEmoTab.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params25 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMartianFrame.getLayoutParams();
                    params25.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMartianFrame.setLayoutParams(params25);
                    SocialChatActivity.this.emoMartianFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params26 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoPigFrame.getLayoutParams();
                    params26.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoPigFrame.setLayoutParams(params26);
                    SocialChatActivity.this.emoPigFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    RelativeLayout.LayoutParams params27 = (RelativeLayout.LayoutParams) SocialChatActivity.this.emoMushroomFrame.getLayoutParams();
                    params27.height = AutoSizeUtils.dp2px(SocialChatActivity.this.context, 35.0f);
                    SocialChatActivity.this.emoMushroomFrame.setLayoutParams(params27);
                    SocialChatActivity.this.emoMushroomFrame.setBackgroundColor(Color.parseColor("#fdfdef"));
                    SocialChatActivity.this.emoTabIndex = 0;
                    SocialChatActivity.this.showCuteEmoPanel();
                    return;
                case R.id.sc_edit_msg:
                    SocialChatActivity.this.initChatView();
                    return;
                // Closes every panel before handing back to IndexActivity.
                case R.id.sc_ib_back:
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hidePanels();
                    SocialChatActivity.this.hideGiftView();
                    SocialChatActivity.this.indexActivity.handleBackKey();
                    return;
                case R.id.sc_ib_emotion:
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hideGiftView();
                    // The keyboard is hidden so the emoticon pager takes its place.
                    KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                    // A badge still showing is hidden and a flag is saved, so it stays dismissed
                    // later.
                    if (SocialChatActivity.this.findViewById(R.id.sc_iv_emo_new).getVisibility() == View.VISIBLE) {
                        SocialChatActivity.this.findViewById(R.id.sc_iv_emo_new).setVisibility(View.GONE);
                        SharedPreferences.Editor editor2 = SocialChatActivity.this.prefs.edit();
                        editor2.putBoolean("show_sc_emo_0217", true);
                        editor2.apply();
                    }
                    // Tab 0 opens the normal emoji pages, or hides the area when it is already
                    // showing.
                    SocialChatActivity.this.switchEmoTab(0);
                    return;
                case R.id.sc_ib_gift:
                    // The gift panel toggles; the other panels and the keyboard close first.
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hidePanels();
                    KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                    SocialChatActivity.this.refreshFloatingView();
                    return;
                case R.id.sc_ib_more:
                    StatService.onEvent(SocialChatActivity.this.context, "4001049", "ChatMoreClick");
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hidePanels();
                    SocialChatActivity.this.hideGiftView();
                    // The popup's isTop argument is true only when topFlag is 1. This activity
                    // receives the popup's choices as its MoreListener.
                    ChatMenuPopup popup = new ChatMenuPopup(SocialChatActivity.this, SocialChatActivity.this.topFlag == 1, SocialChatActivity.this.isVip);
                    popup.setOnMenuItemClickListener(SocialChatActivity.this);
                    popup.showAsDropDown(v);
                    return;
                case R.id.sc_ib_send:
                    // With an empty input the send button acts as the "plus" menu toggle
                    if (SocialChatActivity.this.emptyInput.booleanValue()) {
                        // Toggles the plus menu; when opening, the keyboard is hidden and the menu
                        // appears 200 ms later.
                        if (SocialChatActivity.this.gridShown) {
                            SocialChatActivity.this.hideMessageMenu();
                        } else {
                            StatService.onEvent(SocialChatActivity.this.context, "4001062", "ChatPlusClick");
                            KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                            new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                SocialChatActivity.this.showMessageMenu();
                              }
                            }, 200);

                        }
                        SocialChatActivity.this.hidePanels();
                        SocialChatActivity.this.hideGiftView();
                        return;
                    }
                    StatService.onEvent(SocialChatActivity.this.context, "4001059", "ChatSendMsgClick");
                    String inputStr = SocialChatActivity.this.inputEdit.getText().toString();
                    // A non-empty text is sent as level 1 with no reference.
                    if (TextUtils.isEmpty(inputStr)) {
                        CommonUtils.showToast(SocialChatActivity.this.context, "发送内容不能为空", Toast.LENGTH_SHORT);
                        return;
                    } else {
                        SocialChatActivity.this.sendTextMessage(inputStr, "", 0, 1);
                        return;
                    }

                case R.id.sc_ib_tokeyboard:
                    StatService.onEvent(SocialChatActivity.this.context, "4001058", "ChatToTextClick");
                    // Switches back from the voice bar to the text bar.
                    SocialChatActivity.this.bottomVoiceLayout.setVisibility(View.GONE);
                    SocialChatActivity.this.bottomLayout.setVisibility(View.VISIBLE);
                    return;
                case R.id.sc_ib_tovoice:
                    // Asks for recording permission first; a recording without it ends with a
                    // length of 0, which the release handler treats as too short.
                    PermissionRequester.requestRecordAudio();
                    StatService.onEvent(SocialChatActivity.this.context, "4001057", "ChatToVoiceClick");
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hidePanels();
                    SocialChatActivity.this.hideGiftView();
                    // GONE, not INVISIBLE, so the text bar gives up its space to the voice bar.
                    SocialChatActivity.this.bottomLayout.setVisibility(View.GONE);
                    SocialChatActivity.this.bottomVoiceLayout.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                    return;
                default:
                    return;
            }

        }
    }
}
