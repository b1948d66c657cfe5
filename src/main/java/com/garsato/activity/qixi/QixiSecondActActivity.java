/*
 * Drives a voice-message screen where the user holds a button to record audio, uploads the file
 * and reports it to the server, and taps a clamp image to grab incoming voices. Two requests (main
 * page and receive page) fill the message list, while the user bean's counts decide whether the
 * send button records or opens a purchase dialog. Purchases go through WeChat (its result is read
 * back from preferences in onResume) or Alipay (its result arrives through ActivityHandler). After
 * a successful payment, pendingAction decides whether VIP info or the main page is refreshed. The
 * static touchState ties the touch gestures, recording and upload into one state machine.
 */
package com.garsato.activity.qixi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.activity.qixi.adapter.VoiceMessageAdapter;
import com.garsato.bean.qixi.SendVoiceReq;
import com.garsato.bean.qixi.UserInfoBean;
import com.garsato.bean.qixi.VoiceListBean;
import com.garsato.bean.request.BaseInfoReq;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.WindowUtils;
import unnamed.WechatPayManager;
import com.garsato.widget.PayDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;
import unnamed.ErrorLogger;
import unnamed.EventMessage;

public class QixiSecondActActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static, so shared by every instance. It is read by updateRecordImage to pick a frame and
     * reset to 0 when a recording is cancelled.
     */
    static double volume = 0;
    /**
     * Gesture state for the send button: 1 while recording, 3 when the release should cancel, 2
     * once a release has been handled or an upload started, 0 after a cancelled recording has been
     * stopped.
     */
    static int touchState = 0;

    @BindView(R.id.iv_back)
    ImageButton mBtnBack;

    @BindView(R.id.rv_messages)
    RecyclerView mRecyclerView;

    @BindView(R.id.btn_send_voice)
    Button mBtnSendVoice;

    @BindView(R.id.btn_buy_vip)
    Button mBtnBuyVIP;

    // 道具数量相关
    @BindView(R.id.iv_buy_grab_count)
    ImageButton mBtnBuyGrabCount;

    @BindView(R.id.tv_grab_free_count)
    TextView mTxtGrabFreeCount;

    @BindView(R.id.tv_grab_count)
    TextView mTxtGrabCount;

    @BindView(R.id.iv_clamp)
    ImageView mImgClamp;

    @BindView(R.id.v_shield)
    View mViewShield;


    @BindView(R.id.btn_buy_voice_count)
    Button mBtnBuyVoiceCount;
    @BindView(R.id.tv_free_voice_count)
    TextView mTxtFreeVoiceCount;
    @BindView(R.id.tv_voice_count)
    TextView mTxtVoiceCount;


    // 当前用户信息对象
    UserInfoBean.ResultBean.UserBean userBean;
    /**
     * Messages shown in the RecyclerView, handed to the adapter when refreshVoiceList first builds
     * it.
     */
    List<VoiceListBean.ResultBean.UserListBean> voiceList;

    /**
     * VIP purchase dialog, built fresh by each showEnergyDialog call.
     */
    PayDialog energyDialog;

    private VoiceMessageAdapter messageAdapter;

    private ActivityHandler handler;

    private ImageView recordImage;

    Context context;

    private String openid;

    // 是否是vip
    boolean vipFlag;

    SharedPreferences prefs;

    private boolean wxInstalled;

    /**
     * Read after a payment completes, in onResume for WeChat and in handlePayResult for Alipay, to
     * choose between fetchVipInfo (1) and requestMainPage (2).
     */
    private int pendingAction; // 1-购买会员 2-购买道具

    String voiceUrl;

    /**
     * Posts the main-page request; the response handling lives in the callback, which gets this
     * activity.
     */
    final void requestMainPage() {
        ApiClient.post(this, buildRequest(false), new MainPageCallback(this));
    }

    /**
     * Same request shape as the main page, differing only in method name, with its own callback.
     */
    private void requestReceivePage() {
        ApiClient.post(this, buildRequest(true), new VoiceListCallback(this));
    }

    /**
     * On the first call it builds the adapter and the custom layout manager; later calls only
     * notify the existing adapter, so the list must be ready before the first call.
     */
    final void refreshVoiceList() {
        if (messageAdapter == null) {
            messageAdapter = new VoiceMessageAdapter(this, voiceList);
            CustomLinearLayoutManger manger = new CustomLinearLayoutManger(this);
            manger.setSpeedFactor(6.0f);
            mRecyclerView.setLayoutManager(manger);
            mRecyclerView.setAdapter(messageAdapter);
        } else {
            messageAdapter.notifyDataSetChanged();
        }

        // Scrolling to the item count targets the end of the list, so the newest message comes
        // into view.
        mRecyclerView.smoothScrollToPosition(messageAdapter.getItemCount());
    }

    /**
     * Serializes a BaseInfoReq with the stored openid and a fixed channel id; the flag only swaps
     * the method name between the receive-voice page and the main page.
     */
    private String buildRequest(boolean requestVoiceList) {
        BaseInfoReq req = new BaseInfoReq();
        BaseInfoReq.ParamsBean params = new BaseInfoReq.ParamsBean();
        params.setOpenid(HttpConfig.getOpenid(this));
        params.setChannelid("2001");
        String method = requestVoiceList ? "doubleseventh.receive_voice_page" : "doubleseventh.main_page";
        req.setMethod(method);
        req.setParams(params);

        return new Gson().toJson(req);
    }

    /**
     * The renewal flag comes from vipFlag, so a current VIP sees the dialog in renewal mode.
     */
    private void showEnergyDialog() {
        energyDialog = new PayDialog.PayDialogBuilder(this, this)
                .setWechatAvailable(wxInstalled)
                .setRenewal(vipFlag)
                .setPayListener(new EnergyDialogListener(this))
                .create();

        energyDialog.show();
        // Marks the pending purchase as VIP so the post-payment refresh calls fetchVipInfo.
        pendingAction = 1;
    }

    private void showSendVoiceDialog() {
        showBuyDialog(false);
    }

    /**
     * With no free and no paid grab counts left this opens the grab-count shop. Otherwise it stops
     * the rotate animation and plays the clamp frame animation.
     */
    private void onClampClicked() {
        int receiveCount = userBean.getFree_receive_voice_times();
        int payReceivedCount = userBean.getPaid_receive_voice_times();
        if (receiveCount == 0 && payReceivedCount == 0) {
            showBuyDialog(true);
        } else {
            mImgClamp.clearAnimation();
            // The frame drawable is set and cached only once; later taps reuse the same
            // AnimationDrawable.
            if (clampAnimation == null) {
                mImgClamp.setImageResource(R.drawable.qixi_clamp_extend_anim);
                clampAnimation = (AnimationDrawable) mImgClamp.getDrawable();
            }
            if (!clampAnimation.isRunning()) {
                clampAnimation.start();

                // The extended task is queued only when the animation actually starts, so a tap
                // during a running animation does not queue it again.
                new Handler().postDelayed(new ClampExtendedTask(this), 1200);
            }

            // The finish task is queued on every non-empty tap, including taps made while the
            // animation is already running.
            new Handler().postDelayed(new ClampFinishTask(this), 2500);
        }
    }

    PayDialog dialog;

    /**
     * Shows the purchase dialog for grab counts (true) or send counts (false) from a fixed JSON
     * package list, and marks pendingAction as 2 so a paid order refreshes the main page.
     */
    private void showBuyDialog(boolean buyGrabCount) {
        pendingAction = 2;
        String jsonDetail;
        // Each JSON entry carries an id, a label, discount and tag flags, and normal and
        // discounted prices that the PayDialog renders.
        if (buyGrabCount) {
            jsonDetail = "[{\"id\":1,\"time\":\"购7送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"3.5\",\"discountMoney\":\"3.5\",\"tip\":\"\"},{\"id\":2,\"time\":\"购3送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":1.5,\"discountMoney\":\"1.5\",\"tip\":\"\"}]";
        } else {
            jsonDetail = "[{\"id\":1,\"time\":\"买6送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"5.0\",\"discountMoney\":\"5.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"买4送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.0,\"discountMoney\":\"3.0\",\"tip\":\"\"},{\"id\":3,\"time\":\"1张次数卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.0,\"discountMoney\":\"1.0\",\"tip\":\"\"}]";
        }
        dialog = new PayDialog.PayDialogBuilder(context, this).setWechatAvailable(wxInstalled)
                .setConfigs(jsonDetail)
                .setPayListener(new PayChoiceListener(this))
                .create();
        dialog.show();
    }

    // 录音dialog
    Dialog recordDialog;

    // 按音量切换录音动画图片
    final void updateRecordImage() {
        // Maps the shared volume to one of 14 frames with rising thresholds; for example a volume
        // of 950 falls between 800 and 1600 and shows frame 04, and anything at 28000 or above
        // shows frame 14.
        if (volume < 200.0) {
            recordImage.setImageResource(R.drawable.record_animate_01);
        } else if (volume < 400.0) {
            recordImage.setImageResource(R.drawable.record_animate_02);
        } else if (volume < 800.0) {
            recordImage.setImageResource(R.drawable.record_animate_03);
        } else if (volume < 1600.0) {
            recordImage.setImageResource(R.drawable.record_animate_04);
        } else if (volume < 3200.0) {
            recordImage.setImageResource(R.drawable.record_animate_05);
        } else if (volume < 5000.0) {
            recordImage.setImageResource(R.drawable.record_animate_06);
        } else if (volume < 7000.0) {
            recordImage.setImageResource(R.drawable.record_animate_07);
        } else if (volume < 10000.0) {
            recordImage.setImageResource(R.drawable.record_animate_08);
        } else if (volume < 14000.0) {
            recordImage.setImageResource(R.drawable.record_animate_09);
        } else if (volume < 17000.0) {
            recordImage.setImageResource(R.drawable.record_animate_10);
        } else if (volume < 20000.0) {
            recordImage.setImageResource(R.drawable.record_animate_11);
        } else if (volume < 24000.0) {
            recordImage.setImageResource(R.drawable.record_animate_12);
        } else if (volume < 28000.0) {
            recordImage.setImageResource(R.drawable.record_animate_13);
        } else {
            recordImage.setImageResource(R.drawable.record_animate_14);
        }
    }

    private TextView recordTitle;

    /**
     * Builds a new full-screen, untitled dialog on each press and caches its image and title
     * views, which updateRecordImage and the swipe-cancel logic then write to.
     */
    private void showRecordDialog() {
        recordDialog = new Dialog(this, R.style.DialogStyle);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is passed as both value and mask, so only that flag changes.
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recordDialog.setContentView(R.layout.my_dialog);
        recordImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
        recordTitle = (TextView) recordDialog.findViewById(R.id.record_title);
        recordDialog.show();
    }

    // 计时
    int recordMillis;
    /**
     * Resets the elapsed counter before starting the timer thread, so each recording's duration
     * starts from zero.
     */
    private void startRecordTimer() {
        recordMillis = 0;
        new Thread(new RecordTimerRunnable(this)).start();
    }

    // 触屏处理
    private float touchStartY;

    UploadManager uploadManager;
    String filePath;
    int voiceDuration;

    // 文件上传完的处理逻辑
    final void sendVoiceComplete(String url) {
        // Receives the uploaded file's URL and reports it with the clamped duration through
        // SendVoiceReq.
        ApiClient.post(this, buildSendVoiceRequest(url), new SendVoiceCallback(this));
    }

    /**
     * Reads voiceDuration, so it must run after onTouch has computed and clamped the duration for
     * the current recording.
     */
    private String buildSendVoiceRequest(String url) {
        SendVoiceReq req = new SendVoiceReq();
        SendVoiceReq.ParamsBean params = new SendVoiceReq.ParamsBean();
        params.setOpenid(HttpConfig.getOpenid(this));
        params.setChannelid("2001");
        params.setDuration(voiceDuration);
        params.setVoice(url);
        req.setMethod("doubleseventh.send_voice_complete");
        req.setParams(params);

        return new Gson().toJson(req);
    }

    /**
     * Copies the four counters from userBean into their labels and rewires the send button.
     */
    final void updateCounts() {
        int freeCount = userBean.getFree_receive_voice_times();
        int payCount = userBean.getPaid_receive_voice_times();
        mTxtGrabFreeCount.setText(String.valueOf(freeCount));
        mTxtGrabCount.setText(String.valueOf(payCount));

        int freeSendCount = userBean.getFree_send_voice_times();
        int paySendCount = userBean.getPaid_send_voice_times();
        mTxtFreeVoiceCount.setText(String.valueOf(freeSendCount));
        mTxtVoiceCount.setText(String.valueOf(paySendCount));

        // With no sends left, a tap opens the purchase dialog through onClick; otherwise the touch
        // listener takes over and press-and-hold records. Only one listener is attached at a time.
        if (freeSendCount == 0 && paySendCount == 0) {
            mBtnSendVoice.setOnTouchListener(null);
            mBtnSendVoice.setOnClickListener(this);
        } else {
            mBtnSendVoice.setOnClickListener(null);
            mBtnSendVoice.setOnTouchListener(this);
        }
    }

    VoiceRecorder voiceRecorder;

    /**
     * Loads preferences, WeChat availability, ids and the VIP flag, and creates the handler. It
     * runs before initListeners and the first requests, which use these fields.
     */
    private void initData() {
        context = this;

        prefs = getSharedPreferences("robot_talk", Activity.MODE_PRIVATE);
        SharedPreferences social = getSharedPreferences("social_sp", MODE_PRIVATE);

        wxInstalled = WechatPayManager.getInstance(this).isWxInstalled();
        openid = prefs.getString("account_qq_openid", "");
        vipFlag = HttpConfig.isVip(this);
        handler = new ActivityHandler(this);
        // Gives fileName an initial value; startRecorder overwrites it with a fresh timestamp on
        // every recording.
        fileName = "audio-" + social.getString("social_userid", "")
                + "-" + System.currentTimeMillis() + ".amr";

        warmUpRecorder();

        // The upload signature is cached in preferences; when none is stored, it fetches the app
        // config instead.
        cosSign = prefs.getString("cossign", "");
        if (cosSign.equals("")) {
            fetchAppConfig();
        }

        voiceRecorder = new VoiceRecorder();

        // Starts with an empty bean, so the count getters have an object to call before any
        // response arrives.
        userBean = new UserInfoBean.ResultBean.UserBean();
    }

    // 首次进入时启停一次录音
    private void warmUpRecorder() {
        // Runs a start and stop cycle only while the "request_voice" flag is unset. The flag is
        // then written even if the cycle threw, so it happens at most once per preference store.
        if (!prefs.getBoolean("request_voice", false)) {
            VoiceRecorder warmUp = new VoiceRecorder();
            try {
                warmUp.startRecorder();
                warmUp.stopRecorder();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("request_voice", true);
            editor.commit();
        }
    }

    /**
     * Starts the idle clamp rotation and routes the buttons to onClick. The shield only consumes
     * touches, and the send button's listener is chosen later by updateCounts.
     */
    private void initListeners() {
        playClampRotate();

        mViewShield.setOnTouchListener(this);

        mBtnBack.setOnClickListener(this);
        mImgClamp.setOnClickListener(this);
        mBtnBuyGrabCount.setOnClickListener(this);

        mBtnBuyVoiceCount.setOnClickListener(this);

        mBtnBuyVIP.setOnClickListener(this);
    }

    ///////////////////life cycle//////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values above 1.8 pick the tall layout; for example 2.0 takes the long layout and 1.78
        // the regular one.
        float r = WindowUtils.getScreenRatio(this);
        int layoutId;
        if (r > 1.8f) {
            layoutId = R.layout.qixi_second_act_activity_long;
        } else {
            layoutId = R.layout.qixi_second_act_activity;
        }

        setContentView(layoutId);
        // Views must be bound before initData and initListeners, because both touch the @BindView
        // fields.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initData();
        initListeners();

        // Both page requests are fired in parallel right after setup; each has its own callback.
        requestMainPage();
        requestReceivePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so updateData stops receiving events after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -99 is the "no result" sentinel under "wechat_pay_result"; any other value is a WeChat
        // outcome still waiting to be handled.
        int wechatResult = prefs.getInt("wechat_pay_result", -99);
        if (wechatResult != -99) {
            // The key is reset before acting, so each stored result is handled once even if
            // onResume runs again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (wechatResult) {
                case 0 :
                    // A result of 0 refreshes VIP info or the main page according to
                    // pendingAction, then falls into the -2 case's break; -1, -2 and other values
                    // trigger no refresh.
                    if (pendingAction == 1) {
                        fetchVipInfo();
                    } else {
                        requestMainPage();
                    }
                case -2:
                    break;
                case -1:
                    break;
                default:
                    return;
            }
        }
    }

    /////////////////////  功能函数  /////////////////////

    @Override
    public void onClick(View v) {
        // Dispatches the click-only controls; the send button reaches this method only while
        // updateCounts has set it to click mode.
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_buy_grab_count:
                showBuyDialog(true);
                break;
            case R.id.iv_clamp:
                onClampClicked();
                break;
            case R.id.btn_send_voice:
                showSendVoiceDialog();
                break;
            case R.id.btn_buy_voice_count:
                showBuyDialog(false);
                break;
            case R.id.btn_buy_vip:
                showEnergyDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the rotate animation from XML each time and applies it to the clamp image.
     */
    final void playClampRotate() {
        Animation go = AnimationUtils.loadAnimation(this, R.anim.qixi_clamp_rotate_anim);
        mImgClamp.startAnimation(go);
    }

    AnimationDrawable clampAnimation;

    /**
     * Does nothing unless a player exists and is playing; in that case it stops and releases the
     * player, drops the reference, and stops the clamp frame animation.
     */
    private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            if (clampAnimation != null) {
                clampAnimation.stop();
            }
        }
    }

    /**
     * The shield view swallows every touch so nothing beneath it reacts. For the send button the
     * method always returns false after handling the event, except on its early exits.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 遮罩层
        if (v.getId() == R.id.v_shield) {
            return true;
        }
        if (v.getId() == R.id.btn_send_voice) {
            switch (event.getAction()) {
                // Records the start Y used by the swipe-cancel check, stops any playback, starts
                // recording, shows the dialog and starts the timer. If any step throws, the state
                // becomes 3 and the release is treated as a cancel.
                case MotionEvent.ACTION_DOWN: {
                    CommonUtils.log("ACTION_DOWN");
                    touchStartY = event.getY();
                    try {
                        stopPlayback();
                        voiceRecorder.record(true);
                        mBtnSendVoice.setText("松开即可发送");
                        mBtnSendVoice.setTextColor(Color.parseColor("#eb1662"));
                        mBtnSendVoice.setBackgroundResource(R.drawable.qixi_second_act_send_voice_btn_bg_active);
                        showRecordDialog();
                        startRecordTimer();
                        touchState = 1;
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        touchState = 3;
                    }
                    break;
                }
                // Falls through to ACTION_UP on purpose: an active recording (1) becomes a cancel
                // (3), so the UP branch below stops it without uploading.
                case MotionEvent.ACTION_CANCEL: // 手势被取消,按取消发送处理
                    if (touchState == 1) {
                        touchState = 3;
                    }
                case MotionEvent.ACTION_UP: {
                    // State 2 means a release was already handled or an upload is under way, so
                    // repeated UP or CANCEL events are ignored.
                    if (touchState == 2) {
                        return true;
                    }
                    if (recordDialog != null && recordDialog.isShowing()) {
                        recordDialog.dismiss();
                    }

                    mBtnSendVoice.setText("按 住 发 语 音");
                    mBtnSendVoice.setTextColor(-1);
                    mBtnSendVoice.setBackgroundResource(R.drawable.qixi_second_act_btn_bg);
                    // Cancel path: the recorder is stopped and volume cleared, with state 2 held
                    // during the stop and 0 afterwards so the next press starts fresh.
                    if (touchState == 3) {
                        touchState = 2;
                        try {
                            voiceRecorder.record(false);
                            volume = 0;
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        touchState = 0;
                    } else {
                        try {
                            filePath = voiceRecorder.record(false);
                            // Integer division turns milliseconds into whole seconds; for example
                            // 999 ms gives 0 and is rejected as too short, and 75000 ms gives 75
                            // and is clamped to 60 below.
                            voiceDuration = recordMillis / 1000;
                            if (voiceDuration <= 0) {
                                CommonUtils.showToast(this, "说话时间太短", Toast.LENGTH_SHORT);
                                touchState = 3;
                                return true;
                            }
                            if (voiceDuration > 60) {
                                voiceDuration = 60;
                            }
                            // Set before uploading so further UP events are ignored while the
                            // upload runs.
                            touchState = 2;
                            uploadRecording();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            CommonUtils.showToast(this, "录音异常", Toast.LENGTH_SHORT);
                            touchState = 3;
                        }
                    }
                    break;
                }
                // Upward movement is measured as start Y minus current Y. For example, starting at
                // 1000 and moving to 690 gives 310 and arms the cancel, and moving back to 860
                // gives 140 and restores recording. The gap between 150 and 300 stops the state
                // from flickering.
                case MotionEvent.ACTION_MOVE: {
                    // 上划超过300取消发送，回落到150以内恢复
                    if (touchState == 1 && touchStartY - event.getY() >= 300) {
                        touchState = 3;
                        if (recordTitle != null) {
                            recordTitle.setText("松开手指,取消发送");
                        }
                    } else if (touchState == 3 && touchStartY - event.getY() <= 150) {
                        touchState = 1;
                        if (recordTitle != null) {
                            recordTitle.setText("手指上划,取消发送");
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Wraps a single MediaRecorder. Both record directions return the last output path, so the
     * path from a stop call still names the file just written.
     */
    class VoiceRecorder {
        public MediaRecorder recorder = null;

        private String outputPath = null;
        /**
         * Writes AMR-NB audio from the microphone to a new timestamped file under the external
         * storage records folder.
         */
        private void startRecorder() {
            // The outer class's fileName is updated here, so uploadRecording's remote name matches
            // the file being written.
            fileName = "audio-" + getSharedPreferences("social_sp", MODE_PRIVATE).getString("social_userid", "")
                    + "-" + System.currentTimeMillis() + ".amr";
            recorder = new MediaRecorder();
            try {
                String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsato/social/records";
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Any existing file at this path is deleted first, so the recorder always writes
                // into a new file.
                outputPath = dir + "/" + fileName;
                file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }

                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(outputPath);
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                ErrorLogger.log(e);
                // On failure the recorder is stopped where possible, released and cleared, so
                // stopRecorder then does nothing. outputPath still holds the path assigned above.
                if (recorder != null) {
                    try {
                        recorder.stop();
                    } catch (Exception ignored) {
                    }
                    recorder.release();
                    recorder = null;
                }
            }
        }

        /**
         * Releases the recorder in finally, so a failing stop, which can happen when almost
         * nothing was recorded, still frees it and clears the field.
         */
        private void stopRecorder() {
            if (recorder != null) {
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                try {
                    recorder.stop();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    recorder.release();
                    recorder = null;
                }
            }
        }

        public String record(boolean shouldStart) {
            if (shouldStart) {
                startRecorder();
            } else {
                stopRecorder();
            }
            return outputPath;
        }
    }

    /**
     * The current recording's file name. It is set in initData and replaced by each startRecorder
     * call, and uploadRecording uses it as the remote object name.
     */
    private String fileName;
    /**
     * Upload signature taken from preferences in initData and passed to every upload task.
     */
    private String cosSign;

    /**
     * Creates the upload manager on first use, then uploads filePath to "/qixiaudio/" plus
     * fileName. The result goes to VoiceUploadListener.
     */
    final void uploadRecording() {
        // 初始化
        if (uploadManager == null) {
            uploadManager = new UploadManager(this, "YOUR_COS_APP_ID", Const.FileType.File, "");
        }

        CommonUtils.log("fileName->" + fileName);
        CommonUtils.log("filePath->" + filePath);
        // The arguments after the remote path are an empty string, false and the listener that
        // receives the upload outcome.
        FileUploadTask task = new FileUploadTask("utao", filePath, "/qixiaudio/" + fileName,
                "", false, new VoiceUploadListener(this));

        // 设置鉴权信息
        task.setAuth(cosSign);

        // 提交上传
        uploadManager.upload(task);
    }

    private MediaPlayer mediaPlayer;

    /**
     * Shows the lucky dialog as a framework fragment dialog under the tag "luckyDialog".
     */
    final void showLuckyDialog() {
        SecondActLuckyDialog dialog = new SecondActLuckyDialog();
        dialog.show(getFragmentManager(), "luckyDialog");
    }

    /**
     * Creates an item order (type 0) titled with the chosen label; VIP orders in buyVip use type
     * 1.
     */
    final void buyItem(int price, String timeText, String productId) {
        int payment = price;
        // A price of 0 is raised to 1, so the order amount passed on is never zero.
        if (payment == 0) {
            payment = 1;
        }
        String title = "聊天女仆" + timeText + "增值服务";
        ApiClient.createOrder(this, payment, openid, title,
                productId, 0, new ItemOrderCallback(this));
    }

    /**
     * Builds a WeChat pay request from a prepay id. The map is signed first, and the PayReq fields
     * copy the same values, so any field changed in one place must change in the other or the
     * signature stops matching.
     */
    final void sendWxPay(String tradeNo, long timeStamp) {
        String nonceStr = CommonUtils.getNonceStr();
        String finalTimestamp = CommonUtils.getTimeStamp(timeStamp);

        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        map.put("prepayid", tradeNo);
        map.put("package", "Sign=WXPay");
        map.put("noncestr", nonceStr);
        map.put("timestamp", finalTimestamp);

        String sign = CommonUtils.getSign(map);

        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId= tradeNo;
        request.packageValue = "Sign=WXPay";
        request.nonceStr= nonceStr;
        request.timeStamp= finalTimestamp;
        request.sign = sign;
        WechatPayManager.getInstance(this).getApi().sendReq(request);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a worker thread. The raw result
     * comes back to the main thread as message 0 through ActivityHandler.
     */
    final void payAlipay(final String orderInfo) {
        Thread payThread= new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(QixiSecondActActivity.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

        payThread.start();
    }

    /**
     * Parses the Alipay result: "9000" shows success and waits 3 s, "8000" shows "confirming" and
     * waits 5 s, and anything else shows failure and skips the refresh. After the wait,
     * pendingAction chooses between VIP info and the main page.
     */
    private void handlePayResult(String result) {
        PayResult payResult = new PayResult(result);

        String resultStatus = payResult.getResultStatus();
        long delay;
        // resultStatus 为“9000”则代表支付成功
        if (resultStatus.equals("9000")) {
            // 支付成功
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            delay = 3000;
        } else if (resultStatus.equals("8000")){
            // "8000"代表支付结果还在等待确认
            CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            delay = 5000;
        } else {
            // 其他值为支付失败
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingAction == 1) {
                    fetchVipInfo();
                    return;
                }
                requestMainPage();
            }
        }, delay);
    }

    /////////////////// 支付宝支付   //////////////////////

    static class ActivityHandler extends Handler {

        /**
         * Holds the activity weakly so queued pay-result messages do not keep a finished activity
         * alive; messages arriving after collection are dropped.
         */
        WeakReference<Activity> activityWeakReference;

        public ActivityHandler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast assumes the handler was built with this activity, as initData does.
            QixiSecondActActivity activity = (QixiSecondActActivity) activityWeakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case 0: {
                    activity.handlePayResult(msg.obj.toString());
                    break;
                }
            }

        }
    }

    /**
     * Splits an Alipay result string of the form key={value};key={value} into status, result and
     * memo.
     */
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            // Each segment is matched by prefix. A "resultStatus" segment also starts with
            // "result", so both branches run on it.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = parse(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = parse(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = parse(resultParam, "memo");
                }
            }
        }

        private String parse(String from, String key) {
            // Skips the key plus "={" and cuts before the last "}"; for example
            // "resultStatus={9000}" gives start 0 + 14 = 14 and end 18, which yields "9000".
            int start = from.indexOf(key + "={") + (key.length() + 2);

            int end = from.lastIndexOf("}");
            return from.substring(start, end);
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={"
                    + memo + "};result={" + result + "}";
        }

    }

    /**
     * VIP purchase needs WeChat installed. Without it a stat event is sent once (guarded by a
     * preference flag), a toast is shown and no order is created.
     */
    final void buyVip(int price, String timeText, String productId) {
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370" , "noWecahtNoPay" , 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.commit();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }
        final String title = "聊天女仆" + timeText + "会员增值服务";
        ApiClient.createOrder(this, price, openid, title,
                productId, 1, new VipOrderCallback(this));
    }


    /**
     * Fetches the app configuration for this openid; the callback receives this activity.
     */
    private void fetchAppConfig() {
        String url = "https://m.shop-api.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig
                .getOpenid(this);
        HttpHelper.get(this, url, new AppConfigCallback(this));
    }

    /**
     * Posts a form with the stored platform id, the openid and the channel id to fetch VIP status.
     * It runs after a VIP payment succeeds.
     */
    private void fetchVipInfo () {
        Map<String, String> map = new HashMap<String, String>();
        map.put("platformid", openid);
        map.put("openid", HttpConfig.getOpenid(context));
        map.put("channelid", "2001");
        HttpHelper.postForm(context, "http://www.shop-api.example/index.php?mod=maidpayment&act=getVIPInfo", map, new VipInfoCallback(this));
    }

    /**
     * Runs on the main thread for EventBus events: "getMoreVoiceEvent" reloads the receive page,
     * "grabVoiceSuccess" reloads the main page, and other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateData(EventMessage event) {
        if ("getMoreVoiceEvent".equals(event.getMessage())) {
            requestReceivePage();
        } else if ("grabVoiceSuccess".equals(event.getMessage())) {
            requestMainPage();
        }
    }

}
