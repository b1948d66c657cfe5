/*
 * Builds and drives a modal dialog for choosing one of eight chat modes, each with an intro image,
 * an icon, an optional voice preview and an unlock rule. Parallel static arrays indexed by mode
 * position hold all per-mode data: the first six modes unlock by VIP status or user level, the
 * last two by a channel list fetched from the server, and the second mode can also be unlocked
 * with two pieces earned by watching reward videos. Icon clicks update selectedMode and the button
 * states, and the switch button sends the choice to the server. On success the new mode is stored
 * in preferences, ModeChangeListener is notified and the dialog closes. buildDialog must run
 * before any click handling, because it creates every view the handlers touch.
 */
package com.garsato.ui.maidmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.pub.OtherChatModeBean;
import com.garsato.ui.vip.VipActivity;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ErrorLogger;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 模式选择弹窗
 */
public class MaidModeDialog2 extends Dialog {

    /**
     * Created by buildDialog with the common dialog style; all content and behaviour are set up by
     * ModeDialogController.
     */
    public MaidModeDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder and click handler for the dialog. State set by the constructor (current mode, level,
     * VIP status) is read by every later step, and selectedMode tracks the icon the user last
     * tapped until a switch is confirmed.
     */
    public static class ModeDialogController implements View.OnClickListener {
        private MaidModeDialog2 dialog;
        private Context context;
        private Activity activity;
        private SharedPreferences prefs;
        /**
         * Non-null only while a voice preview is being prepared or played; togglePreview and
         * stopPreview release it and set it back to null.
         */
        private MediaPlayer mediaPlayer;
        private RelativeLayout playLayout;
        private TextView durationText;
        /**
         * Asset name of the preview for the selected mode, copied from modeAudioFiles whenever the
         * selection changes.
         */
        private String audioFileName;
        private AnimationDrawable playAnimation;
        private Button switchButton;
        private Button levelLockButton;
        private Button vipLockButton;
        private Button getPieceButton;
        private Button unlockButton;
        private ImageView bgImage;
        /**
         * One icon per mode position, filled in buildDialog in the same order as modeIds.
         */
        private ImageView[] modeIcons;
        private ImageView closeIcon;
        private ImageView playIcon;
        private ModeItemClickListener itemClickListener;
        /**
         * Lets a failed reward-video load be retried once; nothing in this class sets it back to
         * true.
         */
        private boolean retryPending = true;
        /**
         * Stays null if the ad factory throws in buildDialog; loads are then skipped, and a show
         * attempt is caught and answered with a toast.
         */
        IRewardVideoAdWorker rewardVideoWorker;



        private ModeChangeListener modeChangeListener;

        /**
         * Mode the server last confirmed, read from preferences; selectedMode starts equal to it
         * and diverges as icons are tapped.
         */
        private int currentMode;
        private int selectedMode;
        private int userLevel;
        private boolean vipActive;
        /**
         * Channel ids from the server, filled only when loadChannelModes succeeds.
         */
        private int[] unlockedChannelIds;
        /**
         * Set to true when the channel list contains the last mode id; no code here resets it to
         * false.
         */
        private boolean hasChannelUnlock = false;
        /**
         * Maps a mode id to its display name; used only for the success toast after a switch.
         */
        private static final Map<Integer, String> modeNames = new HashMap<>();

        static {
            // Keys are the same ids listed in modeIds, so the lookup in switchMode finds a name
            // for every mode the dialog can select.
            modeNames.put(2001, "普通模式");
            modeNames.put(2755, "污萌模式");
            modeNames.put(2752, "暗黑模式");
            modeNames.put(2753, "呆萌模式");
            modeNames.put(2754, "傲娇模式");
            modeNames.put(2750, "电竞少女");
            modeNames.put(2900, "百福萌萌");
            modeNames.put(2901, "情人模式");
        }

        //模式ID
        private static final int[] modeIds = {
                2001,
                2755,
                2752,
                2753,
                2754,
                2750,
                2900,
                2901
        };

        //模式弹窗大图Id
        private static final int[] modeIntroImages = {
                R.drawable.iv_mode_intro_normal,//大图
                R.drawable.iv_mode_intro_adult,//大图
                R.drawable.iv_mode_intro_dark,//大图
                R.drawable.iv_mode_intro_cute,//大图
                R.drawable.iv_mode_intro_proud,//大图
                R.drawable.iv_mode_intro_game,//大图
                R.drawable.iv_mode_intro_other,
                R.drawable.iv_mode_intro_lover
        };

        //模式弹窗小图标id
        private static final int[] modeIconIds = {
                R.id.pop_mode_iv_normal,
                R.id.pop_mode_iv_adult,
                R.id.pop_mode_iv_dark,
                R.id.pop_mode_iv_cute,
                R.id.pop_mode_iv_proud,
                R.id.pop_mode_iv_game,
                R.id.pop_mode_iv_other,
                R.id.pop_mode_iv_lover
        };

        //模式小图标未解锁资源
        private static final int[] modeHeadLockedIcons = {
                R.drawable.iv_mode_head_normal_true,
                R.drawable.iv_mode_head_adult_false,
                R.drawable.iv_mode_head_dark_false,
                R.drawable.iv_mode_head_cute_false,
                R.drawable.iv_mode_head_proud_false,
                R.drawable.iv_mode_head_game_true,
                R.drawable.iv_mode_head_other_false,
                R.drawable.iv_mode_head_lover_false
        };

        //模式小图标已解锁资源
        public static final int[] modeHeadSelectedIcons = {
                R.drawable.iv_mode_head_normal_true,
                R.drawable.iv_mode_head_adult_true,
                R.drawable.iv_mode_head_dark_true,
                R.drawable.iv_mode_head_cute_true,
                R.drawable.iv_mode_head_proud_true,
                R.drawable.iv_mode_head_game_true,
                R.drawable.iv_mode_head_other_true,
                R.drawable.iv_mode_head_lover_true
        };

        //模式语音时长
        private static final int[] modeDurations = {
                13,
                9,
                6,
                16,
                12,
                15,
                0,
                0
        };

        //模式语音
        private static final String[] modeAudioFiles = {
                "mode_normal.mp3",
                "mode_adult.mp3",
                "mode_dark.mp3",
                "mode_cute.mp3",
                "mode_proud.mp3",
                "mode_game.mp3",
                "",
                ""
        };

        //模式解锁等级
        private static final int[] modeUnlockLevels = {
                0,
                18,
                5,
                12,
                10,
                0,
                999,
                999
        };

        //模式弹窗点击统计埋点
        private static final String[] modeClickStatIds = {
                "500101",
                "500102",
                "500104",
                "500103",
                "500105",
                "",
                "",
                ""
        };

        //模式语音 播放 统计埋点
        private static final String[] modeShowStatIds = {
                "500201",
                "500202",
                "500204",
                "500203",
                "500205",
                "",
                "",
                ""
        };

        /**
         * Handles taps on the eight mode icons. It finds the tapped position, redraws the
         * background, buttons and play bar for that mode, and then makes selectedMode the tapped
         * mode's id.
         */
        class ModeItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // Matches by view identity against modeIcons, so the loop covers every index of
                // the parallel arrays, all of which have eight entries.
                for (int i = 0; i < modeIntroImages.length; i++) {

                    if (v == modeIcons[i]) {
                        // Tapping the mode that is already selected returns at once, which also
                        // skips the adult-mode refresh at the bottom.
                        if (selectedMode == modeIds[i]) {
                            return;
                        }

                        //统计，模式弹窗，小头像点击
                        StatService.onEvent(context, modeClickStatIds[i], "mode_"+modeClickStatIds[i], 1);

                        // Stops and releases any running preview before audioFileName changes, so
                        // the old clip does not keep playing under the new mode.
                        stopPreview();

                        bgImage.setImageResource(modeIntroImages[i]);
                        // The first six positions unlock by level or VIP; the last two go to the
                        // channel branch below.
                        if (i < modeIntroImages.length - 2) {

                            // Example: a level 11 user without VIP taps the dark mode at index 2,
                            // which needs level 5, so the switch button shows. Tapping the mode at
                            // index 1, which needs level 18, shows the lock buttons with
                            // "Lv.18自动解锁" instead.
                            if (vipActive || userLevel >= modeUnlockLevels[i]) {

                                levelLockButton.setVisibility(View.GONE);
                                vipLockButton.setVisibility(View.GONE);
                                switchButton.setVisibility(View.VISIBLE);

                                if (currentMode == modeIds[i]) {
                                    switchButton.setText("当前模式");
                                } else {
                                    switchButton.setText("切换模式");
                                }

                            } else {
                                levelLockButton.setVisibility(View.VISIBLE);
                                vipLockButton.setVisibility(View.VISIBLE);
                                switchButton.setVisibility(View.GONE);
                                levelLockButton.setText("Lv." + modeUnlockLevels[i] + "自动解锁");
                            }

                        } else {

                            // The last two modes depend only on hasChannelUnlock. When it is
                            // false, all three action buttons are hidden, so these modes cannot be
                            // switched to from here.
                            if (hasChannelUnlock) {

                                levelLockButton.setVisibility(View.GONE);
                                vipLockButton.setVisibility(View.GONE);
                                switchButton.setVisibility(View.VISIBLE);

                                if (currentMode == modeIds[i]) {
                                    switchButton.setText("当前模式");
                                } else {
                                    switchButton.setText("切换模式");
                                }
                            } else {
                                levelLockButton.setVisibility(View.GONE);
                                vipLockButton.setVisibility(View.GONE);
                                switchButton.setVisibility(View.GONE);
                            }
                        }

                        // Moves the play bar beside the tapped icon. Example: i = 0 gives 58.5 dp
                        // truncated to 58, and i = 2 gives 58.5 + 97 = 155.5, truncated to 155
                        // before the conversion to pixels.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
                        lp.setMargins(AutoSizeUtils.dp2px(context, 15), AutoSizeUtils.dp2px(context, (int) (58.5 + 48.5 * i)), 0, 0);
                        playLayout.setLayoutParams(lp);

                        // The last two modes have no clip (duration 0), so the play bar is hidden
                        // for them.
                        if (i >= modeIntroImages.length - 2) {
                            playLayout.setVisibility(View.GONE);
                        } else {
                            playLayout.setVisibility(View.VISIBLE);
                        }
                        // Shows the clip length with a double-quote seconds mark; for example,
                        // index 0 shows 13''.
                        durationText.setText(modeDurations[i] + "''");
                        audioFileName = modeAudioFiles[i];
                        selectedMode = modeIds[i];
                        // Must run after selectedMode is assigned, because updateUnlockButtons
                        // decides from the new selection whether to show the piece buttons.
                        updateUnlockButtons();

                        // 已解锁成人模式时，刷新切换按钮文字
                        if(prefs.getBoolean("MODE_ADULT", false)) {
                            // When pieces have unlocked the adult mode, the level branch above may
                            // have hidden the switch button for it, so its label is set again here
                            // based on whether it is also the current mode.
                            if (currentMode == modeIds[1]) {
                                if (selectedMode == modeIds[1])
                                    switchButton.setText("当前模式");
                            } else {
                                if (selectedMode == modeIds[1])
                                    switchButton.setText("切换模式");
                            }
                        }
                        break;
                    }
                }

                // 刷新页面展示
                if (prefs.getBoolean("MODE_ADULT", false)) {
                    // Reapplies the unlocked adult icon, and its buttons when it is selected,
                    // after each tap, including taps that matched no icon.
                    applyAdultUnlocked();
                }
            }
        }

        /**
         * Reads all starting state from the "robot_talk" preferences: current mode defaulting to
         * 2001 (the first mode), level defaulting to 1, and a VIP flag plus expiry time under the
         * keys shown.
         */
        public ModeDialogController(Activity context) {
            this.context = context;
            this.activity = context;
            this.itemClickListener = new ModeItemClickListener();
            this.prefs = this.context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            this.currentMode = prefs.getInt("np_mode", 2001);
            this.selectedMode = currentMode;
            this.userLevel = prefs.getInt("level", 1);
            boolean vipFlag = prefs.getBoolean("sdpovkstmwtm", false);
            long vipExpireTime = prefs.getLong("jsfaiukaekq", 0L);
            // Converted to seconds because the stored expiry is compared in seconds.
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // VIP counts only when the flag is set and the expiry is still in the future; for
            // example, the default expiry 0 is never later than now, so VIP is off.
            vipActive = vipFlag && vipExpireTime > nowSeconds;
        }

        /**
         * Returns this so the listener can be set in a chain before buildDialog.
         */
        public ModeDialogController setModeChangeListener(ModeChangeListener l) {
            this.modeChangeListener = l;
            return this;
        }

        /**
         * Creates the reward-video worker, inflates and sizes the layout, wires every click target
         * and draws each icon locked or unlocked. It then highlights the current mode, starts the
         * async channel fetch and ad load, and sets the initial unlock-button state.
         */
        public MaidModeDialog2 buildDialog() {
            try {
                // Any exception here is logged and leaves the worker null; the dialog is still
                // built.
                rewardVideoWorker = AdWorkerFactory.getRewardVideoAdWorker(
                        GarsatoApplication.getAppContext(), "YOUR_MIMO_REWARD_VIDEO_ID", AdType.AD_REWARDED_VIDEO);
            } catch (Exception e) {
                ErrorLogger.logInfo("激励视频请求异常 : "+e);
                e.printStackTrace();
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new MaidModeDialog2(context, R.style.CommonDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Inflated without a parent because addContentView supplies the layout parameters
            // below.
            RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.dialog_mode, null);
            int screenW = this.activity.getWindowManager().getDefaultDisplay().getWidth();
            // Screen width minus the 332 dp panel width; half of the difference becomes the
            // padding on each side.
            int width = screenW - AutoSizeUtils.dp2px(context, 332) ;

            int margin = width / 2;
            // Example: a 1080 px screen where 332 dp is 996 px leaves 84 px, so 42 px of padding
            // on each side centers a 996 px panel.
            rl.setPadding(margin, 0, margin, 0);
            // The root spans the full screen width so that the padding above is what centers the
            // panel.
            dialog.addContentView(rl, new ViewGroup.LayoutParams(screenW, ViewGroup.LayoutParams.WRAP_CONTENT));

            getPieceButton = (Button)rl.findViewById(R.id.btn_ad_getpiece);
            getPieceButton.setOnClickListener(this);
            unlockButton = (Button)rl.findViewById(R.id.btn_ad_unlock);
            unlockButton.setOnClickListener(this);

            bgImage = (ImageView) rl.findViewById(R.id.pop_mode_iv_bg);
            switchButton = (Button) rl.findViewById(R.id.pop_mode_btn_switch);
            switchButton.setOnClickListener(this);
            levelLockButton = (Button) rl.findViewById(R.id.pop_mode_btn_level_lock);
            vipLockButton = (Button) rl.findViewById(R.id.pop_mode_btn_vip_lock);
            vipLockButton.setOnClickListener(this);
            closeIcon = (ImageView) rl.findViewById(R.id.pop_mode_iv_close);
            closeIcon.setOnClickListener(this);

            playLayout = (RelativeLayout) rl.findViewById(R.id.pop_mode_rl_play);
            playLayout.setOnClickListener(this);
            playIcon = (ImageView) rl.findViewById(R.id.pop_mode_iv_play);
            durationText = (TextView) rl.findViewById(R.id.pop_mode_tv_duration);

            // Sized from modeIntroImages, which has the same eight entries as modeIds and
            // modeIconIds.
            modeIcons = new ImageView[modeIntroImages.length];
            for (int i = 0; i < modeIntroImages.length; i++) {
                modeIcons[i] = (ImageView) rl.findViewById(modeIconIds[i]);
                modeIcons[i].setOnClickListener(itemClickListener);
            }

            for (int i = 0; i < modeIntroImages.length; i++) {

                // Same split as the click handler: the first six icons use level or VIP, the last
                // two use the channel list.
                if (i < modeIntroImages.length - 2) {

                    if (vipActive || userLevel >= modeUnlockLevels[i]) {
                        modeIcons[i].setImageResource(modeHeadSelectedIcons[i]);
                    } else {
                        modeIcons[i].setImageResource(modeHeadLockedIcons[i]);
                    }
                } else {
                    // Checks the channel list only if it has already been filled;
                    // loadChannelModes, started below, redraws the last icon when its result
                    // arrives.
                    if(unlockedChannelIds != null && unlockedChannelIds.length > 0) {

                        loop:
                        for (int channelId : unlockedChannelIds) {
                            // Compares each channel id only with the last mode id, and one match
                            // sets the flag for both of the last two icons.
                            if (channelId == modeIds[modeIds.length - 1]) {
                                hasChannelUnlock = true;
                                break loop;
                            }
                        }
                    }

                    if(hasChannelUnlock) {
                        modeIcons[i].setImageResource(modeHeadSelectedIcons[i]);
                    } else {
                        modeIcons[i].setImageResource(modeHeadLockedIcons[i]);
                    }
                }

                // The current mode opens highlighted with its background, a visible "当前模式" button
                // and the play bar beside it, whatever its lock state.
                if (currentMode == modeIds[i]) {
                    bgImage.setImageResource(modeIntroImages[i]);
                    levelLockButton.setVisibility(View.GONE);
                    vipLockButton.setVisibility(View.GONE);
                    switchButton.setVisibility(View.VISIBLE);
                    switchButton.setText("当前模式");

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
                    lp.setMargins(AutoSizeUtils.dp2px(context, 15), AutoSizeUtils.dp2px(context, (int) (58.5 + 48.5 * i)), 0, 0);
                    playLayout.setLayoutParams(lp);

                    durationText.setText(modeDurations[i] + "''");
                    audioFileName = modeAudioFiles[i];
                    // Only hides the play bar for the last two modes; for the others it keeps the
                    // visibility set by the layout.
                    if (i >= modeIntroImages.length - 2) {
                        playLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Asynchronous; the dialog is returned before the server answers.
            loadChannelModes();

            // Ads load only while the adult mode (index 1) is locked by level and VIP, since their
            // only use is earning pieces for it.
            if (rewardVideoWorker != null &&
                    userLevel < modeUnlockLevels[1] && !vipActive)
                loadRewardVideo();

            // 等级不足且非VIP、但当前已处于成人模式时，记为已解锁
            if(currentMode == modeIds[1] && userLevel < modeUnlockLevels[1] && !vipActive) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("MODE_ADULT", true);
                editor.apply();
            }

            // Sets the initial state of the piece buttons, which depends on the MODE_ADULT flag
            // just written.
            updateUnlockButtons();

            // Back presses and outside taps do not close the dialog; the close icon, the VIP
            // button or a successful switch dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        /**
         * The first tap creates a player from the asset named by audioFileName and starts it once
         * it is prepared. A tap while a player exists stops it and releases it. Any exception is
         * logged, and the player field is left as it was at that point.
         */
        private void togglePreview() {

            try {
                if(mediaPlayer == null) {
                    // Sends the preview-start event for the selected mode's position; the loop
                    // only looks up the stat id.
                    for (int i = 0; i < modeIntroImages.length; i++) {
                        if (selectedMode == modeIds[i]) {
                            //统计，模式弹窗，语音按钮开始播放
                            StatService.onEvent(context, modeShowStatIds[i], "mode_"+modeShowStatIds[i], 1);
                            break;
                        }
                    }
                    mediaPlayer = new MediaPlayer();
                    // Reads the clip from the app assets using its offset and length inside the
                    // package.
                    AssetFileDescriptor fd = context.getAssets().openFd(audioFileName);
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    // The descriptor is closed right after setDataSource.
                    fd.close();
                    // Preparation is asynchronous; playback starts in onPrepared, not here.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            // Swaps the play icon for the animation drawable so the running
                            // animation can be stopped later.
                            playIcon.setImageResource(R.drawable.ani_mode_play);
                            playAnimation = (AnimationDrawable) playIcon.getDrawable();
                            playAnimation.start();
                        }
                    });

                    //语音播放结束时释放MediaPlayer
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releasing here and nulling the field lets the next tap create a
                            // fresh player.
                            mp.release();
                            mediaPlayer = null;
                            if (playAnimation!=null)
                                playAnimation.stop();
                            playIcon.setImageResource(R.drawable.iv_mode_play_3);
                        }
                    });
                } else {
                    // A player that is still preparing is not playing, so it is only released,
                    // without touching the icon.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                        if (playAnimation!=null)
                            playAnimation.stop();
                        playIcon.setImageResource(R.drawable.iv_mode_play_3);
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        /**
         * Used before any change of selection, screen or dialog. It always leaves mediaPlayer
         * null, and restores the static play icon when the clip was playing.
         */
        private void stopPreview() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                // Reads the animation from the icon itself, where onPrepared placed it.
                AnimationDrawable rocketAnimation = (AnimationDrawable) playIcon.getDrawable();
                rocketAnimation.stop();
                playIcon.setImageResource(R.drawable.iv_mode_play_3);
            } else if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * Dispatches by view id for the close, play, VIP, switch and two ad buttons; mode icons
         * use ModeItemClickListener instead.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_mode_iv_close://关闭窗口
                    stopPreview();
                    dialog.dismiss();
                    break;

                case R.id.pop_mode_rl_play://播放语音
                    togglePreview();
                    break;

                case R.id.pop_mode_btn_vip_lock://vip权益
                    //统计，模式弹窗，VIP按钮点击
                    StatService.onEvent(context, "500012", "modeVipBtn", 1);

                    Intent intent = new Intent();
                    intent.setClass(context, VipActivity.class);
                    // Marks the purchase screen as opened from this dialog.
                    intent.putExtra("countFromMode", true);
                    context.startActivity(intent);
                    // The preview is stopped before dismissing so no audio outlives the dialog.
                    stopPreview();
                    dialog.dismiss();
                    break;
                case R.id.pop_mode_btn_switch://切换模式，确认
                    // Confirming the mode already in use sends no request.
                    if (selectedMode != currentMode) {
                        //统计，模式弹窗，模式切换按钮确认切换
                        StatService.onEvent(context, "500013", "modeSwitchBtn", 1);

                        // The dialog stays open until the server answers; it closes only on
                        // success.
                        switchMode(selectedMode);
                    }
                    break;
                case R.id.btn_ad_getpiece://观看视频获取模式解锁碎片
                    // Stops the preview so it does not play over the video.
                    stopPreview();
                    //展示激励视频
                    showRewardVideo();
                    break;
                case R.id.btn_ad_unlock://使用模式解锁碎片
                    unlockModeWithPiece();
                    break;
                default:
                    break;
            }
        }

        //展示广告
        private void showRewardVideo() {
            // If the worker is null or show fails, the exception is caught and the user is told to
            // try again later.
            try {
                rewardVideoWorker.show();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("视频加载中,请稍后再试");
            }
        }

        //碎片满2个时解锁成人模式
        private void unlockModeWithPiece() {
            // The piece count is kept in preferences and capped at 2 by onVideoComplete, so it
            // survives closing the dialog.
            int piece = prefs.getInt("MODE_PIECE_ADULT", 0);

            // Only a count of exactly 2 unlocks; for example, 1 piece shows the "not enough
            // pieces" toast.
            if (piece == 2) {
                applyAdultUnlocked();

                // 记录已解锁
                SharedPreferences.Editor editor = prefs.edit();
                // Stored so later dialogs and the refresh code treat the adult mode as unlocked.
                editor.putBoolean("MODE_ADULT", true);
                editor.apply();

                ToastUtils.showToast("恭喜，模式已成功开启,快去试试吧~");
            } else {
                ToastUtils.showToast("碎片不足，快去观看视频吧");
            }
        }

        /**
         * 更新解锁按钮
         */
        private void updateUnlockButtons() {

            // 等级不足且非VIP
            if ( !(userLevel >= modeUnlockLevels[1]) && !vipActive ) {
                // Applies only when the user is below the adult mode's level 18 and has no VIP.
                // Example: a level 10 user with 1 piece who selects that mode sees "碎片解锁(1/2)" and
                // the watch-video button; any other selection hides both.
                if (!prefs.getBoolean("MODE_ADULT", false)) {
                    // 是否选中了成人模式
                    if (selectedMode == modeIds[1]) {
                        int piece = prefs.getInt("MODE_PIECE_ADULT", 0);
                        unlockButton.setText("碎片解锁(" + piece + "/2)");
                        getPieceButton.setVisibility(View.VISIBLE);
                        unlockButton.setVisibility(View.VISIBLE);
                    } else {
                        getPieceButton.setVisibility(View.GONE);
                        unlockButton.setVisibility(View.GONE);
                    }
                }

                // 已解锁成人模式
                if (prefs.getBoolean("MODE_ADULT", false)) {
                    // Once unlocked, the piece buttons give way to the normal switch button.
                    applyAdultUnlocked();
                }
            }
        }

        /**
         * 显示成人模式已解锁
         */
        private void applyAdultUnlocked() {
            // The adult icon always shows unlocked art, but its buttons change only while that
            // mode is selected.
            modeIcons[1].setImageResource(modeHeadSelectedIcons[1]);

            if (selectedMode == modeIds[1]) {
                getPieceButton.setVisibility(View.GONE);
                unlockButton.setVisibility(View.GONE);

                vipLockButton.setVisibility(View.GONE);
                levelLockButton.setVisibility(View.GONE);

                switchButton.setVisibility(View.VISIBLE);
                // Reads "当前模式" when the adult mode is already active and "切换模式" otherwise,
                // matching the other unlocked modes.
                if (currentMode == modeIds[1]) {
                    switchButton.setText("当前模式");
                } else {
                    switchButton.setText("切换模式");
                }
            }
        }


        /**
         * 加载模式激励视频
         */
        private void loadRewardVideo() {
            // Registers the callbacks before the first load so that load failures and completions
            // are handled.
            rewardVideoWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onAdLoaded(int i) {

                }

                @Override
                public void onAdFailed(String msg) {
                    // 失败后只重试一次
                    try {
                        // After the first failure one more load is attempted and the flag is
                        // cleared, so later failures do not retry.
                        if (retryPending) {
                            rewardVideoWorker.load();
                            retryPending = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdPresent() {
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoComplete() {
                    // Each completed video adds one piece up to 2. Example: 0 becomes 1, 1 becomes
                    // 2, and at 2 the count stays 2 with a "limit reached" toast.
                    int piece = prefs.getInt("MODE_PIECE_ADULT", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (piece < 2) {
                        piece += 1;
                        editor.putInt("MODE_PIECE_ADULT", piece);
                        ToastUtils.showToast("恭喜，模式碎片 + 1");
                    } else {
                        editor.putInt("MODE_PIECE_ADULT", 2);
                        ToastUtils.showToast("碎片已达上限，去解锁新模式吧");
                    }
                    editor.apply();
                    // Refreshes the "碎片解锁(n/2)" label with the new count.
                    updateUnlockButtons();
                }

                @Override
                public void onStimulateSuccess() {
                }

                @Override
                public void onAdDismissed() {
                    //加载激励视频
                    try {
                        // Loads the next ad after each one is dismissed, so another video can be
                        // shown without reopening the dialog.
                        rewardVideoWorker.load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //加载激励视频
            try {
                // First load; exceptions are printed and otherwise ignored.
                rewardVideoWorker.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 加载频道拥有的模式
         */
        private void loadChannelModes() {

            // Fetches the channel ids owned by the logged-in user on an IO thread and handles the
            // result on the main thread, where the views can be changed.
            RetrofitFactory rf = RetrofitFactory.getInstance();

            rf.getApi().getOtherChatMode(
                    ApiParams.otherChatModeParams(
                            LoginTokenStore.loadToken()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<OtherChatModeBean>() {
                        @Override
                        protected void onSuccess(OtherChatModeBean bean) {

                            // Copies the list into an int array; an empty list gives a zero-length
                            // array and leaves hasChannelUnlock unchanged.
                            List<Integer> channelIds = bean.getChannelid_arr();
                            unlockedChannelIds = new int[channelIds.size()];
                            for (int i = 0; i < channelIds.size(); i++) {
                                unlockedChannelIds[i] = channelIds.get(i);
                            }

                            if(unlockedChannelIds.length > 0) {
                                loop:
                                for (int channelId : unlockedChannelIds) {
                                    // Only the last mode id counts as a match.
                                    if (channelId == modeIds[modeIds.length-1]) {
                                        hasChannelUnlock = true;
                                        break loop;
                                    }
                                }
                            }

                            // Redraws only the last icon, since this may run after buildDialog has
                            // already drawn all the icons.
                            if(hasChannelUnlock) {
                                modeIcons[modeIntroImages.length-1].setImageResource(modeHeadSelectedIcons[modeIntroImages.length-1]);
                            } else {
                                modeIcons[modeIntroImages.length-1].setImageResource(modeHeadLockedIcons[modeIntroImages.length-1]);
                            }
                        }
                    });
        }

        /**
         * 切换模式
         * @param mode 模式id
         */
        private void switchMode(final int mode) {

            // Sends the chosen mode id with the login token. Local state changes only after the
            // server reports success.
            RetrofitFactory rf = RetrofitFactory.getInstance();
            rf.getApi().switchChatMode(ApiParams.switchModeParams(LoginTokenStore.loadToken(), mode))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<EmptyEntity>() {
                        @Override
                        protected void onSuccess(EmptyEntity o) {
                            // Updated before the listener runs, so it receives the confirmed id.
                            currentMode = mode;
                            if (modeChangeListener != null) {
                                //切换模式，由子界面向主界面传递
                                modeChangeListener.onModeChange(currentMode);
                            }

                            // Example: mode 2752 produces a toast naming "暗黑模式".
                            ToastUtils.showToast("成功切换为" + modeNames.get(currentMode) + "，一起愉快玩耍吧！");
                            stopPreview();
                            dialog.dismiss();
                            //保存模式id到配置文件
                            SharedPreferences prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Written to the same preferences key the constructor reads, so the
                            // next dialog opens on this mode.
                            editor.putInt("np_mode", mode);
                            editor.apply();
                        }

                        @Override
                        protected void onFailWithData(EmptyEntity emptyEntity, String s) {
                            // Lets the base observer handle the failure first, then tells the
                            // user; the current mode, preferences and dialog stay unchanged.
                            super.onFailWithData(emptyEntity, s);
                            ToastUtils.showToast("切换失败，请主人稍后再试~");
                        }
                    });
        }
    }

    /**
     * Receives the newly confirmed mode id after a successful server switch.
     */
    public interface ModeChangeListener {

        void onModeChange(int modeId);
    }
}
