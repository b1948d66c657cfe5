/*
 * Lets the user hold a button to record a voice introduction of up to 60 seconds, play it back,
 * and then upload it or remove the one already online. initData reads the online recording's URL,
 * review status and length from the launching intent. initViews shows that recording and downloads
 * a playable copy on a background thread. Touch events drive VoiceRecorder and a timer thread,
 * which posts amplitude, countdown and auto-stop messages to a main-thread Handler. Saving either
 * uploads the AMR file with cosSign and then posts its URL and length to the server, or posts a
 * delete request; hasRecording and needsUpload choose the path. Both success paths set
 * social_is_alter and RESULT_OK before finishing.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsato.util.AudioCache;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialVoiceActivity extends BaseActivity implements View.OnTouchListener {

    // 录音相关
    private VoiceRecorder recorder;
    /**
     * Path returned by the recorder when a recording ends. It is copied into playPath and used as
     * the source for both the upload and the cache copy in updateVoiceDesc. It is empty until the
     * first recording finishes.
     */
    private String filePath;
    /**
     * Set true both by a finished recording and by pressing delete. Save does nothing but show a
     * toast while it is false.
     */
    private boolean hasRecording = false;
    private boolean needsUpload = false; // 标记当前录音是否需要上传（新录的为true，删除录音后为false）

    // 播放相关
    private MediaPlayer player;
    private String playPath; // 当前播放的文件路径（本地文件路径或缓存路径）
    /**
     * Written by the download thread in initViews. The file is deleted when a delete or update
     * request succeeds.
     */
    private String cachePath; // 录音缓存文件路径
    private AudioCache audioCache;

    // 腾讯云
    private UploadManager uploadManager;

    // 用户信息
    private String userId;
    /**
     * Sent as "openid" in both the delete and the update request.
     */
    private String openId;

    /**
     * Defaults to "maidsocialaudio-<userId>.amr", for example "maidsocialaudio-42.amr". It names
     * both the local recording and the remote upload path.
     */
    private String fileName;
    /**
     * Empty when the intent has no URL. uploadVoice overwrites it with the uploaded file's URL,
     * and updateVoiceDesc then sends it as "ref".
     */
    private String onlineUrl;
    /**
     * Both this and onlineDuration are -1 when missing from the intent, and either -1 keeps
     * initViews from showing the online recording.
     */
    private int onlineStatus; // 在线状态
    private int onlineDuration; // 在线时长

    private ImageButton saveButton;
    private TextView noVoiceText;
    private RelativeLayout voiceLayout;
    private ImageView voiceImage;
    private TextView durationText;
    private TextView delText;
    private TextView statusText;
    private ImageButton recordButton;

    /**
     * Taken from voiceImage's drawable after iv_social_voice_play is set. The cast requires that
     * resource to be a frame animation.
     */
    private AnimationDrawable playAnimation;

    /**
     * socialPrefs holds social_userid and social_is_alter; robotPrefs holds the request_voice flag
     * and the stored cossign.
     */
    private SharedPreferences socialPrefs;
    private SharedPreferences robotPrefs;

    private Context context;

    /**
     * Y position at ACTION_DOWN. Moving 300 px or more above it cancels; coming back to within 150
     * px resumes. The gap between the two limits stops the state flipping on small movements.
     */
    private float touchStartY;
    private Dialog recordDialog;
    /**
     * Whole seconds from recordMillis, truncated and capped at 60, for example 7800 ms becomes 7.
     * Shown in durationText and sent as "length".
     */
    private int recordSeconds;
    /**
     * Advanced by 200 on each tick of the timer thread and reset to 0 when a new loop starts.
     */
    private int recordMillis; // 总共录音的毫秒数
    /** The newest timer thread; an older one still asleep from an earlier press ends its loop. */
    private volatile Thread recordThread;
    /**
     * Read by the timer thread's loop condition and written by onTouch and by the auto-stop
     * message. Only the four constants below are stored in it.
     */
    private static int recordState = 0; // 标记录音状态
    private static final int RECORD_STATE_IDLE = 0; // 空闲状态
    private static final int RECORD_STATE_RECORDING = 1; // 开始录音
    private static final int RECORD_STATE_COMPLETED = 2; // 录音完成
    private static final int RECORD_STATE_ERROR = 3; // 录音异常或取消
    /**
     * Last value read from MediaRecorder.getMaxAmplitude by the timer thread.
     * updateRecordAnimation uses it to pick a dialog frame.
     */
    private static double maxAmplitude = 0; // 最大振幅
    private ImageView dialogImage;
    private TextView dialogTitle;

    /**
     * Upload sign passed to each FileUploadTask. It is empty until read from preferences or
     * returned by fetchCosSign.
     */
    private String cosSign;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_social_voice);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.social_v_ib_back:
                finish();
                break;
            case R.id.social_v_rl_play:
            case R.id.social_v_iv_voice:
                // 放音
                togglePlayback();
                break;
            case R.id.social_v_tv_del:
                // Hides the player and restores the press-to-talk icon. onTouch ignores every
                // touch while voiceLayout is visible, so this is what allows a new recording.
                voiceLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                noVoiceText.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.press2talk);
                // 标记已移除录音
                hasRecording = true;
                needsUpload = false;
                break;
            case R.id.social_v_ib_save:
                // The four save outcomes: a new recording is uploaded; a pressed delete sends the
                // delete request; with neither, a visible online status gives the "not updated"
                // toast, and otherwise the "no recording" toast.
                if (hasRecording) {
                    if (needsUpload) {
                        // 新录的音频，直接上传
                        uploadVoice();
                    } else {
                        // 删除音频
                        deleteVoiceDesc();
                    }
                } else if (statusText.getVisibility() == View.VISIBLE) {
                    CommonUtils.showToast(context, "\u5c1a\u672a\u66f4\u65b0\u5f55\u97f3\uff0c\u8bf7\u66f4\u65b0\u540e\u63d0\u4ea4", Toast.LENGTH_SHORT); // 尚未更新录音，请更新后提交
                } else {
                    CommonUtils.showToast(context, "\u8fd8\u6ca1\u6709\u5f55\u97f3\uff0c\u65e0\u6cd5\u63d0\u4ea4", Toast.LENGTH_SHORT); // 还没有录音，无法提交
                }
                break;
        }
    }

    @Override
    protected void initData() {
        context = this;
        socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        robotPrefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        openId = HttpConfig.getOpenid(context);
        userId = socialPrefs.getString("social_userid", "0");

        // Example: userId "42" gives "maidsocialaudio-42.amr". The default id "0" gives
        // "maidsocialaudio-0.amr".
        fileName = "maidsocialaudio-" + userId + ".amr";

        Intent intent = getIntent();
        // Without an intent the three online values take the defaults that make initViews show the
        // "no voice" state.
        if (intent == null) {
            onlineUrl = "";
            onlineStatus = -1;
            onlineDuration = -1;
        } else {
            String url = intent.getStringExtra("online_audio_url");
            onlineUrl = url == null ? "" : url;
            // When the URL lies under the bucket's socialaudio folder and starts with the usual
            // prefix, fileName becomes the part after the folder. A new upload then reuses the
            // existing remote name.
            if (onlineUrl.contains("http://audio-bucket.cloud.example/socialaudio/maidsocialaudio-")) {
                fileName = onlineUrl.replace("http://audio-bucket.cloud.example/socialaudio/", "");
            }
            onlineStatus = intent.getIntExtra("online_audio_status", -1);
            onlineDuration = intent.getIntExtra("online_audio_duration", -1);
        }

        // onTouch uses this recorder for every press; onCreate uses a separate throwaway one.
        recorder = new VoiceRecorder();
        audioCache = new AudioCache();

        // Both start empty. togglePlayback shows the loading toast until a finished download or
        // recording fills playPath.
        filePath = "";
        playPath = "";
    }

    @Override
    protected void initViews() {
        saveButton = (ImageButton) findViewById(R.id.social_v_ib_save);
        noVoiceText = (TextView) findViewById(R.id.social_v_tv_no_voice);
        voiceLayout = (RelativeLayout) findViewById(R.id.social_v_rl_voice);
        voiceImage = (ImageView) findViewById(R.id.social_v_iv_voice);
        durationText = (TextView) findViewById(R.id.social_v_tv_duration);
        delText = (TextView) findViewById(R.id.social_v_tv_del);
        statusText = (TextView) findViewById(R.id.social_v_tv_status);
        recordButton = (ImageButton) findViewById(R.id.social_v_ib_record);

        findViewById(R.id.social_v_ib_back).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        findViewById(R.id.social_v_rl_play).setOnClickListener(this);
        voiceImage.setOnClickListener(this);
        delText.setOnClickListener(this);
        // The record button uses a touch listener rather than a click, because press, slide and
        // release each drive the recording.
        recordButton.setOnTouchListener(this);

        // 处理线上录音展示
        if (!onlineUrl.equals("") && onlineDuration != -1 && onlineStatus != -1) {
            noVoiceText.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            // Seconds followed by two apostrophes, for example 12 becomes "12''".
            durationText.setText(onlineDuration + "''");
            // 0、2：审核中；3：审核未通过；1：审核通过
            if (onlineStatus == 0 || onlineStatus == 2) {
                statusText.setText("\u5f55\u97f3\u72b6\u6001\uff1a\u5ba1\u6838\u4e2d"); // 录音状态：审核中
            } else if (onlineStatus == 3) {
                statusText.setText("\u5f55\u97f3\u72b6\u6001\uff1a\u5ba1\u6838\u672a\u901a\u8fc7"); // 录音状态：审核未通过
            } else if (onlineStatus == 1) {
                statusText.setText("\u5f55\u97f3\u72b6\u6001\uff1a\u5ba1\u6838\u901a\u8fc7"); // 录音状态：审核通过
            }
            // 下载缓存音频文件用于播放
            Thread cacheThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    cachePath = audioCache.download(onlineUrl);
                    playPath = cachePath;
                }
            });
            cacheThread.start();
            // This icon marks that a recording is shown; touches are ignored until delete is
            // pressed.
            recordButton.setImageResource(R.drawable.ib_record_no);
        } else {
            voiceLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            noVoiceText.setVisibility(View.VISIBLE);
        }
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首次使用录音权限请求
        if (!robotPrefs.getBoolean("request_voice", false)) {
            // The throwaway recording writes to the same path as real ones (records folder plus
            // fileName) and replaces any file already there. The flag is saved whether or not
            // start and stop succeed, so this runs only once.
            VoiceRecorder temp = new VoiceRecorder();
            try {
                temp.startRecording();
                temp.stopRecording();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            SharedPreferences.Editor editor = robotPrefs.edit();
            editor.putBoolean("request_voice", true);
            editor.commit();
        }

        // A sign fetched by fetchCosSign is kept in cosSign and in preferences for the next time.
        cosSign = robotPrefs.getString("cossign", "");
        // 获取COS签名
        if (cosSign.equals("")) {
            // The fetch is asynchronous. A save made before it answers uploads with the empty
            // sign.
            fetchCosSign();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(context);
        // Releases the player so audio does not continue after the activity leaves the foreground.
        stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);
        GarsatoApplication.getInstance().setActivity(this);
    }

    // ==================== 录音处理 ====================

    /** 录音工具 */
    class VoiceRecorder {
        /**
         * Read directly by the timer thread for getMaxAmplitude. It is null before a start, after
         * a stop and after a failed start.
         */
        public MediaRecorder recorder = null;
        /**
         * Keeps the last path set by startRecording even after stopping; it is null before the
         * first start.
         */
        private String filePath = null;

        /**
         * 开始录音
         */
        private void startRecording() {
            // A new MediaRecorder is made for every start, because stopRecording releases the
            // previous one.
            recorder = new MediaRecorder();
            try {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsato/social/records";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The recording always goes to the records folder plus fileName, so each new
                // recording replaces the last.
                filePath += "/" + fileName;
                this.filePath = filePath;
                File outFile = new File(filePath);
                if (outFile.exists()) {
                    outFile.delete();
                }
                // MediaRecorder requires this order of calls: source, format, encoder, output
                // file, prepare, then start. Other orders throw IllegalStateException.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(filePath);
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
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

        /**
         * 结束录音
         */
        private void stopRecording() {
            // The null check makes a second stop, or a stop after a failed start, do nothing.
            if (recorder != null) {
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                // MediaRecorder.stop throws a RuntimeException when no audio was captured. The
                // inner finally still releases the recorder and the outer catch only logs the
                // exception.
                try {
                    try {
                        recorder.stop();
                    } finally {
                        recorder.release();
                        recorder = null;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }

        /**
         * 录音切换
         * 
         * @param isRecording true开始录音，false停止录音
         * @return 文件路径
         */
        public String toggleRecording(boolean isRecording) {
            // Whether starting or stopping, the path returned is the last one set by
            // startRecording.
            if (isRecording) {
                startRecording();
            } else {
                stopRecording();
            }
            return filePath;
        }
    }

    // ==================== 播放处理 ====================

    /** 播放/暂停处理 */
    private void togglePlayback() {
        // Checks for null as well as empty, since the cache download may have returned null.
        if (playPath == null || playPath.equals("")) {
            // 音频文件未准备好
            CommonUtils.showToast(context, "\u8bed\u97f3\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u542c", Toast.LENGTH_SHORT); // 语音加载中，请稍后再听
            return;
        }
        try {
            // The player is created lazily from playPath. Its callbacks come through this thread's
            // looper, so listeners set right after prepareAsync are in place before onPrepared
            // fires.
            if (player == null) {
                // 创建MediaPlayer
                player = new MediaPlayer();
                player.setDataSource(playPath);
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        voiceImage.setImageResource(R.drawable.iv_social_voice_play);
                        playAnimation = (AnimationDrawable) voiceImage.getDrawable();
                        playAnimation.start();
                    }
                });
                // Completion releases and clears the player. The next tap therefore builds a new
                // one from the current playPath, which may since have changed to a new recording.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        player = null;
                        if (playAnimation != null) {
                            playAnimation.stop();
                        }
                        voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
                    }
                });
            } else {
                // An existing player is either paused or resumed; the animation follows its state.
                if (player.isPlaying()) {
                    // 暂停
                    player.pause();
                    if (playAnimation != null) {
                        playAnimation.stop();
                    }
                    voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
                } else {
                    // 播放
                    player.start();
                    voiceImage.setImageResource(R.drawable.iv_social_voice_play);
                    playAnimation = (AnimationDrawable) voiceImage.getDrawable();
                    playAnimation.start();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /** 停止当前播放 */
    private void stopPlayback() {
        // Only a playing player needs its animation stopped and icon reset; a paused or prepared
        // one is just released.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.stop();
                player.release();
                player = null;
                if (playAnimation != null) {
                    playAnimation.stop();
                }
                voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
            } else {
                player.release();
                player = null;
            }
        }
    }

    // ==================== 录音交互 ====================

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Drives the hold-to-record gesture through recordState: press starts, sliding up cancels
        // or resumes, and release keeps or discards the recording.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                CommonUtils.log("ACTION_DOWN");
                // A recording is already shown, so the press is consumed and nothing is recorded.
                if (voiceLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                touchStartY = event.getY();
                try {
                    // Playback is stopped before the microphone recorder starts.
                    stopPlayback();
                    recordButton.setImageResource(R.drawable.release);
                    recorder.toggleRecording(true); // 开始录音
                    showRecordDialog();
                    // The state is set before the timer thread starts, because its loop condition
                    // reads it. With the opposite order the loop would end at once.
                    recordState = RECORD_STATE_RECORDING;
                    startRecordingLoop(); // 更新录音界面动画
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    recordState = RECORD_STATE_ERROR;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (voiceLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                // 录音时：ACTION_MOVE判断上滑手指，显示取消提示
                if (recordState == RECORD_STATE_RECORDING) {
                    if (touchStartY - event.getY() >= 300) {
                        // 取消录音
                        recordState = RECORD_STATE_ERROR;
                        if (dialogTitle != null) {
                            dialogTitle.setText("\u677e\u5f00\u624b\u6307,\u53d6\u6d88\u53d1\u9001"); // 松开手指,取消发送
                        }
                    }
                } else
                // 取消状态：手指滑回一定范围内时，恢复为录音状态
                if (recordState == RECORD_STATE_ERROR) {
                    if (touchStartY - event.getY() <= 150) {
                        // 正常录音
                        recordState = RECORD_STATE_RECORDING;
                        if (dialogTitle != null) {
                            dialogTitle.setText("\u624b\u6307\u4e0a\u5212,\u53d6\u6d88\u53d1\u9001"); // 手指上划,取消发送
                        }
                    }
                }
                break;
            }
            // There is no break here, so a cancelled gesture continues into the ACTION_UP code
            // with the state turned into a cancel.
            case MotionEvent.ACTION_CANCEL: // 手势被取消,按取消发送处理
                if (recordState == RECORD_STATE_RECORDING) {
                    recordState = RECORD_STATE_ERROR;
                }
            case MotionEvent.ACTION_UP: {
                if (voiceLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                // COMPLETED here means the 60-second auto-stop already finished the recording, so
                // the release has nothing to do.
                if (recordState == RECORD_STATE_COMPLETED) {
                    return true;
                }
                // Dismissing the dialog also ends the timer loop, because its cancel branch needs
                // the dialog to be showing.
                if (recordDialog != null && recordDialog.isShowing()) {
                    recordDialog.dismiss();
                }
                recordButton.setImageResource(R.drawable.press2talk);
                // A release while cancelled stops the recorder and keeps nothing. filePath,
                // playPath and the flags are left unchanged.
                if (recordState == RECORD_STATE_ERROR) {
                    // 在取消状态抬手，结束录音，标记为空闲状态
                    recordState = RECORD_STATE_COMPLETED;
                    try {
                        recorder.toggleRecording(false); // 结束录音
                        // Resets maxAmplitude so the next dialog starts on the lowest frame.
                        maxAmplitude = 0;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    recordState = RECORD_STATE_IDLE;
                    return false;
                }
                try {
                    filePath = recorder.toggleRecording(false); // 结束录音
                    // Integer division truncates: 900 ms gives 0, so the recording is rejected as
                    // too short, while 1000 ms gives 1.
                    recordSeconds = recordMillis / 1000;
                    if (recordSeconds <= 0) {
                        CommonUtils.showToast(context, "\u8bf4\u8bdd\u65f6\u95f4\u592a\u77ed", Toast.LENGTH_SHORT); // 说话时间太短
                        // Setting ERROR with the dialog dismissed also ends the timer loop. The
                        // next press resets the state.
                        recordState = RECORD_STATE_ERROR;
                        return true;
                    }
                    // Caps the reported length at 60 seconds.
                    if (recordSeconds > 60) {
                        recordSeconds = 60;
                    }
                    // COMPLETED ends the timer loop and marks the recording as finished.
                    recordState = RECORD_STATE_COMPLETED;

                    noVoiceText.setVisibility(View.GONE);
                    durationText.setText(recordSeconds + "''");
                    voiceLayout.setVisibility(View.VISIBLE);
                    recordButton.setImageResource(R.drawable.ib_record_no);

                    // 准备播放
                    playPath = filePath;
                    // 标记已更新录音
                    hasRecording = true;
                    needsUpload = true; // 新录的音频需要上传

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    CommonUtils.showToast(context, "\u5f55\u97f3\u5f02\u5e38", Toast.LENGTH_SHORT); // 录音异常
                    recordState = RECORD_STATE_ERROR;
                }
                break;
            }
        }
        return false;
    }

    /** 显示录音对话框 */
    private void showRecordDialog() {
        // A new dialog is made on each press. dialogImage and dialogTitle always refer to the
        // latest one.
        recordDialog = new Dialog(context, R.style.DialogStyle);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recordDialog.setContentView(R.layout.my_dialog);
        dialogImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
        dialogTitle = (TextView) recordDialog.findViewById(R.id.record_title);
        recordDialog.show();
    }

    /**
     * Runs on the main thread when the Handler gets message 1. It maps maxAmplitude to one of 14
     * frames by rising thresholds: for example 1000 falls below 1600 and shows frame 04, while
     * 30000 passes every limit and shows frame 14.
     */
    private void updateRecordAnimation() {
        int id;
        if (maxAmplitude < 200.0) {
            id = R.drawable.record_animate_01;
        } else if (maxAmplitude < 400) {
            id = R.drawable.record_animate_02;
        } else if (maxAmplitude < 800) {
            id = R.drawable.record_animate_03;
        } else if (maxAmplitude < 1600) {
            id = R.drawable.record_animate_04;
        } else if (maxAmplitude < 3200) {
            id = R.drawable.record_animate_05;
        } else if (maxAmplitude < 5000) {
            id = R.drawable.record_animate_06;
        } else if (maxAmplitude < 7000) {
            id = R.drawable.record_animate_07;
        } else if (maxAmplitude < 10000.0) {
            id = R.drawable.record_animate_08;
        } else if (maxAmplitude < 14000.0) {
            id = R.drawable.record_animate_09;
        } else if (maxAmplitude < 17000.0) {
            id = R.drawable.record_animate_10;
        } else if (maxAmplitude < 20000.0) {
            id = R.drawable.record_animate_11;
        } else if (maxAmplitude < 24000.0) {
            id = R.drawable.record_animate_12;
        } else if (maxAmplitude < 28000.0) {
            id = R.drawable.record_animate_13;
        } else {
            id = R.drawable.record_animate_14;
        }
        dialogImage.setImageResource(id);
    }

    private void startRecordingLoop() {
        // Resets the counter so each press measures its own length.
        recordMillis = 0;
        // The new thread replaces recordThread. The loop check then ends an older thread that is
        // still asleep from an earlier press.
        recordThread = new Thread(new Runnable() {

            // The Handler is built when the Runnable is built, on the calling main thread. Its
            // messages are therefore handled on the main thread, where views can be changed.
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Message codes: 1 updates the amplitude frame, 2 and 3 show the 20- and
                    // 10-second warnings, and 4 stops the recording at the limit.
                    switch (msg.what) {
                        case 1:
                            updateRecordAnimation();
                            break;
                        case 2:
                            CommonUtils.showToast(context, "\u8fd8\u526920\u79d2", Toast.LENGTH_SHORT); // 还剩20秒
                            break;
                        case 3:
                            CommonUtils.showToast(context, "\u8fd8\u526910\u79d2", Toast.LENGTH_SHORT); // 还剩10秒
                            break;
                        case 4:
                            // Auto-stop repeats the success path of ACTION_UP. There is no
                            // too-short check, because at least 60 seconds have passed.
                            if (recordDialog.isShowing()) {
                                recordDialog.dismiss();
                            }
                            try {
                                filePath = recorder.toggleRecording(false); // 结束录音
                                recordSeconds = recordMillis / 1000;
                                if (recordSeconds > 60) {
                                    recordSeconds = 60;
                                }
                                // COMPLETED ends the loop and makes the later finger release
                                // return at once.
                                recordState = RECORD_STATE_COMPLETED;

                                noVoiceText.setVisibility(View.GONE);
                                durationText.setText(recordSeconds + "''");
                                voiceLayout.setVisibility(View.VISIBLE);
                                recordButton.setImageResource(R.drawable.ib_record_no);

                                // 准备播放
                                playPath = filePath;
                                // 标记已更新录音
                                hasRecording = true;
                                needsUpload = true; // 新录的音频需要上传

                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                CommonUtils.showToast(context, "\u5f55\u97f3\u5f02\u5e38", Toast.LENGTH_SHORT); // 录音异常
                                recordState = RECORD_STATE_ERROR;
                            }
                            break;
                    }
                }

            };

            @Override
            public void run() {
                // The loop runs while recording, and through a cancel while the finger is still
                // down (the dialog shows), so sliding back resumes it. Release or auto-stop ends it.
                while (Thread.currentThread() == recordThread && (recordState == RECORD_STATE_RECORDING
                        || (recordState == RECORD_STATE_ERROR && recordDialog.isShowing()))) {
                    try {
                        // Each tick is 200 ms. 40000 and 50000 are multiples of 200, so each
                        // equality check matches exactly one tick.
                        Thread.sleep(200);
                        recordMillis += 200;
                        if (recordMillis == 40000) { // 提示还剩20秒
                            handler.sendEmptyMessage(2);
                        } else if (recordMillis == 50000) { // 提示还剩10秒
                            handler.sendEmptyMessage(3);
                        } else if (recordMillis >= 60000) { // 录音结束
                            handler.sendEmptyMessage(4);
                        }
                        // An amplitude is read only while a MediaRecorder exists; a failed start
                        // or a stop leaves it null.
                        if (recorder != null && recorder.recorder != null) {
                            maxAmplitude = recorder.recorder.getMaxAmplitude();
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
        recordThread.start();
    }

    /**
     * Requests the upload sign and keeps it in cosSign and in preferences under "cossign".
     */
    private void fetchCosSign() {
        // The request carries the user's openid. Only a response with a "cossign" key changes
        // anything.
        String url = "https://m.social-api.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig.getOpenid(context);
        HttpHelper.get(context, url, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("cossign")) {
                        String newcosSign = json.getString("cossign");
                        SharedPreferences.Editor editor = robotPrefs.edit();
                        editor.putString("cossign", newcosSign);
                        editor.commit();
                        // The sign is stored in preferences and in the field, so later launches
                        // skip the fetch.
                        cosSign = newcosSign;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onFailure() {
                // 暂不处理
            }
        });
    }

    // ==================== 删除 ====================
    private void deleteVoiceDesc() {
        // 向服务器请求删除语音简介
        Map<String, String> param = new HashMap<String, String>();
        // channelid is sent unchanged in both the delete and the update request.
        param.put("openid", openId);
        param.put("channelid", "2001");
        HttpHelper.postForm(context, "http://www.social-api.example/index.php?mod=maidSocial&act=SocialDelUserVoiceDesc", param, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                CommonUtils.log("delVoice->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only ret 0 counts as success. Any other value, a missing key or unparsable
                    // text shows the failure toast and leaves the activity open, so save can be
                    // tried again.
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        // 删除成功，删除缓存文件
                        CommonUtils.log("del->cachae->" + cachePath);
                        // Removes the downloaded copy of the old recording.
                        if (cachePath != null && !cachePath.equals("")) {
                            File file = new File(cachePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u6210\u529f", Toast.LENGTH_SHORT); // 更新语音简介成功
                        SharedPreferences.Editor sEditor = socialPrefs.edit();
                        // social_is_alter stays set in socialPrefs after this activity finishes.
                        sEditor.putBoolean("social_is_alter", true);
                        sEditor.commit();
                        // Together with social_is_alter, RESULT_OK tells the caller the profile
                        // changed.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 删除失败
                        CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT); // 更新语音简介失败，请稍后重试
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT); // 更新语音简介失败，请稍后重试
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT); // 更新语音简介失败，请稍后重试
            }
        });
    }

    // ==================== 上传语音简介 ====================

    /**
     * 上传录音简介到腾讯云
     */
    private void uploadVoice() {
        // The manager is created once and reused if save is pressed again after a failure.
        if (uploadManager == null) {
            uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.File, "");
        }
        CommonUtils.log("fileName->" + fileName);
        CommonUtils.log("filePath->" + filePath);
        // The remote path is "/socialaudio/" plus fileName, which is the same name as the current
        // online file when initData took it from the URL.
        FileUploadTask uploadTask = new FileUploadTask("YOUR_BUCKET", filePath, "/socialaudio/" + fileName, "", false,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(FileInfo result) {
                        // The uploaded file's URL replaces onlineUrl before updateVoiceDesc sends
                        // it as "ref".
                        onlineUrl = result.url;
                        CommonUtils.log("url:" + onlineUrl);
                        // 更新语音简介
                        updateVoiceDesc();
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMsg) {
                        CommonUtils.log("errocode:" + errorCode + ", msg:" + errorMsg);
                        // The failure toast is posted with runOnUiThread.
                        runOnUiThread(() -> CommonUtils.showToast(context, "语音上传失败，请稍后重试", Toast.LENGTH_SHORT));
                    }
                });
        // Uses the stored sign, or the one fetchCosSign got; "" only if that fetch has not answered.
        uploadTask.setAuth(cosSign);
        // The result arrives later through the listener above.
        uploadManager.upload(uploadTask);
    }

    /**
     * 更新语音简介
     */
    private void updateVoiceDesc() {
        // 向服务器请求更新语音简介
        Map<String, String> param = new HashMap<String, String>();
        // Sends the new URL and the length as text, for example recordSeconds 12 is sent as "12".
        param.put("openid", openId);
        param.put("channelid", "2001");
        param.put("ref", onlineUrl);
        int sec = recordSeconds;
        param.put("length", sec + "");
        HttpHelper.postForm(context, "http://www.social-api.example/index.php?mod=maidSocial&act=SocialUpdateUserVoiceDesc", param, new HttpHelper.StringCallback() {

            @Override
            public void onSuccess(String result) {
                CommonUtils.log("updateVoice->" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int ret = json.getInt("ret");
                    if (ret == 0) {
                        // 更新资料成功
                        // 删除原缓存文件
                        CommonUtils.log("upd->cachae->" + cachePath);
                        // An existing cache file is deleted and then written again below at the
                        // same path. Without one, a path is built from fileName, for example
                        // "socialaudio_maidsocialaudio-42.amr.audiocach" in the AudioCach folder.
                        if (cachePath != null && !cachePath.equals("")) {
                            File file = new File(cachePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioCach/socialaudio_"
                                    + fileName + ".audiocach";
                        }
                        // 复制录音文件到缓存目录
                        File onlineAudio = new File(filePath);
                        if (onlineAudio.exists()) {
                            InputStream in = null;
                            FileOutputStream out = null;
                            in = new FileInputStream(filePath);
                            out = new FileOutputStream(cachePath);
                            int len = -1;
                            // 创建一个大小1024的字节数组
                            byte[] buffer = new byte[1024];
                            // 循环写入到输出流
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                            out.close();
                            in.close();
                        }
                        CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u6210\u529f", Toast.LENGTH_SHORT); // 更新语音简介成功
                        SharedPreferences.Editor sEditor = socialPrefs.edit();
                        sEditor.putBoolean("social_is_alter", true);
                        sEditor.commit();
                        // As in deleteVoiceDesc, RESULT_OK and social_is_alter report the change
                        // to the caller.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 更新资料失败
                        CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT); // 更新语音简介失败，请稍后重试
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT); // 更新语音简介失败，请稍后重试
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "\u66f4\u65b0\u8bed\u97f3\u7b80\u4ecb\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT); // 更新语音简介失败，请稍后重试
            }
        });
    }
}
