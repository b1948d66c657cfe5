/*
 * Lets a user record, play, replace or delete a spoken self-introduction of up to 60 seconds, and
 * submit the result. A press on the record button drives a state machine in recordState (0 idle, 1
 * recording, 3 cancel pending, 2 finished). That state is shared by onTouch, the timer thread from
 * markStartRecordTime and that thread's main-thread Handler. A finished recording sets hasRecord
 * and hasChange; save then uploads the file, registers the returned URL through the API and copies
 * the file into the local cache. An existing clip passed in the Intent is downloaded in the
 * background so it can be played.
 */
package com.garsato.ui.social;

import android.app.Activity;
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
import android.text.TextUtils;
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
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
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

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiParams;
import com.garsato.activity.HttpConfig;
import com.garsato.util.AudioCache;
import com.garsato.activity.BaseActivity;
import unnamed.BaseEntityObserver;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import io.reactivex.schedulers.Schedulers;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.PermissionRequester;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

public class SocialVoiceActivity extends BaseActivity implements View.OnTouchListener{
	private Context context;

	private int audioDuration;
	private String fileName;
	private String localPath;
	private String playPath;
	private boolean hasRecord = false;
	private SharedPreferences socialPrefs;
	private ImageButton recordBtn;
	/**
	 * The latest peak level. The timer thread writes it and mhandle reads it on the main thread; a
	 * cancel resets it to 0.
	 */
	private static double amplitude = 0;
	private TextView txt_duration;
	private TextView txt_status;
	/**
	 * Whole seconds, truncated from recordMillis.
	 */
	private int recordSeconds;
	/**
	 * Counts up in 200 ms steps from the timer thread and starts at 0 on each press.
	 */
	private int recordMillis;
	/** The newest timer thread; an older one still asleep from an earlier press ends its loop. */
	private volatile Thread recordTimer;
	private AudioRecorder recorder;
	private UploadManager uploadManager;
	/**
	 * Static, so its value is shared by every instance in the process. 1 is recording, 2 finished,
	 * 3 cancel pending and 0 idle.
	 */
	private static int recordState = 0;
	private Dialog startRecordDialog;
	private TextView recordTitle;
	private float startY;
	/**
	 * The upload signature, read from robot_talk preferences or fetched by getCossign; uploadVoice
	 * passes it to setAuth.
	 */
	private String cossign;
	private SharedPreferences robotTalkSP;
	private ImageView image;
	private ImageView dialogImage;
	private AnimationDrawable yuyinAnimation;
	private RelativeLayout rl_yuyin;
	private TextView txt_No_Audio;
	private ImageButton saveBtn;
	private MediaPlayer player;

	private  AudioCache  audioCache;

	private String audioUrl;
	private String cachePath;
	private int audioStatus;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PermissionRequester.requestRecordAudio();
		// robotTalkSP must already be set here, so this relies on initData having run inside
		// super.onCreate. A short start and stop of the recorder runs once, then the request_voice
		// flag is saved so later launches skip it.
		if (!robotTalkSP.getBoolean("request_voice", false)) {
			AudioRecorder audioRecorder = new AudioRecorder();
			try {
				audioRecorder.startRecording();
				audioRecorder.stopRecording();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			SharedPreferences.Editor editor = robotTalkSP.edit();
			editor.putBoolean("request_voice", true);
			editor.apply();
		}
		cossign = robotTalkSP.getString("cossign", "");
		// getCossign() fills this field and preferences once the sign comes.
		if (cossign.equals("")) {
			getCossign();
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_social_voice);
	}

	/**
	 * True only while the shown clip is a new, unsubmitted recording; together with hasRecord it
	 * decides whether save uploads or deletes.
	 */
	private boolean hasChange = false;

	@Override
	protected void initData() {
		context = this;
		socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		robotTalkSP = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		// With the default userId "0", fileName becomes maidsocialaudio-0.amr; the same name is
		// used for the local file and the remote path.
		userId = socialPrefs.getString("social_userid", "0");
		fileName = "maidsocialaudio" + "-" + userId + ".amr";
		Intent intent = getIntent();
		if (intent == null) {
			audioUrl = "";
			audioStatus = -1;
			audioDuration = -1;
		} else {
			audioUrl = intent.getStringExtra("online_audio_url");
			if (audioUrl == null) {
				audioUrl = "";
			}
			// When the incoming URL already points at one of these uploads, its file name after
			// the socialaudio/ prefix is reused, so a new recording is uploaded under the same
			// name.
			if(audioUrl.contains("http://media.example/socialaudio/maidsocialaudio-")){
				fileName = audioUrl.replace("http://media.example/socialaudio/","");
			}
			// -1 in either extra marks the clip as unusable, and initViews then treats it as
			// nothing recorded.
			audioStatus = intent.getIntExtra("online_audio_status", -1);
			audioDuration = intent.getIntExtra("online_audio_duration", -1);
		}

		recorder = new AudioRecorder();
		audioCache = new AudioCache();
		localPath = "";
		playPath = "";
	}

	@Override
	protected void initViews() {
		saveBtn = (ImageButton) findViewById(R.id.social_v_ib_save);
		txt_No_Audio = (TextView) findViewById(R.id.social_v_tv_no_voice);
		rl_yuyin = (RelativeLayout) findViewById(R.id.social_v_rl_voice);
		image =  (ImageView) findViewById(R.id.social_v_iv_voice);
		txt_duration = (TextView) findViewById(R.id.social_v_tv_duration);//语音时长
		TextView txt_del = (TextView)findViewById(R.id.social_v_tv_del);
		txt_status = (TextView) findViewById(R.id.social_v_tv_status);
		recordBtn = (ImageButton)findViewById(R.id.social_v_ib_record);
		findViewById(R.id.social_v_ib_back).setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		findViewById(R.id.social_v_rl_play).setOnClickListener(this);
		image.setOnClickListener(this);
		txt_del.setOnClickListener(this);
		recordBtn.setOnTouchListener(this);

		//没有录音简介，就显示没有语音简介提示
		if (!audioUrl.equals("") && audioDuration != -1 && audioStatus != -1) {
			// Reached only when URL, duration and status are all present.
			txt_No_Audio.setVisibility(View.GONE); //隐藏没有录音简介
			rl_yuyin.setVisibility(View.VISIBLE);
			txt_status.setVisibility(View.VISIBLE);
			txt_duration.setText(audioDuration + "''");
			// Status 0 and 2 both show as under review, 3 as not approved and 1 as approved; any
			// other value leaves the text as the layout set it.
			if (audioStatus == 0 || audioStatus == 2) {
				txt_status.setText("录音状态：审核中");
			} else if (audioStatus == 3) {
				txt_status.setText("录音状态：审核未通过");
			}else if (audioStatus == 1) {
				txt_status.setText("录音状态：审核通过");
			}
			// The download runs off the main thread; until it sets playPath, startPlay only shows
			// a loading message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					cachePath =audioCache.downloadFromHttp(audioUrl);
					playPath = cachePath;
				}
			}).start();
			recordBtn.setImageResource(R.drawable.ib_record_no); //已经录过音了，替换录音按钮图片
		} else {
			rl_yuyin.setVisibility(View.GONE);
			txt_status.setVisibility(View.GONE);
			txt_No_Audio.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.social_v_ib_back:
				finish();
				break;
			case R.id.social_v_ib_save:
				// Save uploads a new recording, or deletes the clip on the server when the delete
				// link left hasRecord true with hasChange false. Without a recording, the message
				// depends on whether an earlier clip is still shown.
				if (hasRecord) {
					if (hasChange) {
						uploadVoice();
					} else {
						deleteVoice();
					}
				} else {
					if (txt_status.getVisibility() == View.VISIBLE) {
						CommonUtils.showToast(context, "尚未更新录音，请更新后提交", Toast.LENGTH_SHORT);
					} else {
						CommonUtils.showToast(context, "还没有录音，无法提交", Toast.LENGTH_SHORT);
					}
				}
				break;
			case R.id.social_v_iv_voice:
			case R.id.social_v_rl_play:
				startPlay();
				break;
			case R.id.social_v_tv_del:
				//删除录音
				rl_yuyin.setVisibility(View.GONE);
				txt_status.setVisibility(View.GONE);
				txt_No_Audio.setVisibility(View.VISIBLE);
				recordBtn.setImageResource(R.drawable.press2talk);
				// hasRecord true with hasChange false is what makes the next save call
				// deleteVoice.
				hasRecord = true;
				hasChange = false;
				// Without the record-audio permission the button is hidden, so nothing can be
				// recorded to replace the deleted clip.
				if(!PermissionRequester.hasRecordAudio()){
					recordBtn.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				CommonUtils.log("ACTION_DOWN");

				// While a clip is shown, the touch is consumed and ignored; the user must delete
				// the clip first.
				if (rl_yuyin.getVisibility() == View.VISIBLE) {
					return true;
				}

				// startY is the reference point for the upward-swipe cancel measured in
				// ACTION_MOVE.
				startY = event.getY();
				try {
					// Any playback is stopped before the recorder starts.
					stopPlay();
					//开始录音，替换录音按钮图片；修改录音状态。
					recordBtn.setImageResource(R.drawable.release);
					recorder.toggleRecording(true);
					showVoiceDialog();
					recordState = 1;
					//开启一个线程开始计时, 并显示音量动画
					markStartRecordTime();
				} catch (Exception e) {
					ErrorLogger.log(e);
					// A failure while starting leaves the gesture in the cancel state, so the
					// later release stops the recorder and returns the state to 0.
					recordState = 3;
				}
				break;
			// There is no break: a cancelled gesture falls into ACTION_UP after first turning an
			// active recording into a cancel.
			case MotionEvent.ACTION_CANCEL: // 手势被取消,按取消发送处理
				if (recordState == 1) {
					recordState = 3;
				}
			case MotionEvent.ACTION_UP:

				if (rl_yuyin.getVisibility() == View.VISIBLE) {
					return true;
				}

				// State 2 means the recording was already finished, for example by the 60-second
				// auto-stop, so the release has nothing left to do.
				if (recordState == 2) {
					return true;
				}

				if (startRecordDialog != null && startRecordDialog.isShowing())
					startRecordDialog.dismiss();

				recordBtn.setImageResource(R.drawable.press2talk);
				// The cancel path stops and discards the recording; the interim 2 is replaced by 0
				// once stopping is done.
				if (recordState == 3) {
					recordState = 2; // 2：既不是取消也不是开始，最后用于开始播放语音的状态。
					try {
						recorder.toggleRecording(false);
						amplitude = 0;
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
					recordState = 0;
				} else {
					try {
						localPath = recorder.toggleRecording(false);

						// Integer division truncates: 1800 ms gives 1 second, while 900 ms gives
						// 0, which is rejected as too short and leaves state 3.
						recordSeconds = recordMillis / 1000;

						if(recordSeconds <= 0){
							CommonUtils.showToast(context, "说话时间太短", Toast.LENGTH_SHORT);
							recordState = 3;
							return true;
						}

						// Caps the shown length at 60 seconds, the limit the timer's auto-stop
						// works to.
						if (recordSeconds > 60) {
							recordSeconds = 60;
						}
						recordState = 2; // 2：既不是取消也不是开始，最后用于开始播放语音的状态。
						txt_No_Audio.setVisibility(View.GONE);
						txt_duration.setText(recordSeconds + "''");
						rl_yuyin.setVisibility(View.VISIBLE);
						recordBtn.setImageResource(R.drawable.ib_record_no);
						// The fresh local file becomes what startPlay plays and what uploadVoice
						// sends.
						playPath = localPath;
						hasRecord = true;
						hasChange = true;
					} catch (Exception e) {
						ErrorLogger.log(e);
						CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
						recordState = 3;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:

				if (rl_yuyin.getVisibility() == View.VISIBLE) {
					return true;
				}

				// 300 px upward enters cancel, and coming back to within 150 px of the start
				// resumes, so small jitter near one threshold does not flip the state back and
				// forth.
				if (recordState == 1) { // 正在录音的状态的时候手指滑动到取消    1：开始录音状态。
					if ((startY - event.getY()) >= 300) {
						recordState = 3; // 设置状态为取消
						if (recordTitle != null)
							recordTitle.setText("松开手指,取消发送");
					}
				} else if (recordState == 3) { // 取消状态的时候手指回来，继续录音   3：取消状态。
					if ((startY - event.getY()) <= 150) {
						recordState = 1;
						if (recordTitle != null)
							recordTitle.setText("手指上划,取消发送");
					}
				}
				break;
			default:
				break;
		}
		// Returning false lets the button's own touch handling run as well.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		((GarsatoApplication) getApplication()).setActivity(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Playback stops when the screen leaves the foreground.
		stopPlay();
	}

	/**
	 * 提交语音更新
	 */
	private void submitVoice() {
		RetrofitFactory.getInstance().getApi()
				.request(ApiParams.forVoiceUpdate(LoginTokenStore.loadToken(), audioUrl, recordSeconds))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<EmptyEntity>() {
					@Override protected void onSuccess(EmptyEntity result) {


						// Any previous cache file is deleted, or a cache path is built from
						// fileName when none exists, so the new recording takes that place.
						if (!TextUtils.isEmpty(cachePath)) {
							File file = new File(cachePath);
							if (file.exists()){
								file.delete();
							}
						}else {
							// For example, fileName maidsocialaudio-0.amr gives
							// socialaudio_maidsocialaudio-0.amr.audiocach under AudioCach on
							// external storage.
							cachePath =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/AudioCach/socialaudio_"+fileName+".audiocach";
						}

						// Copies the recording in 1024-byte chunks; a copy error is printed, and
						// the submit still finishes and closes the screen.
						File local = new File(localPath);
						if (local.exists()) {
							try {
								InputStream inStream = new FileInputStream(localPath);
								FileOutputStream fs = new FileOutputStream(cachePath);
								int byteread = 0;
								byte[] buffer = new byte[1024];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								fs.close();
								inStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						ToastUtils.showToast("语音审核中，请耐心等待");
						SharedPreferences.Editor editor = socialPrefs.edit();
						// social_is_alter together with RESULT_OK tells the caller that the
						// profile changed.
						editor.putBoolean("social_is_alter", true);
						editor.apply();
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}

	/**
	 * 提交删除语音
	 */
	private void deleteVoice() {
		RetrofitFactory.getInstance().getApi()
				.request(ApiParams.build("social.delete_user_voice_desc"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<EmptyEntity>() {
					@Override protected void onSuccess(EmptyEntity result) {
						// The screen closes only when a cached copy existed and was deleted;
						// otherwise the server delete succeeds with no message and the screen
						// stays open.
						if (TextUtils.isEmpty(cachePath)) {
							return;
						}
						File file = new File(cachePath);
						if (!file.exists())
							return;
						if (file.delete()) {
							ToastUtils.showToast("删除语音简介成功");
							SharedPreferences.Editor editor = socialPrefs.edit();
							editor.putBoolean("social_is_alter", true);
							editor.apply();
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				});
	}

	/**
	 * 上传语音到服务器
	 */
	private void uploadVoice() {
		// Sequence: upload the file, then onUploadSucceed stores the URL, then submitVoice()
		// registers it. A failed upload is logged and told to the user.
		String srcPath = localPath;
		if (uploadManager == null) {
			// The manager is created on the first upload and reused after that.
			uploadManager = new UploadManager(context, "YOUR_APP_ID", Const.FileType.File, "");
		}
		CommonUtils.log("fileName->" + fileName);
		CommonUtils.log("filePath->" + srcPath);
		// The remote path is /socialaudio/ plus fileName, which matches the prefix initData
		// recognises in incoming URLs.
		FileUploadTask fileUploadTask = new FileUploadTask("utao", srcPath,
				"/socialaudio/" + fileName, "", false, new IUploadTaskListener() {

			@Override
			public void onUploadSucceed(FileInfo result) {
				audioUrl = result.url;
				CommonUtils.log("url:" + audioUrl);
				submitVoice();
			}

			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
			}

			@Override
			public void onUploadFailed(int errorCode, String msg) {
				CommonUtils.log("errocode:" + errorCode + ", msg:" + msg);
				// Toasts need the main thread, so this one is posted with runOnUiThread instead of
				// being shown from the listener directly.
				runOnUiThread(() -> CommonUtils.showToast(context, "语音上传失败，请稍后重试", Toast.LENGTH_SHORT));
			}

		});
		// cossign holds whatever onCreate loaded or getCossign has stored since.
		fileUploadTask.setAuth(cossign);
		uploadManager.upload(fileUploadTask);
	}

	/**
	 * 开始或结束播放语音简介
	 */
	private void startPlay() {
		// A null or empty playPath means nothing is ready: no recording has been made and the
		// background download has not finished.
		if (playPath == null || playPath.equals("")) {
			CommonUtils.showToast(context, "语音加载中，请稍后再听", Toast.LENGTH_SHORT);
			return;
		}
		try {
			// A new player is built only when none exists; otherwise the tap toggles pause and
			// resume on the same player.
			if (player == null) {
				player = new MediaPlayer();
				player.setDataSource(playPath);
				player.prepareAsync();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						//替换播放按钮图片；播放动画。
						image.setImageResource(R.drawable.iv_social_voice_play);
						// The drawable just set is cast to AnimationDrawable to run the playing
						// animation.
						yuyinAnimation = (AnimationDrawable) image.getDrawable();
						yuyinAnimation.start();

					}
				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The finished player is released and dropped, so the next tap prepares
						// playPath again from the start.
						mp.release();
						player = null;

						//替换播放语音按钮图片，停止动画
						if (yuyinAnimation != null) {
							yuyinAnimation.stop();
						}
						image.setImageResource(R.drawable.iv_social_voice_play3);
					}
				});
			} else {
				if (player.isPlaying()) {
					player.pause(); //暂停语音
					if (yuyinAnimation != null) {
						yuyinAnimation.stop();
					}
					image.setImageResource(R.drawable.iv_social_voice_play3);
				} else {
					player.start(); //继续开始语音
					//播放语音简介图标，播放动画
					image.setImageResource(R.drawable.iv_social_voice_play);
					yuyinAnimation = (AnimationDrawable) image
							.getDrawable();
					yuyinAnimation.start();
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

	}

	/**
	 * 停止播放语音简介
	 */
	private void stopPlay() {
		// A playing player is stopped first. A paused one is only released, so the next play
		// starts the current clip.
		if (player != null && player.isPlaying()) {
			player.pause(); //暂停语音
			player.stop();
			player.release();
			player = null;
			if (yuyinAnimation != null) {
				yuyinAnimation.stop();
			}
			image.setImageResource(R.drawable.iv_social_voice_play3);
		} else if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 录制语音简介
	 */
	class AudioRecorder {

		public MediaRecorder mediaRecorder = null;
		private String outputPath = null;

		/**
		 * Returns outputPath in both directions; after a stop it is the file just written, and it
		 * is null if recording was never started.
		 */
		public String toggleRecording(boolean flag) {
			if (flag) {
				startRecording();
			} else {
				stopRecording();
			}
			return outputPath;
		}

		private void startRecording() {
			mediaRecorder = new MediaRecorder();
			try {
				// 创建音频文件:
				final String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				// Every recording goes to the same file under garsato/social/records, named by
				// fileName, and an existing file there is deleted first.
				String path = parentPath + "/garsato/social/records";
				File recordfile = new File(path);
				if (!recordfile.exists()) {
					recordfile.mkdirs();
				}
				outputPath = path + "/" + fileName;
				File file = new File(outputPath);
				if (file.exists()) {
					file.delete();
				}
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(outputPath);
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (Exception e) {
				ErrorLogger.log(e);
				// On a setup failure the recorder is stopped, then released and cleared in finally
				// even if stop throws; such an exception then leaves startRecording.
				if (mediaRecorder != null) {
					try {
						mediaRecorder.stop();
					} finally {
						mediaRecorder.release();
						mediaRecorder = null;
					}
				}
			}
		}

		private void stopRecording() {
			if (mediaRecorder != null) {
				// Listeners are cleared before stop. Release and nulling sit in finally, so the
				// recorder is freed even when stop throws, as MediaRecorder does for an almost
				// empty recording; that exception is only logged.
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.setPreviewDisplay(null);
				try {
					try {
						mediaRecorder.stop();
					} finally {
						mediaRecorder.release();
						mediaRecorder = null;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}

	}


	/**
	 * 显示录音Dialog
	 */
	private void showVoiceDialog() {
		// A new dialog is built on every press; mhandle updates its image and the swipe-cancel
		// logic in onTouch updates its title.
		startRecordDialog = new Dialog(context, R.style.RecordDialogStyle);
		startRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		startRecordDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startRecordDialog.setContentView(R.layout.my_dialog);
		dialogImage = (ImageView) startRecordDialog.findViewById(R.id.dialog_img);
		recordTitle = (TextView) startRecordDialog.findViewById(R.id.record_title);
		startRecordDialog.show();
	}

	/**
	 * 根据amplitude的值更新Dialog图片
	 */
	private void mhandle() {
		// Fourteen steps from low to high level; for example, an amplitude of 950 falls between
		// 800 and 1600 and shows record_animate_04.
		if (amplitude < 200.0) {
			dialogImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude < 400.0) {
			dialogImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude < 800.0) {
			dialogImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude < 1600.0) {
			dialogImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude < 3200.0) {
			dialogImage.setImageResource(R.drawable.record_animate_05);
		} else if (amplitude < 5000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_06);
		} else if (amplitude < 7000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_07);
		} else if (amplitude < 10000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_08);
		} else if (amplitude < 14000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_09);
		} else if (amplitude < 17000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_10);
		} else if (amplitude < 20000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_11);
		} else if (amplitude < 24000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_12);
		} else if (amplitude < 28000.0) {
			dialogImage.setImageResource(R.drawable.record_animate_13);
		} else {
			dialogImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * 开启线程计时录音时长，并更新音量动画
	 */
	@SuppressWarnings("ConstantConditions")
	private void markStartRecordTime() {
		// Restarts the count for this press. The new thread replaces recordTimer, so the loop of
		// any older thread ends at its next check.
		recordMillis = 0;
		recordTimer = new Thread(new Runnable() {
			// Built on onTouch's thread, the main thread, while the Runnable is constructed, so
			// this Handler runs its messages there, where views can be changed.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						// 1 redraws the level image, 2 and 3 warn that 20 and 10 seconds are left,
						// and 4 is the 60-second auto-stop.
						case 1:
							mhandle();
							break;
						case 2:
							CommonUtils.showToast(context,"还剩20秒",Toast.LENGTH_SHORT);
							break;
						case 3:
							CommonUtils.showToast(context,"还剩10秒",Toast.LENGTH_SHORT);
							break;
						case 4:
							// The auto-stop repeats the normal ACTION_UP finish; recordState 2
							// then makes the later finger release do nothing.
							if (startRecordDialog.isShowing())
								startRecordDialog.dismiss();
							try {
								localPath = recorder.toggleRecording(false);
								recordSeconds =  recordMillis / 1000;
								if (recordSeconds > 60) {
									recordSeconds = 60;
								}
								recordState = 2; // 2：既不是取消也不是开始，最后用于开始播放语音的状态。
								txt_No_Audio.setVisibility(View.GONE);
								txt_duration.setText(recordSeconds + "''");
								rl_yuyin.setVisibility(View.VISIBLE);
								recordBtn.setImageResource(R.drawable.ib_record_no);
								playPath = localPath;
								hasRecord = true;
								hasChange = true;
							} catch (Exception e) {
								ErrorLogger.log(e);
								CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
								recordState = 3;
							}
							break;
						default:
							break;
					}
				}

			};

			@Override
			public void run() {
				// recordState is checked every 200 ms. Recording (1), or a cancel (3) while the
				// finger is still down and the dialog shows, keeps the thread going.
				while (Thread.currentThread() == recordTimer
						&& (recordState == 1 || (recordState == 3 && startRecordDialog.isShowing()))) {
					try {
						Thread.sleep(200);
						// Counting in 200 ms steps makes recordMillis hit 40000 and 50000 exactly,
						// after 200 and 250 ticks. The stop check uses >= because more ticks may
						// pass before state 2 ends the loop.
						recordMillis += 200;
						if (recordMillis == 40000) {
							handler.sendEmptyMessage(2);
						} else if (recordMillis == 50000) {
							handler.sendEmptyMessage(3);
						} else if (recordMillis >= 60000) {
							handler.sendEmptyMessage(4);
						}
						// The level is read only while a recorder exists, so no level message is
						// sent after it is released.
						if (recorder != null && recorder.mediaRecorder != null) {
							//此方法可以用于提供用户录制过程中，根据音量大小显示不同的界面。
							amplitude = recorder.mediaRecorder.getMaxAmplitude();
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
	 * 获取签名
	 */
	private void getCossign() {
		// The request carries the user's openid and login token.
		String	url = "https://api.example/index.php?mod=garsato&act=appconfig&openid=" +
				HttpConfig.getOpenid(context);
		url += "&token=" + LoginTokenStore.loadToken();

		HttpHelper.get(context, url, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// The value is stored only when "cossign" is present.
					if (jo.has("cossign")) {
						String cossign;
						cossign = jo.getString("cossign");
						SharedPreferences.Editor editor = robotTalkSP.edit();
						editor.putString("cossign", cossign);
						editor.commit();
						SocialVoiceActivity.this.cossign = cossign;
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
				}
			}

			// A failure is ignored; cossign stays empty until a later onCreate fetches it again.
			@Override
			public void onFailure() {
			}
		});
	}

}
