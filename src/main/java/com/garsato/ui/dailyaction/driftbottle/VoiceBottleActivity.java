/*
 * Runs a voice drift-bottle screen: it loads a page from the server that fills the user's two
 * counters and a list of grabbed bottles, records a voice clip while the send button is held,
 * uploads the file through the Tencent upload library and then reports its URL and length to the
 * server. Touch events drive a small state machine in recordState, while a background timer thread
 * counts elapsed time in 200 ms steps, samples the microphone level and posts messages back to a
 * main-thread Handler. When a counter is zero, the clamp or send button opens a purchase dialog
 * whose choice starts an Alipay or WeChat order. Alipay results come back through PayHandler,
 * WeChat results through a stored preference read in onResume, and a success in either reloads the
 * counters. An upload sign is read from preferences, or fetched at startup when none is stored,
 * and attached to each upload task.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.dailyaction.driftbottle.VoiceBottlePageBean;
import com.garsato.ui.dailyaction.driftbottle.adapter.VoiceBottleAdapter;
import com.garsato.widget.PayDialog;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.HttpConfig;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.GameApi2;
import unnamed.HttpHelper;
import io.reactivex.schedulers.Schedulers;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.WechatPayManager;
import unnamed.WindowUtils;

/**
 * The view fields below are injected by ButterKnife.bind in onCreate, so they are null before that
 * call; one onClick and one onTouch serve several views, told apart by view id.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class VoiceBottleActivity
        extends BaseSessionActivity
        implements View.OnTouchListener, View.OnClickListener {
    @BindView(R.id.rl_main)
    RelativeLayout mLayoutMain;
    @BindView(R.id.v_shield)
    View mViewShield;
    @BindView(R.id.iv_clamp)
    ImageView mImgClamp;
    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.ib_buy_grab_count)
    ImageButton mBtnBuyGrabCount;
    @BindView(R.id.ib_buy_voice_count)
    ImageButton mBtnBuyVoiceCount;
    @BindView(R.id.btn_send_voice)
    Button mBtnSendVoice;
    @BindView(R.id.tv_grab_count)
    TextView mTxtGrabCount;
    @BindView(R.id.tv_voice_count)
    TextView mTxtVoiceCount;
    @BindView(R.id.rv_voice)
    RecyclerView mRecyclerView;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;

    /**
     * Frame animation of the extending clamp; null means the next clamp click reloads the drawable
     * resource before starting it.
     */
    private AnimationDrawable clampAnimation;

    /**
     * Static, so the value outlives a single activity instance; it is written on the main thread
     * and read in the timer thread's loop condition, which ends once it is neither 1 nor 3.
     */
    private static int recordState; // 记录状态 0:未开始, 1:正在录音, 2:正在发送, 3:取消发送
    /**
     * Recreated on every press in showRecordDialog; recordImage and recordTitle point into the
     * newest instance.
     */
    private Dialog recordDialog;
    /**
     * Y of ACTION_DOWN in the button's coordinates, compared with later MOVE events to detect the
     * upward cancel swipe.
     */
    private float touchStartY;
    private ImageView recordImage;
    private TextView recordTitle;
    /**
     * Built in initData, before initView attaches any listener, so onTouch never sees it null.
     */
    private VoiceRecorder recorder;
    private MediaPlayer player;
    private PayDialog payDialog;
    /**
     * Milliseconds counted by the timer thread in 200 ms steps; reset to 0 at each press and
     * divided by 1000 to give recordSeconds.
     */
    private int recordDurationMs;
    /** The newest timer thread; an older one still asleep from an earlier press ends its loop. */
    private volatile Thread recordTimer;
    /**
     * Whole seconds reported with the clip; both send paths cap it at 60.
     */
    private int recordSeconds;
    /**
     * Latest MediaRecorder.getMaxAmplitude value, written by the timer thread and read by
     * updateAmplitudeImage; set to 0 when a recording is cancelled.
     */
    private static double amplitude;

    /**
     * Passed to the pay dialog's setRenewal; it holds whether WeChat is installed.
     */
    private boolean isVip;
    /**
     * Created on the main thread in initData, so messages and delayed runnables posted to it from
     * the Alipay thread run on the main thread.
     */
    private PayHandler payHandler;
    private Context appContext;

    /**
     * The "robot_talk" preferences hold the warm-up flag, the upload sign, the WeChat pay result,
     * the WeChat order ids and the no-WeChat stat flag.
     */
    private SharedPreferences prefs;
    private UploadManager uploadManager;
    /**
     * Set by VoiceRecorder.startRecording and used as the remote object name under
     * "/bottle_audio/".
     */
    private String fileName;
    /**
     * Path returned by VoiceRecorder.toggleRecording(false), the local file that uploadVoice
     * sends.
     */
    private String filePath;
    private String audioUrl;

    /**
     * Starts as an empty bean so the counters can be read before the first page load; each
     * non-loadMore response replaces it.
     */
    private VoiceBottlePageBean.UserBean user;
    /**
     * Null until the first loadMore response; later responses append to the same list that the
     * adapter was created with.
     */
    private List<VoiceBottlePageBean.BottlesBean> bottles;
    private VoiceBottleAdapter adapter;

    /**
     * Auth sign for uploads, set from preferences in initData or by fetchCosSign.
     */
    private String cosSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
        setContentView(R.layout.drift_voice_bottle_activity);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so updateData receives events only while
        // the activity exists.
        EventBus.getDefault().register(this);
        // initData must run before initView and the loads, because they use prefs, recorder and
        // user.
        initData();
        initView();
        // Both calls hit the same endpoint with the same parameters; false refreshes the counters
        // and true appends bottles.
        loadBottlePage(false);
        loadBottlePage(true);
    }

    private void initData() {
        appContext = getApplicationContext();
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        isVip = WechatPayManager.getInstance(this).isWxInstalled();
        payHandler = new PayHandler(this);
        // The warm-up uses its own VoiceRecorder, so the recorder created below starts with no
        // MediaRecorder.
        warmUpRecorder(); // 预热
        // The stored sign, or else the one fetchCosSign gets.
        cosSign = prefs.getString("cossign", "");
        if (cosSign.equals("")) {
            // The request is asynchronous; cosSign stays "" until its response arrives.
            fetchCosSign();
        }
        recorder = new VoiceRecorder();
        user = new VoiceBottlePageBean.UserBean();
    }

    private void initView() {
        // The rotation runs from the start; clamp clicks interrupt it and schedule a restart.
        startClampRotate();
        // onTouch returns true for the shield, so touches over its area are consumed there.
        mViewShield.setOnTouchListener(this);
        mBtnBack.setOnClickListener(this);
        mImgClamp.setOnClickListener(this);
        mBtnBuyGrabCount.setOnClickListener(this);
        mBtnBuyVoiceCount.setOnClickListener(this);
    }

    private void warmUpRecorder() {
        // Performs one start/stop of a recording at most once per install; the flag is saved even
        // when that attempt throws, so a failure is not retried.
        boolean hasWarmedUp = prefs.getBoolean("request_voice", false);
        if (!hasWarmedUp) {
            VoiceRecorder recorder = new VoiceRecorder();
            try {
                recorder.startRecording();
                recorder.stopRecording();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            SharedPreferences.Editor shareEdit = prefs.edit();
            shareEdit.putBoolean("request_voice", true);
            shareEdit.apply();
        }
    }

    private void loadBottlePage(final boolean loadMore) {
        // Subscribed on the io scheduler and observed on the main thread, so onSuccess may update
        // views.
        RetrofitFactory.getInstance().getApi().getBottlePage(ApiParams.buildParams("bottle.main_page", 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<VoiceBottlePageBean>() {
                    @Override
                    protected void onSuccess(VoiceBottlePageBean data) {
                        if (!loadMore) {
                            user = data.getUser();
                            updateCounts();
                        } else {
                            // The first page sets the list and later pages append to it, so the
                            // adapter's list grows in place.
                            if (bottles == null) {
                                bottles = data.getBottles();
                            } else {
                                bottles.addAll(data.getBottles());
                            }
                            updateBottleList();
                        }
                    }
                });
    }

    private void updateCounts() {
        mTxtGrabCount.setText(String.valueOf(user.getReceive()));
        int voiceCount = user.getSend();
        mTxtVoiceCount.setText(String.valueOf(voiceCount));
        // With no voice cards a tap opens the buy dialog through onClick; with cards the touch
        // listener records instead.
        if (voiceCount == 0) {
            mBtnSendVoice.setOnClickListener(this);
        } else {
            mBtnSendVoice.setOnTouchListener(this);
        }
        // The main layout starts invisible behind the progress bar; the first counter update
        // reveals it and hides the bar, and later calls skip this.
        if (mLayoutMain.getVisibility() == View.INVISIBLE) {
            mLayoutMain.setVisibility(View.VISIBLE);
            mPbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 收到eventbus的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateData(EventMessage msg) {
        // "getMoreVoiceEvent" appends another page of bottles and "grabVoiceSuccess" refreshes the
        // counters; any other message is ignored.
        if ("getMoreVoiceEvent".equals(msg.getMessage())) {
            loadBottlePage(true);
        } else if ("grabVoiceSuccess".equals(msg.getMessage())) {
            loadBottlePage(false);
        }
    }

    /**
     * 更新已经抓取的漂流瓶列表
     */
    private void updateBottleList() {
        // The adapter is built once around the bottles list; later updates only notify it, since
        // new pages are appended to that same list.
        if (adapter == null) {
            adapter = new VoiceBottleAdapter(bottles);
            float customSmoothScrollSpeed = 6.0f;
            CustomLinearLayoutManger customLinearLayoutManger =
                    new CustomLinearLayoutManger(getApplicationContext());
            customLinearLayoutManger.setScrollSpeed(customSmoothScrollSpeed);
            mRecyclerView.setLayoutManager(customLinearLayoutManger);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Scrolls toward the end so newly appended bottles come into view, at the layout manager's
        // custom speed.
        mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.ib_buy_grab_count:
                showBuyDialog(true);
                break;

            case R.id.ib_buy_voice_count:
                showBuyDialog(false);
                break;

            // Reached only when the button carries the click listener, which updateCounts sets
            // when the voice count is zero.
            case R.id.btn_send_voice:
                onBuyVoiceCountClick();
                break;

            case R.id.iv_clamp:
                onClampClick();

            default:
                break;
        }
    }

    /**
     * 购买弹窗
     *
     * @param isGrab true:抓取, false:发送
     */
    private void showBuyDialog(boolean isGrab) {
        // Each config is a JSON array of three purchase tiers; the dialog shows them and reports
        // the chosen tier index as pos.
        String bottles = null;
        String title = null;
        if (isGrab) { // 抓取瓶子
            bottles = "[{\"id\":1,\"time\":\"购买6张（7.5折）\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.5\",\"discountMoney\":\"4.5\",\"tip\":\"\"},{\"id\":2,\"time\":\"购买3张（9折）\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":\"2.7\",\"discountMoney\":\"2.7\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1张\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":\"1.0\",\"discountMoney\":\"1.0\",\"tip\":\"\"}]";
            title = "购买抓取卡";
        } else { // 发送语音
            bottles = "[{\"id\":1,\"time\":\"购8送3\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"5.6\",\"discountMoney\":\"5.6\",\"tip\":\"\"},{\"id\":2,\"time\":\"购5送2\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.5,\"discountMoney\":\"3.5\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1张\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":0.7,\"discountMoney\":\"0.7\",\"tip\":\"\"}]";
            title = "购买语音卡";
        }
        payDialog = new PayDialog.PayDialogBuilder(getBaseContext(), this)
                .setRenewal(isVip)
                .setConfigs(bottles)
                .setTitle(title)
                .setPayListener(new PayDialog.PayListener() {
                    @Override
                    public void onPayRequested(View view, int pos, String title, int payWay) {
                        // payWay 0 selects Alipay and any other value WeChat; both get pos, the
                        // tier title and the same extra data, then the dialog closes.
                        if (payWay == 0) {
                            requestAlipayOrder(pos, title, "17");
                        } else {
                            requestWechatPrepay(pos, title, "17");
                        }
                        payDialog.dismiss();
                    }
                })
                .create();
        // Each dismissal re-runs WindowUtils.setupWindow on the activity window, as onCreate and
        // onResume do.
        payDialog.setOnDismissListener(this::onPayDialogDismissed);
        payDialog.show();
    }

    private void onPayDialogDismissed(DialogInterface dialog) {
        WindowUtils.setupWindow(appContext, getWindow());
    }

    /**
     * 点击购买语音卡
     */
    private void onBuyVoiceCountClick() {
        showBuyDialog(false);
    }

    /**
     * 点击夹子
     */
    private void onClampClick() {
        // With no grab cards the user is sent to the purchase dialog and no animation plays.
        int remainingCount = user.getReceive();
        if (remainingCount == 0) {
            showBuyDialog(true);
            return;
        }
        // 停止旋转动画,显示夹子伸出的动画,延时后再重开旋转动画
        mImgClamp.clearAnimation();
        // Loading the drawable only when the field is null reuses a running animation instead of
        // restarting it on a second click.
        if (clampAnimation == null) { // 加载夹子伸出的动画
            mImgClamp.setImageResource(R.drawable.drift_bottle_clamp_extend_anim);
            clampAnimation = (AnimationDrawable) mImgClamp.getDrawable();
        }
        // If the animation is still running from an earlier click, no second grab dialog is
        // scheduled, but another rotation restart still is.
        if (!clampAnimation.isRunning()) { // 播放夹子动画
            clampAnimation.start();
            // 延时1.2秒,关闭动画,打开漂移瓶抓取dialog
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clampAnimation = null;
                    showLuckyDialog();
                }
            }, 1200);
        }
        // 延时2.5秒,再开始旋转动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startClampRotate();
            }
        }, 2500);
    }

    /**
     * 开始夹子的旋转动画
     */
    private void startClampRotate() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.drift_bottle_voice_clamp_rotate_anim);
        mImgClamp.startAnimation(rotate);
    }

    /**
     * 显示录音对话框
     */
    private void showRecordDialog() {
        // A new fullscreen, untitled dialog per press; setCancelable(false) keeps the back key
        // from closing it, so only the release handling or timer message 4 dismiss it.
        recordDialog = new Dialog(this, R.style.CommonDialogStyle);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        recordDialog.setContentView(R.layout.my_dialog);
        recordImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
        recordTitle = (TextView) recordDialog.findViewById(R.id.record_title);

        recordDialog.setCancelable(false);
        recordDialog.setOnDismissListener(this::onRecordDialogDismissed);

        recordDialog.show();
    }

    private void onRecordDialogDismissed(DialogInterface dialog) {
        WindowUtils.setupWindow(appContext, getWindow());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on the shield are consumed, touches on the send button run the recording state
        // machine, and everything else returns false.
        if (view.getId() == R.id.v_shield) { // 拦截遮罩区域触摸事件
            return true;
        }
        if (view.getId() == R.id.btn_send_voice) { // 按住发语音
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommonUtils.log("ACTION_DOWN");
                    touchStartY = event.getY();
                    // Stops playback, starts a recording, restyles the button, shows the dialog,
                    // sets state 1 and starts the timer; if any step throws, state 3 makes the
                    // release discard the clip.
                    try {
                        stopPlayer();
                        recorder.toggleRecording(true);
                        mBtnSendVoice.setText("松开即可发送");
                        mBtnSendVoice.setTextColor(Color.parseColor("#eb1662"));
                        mBtnSendVoice.setBackgroundResource(R.drawable.drift_bottle_send_voice_btn_bg_active);
                        showRecordDialog();
                        recordState = 1;
                        startRecordTimer();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        recordState = 3;
                    }
                    break;
                // Two thresholds prevent flicker: with touchStartY 800, moving to 480 (320 up)
                // cancels, and coming back to 660 (140 up) resumes; between 150 and 300 up the
                // state stays as it is.
                case MotionEvent.ACTION_MOVE:
                    if (recordState == 1) {
                        float touchEndY = event.getY();
                        if (touchStartY - touchEndY >= 300.0f) {
                            // 上划超过阈值,进入取消发送状态
                            recordState = 3;
                            if (recordTitle != null) {
                                recordTitle.setText("松开手指,取消发送");
                            }
                        }
                    } else if (recordState == 3) {
                        float touchEndY = event.getY();
                        if (touchStartY - touchEndY <= 150.0f) {
                            recordState = 1;
                            if (recordTitle != null) {
                                recordTitle.setText("手指上划,取消发送");
                            }
                        }
                    }
                    break;
                // Turns an active recording into a cancel and falls through to ACTION_UP, so the
                // dialog and button are reset the same way.
                case MotionEvent.ACTION_CANCEL: // 手势被取消,按取消发送处理
                    if (recordState == 1) {
                        recordState = 3;
                    }
                case MotionEvent.ACTION_UP:
                    // State 2 means a send is already under way, for example after the timer's 60
                    // s limit, so a later release does nothing more.
                    if (recordState == 2) {
                        return true;
                    }
                    if (recordDialog != null && recordDialog.isShowing()) {
                        recordDialog.dismiss();
                    }
                    mBtnSendVoice.setText("按 住 发 语 音");
                    mBtnSendVoice.setTextColor(Color.WHITE);
                    mBtnSendVoice.setBackgroundResource(R.drawable.common_red_btn_bg);
                    // The cancel path stops the recorder and drops the clip; the state passes
                    // through 2 and ends at 0.
                    if (recordState == 3) { // 取消发送
                        recordState = 2;
                        try {
                            recorder.toggleRecording(false);
                            amplitude = 0.0;
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        recordState = 0; // 从取消发送回到原始状态
                    } else { // 发送语音
                        // The duration is floored to whole seconds, so a 900 ms press gives 0 and
                        // is rejected as too short, while a 61000 ms count is capped at 60.
                        try {
                            filePath = recorder.toggleRecording(false);
                            recordSeconds = recordDurationMs / 1000;
                            if (recordSeconds <= 0) {
                                ToastUtils.showToast("说话时间太短");
                                recordState = 3;
                                return true;
                            } else if (recordSeconds > 60) {
                                recordSeconds = 60;
                            }
                            // State 2 is set before the upload starts, which ends the timer loop
                            // and makes further releases return early.
                            recordState = 2;
                            uploadVoice();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            ToastUtils.showToast("录音异常");
                            recordState = 3;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * 停止漂移瓶声音播放
     */
    private void stopPlayer() {
        // Releases the player only while it is playing, and stops the clamp frame animation along
        // with it.
        if (player != null && player.isPlaying()) {
            player.pause();
            player.stop();
            player.release();
            player = null;
            if (clampAnimation != null) {
                clampAnimation.stop();
            }
        }
    }

    /**
     * 更新音量提示动画
     */
    private void updateAmplitudeImage() {
        // Maps the last peak amplitude (0 to 32767 for MediaRecorder) to one of 14 level images
        // with roughly doubling thresholds; 1000 falls in the 800 to 1600 band and shows
        // record_animate_04, and anything from 28000 up shows record_animate_14.
        if (amplitude < 200.0) {
            recordImage.setImageResource(R.drawable.record_animate_01);

        } else if (amplitude < 400) {
            recordImage.setImageResource(R.drawable.record_animate_02);

        } else if (amplitude < 800) {
            recordImage.setImageResource(R.drawable.record_animate_03);

        } else if (amplitude < 1600) {
            recordImage.setImageResource(R.drawable.record_animate_04);

        } else if (amplitude < 3200) {
            recordImage.setImageResource(R.drawable.record_animate_05);

        } else if (amplitude < 5000) {
            recordImage.setImageResource(R.drawable.record_animate_06);

        } else if (amplitude < 7000) {
            recordImage.setImageResource(R.drawable.record_animate_07);

        } else if (amplitude < 10000) {
            recordImage.setImageResource(R.drawable.record_animate_08);

        } else if (amplitude < 14000) {
            recordImage.setImageResource(R.drawable.record_animate_09);

        } else if (amplitude < 17000) {
            recordImage.setImageResource(R.drawable.record_animate_10);

        } else if (amplitude < 20000) {
            recordImage.setImageResource(R.drawable.record_animate_11);

        } else if (amplitude < 24000) {
            recordImage.setImageResource(R.drawable.record_animate_12);

        } else if (amplitude < 28000) {
            recordImage.setImageResource(R.drawable.record_animate_13);

        } else {
            recordImage.setImageResource(R.drawable.record_animate_14);

        }
    }

    /**
     * 启动录音计时器
     */
    private void startRecordTimer() {
        // Reset at each press so the warnings and the limit count from this recording.
        recordDurationMs = 0;
        recordTimer = new Thread(new Runnable() {
            // The Handler is a field of the Runnable and is built when the Runnable is constructed
            // on the calling main thread, so it binds to the main looper and handleMessage may
            // touch views.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // Codes posted by the loop: 1 refreshes the level image, 2 and 3 show the 20 s
                    // and 10 s warnings, and 4 marks the 60 s limit.
                    switch (message.what) {
                        case 1:
                            updateAmplitudeImage();
                            break;
                        case 2:
                            CommonUtils.showToast(VoiceBottleActivity.this, "还剩20秒", Toast.LENGTH_SHORT);
                            break;
                        case 3:
                            CommonUtils.showToast(VoiceBottleActivity.this, "还剩10秒", Toast.LENGTH_SHORT);
                            break;
                        case 4:
                            // At the limit the recording is stopped and sent as on release; state
                            // 2 ends the loop and makes the coming ACTION_UP return early.
                            if (recordDialog != null && recordDialog.isShowing()) {
                                recordDialog.dismiss();
                            }
                            try {
                                filePath = recorder.toggleRecording(false);
                                recordSeconds = recordDurationMs / 1000;
                                if (recordSeconds > 60) {
                                    recordSeconds = 60;
                                }
                                recordState = 2;
                                uploadVoice();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                CommonUtils.showToast(VoiceBottleActivity.this, "录音异常", Toast.LENGTH_SHORT);
                                recordState = 3;
                            }
                            break;
                    }
                }
            };

            @Override
            public void run() {
                // A cancel (3) keeps the loop going while the finger is still down and the dialog
                // shows, so sliding back resumes the count.
                while (Thread.currentThread() == recordTimer
                        && (recordState == 1 || (recordState == 3 && recordDialog != null && recordDialog.isShowing()))) {
                    try {
                        Thread.sleep(200);
                        // Elapsed time comes from sleeps, not a clock: 200 passes reach 40000 and
                        // post the 20 s warning, 250 reach 50000 and post the 10 s one.
                        recordDurationMs += 200; // 每200ms累加一次录音时长
                        if (recordDurationMs == 40000) { // 还剩20秒
                            handler.sendEmptyMessage(2);
                        } else if (recordDurationMs == 50000) { // 还剩10秒
                            handler.sendEmptyMessage(3);
                        } else if (recordDurationMs >= 60000) { // 语音结束
                            handler.sendEmptyMessage(4);
                        }
                        // The level is sampled only while a MediaRecorder exists, since
                        // stopRecording sets that field to null.
                        if (recorder != null && recorder.recorder != null) {
                            amplitude = recorder.recorder.getMaxAmplitude();
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        });
        recordTimer.start();
    }

    /**
     * 上传语音
     */
    private void uploadVoice() {
        // The upload manager is built on the first upload and reused afterwards.
        if (uploadManager == null) {
            uploadManager = new UploadManager(this, "YOUR_COS_APP_ID", Const.FileType.File, "");
        }
        CommonUtils.log("fileName->" + fileName);
        CommonUtils.log("filePath->" + filePath);
        // Uploads the local file to the bucket under "/bottle_audio/" plus the name chosen when
        // recording started.
        FileUploadTask task = new FileUploadTask(
                "YOUR_COS_BUCKET",
                filePath,
                "/bottle_audio/" + fileName,
                "",
                false,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadStateChange(ITask.TaskState taskState) {
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                    }

                    @Override
                    public void onUploadSucceed(FileInfo fileInfo) {
                        // The uploaded file's URL is passed to sendVoiceMessage, which reports the
                        // bottle to the server.
                        audioUrl = fileInfo.url;
                        CommonUtils.log("url:" + audioUrl);
                        sendVoiceMessage(audioUrl);
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMsg) {
                        CommonUtils.log("errocode:" + errorCode + ", msg:" + errorMsg);
                        // The failure toast is posted through runOnUiThread, so it shows on the
                        // main thread whatever thread the listener runs on.
                        runOnUiThread(() -> ToastUtils.showToast("发送失败"));
                    }
                });
        // cosSign is "" only if no sign was stored and fetchCosSign has not answered.
        task.setAuth(cosSign);
        uploadManager.upload(task);
    }

    /**
     * 发送语音
     */
    private void sendVoiceMessage(String audioUrl) {
        // Reports the URL with recordSeconds; on success the counters reload, which also picks the
        // send button's listener again from the new count.
        RetrofitFactory.getInstance().getApi().sendVoice(ApiParams.voiceParams(audioUrl, 2, recordSeconds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        ToastUtils.showToast("发送成功~");
                        loadBottlePage(false);
                    }
                });
    }

    /**
     * 显示抓取漂流瓶的对话框
     */
    private void showLuckyDialog() {
        // A new dialog fragment is created and shown for each grab.
        VoiceLuckyDialog luckyDialog = new VoiceLuckyDialog();
        luckyDialog.show(getSupportFragmentManager(), "voiceLuckyDialog");
    }

    /**
     * Stores the sign in prefs and in cosSign when the response has "cossign". A failed request
     * is ignored.
     */
    private void fetchCosSign() {
        // The request URL carries the openid and the stored login token as query parameters.
        String baseUrl = "https://m.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig.getOpenid(this);
        String tokenUrl = baseUrl + "&token=" + LoginTokenStore.loadToken();
        HttpHelper.get(this, tokenUrl, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A response without "cossign" leaves the sign and preferences unchanged, as
                    // does a body that fails to parse.
                    if (jsonObject.has("cossign")) {
                        String cosSign = jsonObject.getString("cossign");
                        VoiceBottleActivity.this.cosSign = cosSign;
                        SharedPreferences.Editor shareEdit = prefs.edit();
                        shareEdit.putString("cossign", cosSign);
                        shareEdit.apply();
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

    @Override
    protected void onResume() {
        super.onResume();
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
        // 获取微信支付状态,如果有结果,重置状态并在支付成功时重新加载一次页面
        int wxPayResult = prefs.getInt("wechat_pay_result", -99);
        if (wxPayResult != -99) { // 避免重复调用接口
            SharedPreferences.Editor shareEdit = prefs.edit();
            shareEdit.putInt("wechat_pay_result", -99);
            shareEdit.apply();
            switch (wxPayResult) {
                // Only result 0 reloads the counters; other results are just cleared.
                case 0: // 支付成功
                    loadBottlePage(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 从服务器获取阿里支付订单
     */
    private void requestAlipayOrder(final int pos, final String title, final String exData) {
        // Tier index 0 is sent as price 1 and other indexes unchanged, so pos 2 gives 2.
        int price = pos == 0 ? 1 : pos;
        GameApi2.getPayOrder(
                "",
                price,
                "聊天女仆" + title + "增值服务",
                exData,
                0,
                new GameApi2.PayOrderCallback() {
                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(appContext);
                    }

                    @Override
                    public void onSuccess6(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            // ret 0 hands orderInfo to the Alipay flow; any other ret only shows a
                            // toast, and a parse failure shows the network error.
                            if (ret == 0) {
                                String orderInfo = jsonObject.getString("orderInfo");
                                CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                startAlipayThread(orderInfo);
                            } else {
                                CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(appContext);
                        }
                    }
                }
        );
    }

    /**
     * 进行支付宝下单并支付(异步线程中调用支付宝API)
     */
    private void startAlipayThread(String orderInfo) {
        final String orderInfoFinal = orderInfo;
        // PayTask.pay blocks until the payment finishes, so it runs on a new thread, and the
        // result returns to the main thread through payHandler.
        Thread thread = new Thread(() -> runAlipayPay(orderInfoFinal));
        thread.start();
    }

    private void runAlipayPay(String orderInfoFinal) {
        boolean showLoading = true;
        PayTask payTask = new PayTask(this);
        String alipayResult = payTask.pay(orderInfoFinal, showLoading);
        Message msg = new Message();
        // what 0 is the only code PayHandler handles; it routes the raw result string to
        // handleAlipayResult.
        msg.what = 0;
        msg.obj = alipayResult;
        payHandler.sendMessage(msg);
    }

    private void requestWechatPrepay(int pos, String title, String exData) {
        // Unlike the Alipay path, the tier index is sent unchanged, so pos 0 gives 0.
        int price = pos;
        if (!WechatPayManager.getInstance(this).isWxInstalled()) { // 没有安装微信
            // The stat event for a missing WeChat app is sent once per install, guarded by a
            // preference flag, while the toast shows every time.
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor shareEdit = prefs.edit();
                shareEdit.putBoolean("vip_no_wechat_record", true);
                shareEdit.apply();
            }
            CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        GameApi2.getPayOrder(
                "",
                price,
                "聊天女仆" + title + "会员增值服务",
                exData,
                1,
                new GameApi2.PayOrderCallback() {
                    @Override
                    public void onFailure6() {
                        CommonUtils.showNetworkError(appContext);
                        StatService.onEvent(appContext, "200382", "failToprePay", 1);
                    }

                    @Override
                    public void onSuccess6(String response) {
                        CommonUtils.log("wechat->" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            if (ret == 0) {
                                String prepay_id = jsonObject.getString("prepay_id");
                                String orderid = jsonObject.getString("orderid");
                                Long createtime = jsonObject.getLong("createtime");
                                // The prepay and order ids are saved before payment launches;
                                // createtime goes straight to the pay call.
                                SharedPreferences.Editor shareEdit = prefs.edit();
                                shareEdit.putString("wechat_prepay_id", prepay_id);
                                shareEdit.putString("wechat_order_id", orderid);
                                shareEdit.apply();
                                CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
                                WechatPayManager.getInstance(appContext).pay(prepay_id, createtime.longValue());
                            } else {
                                CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                                StatService.onEvent(appContext, "200382", "failToprePay", 1);
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                            CommonUtils.showNetworkError(appContext);
                            StatService.onEvent(appContext, "200382", "failToprePay", 1);
                        }
                    }
                }
        );
    }

    /**
     * 平台支付结果(在handleMessage中被调用)
     */
    private void handleAlipayResult(String alipayResult) {
        // Status 9000 reloads the counters after 3 s and 8000 after 5 s, both through payHandler
        // on the main thread; any other status only shows a failure toast.
        PayResult payResult = new PayResult(alipayResult);
        String resultStatus = payResult.getResultStatus();
        if (resultStatus.equals("9000")) { // 9000表示支付成功
            CommonUtils.showToast(appContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> loadBottlePage(false), 3000);
        } else if (resultStatus.equals("8000")) {
            CommonUtils.showToast(appContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            payHandler.postDelayed(() -> loadBottlePage(false), 5000);
        } else { // 判断resultStatus 为非"9000"则代表可能支付失败
            CommonUtils.showToast(appContext, "支付失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * 支付宝CallBack对象
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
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
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        private String gatValue(String content, String key) {
            // Returns the text between the first "key={" and the last "}" of the entry; for
            // "memo={ok}" with key "memo" that is index 6 up to 8, giving "ok".
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    /**
     * 录音对象
     */
    class VoiceRecorder {
        /**
         * Path of the newest recording; it is kept after stop, so toggleRecording(false) can
         * return it.
         */
        private String filePath = null;
        /**
         * Non-null only between a successful start and the next stop; the timer thread reads it to
         * sample the level.
         */
        public MediaRecorder recorder = null;

        /**
         * true starts and false stops; either way filePath is returned as it stands, without
         * checking that recording succeeded.
         */
        public String toggleRecording(boolean shouldStartRecording) {
            if (shouldStartRecording) {
                startRecording();
            } else {
                stopRecording();
            }
            return filePath;
        }

        private void startRecording() {
            recorder = new MediaRecorder();
            try {
                // Recordings go under "garsato/social/records" on external storage. An existing
                // file with the same name is removed first.
                String recordsFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsato/social/records";
                // mkdirs creates the whole "garsato/social/records" chain when it is missing.
                File dirFolder = new File(recordsFolder);
                if (!dirFolder.exists()) {
                    dirFolder.mkdirs();
                }
                // Each recording gets its own name, so a second bottle is not uploaded over the
                // file of the first. With no stored user id, the name becomes "audio--<millis>.amr".
                fileName = "audio-" + getSharedPreferences("social_sp", Context.MODE_PRIVATE).getString("social_userid", "")
                        + "-" + System.currentTimeMillis() + ".amr";
                filePath = recordsFolder + "/" + fileName;
                File audioFile = new File(filePath);
                if (audioFile.exists())
                    audioFile.delete();
                // Source, format and encoder are set before the output file and prepare, the order
                // MediaRecorder requires before start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(filePath);
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                // On failure the recorder is stopped, released and set to null; if stop throws,
                // finally still releases, and that exception leaves startRecording for the caller
                // to handle.
                ErrorLogger.log(e);
                if (recorder != null) {
                    try {
                        recorder.stop();
                    } finally {
                        recorder.release();
                        recorder = null;
                    }
                }
            }
        }

        private void stopRecording() {
            if (recorder != null) {
                // The error listener and preview display are cleared before the recorder is
                // stopped.
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                // release runs in finally even when stop throws, and an exception from either is
                // logged and swallowed, so callers still get the file path.
                try {
                    try {
                        recorder.stop();
                    } finally {
                        recorder.release();
                        recorder = null;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * 支付主线程handler
     */
    static class PayHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are pending;
         * handleMessage drops messages once it is gone.
         */
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because only VoiceBottleActivity constructs this handler, passing
            // itself.
            VoiceBottleActivity vipActivity = (VoiceBottleActivity) activityRef.get();
            if (vipActivity == null) return;
            switch (msg.what) {
                case 0: // 阿里支付
                    vipActivity.handleAlipayResult(msg.obj.toString());
                    break;
            }
        }
    }
}
