/*
 * Holds the state and lookup tables for a chat screen activity with themed message bubbles, voice
 * messages, gifts and a payment callback. The bubble table and the four voice-animation tables are
 * laid out so one theme index selects matching entries in each. WIDGET_LAYOUTS and WIDGET_VALUES
 * are paired the same way. Background work reaches the UI through handlers: TickTask calls
 * fetchSerial from a Timer thread, PayResultHandler forwards pay results through a weak reference,
 * and amplitudeRunnable samples the recorder every 200 ms while recordState is 1, posting each
 * sample to a handler that calls updateVolumeView. recordState and amplitude are static, so every
 * instance of the activity shares them.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garsato.util.AudioCache;
import com.garsato.util.ChatDao;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.MarqueeTextView;
import com.garsato.widget.ReportDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HandlerLeak is suppressed because the activity creates a non-static anonymous Handler inside
 * amplitudeRunnable. PayResultHandler is static and reaches the activity only through a weak
 * reference.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener {

    class ViewHolder {
        public TextView textView;
    }

    // A TimerTask runs on the thread of the Timer that schedules it, not on the UI thread, so
    // fetchSerial is called off the main thread on each tick.
    class TickTask extends TimerTask {
        @Override
        public void run() {
            SocialChatActivity.this.fetchSerial();
        }
    }

    // Static, so it holds no implicit reference to the enclosing activity. activityRef must point
    // at a SocialChatActivity, because handleMessage casts it and any other Activity would throw
    // ClassCastException.
    static class PayResultHandler extends Handler {
        /**
         * Weak, so a queued pay message does not keep a finished activity in memory.
         */
        WeakReference<Activity> activityRef;

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SocialChatActivity activity = (SocialChatActivity) activityRef.get();
            // The referent is cleared once the activity is garbage collected, and any message
            // arriving after that is dropped without effect.
            if (activity != null) {
                switch (message.what) {
                    // Message code 0 carries the pay result in obj, which must be non-null because
                    // toString is called on it. Every other code falls through to the default
                    // branch and is ignored.
                    case 0:
                        activity.handlePayResult(message.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Pairs a text value with a view. itemView starts null, so readers must check it before use.
    public final class AudioItem {
        public String text;
        public View itemView = null;
    }

    // Every click flips the menu on indexActivity, which must be assigned before the first click
    // or the call throws NullPointerException.
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            SocialChatActivity.this.indexActivity.toggleMenu();
        }
    }
    // Static, so it is shared across all instances. amplitudeRunnable keeps sampling only while it
    // equals 1, and any other value ends its loop after the current pass.
    private static int recordState = 0;
    // Latest amplitude sample, written by amplitudeRunnable on its worker thread just before it
    // posts a refresh message. It starts at 0.0 until the first sample lands.
    private static double amplitude = 0.0;
    // Thirteen widget layouts. Entry i here pairs with entry i of WIDGET_VALUES, so both arrays
    // must grow together or an index valid in one runs past the other.
    private static final int[] WIDGET_LAYOUTS = {com.garsato.activity.R.layout.include_widget_default,
            com.garsato.activity.R.layout.include_widget_deer, com.garsato.activity.R.layout.include_widget_panda,
            com.garsato.activity.R.layout.include_widget_chick,
            com.garsato.activity.R.layout.include_widget_christ_1,
            com.garsato.activity.R.layout.include_widget_christ_2,
            com.garsato.activity.R.layout.include_widget_hair, com.garsato.activity.R.layout.include_widget_one,
            com.garsato.activity.R.layout.include_widget_chickyear,
            com.garsato.activity.R.layout.include_widget_redbag,
            com.garsato.activity.R.layout.include_widget_lantern,
            com.garsato.activity.R.layout.include_widget_mayday,
            com.garsato.activity.R.layout.include_widget_fathersday};
    // Value for the widget layout at the same index. For example, index 1 (include_widget_deer)
    // maps to 24 and index 6 (include_widget_hair) maps to 0; several layouts share 0 or 7.
    private static final int[] WIDGET_VALUES = {0, 24, 15, 16, 17, 11, 0, 0, 10, 7, 7, 7, 7};
    // Per bubble theme: text/voice/gift/greet layouts for self and npc
    private static final int[][] BUBBLE_LAYOUTS = {{com.garsato.activity.R.layout.bubble_def_text_self,
            com.garsato.activity.R.layout.bubble_def_voice_self, com.garsato.activity.R.layout.bubble_def_text_npc,
            com.garsato.activity.R.layout.bubble_def_voice_npc, com.garsato.activity.R.layout.bubble_def_gift_self,
            com.garsato.activity.R.layout.bubble_def_gift_npc, com.garsato.activity.R.layout.bubble_def_greet_self,
            com.garsato.activity.R.layout.bubble_def_greet_npc},
            {com.garsato.activity.R.layout.bubble_surfing_text_self,
            com.garsato.activity.R.layout.bubble_surfing_voice_self,
            com.garsato.activity.R.layout.bubble_surfing_text_npc,
            com.garsato.activity.R.layout.bubble_surfing_voice_npc,
            com.garsato.activity.R.layout.bubble_surfing_gift_self,
            com.garsato.activity.R.layout.bubble_surfing_gift_npc,
            com.garsato.activity.R.layout.bubble_surfing_greet_self,
            com.garsato.activity.R.layout.bubble_surfing_greet_npc},
            {com.garsato.activity.R.layout.bubble_lighthouse_text_self,
            com.garsato.activity.R.layout.bubble_lighthouse_voice_self,
            com.garsato.activity.R.layout.bubble_lighthouse_text_npc,
            com.garsato.activity.R.layout.bubble_lighthouse_voice_npc,
            com.garsato.activity.R.layout.bubble_lighthouse_gift_self,
            com.garsato.activity.R.layout.bubble_lighthouse_gift_npc,
            com.garsato.activity.R.layout.bubble_lighthouse_greet_self,
            com.garsato.activity.R.layout.bubble_lighthouse_greet_npc},
            {com.garsato.activity.R.layout.bubble_midautumn_text_self,
            com.garsato.activity.R.layout.bubble_midautumn_voice_self,
            com.garsato.activity.R.layout.bubble_midautumn_text_npc,
            com.garsato.activity.R.layout.bubble_midautumn_voice_npc,
            com.garsato.activity.R.layout.bubble_midautumn_gift_self,
            com.garsato.activity.R.layout.bubble_midautumn_gift_npc,
            com.garsato.activity.R.layout.bubble_midautumn_greet_self,
            com.garsato.activity.R.layout.bubble_midautumn_greet_npc},
            {com.garsato.activity.R.layout.bubble_guoqin_text_self,
            com.garsato.activity.R.layout.bubble_guoqin_voice_self,
            com.garsato.activity.R.layout.bubble_guoqin_text_npc,
            com.garsato.activity.R.layout.bubble_guoqin_voice_npc,
            com.garsato.activity.R.layout.bubble_guoqin_gift_self,
            com.garsato.activity.R.layout.bubble_guoqin_gift_npc,
            com.garsato.activity.R.layout.bubble_guoqin_greet_self,
            com.garsato.activity.R.layout.bubble_guoqin_greet_npc},
            {com.garsato.activity.R.layout.bubble_autumn_text_self,
            com.garsato.activity.R.layout.bubble_autumn_voice_self,
            com.garsato.activity.R.layout.bubble_autumn_text_npc,
            com.garsato.activity.R.layout.bubble_autumn_voice_npc,
            com.garsato.activity.R.layout.bubble_autumn_gift_self,
            com.garsato.activity.R.layout.bubble_autumn_gift_npc,
            com.garsato.activity.R.layout.bubble_autumn_greet_self,
            com.garsato.activity.R.layout.bubble_autumn_greet_npc},
            {com.garsato.activity.R.layout.bubble_kiwi_text_self,
            com.garsato.activity.R.layout.bubble_kiwi_voice_self,
            com.garsato.activity.R.layout.bubble_kiwi_text_npc, com.garsato.activity.R.layout.bubble_kiwi_voice_npc,
            com.garsato.activity.R.layout.bubble_kiwi_gift_self, com.garsato.activity.R.layout.bubble_kiwi_gift_npc,
            com.garsato.activity.R.layout.bubble_kiwi_greet_self,
            com.garsato.activity.R.layout.bubble_kiwi_greet_npc},
            {com.garsato.activity.R.layout.bubble_bus_text_self,
            com.garsato.activity.R.layout.bubble_bus_voice_self, com.garsato.activity.R.layout.bubble_bus_text_npc,
            com.garsato.activity.R.layout.bubble_bus_voice_npc, com.garsato.activity.R.layout.bubble_bus_gift_self,
            com.garsato.activity.R.layout.bubble_bus_gift_npc, com.garsato.activity.R.layout.bubble_bus_greet_self,
            com.garsato.activity.R.layout.bubble_bus_greet_npc},
            {com.garsato.activity.R.layout.bubble_neon_text_self,
            com.garsato.activity.R.layout.bubble_neon_voice_self,
            com.garsato.activity.R.layout.bubble_neon_text_npc, com.garsato.activity.R.layout.bubble_neon_voice_npc,
            com.garsato.activity.R.layout.bubble_neon_gift_self, com.garsato.activity.R.layout.bubble_neon_gift_npc,
            com.garsato.activity.R.layout.bubble_neon_greet_self,
            com.garsato.activity.R.layout.bubble_neon_greet_npc},
            {com.garsato.activity.R.layout.bubble_edict_text_self,
            com.garsato.activity.R.layout.bubble_edict_voice_self,
            com.garsato.activity.R.layout.bubble_edict_text_npc,
            com.garsato.activity.R.layout.bubble_edict_voice_npc,
            com.garsato.activity.R.layout.bubble_edict_gift_self,
            com.garsato.activity.R.layout.bubble_edict_gift_npc,
            com.garsato.activity.R.layout.bubble_edict_greet_self,
            com.garsato.activity.R.layout.bubble_edict_greet_npc},
            {com.garsato.activity.R.layout.bubble_year_text_self,
            com.garsato.activity.R.layout.bubble_year_voice_self,
            com.garsato.activity.R.layout.bubble_year_text_npc, com.garsato.activity.R.layout.bubble_year_voice_npc,
            com.garsato.activity.R.layout.bubble_year_gift_self, com.garsato.activity.R.layout.bubble_year_gift_npc,
            com.garsato.activity.R.layout.bubble_year_greet_self,
            com.garsato.activity.R.layout.bubble_year_greet_npc},
            {com.garsato.activity.R.layout.bubble_yanwenzi_text_self,
            com.garsato.activity.R.layout.bubble_yanwenzi_voice_self,
            com.garsato.activity.R.layout.bubble_yanwenzi_text_npc,
            com.garsato.activity.R.layout.bubble_yanwenzi_voice_npc,
            com.garsato.activity.R.layout.bubble_yanwenzi_gift_self,
            com.garsato.activity.R.layout.bubble_yanwenzi_gift_npc,
            com.garsato.activity.R.layout.bubble_yanwenzi_greet_self,
            com.garsato.activity.R.layout.bubble_yanwenzi_greet_npc},
            {com.garsato.activity.R.layout.bubble_mayday_text_self,
            com.garsato.activity.R.layout.bubble_mayday_voice_self,
            com.garsato.activity.R.layout.bubble_mayday_text_npc,
            com.garsato.activity.R.layout.bubble_mayday_voice_npc,
            com.garsato.activity.R.layout.bubble_mayday_gift_self,
            com.garsato.activity.R.layout.bubble_mayday_gift_npc,
            com.garsato.activity.R.layout.bubble_mayday_greet_self,
            com.garsato.activity.R.layout.bubble_mayday_greet_npc},
            {com.garsato.activity.R.layout.bubble_duanwu_text_self,
            com.garsato.activity.R.layout.bubble_duanwu_voice_self,
            com.garsato.activity.R.layout.bubble_duanwu_text_npc,
            com.garsato.activity.R.layout.bubble_duanwu_voice_npc,
            com.garsato.activity.R.layout.bubble_duanwu_gift_self,
            com.garsato.activity.R.layout.bubble_duanwu_gift_npc,
            com.garsato.activity.R.layout.bubble_duanwu_greet_self,
            com.garsato.activity.R.layout.bubble_duanwu_greet_npc},
            {com.garsato.activity.R.layout.bubble_liuyi_text_self,
            com.garsato.activity.R.layout.bubble_liuyi_voice_self,
            com.garsato.activity.R.layout.bubble_liuyi_text_npc,
            com.garsato.activity.R.layout.bubble_liuyi_voice_npc,
            com.garsato.activity.R.layout.bubble_liuyi_gift_self,
            com.garsato.activity.R.layout.bubble_liuyi_gift_npc,
            com.garsato.activity.R.layout.bubble_liuyi_greet_self,
            com.garsato.activity.R.layout.bubble_liuyi_greet_npc},
            {com.garsato.activity.R.layout.bubble_fathersday1_text_self,
            com.garsato.activity.R.layout.bubble_fathersday1_voice_self,
            com.garsato.activity.R.layout.bubble_fathersday1_text_npc,
            com.garsato.activity.R.layout.bubble_fathersday1_voice_npc,
            com.garsato.activity.R.layout.bubble_fathersday1_gift_self,
            com.garsato.activity.R.layout.bubble_fathersday1_gift_npc,
            com.garsato.activity.R.layout.bubble_fathersday1_greet_self,
            com.garsato.activity.R.layout.bubble_fathersday1_greet_npc},
            {com.garsato.activity.R.layout.bubble_fathersday2_text_self,
            com.garsato.activity.R.layout.bubble_fathersday2_voice_self,
            com.garsato.activity.R.layout.bubble_fathersday2_text_npc,
            com.garsato.activity.R.layout.bubble_fathersday2_voice_npc,
            com.garsato.activity.R.layout.bubble_fathersday2_gift_self,
            com.garsato.activity.R.layout.bubble_fathersday2_gift_npc,
            com.garsato.activity.R.layout.bubble_fathersday2_greet_self,
            com.garsato.activity.R.layout.bubble_fathersday2_greet_npc}};
    // Seventeen entries, one per row of BUBBLE_LAYOUTS in the same order. Slots 0 to 3 (def,
    // surfing, lighthouse, midautumn) share the default userplay animation, and from slot 4 each
    // theme has its own; slot 4 matches the guoqin bubble row. Inside each bubble row the columns
    // run text self, voice self, text npc, voice npc, gift self, gift npc, greet self, greet npc.
    private static final int[] SELF_PLAY_ANIMS = {com.garsato.activity.R.drawable.userplay,
            com.garsato.activity.R.drawable.userplay, com.garsato.activity.R.drawable.userplay,
            com.garsato.activity.R.drawable.userplay, com.garsato.activity.R.drawable.vip_guoqin_selfplay,
            com.garsato.activity.R.drawable.vip_autumn_selfplay, com.garsato.activity.R.drawable.vip_kiwi_selfplay,
            com.garsato.activity.R.drawable.vip_bus_selfplay, com.garsato.activity.R.drawable.vip_neon_selfplay,
            com.garsato.activity.R.drawable.vip_edict_selfplay, com.garsato.activity.R.drawable.vip_year_selfplay,
            com.garsato.activity.R.drawable.vip_yanwenzi_selfplay,
            com.garsato.activity.R.drawable.vip_mayday_selfplay,
            com.garsato.activity.R.drawable.vip_duanwu_selfplay, com.garsato.activity.R.drawable.vip_liuyi_selfplay,
            com.garsato.activity.R.drawable.vip_fathersday1_selfplay,
            com.garsato.activity.R.drawable.vip_fathersday2_selfplay};
    // Self-side still drawables in the same seventeen-slot order, with l3 in slots 0 to 3 and a
    // themed drawable from slot 4. Any index valid for SELF_PLAY_ANIMS is therefore valid here
    // too.
    private static final int[] SELF_PLAY_IDLE = {com.garsato.activity.R.drawable.l3, com.garsato.activity.R.drawable.l3,
            com.garsato.activity.R.drawable.l3, com.garsato.activity.R.drawable.l3,
            com.garsato.activity.R.drawable.vip_guoqin_self_play3,
            com.garsato.activity.R.drawable.vip_autumn_self_play3,
            com.garsato.activity.R.drawable.vip_kiwi_self_play3, com.garsato.activity.R.drawable.vip_bus_self_play3,
            com.garsato.activity.R.drawable.vip_neon_self_play3,
            com.garsato.activity.R.drawable.vip_edict_self_play3,
            com.garsato.activity.R.drawable.vip_year_self_play3,
            com.garsato.activity.R.drawable.vip_yanwenzi_self_play3,
            com.garsato.activity.R.drawable.vip_mayday_self_play3,
            com.garsato.activity.R.drawable.vip_duanwu_self_play3,
            com.garsato.activity.R.drawable.vip_liuyi_self_play3,
            com.garsato.activity.R.drawable.vip_fathersday1_self_play3,
            com.garsato.activity.R.drawable.vip_fathersday2_self_play3};
    // Npc-side animation per theme in the same seventeen-slot order, with audioplay filling slots
    // 0 to 3.
    private static final int[] NPC_PLAY_ANIMS = {com.garsato.activity.R.drawable.audioplay,
            com.garsato.activity.R.drawable.audioplay, com.garsato.activity.R.drawable.audioplay,
            com.garsato.activity.R.drawable.audioplay, com.garsato.activity.R.drawable.vip_guoqin_npcplay,
            com.garsato.activity.R.drawable.vip_autumn_npcplay, com.garsato.activity.R.drawable.vip_kiwi_npcplay,
            com.garsato.activity.R.drawable.vip_bus_npcplay, com.garsato.activity.R.drawable.vip_neon_npcplay,
            com.garsato.activity.R.drawable.vip_edict_npcplay, com.garsato.activity.R.drawable.vip_year_npcplay,
            com.garsato.activity.R.drawable.vip_yanwenzi_npcplay,
            com.garsato.activity.R.drawable.vip_mayday_npcplay, com.garsato.activity.R.drawable.vip_duanwu_npcplay,
            com.garsato.activity.R.drawable.vip_liuyi_npcplay,
            com.garsato.activity.R.drawable.vip_fathersday1_npcplay,
            com.garsato.activity.R.drawable.vip_fathersday2_npcplay};
    // Npc-side still drawables in the same order, with play_icon3 in slots 0 to 3. Adding a theme
    // means appending at the same index to BUBBLE_LAYOUTS and to all four drawable arrays, or
    // lookups by theme index fall out of step.
    private static final int[] NPC_PLAY_IDLE = {com.garsato.activity.R.drawable.play_icon3,
            com.garsato.activity.R.drawable.play_icon3, com.garsato.activity.R.drawable.play_icon3,
            com.garsato.activity.R.drawable.play_icon3, com.garsato.activity.R.drawable.vip_guoqin_npc_play3,
            com.garsato.activity.R.drawable.vip_autumn_npc_play3,
            com.garsato.activity.R.drawable.vip_kiwi_npc_play3, com.garsato.activity.R.drawable.vip_bus_npc_play3,
            com.garsato.activity.R.drawable.vip_neon_npc_play3, com.garsato.activity.R.drawable.vip_edict_npc_play3,
            com.garsato.activity.R.drawable.vip_year_npc_play3,
            com.garsato.activity.R.drawable.vip_yanwenzi_npc_play3,
            com.garsato.activity.R.drawable.vip_mayday_npc_play3,
            com.garsato.activity.R.drawable.vip_duanwu_npc_play3,
            com.garsato.activity.R.drawable.vip_liuyi_npc_play3,
            com.garsato.activity.R.drawable.vip_fathersday1_npc_play3,
            com.garsato.activity.R.drawable.vip_fathersday2_npc_play3};
    Vibrator vibrator;
    int state;
    boolean isBusy;
    ChatDao chatDao;
    boolean voiceMode;
    boolean keyboardShown;
    boolean panelShown;
    Timer timer;
    ImageButton backButton;
    ImageButton menuButton;
    TextView titleText;
    RelativeLayout titleBar;
    ImageButton voiceButton;
    ImageButton keyboardButton;
    ImageButton emojiButton;
    ImageButton sendButton;
    EditText inputEdit;
    RelativeLayout inputBar;
    ImageButton giftButton;
    ImageButton moreButton;
    ViewPager emojiPager;
    LinearLayout pageIndicator;
    Context context;
    private RelativeLayout recordLayout;
    private Dialog recordDialog;
    private ImageView volumeImage;
    private TextView recordHint;
    private float touchStartY;
    private int itemWidth;
    private int itemHeight;
    private boolean cancelRecord;
    private SharedPreferences settings;
    private boolean firstLoad;
    private int pageIndex;
    private int pageCount;
    private List<Map<String, Object>> emojiItems;
    private EmotionAdapter emotionAdapter;
    private List<Map<String, Object>> giftItems;
    private boolean giftLoaded;
    private RelativeLayout giftLayout;
    private RelativeLayout noticeLayout;
    private MarqueeTextView noticeText;
    private String noticeContent;
    ImageView avatarImage;
    ImageView genderImage;
    ImageView levelImage;
    ImageView vipImage;
    ImageView giftAnimImage;
    HorizontalScrollView tabScroll;
    GridView giftGrid;
    ElasticScrollView chatScroll;
    AlertDialog alertDialog;
    ConfirmDialog confirmDialog;
    IWXAPI wxApi;
    ConfirmDialog payConfirmDialog;
    ReportDialog reportDialog;
    TimerTask timerTask;
    Timer pollTimer;
    TimerTask pollTask;
    private ArrayList<GridView> giftGrids;
    private RelativeLayout emojiLayout;
    private RelativeLayout moreLayout;
    private RelativeLayout bottomLayout;
    private int selectedTab;
    private View rootView;
    private boolean emojiShown;
    Activity activity;
    private View headerView;
    private View footerView;
    private boolean loadingMore;
    private String robotId;
    private String robotName;
    private long lastClickTime;
    private PayResultHandler payResultHandler;
    private String orderId;
    private GiftPopupWindow giftPopup;
    private ImageButton closeButton;
    IndexActivity indexActivity;
    ChatClickListener chatClickListener;
    String userId;
    ArrayList<GridView> emojiGrids;
    String nickname;
    String avatarUrl;
    String token;
    String deviceId;
    int sex;
    String lastMessage;
    String lastReply;
    // Boxed Boolean, so it starts null rather than false, and unboxing it before assignment throws
    // NullPointerException.
    Boolean autoPlay;
    BroadcastReceiver receiver;
    VoiceRecorder voiceRecorder;
    int messageCount;
    int pageSize;
    SharedPreferences userPrefs;
    SharedPreferences appPrefs;
    String voicePath;
    AnimationDrawable playAnimation;
    AudioCache audioCache;
    long recordStartTime;
    // Starts null, so any code that touches it must handle the case where no player has been
    // created yet.
    MediaPlayer mediaPlayer = null;
    // Starts null together with mediaPlayer.
    String playingPath = null;
    int retryCount = 0;
    int giftCount = 0;
    int unreadCount = 0;
    boolean isPaused = false;
    // Created empty at construction, so add and clear calls never need a null check.
    private List<ImageView> indicatorDots = new ArrayList<>();
    // Also created empty at construction, for the same reason.
    private List<Float> itemOffsets = new ArrayList<>();
    private boolean giftShown = false;
    private boolean moreShown = false;
    private int[] location = {0, 0, 0};
    // While recording, samples the recorder's amplitude every 200 ms and refreshes the volume view
    private Runnable amplitudeRunnable = new Runnable() {
        // Created with the no-argument constructor while the activity is being constructed, so it
        // is bound to that thread's Looper. Messages posted from the sampling thread are therefore
        // handled on that thread, where views may be touched.
        Handler volumeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Code 1 is the only message the sampler sends, and each one triggers a redraw
                    // of the volume view.
                    case 1:
                        SocialChatActivity.this.updateVolumeView();
                        break;
                    default:
                        break;
                }
            }
        };

        // Blocks in a sleep loop, so it must run on a worker thread. Running it on the UI thread
        // would freeze the screen until recordState leaves 1.
        @Override
        public void run() {
            // The state is checked only before each sleep, so if recording stops mid-sleep one
            // more sample is still taken and posted. For example, stopping 50 ms into a cycle
            // yields a final refresh about 150 ms later.
            while (SocialChatActivity.recordState == 1) {
                try {
                    Thread.sleep(200L);
                    // Reading the recorder here and handing off only a message keeps recorder
                    // reads off the UI thread. voiceRecorder and its recorder must be set before
                    // recordState becomes 1; otherwise each pass throws, the exception is printed,
                    // and the loop continues.
                    SocialChatActivity.amplitude = SocialChatActivity.this.voiceRecorder.recorder.getMaxAmplitude();
                    // An empty message carries no payload. The value to show travels through the
                    // static amplitude field written on the line above.
                    volumeHandler.sendEmptyMessage(1);
                } catch (Exception e1) {
                    // Errors are only printed, and the loop keeps going while recordState is 1, so
                    // a single failed sample does not stop metering.
                    e1.printStackTrace();
                }
            }
        }
    };
}
