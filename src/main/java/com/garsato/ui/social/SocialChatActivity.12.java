package com.garsato.ui.social;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.ui.IndexActivity;
import com.garsato.widget.gift.CustomGiftView;
import com.garsato.widget.ChatMorePopup;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.utils.AutoSizeUtils;
import unnamed.BaseSessionActivity;
import unnamed.AudioCache;
import unnamed.KeyboardUtil;
import unnamed.DebugLog;
import unnamed.PermissionRequester;
import unnamed.VoiceRecorder;
import unnamed.ViewUtils;

/**
 * Chat screen shown inside IndexActivity. It also receives gift clicks from CustomGiftView and
 * choices from ChatMorePopup.
 */
public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMorePopup.MoreListener {
    Context context;
    IndexActivity indexActivity;

    /**
     * True while the message menu is open. Every button that opens another panel checks it first
     * and closes the menu.
     */
    boolean gridShown;

    ChatClickListener clickListener;
    RelativeLayout bottomLayout, bottomVoiceLayout;
    ViewPager emoPager;
    EditText inputEdit;
    private boolean isVip;

    private RelativeLayout emoNormalLayout;
    private FrameLayout emoMartianFrame;
    private FrameLayout emoPigFrame;
    private FrameLayout emoMushroomFrame;
    private RelativeLayout cuteEmoTab;
    /**
     * Selected emoticon tab: 0 normal, 1 martian, 2 pig, 3 mushroom, 4 cute. The click guards
     * compare against these values, so they must stay in step with the cases in ChatClickListener.
     */
    private int emoTabIndex;

    int chatType2;
    MediaPlayer mediaPlayer = null;
    String chatTargetId;
    VoiceRecorder chatController;
    BroadcastReceiver chatReceiver;
    Boolean emptyInput;
    AudioCache dataManager;
    SharedPreferences prefs;
    int screenWidth, screenHeight;
    int retryCount = 0;
    String headShowUrl;

    static class ActivityHandler extends Handler {
        /**
         * The activity is held only weakly, so a queued message does not keep a finished activity
         * alive. Messages arriving after it is collected are dropped.
         */
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast assumes the activity passed in is a SocialChatActivity; any other Activity
            // throws ClassCastException when a message arrives. Only what == 0 is handled, and its
            // msg.obj must be non-null, or toString() throws.
            SocialChatActivity activity = (SocialChatActivity) this.activityRef.get();
            if (activity != null && msg.what == 0) {
                activity.handlePayResult(msg.obj.toString());
            }

        }
    }

    public final class ChatItemHolder {
        public View itemView = null;
        public String text;
    }

    /**
     * Opens the user's own social profile tab in IndexActivity.
     */
    class ActionClickListener implements View.OnClickListener {
        ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
            SocialChatActivity.this.indexActivity.selectSocialProfileTab();
        }

    }

    class ProfileClickListener implements View.OnClickListener {
        ProfileClickListener() {
        }

        @Override
        public void onClick(View v) {
            // When last_page is 4, this tap acts as a back press instead of opening the other
            // user's profile.
            if (SocialChatActivity.this.prefs.getInt("last_page", -1) == 4) {
                SocialChatActivity.this.indexActivity.handleBackKey();
                return;
            }
            // The page marker and the other user's id and head URL are saved before the tab
            // switch. The key strings must match whatever reads them exactly.
            SharedPreferences.Editor edit = SocialChatActivity.this.prefs.edit();
            edit.putInt("last_page", 5);
            edit.putString("socail_profile_opuserid", SocialChatActivity.this.opUserId);
            edit.putString("socialop_headurl", SocialChatActivity.this.opHeadUrl);
            edit.apply();
            SocialChatActivity.this.indexActivity.selectSocialOpProfileTab();
        }

    }

    /**
     * One listener serves every button in the chat bar and emoticon strip, dispatching on the view
     * id. Ids it does not know are ignored.
     */
    class ChatClickListener implements View.OnClickListener {
        ChatClickListener() {
        }

        @Override
        public void onClick(View v) {
            boolean z = false;
            switch (v.getId()) {
                case R.id.fl_emo_martian:
                    // Tapping the tab already shown, or any tab while the pager is hidden, does
                    // nothing. The index is updated only after the layout change, just before the
                    // panel switch.
                    if (SocialChatActivity.this.emoTabIndex == 1 || !ViewUtils.isVisible(SocialChatActivity.this.emoPager)) {
                        return;
                    }
                    // All five emoticon tabs follow one rule: the selected tab is 36dp tall on
                    // #f9f9e3 and the others are 35dp on #fdfdef. At a density of 2.0 that is 72px
                    // against 70px, so the selected tab stands 1dp taller. Any new tab must be
                    // added to every case.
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
                    // The "new" badge is cleared and its flag saved before the tab guard below.
                    // One tap dismisses it even when the pager is hidden or this tab is already
                    // selected.
                    if (SocialChatActivity.this.findViewById(R.id.sc_iv_cute_new).getVisibility() == 0) {
                        SharedPreferences.Editor editor = SocialChatActivity.this.prefs.edit();
                        editor.putBoolean("show_sc_cute_0217", true);
                        editor.apply();
                        SocialChatActivity.this.findViewById(R.id.sc_iv_cute_new).setVisibility(8);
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
                    // Unlike the other tabs, the cute tab switches by calling initPanels rather
                    // than a show method.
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
                    SocialChatActivity.this.showNormalPanel();
                    return;
                // Tapping the input field runs initChatView.
                case R.id.sc_edit_msg:
                    SocialChatActivity.this.initChatView();
                    return;
                // The menu, emoticon panels and gift view are closed before back is handed to
                // indexActivity, so none stays open over the next page.
                case R.id.sc_ib_back:
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hideEmoticonPanels();
                    SocialChatActivity.this.hideGiftView();
                    SocialChatActivity.this.indexActivity.handleBackKey();
                    return;
                case R.id.sc_ib_emotion:
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hideGiftView();
                    KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                    // A visibility of 0 (View.VISIBLE) means the badge is still showing. It is
                    // hidden and a flag is saved, so it stays dismissed later.
                    if (SocialChatActivity.this.findViewById(R.id.sc_iv_emo_new).getVisibility() == 0) {
                        SocialChatActivity.this.findViewById(R.id.sc_iv_emo_new).setVisibility(8);
                        SharedPreferences.Editor editor2 = SocialChatActivity.this.prefs.edit();
                        editor2.putBoolean("show_sc_emo_0217", true);
                        editor2.apply();
                    }
                    // Opening emoticons always starts on the normal tab (index 0), whichever tab
                    // was last used.
                    SocialChatActivity.this.selectEmoTab(0);
                    return;
                case R.id.sc_ib_gift:
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    // Before the gift view refreshes, the menu, the emoticon panels and the
                    // keyboard are closed so they do not overlap it.
                    SocialChatActivity.this.hideEmoticonPanels();
                    KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                    SocialChatActivity.this.refreshFloatingView();
                    return;
                case R.id.sc_ib_more:
                    StatService.onEvent(SocialChatActivity.this.context, "4001049", "ChatMoreClick");
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hideEmoticonPanels();
                    SocialChatActivity.this.hideGiftView();
                    // z stays false, so the popup's second argument is true only when chatType2 is
                    // 1. This activity receives the popup's choices as its MoreListener.
                    ChatMorePopup popup = new ChatMorePopup(SocialChatActivity.this, SocialChatActivity.this.chatType2 == 1 ? true : z, SocialChatActivity.this.isVip);
                    popup.setMoreListener(SocialChatActivity.this);
                    popup.showAsDropDown(v);
                    return;
                case R.id.sc_ib_send:
                    // With an empty input the send button acts as the "plus" menu toggle
                    if (SocialChatActivity.this.emptyInput.booleanValue()) {
                        if (SocialChatActivity.this.gridShown) {
                            SocialChatActivity.this.hideMessageMenu();
                        } else {
                            StatService.onEvent(SocialChatActivity.this.context, "4001062", "ChatPlusClick");
                            KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                            // The menu is shown 200 ms after the keyboard hide request, not at
                            // once, so the keyboard can start closing first. The two hide calls
                            // below still run at once, before the menu appears.
                            new Handler().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                SocialChatActivity.this.showMessageMenu();
                              }
                            }, 200);

                        }
                        SocialChatActivity.this.hideEmoticonPanels();
                        SocialChatActivity.this.hideGiftView();
                        return;
                    }
                    StatService.onEvent(SocialChatActivity.this.context, "4001059", "ChatSendMsgClick");
                    String inputStr = SocialChatActivity.this.inputEdit.getText().toString();
                    // The emptyInput flag and the field text can disagree, so the text is checked
                    // again here; an empty string only shows a short notice and sends nothing.
                    if (TextUtils.isEmpty(inputStr)) {
                        DebugLog.show(SocialChatActivity.this.context, "发送内容不能为空", 0);
                        return;
                    } else {
                        SocialChatActivity.this.sendTextMessage(inputStr, "", 0, 1);
                        return;
                    }

                case R.id.sc_ib_tokeyboard:
                    StatService.onEvent(SocialChatActivity.this.context, "4001058", "ChatToTextClick");
                    // The text bar and the voice bar take turns: each button hides one and shows
                    // the other, so only one is visible at a time.
                    SocialChatActivity.this.bottomVoiceLayout.setVisibility(8);
                    SocialChatActivity.this.bottomLayout.setVisibility(0);
                    return;
                case R.id.sc_ib_tovoice:
                    // Record-audio permission is requested first, but the switch to the voice bar
                    // below happens whatever the result.
                    PermissionRequester.requestRecordAudio();
                    StatService.onEvent(SocialChatActivity.this.context, "4001057", "ChatToVoiceClick");
                    if (SocialChatActivity.this.gridShown) {
                        SocialChatActivity.this.hideMessageMenu();
                    }
                    SocialChatActivity.this.hideEmoticonPanels();
                    SocialChatActivity.this.hideGiftView();
                    // Visibility 8 is View.GONE and 0 is View.VISIBLE, so the text bar gives up
                    // its space to the voice bar.
                    SocialChatActivity.this.bottomLayout.setVisibility(8);
                    SocialChatActivity.this.bottomVoiceLayout.setVisibility(0);
                    KeyboardUtil.hideKeyboard(SocialChatActivity.this);
                    return;
                default:
                    return;
            }

        }
    }

    class MessageTag {
        public int count = 0;
        public String label = "";
    }

}
