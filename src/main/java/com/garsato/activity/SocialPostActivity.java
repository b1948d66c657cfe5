/*
 * Composes and publishes a community post made of text, up to eight photos and one press-to-talk
 * voice clip. Pressing submit starts a chain of asynchronous steps: uploadPendingPhotos uploads
 * queued photos one at a time, and each success callback removes the head and calls back in. When
 * the queue is empty, submitOrUploadVoice uploads the recording if its bar is shown, and
 * submitTopic then builds the form for publishTopic. Recording is driven by onTouch on the record
 * button. recordState is shared between the UI thread and a timer thread that polls the microphone
 * level and ends the clip at 60 seconds. Upload signatures are cached in SharedPreferences and
 * fetched from the server when either is missing.
 */
package com.garsato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsato.R;
import com.garsato.albumViewer.AlbumViewerActivity;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.NoScrollGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区发帖
 */
public class SocialPostActivity extends BaseActivity implements View.OnTouchListener {

	private ImageButton recordButton;
	private TextView dialogTitle;
	
	/**
	 * Written by the timer thread from getMaxAmplitude and read on the UI thread by
	 * updateVolumeIcon; reset to 0 after a cancelled recording.
	 */
	private static double recordAmplitude; //当前的录音音量
	
	private float touchStartY;
	private int audioDuration;
	/**
	 * Besides 1, 2 and 3, the value 0 is set after a cancelled release, which also ends the timer
	 * loop.
	 */
	private static volatile int recordState; //录音的状态，1、录音中，2、录音结束，3、取消录音
	/**
	 * Grows by 200 on the timer thread; on release it is divided by 1000, so only whole seconds
	 * count.
	 */
	private volatile int recordMillis;
	/** The newest timer thread; an older one still asleep from an earlier press ends its loop. */
	private volatile Thread recordTimer;
	/**
	 * Set to "" when the clip is deleted, so the length > 1 check in submitOrUploadVoice skips the
	 * voice upload.
	 */
	private String audioPath;
	private String audioUrl; //上传到腾讯云后的语音地址
	private AudioRecorder audioRecorder;
	private RelativeLayout voiceLayout;
	private Dialog recordDialog;
	private ImageView dialogImage, voiceImage;
	private AnimationDrawable mAnimationDrawable;
	private TextView durationText, deleteText;
	private EditText contentEdit;
	/**
	 * photoSize is the side in pixels of each square grid cell, derived in initData.
	 */
	private int screenWidth, photoSize;
	private NoScrollGridView photoGrid;
	/**
	 * The "add" sentinel always stays as the last entry and is drawn as the add-photo tile.
	 */
	private List<String> photoPaths;
	private PhotoGridAdapter photoAdapter;
	private MediaPlayer voicePlayer;
	/**
	 * Ensures the grid is copied into pendingPhotos only once. A submit retried after a failed
	 * upload therefore resumes the queue instead of queueing already uploaded photos again.
	 */
	private boolean pendingPhotosLoaded;
	/**
	 * The head entry is the photo being uploaded; it is removed only after its upload succeeds.
	 */
	private List<String> pendingPhotos;
	/**
	 * Filled in upload order and joined with "|" by submitTopic.
	 */
	private List<String> uploadedPhotoUrls;
	private Context context;
	
	private String cosSign, photoSign;
	private UploadManager photoUploadManager, audioUploadManager;
	private SharedPreferences preferences;
	private String openId;
	
	
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.social_p_ib_back:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);

			finish();
			break;

		case R.id.social_p_ib_submit:
			//发布主题
			stopVoicePlay();
			// Only starts the upload chain; this returns before any upload finishes, and
			// publishTopic runs later from a callback.
			uploadPendingPhotos();

			InputMethodManager imm2 = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.social_p_rl_voice:
			//播放音频
			toggleVoicePlay();
			break;
			
		case R.id.social_p_tv_del:
			//删除录音
			voiceLayout.setVisibility(View.GONE);
			deleteText.setVisibility(View.GONE);
			recordButton.setImageResource(R.drawable.press2talk);
			// Clearing the path and duration together makes submitOrUploadVoice and submitTopic
			// treat the post as having no voice.
			audioPath = "";
			audioDuration = 0;
			break;
		}
	}

	
	/*
	 * 根据Uri获取到文件地址
	 */
	private String getPathFromUri(Uri uri){
		if (null == uri){
			return null;
		}
		
		String scheme = uri.getScheme();
		String path = null;
		
		// A Uri with no scheme is handled like a file Uri and its path is used directly.
		if(scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)){
			//file类型的Uri直接取路径
			path = uri.getPath();
			
		}else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
			//content类型的Uri需要查询数据库，找到路径path
			Cursor cursor = context.getContentResolver().query(
					uri, new String[]{ MediaStore.Images.ImageColumns.DATA}, 
					null, null, null);
		
			if(null != cursor){
				if(cursor.moveToFirst()){
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// getColumnIndex returns -1 when the column is absent, and path then stays
					// null.
					if (index > -1){
						path = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		
		// Null when the Uri is null, the scheme is neither file nor content, or the query yields
		// no row.
		return path;
	}
	
	
	/*
	 * 发布主题
	 */
	private void publishTopic(String content, String imgurl, String audiourl, int length){
		CommonUtils.log("content->" + content);
		CommonUtils.log("imgUrl->" + imgurl);
		CommonUtils.log("audiourl->" + audiourl);
		CommonUtils.log("length->" + length);
		String url = "http://www.topic-host.example/index.php?mod=maidSocial&act=AddTopic";
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("audiourl", audiourl);
		params.put("imgurl", imgurl);
		// The length is sent as whole seconds in text form, such as "12", or "0" when there is no
		// voice.
		params.put("length", "" + length);
		params.put("openid", openId);
		params.put("channelid", "2001");

		HttpHelper.StringCallback callback = new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				CommonUtils.log("preAddTopic->" + result);
				
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if(ret == 0){
						//发表成功
						CommonUtils.showToast(context, "发表主题成功", Toast.LENGTH_SHORT);
						// finish only schedules the close, so the preference write below still
						// runs.
						finish();
						
						SharedPreferences.Editor editor = preferences.edit();
						// Sets is_refresh_topic in the shared "robot_talk" preferences for
						// whatever screen reads that key.
						editor.putBoolean("is_refresh_topic", true);
						editor.commit();
						
					}else if (ret == 920){
						//每天最多不超过5条动态
						CommonUtils.showToast(context, "每天最多不超过5条动态", Toast.LENGTH_SHORT);
						finish();
						
					}else{
						CommonUtils.showToast(context, "发表主题失败", Toast.LENGTH_SHORT);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "发表主题失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "发表主题失败", Toast.LENGTH_SHORT);
			}
		};

		HttpHelper.postForm(context, url, params, callback);
	}
	
	/*
	 * 发布主题前确保图片和语音都已上传到腾讯云上
	 */
	private void uploadPendingPhotos(){
		CommonUtils.showToast(context, "开始上传文字、语音和图片，请耐心等待", Toast.LENGTH_SHORT);
		
		if(!pendingPhotosLoaded){
			// Skips the sentinel: photoPaths [a, b, "add"] yields pendingPhotos [a, b].
			for(int i=0; i<photoPaths.size(); i++){
				String photoPath = photoPaths.get(i);
				if(photoPath.equals("add")){
					continue;
				}
				
				pendingPhotos.add(photoPath);
			}
			
			pendingPhotosLoaded = true;
		}
		
		// This call is re-entered after each photo succeeds, so the chain moves to the voice step
		// only once the queue is empty.
		if(pendingPhotos.size() > 0){
			uploadPhoto();
		}else{
			submitOrUploadVoice();
		}
	}
	
	/*
	 * 上传语音或者直接提交主题
	 */
	private void submitOrUploadVoice(){
		// The voice is uploaded only while its bar is visible and a path is set; a deleted clip
		// has "" and is skipped.
		if(voiceLayout.getVisibility() == View.VISIBLE && audioPath.length() > 1){
			//上传音频
			uploadVoice();
		}else{
			submitTopic();
		}
	}
	
	/*
	 * 提交主题
	 */
	private void submitTopic(){
		String content = contentEdit.getText().toString();
		// The post needs at least one of: an uploaded photo, an uploaded voice URL or non-empty
		// text.
		if(uploadedPhotoUrls.size() == 0 && 
				(audioUrl == null || audioUrl.equals("")) && 
				content.equals("")){
			
			//无文字、无语音、无图片
			CommonUtils.showToast(context, "请添加至少一项内容", Toast.LENGTH_SHORT);
			return;
			
		} else if(content.length() > 300){
			
			CommonUtils.showToast(context, "话题字数不能超过300字", Toast.LENGTH_LONG);
			return;
			
		} else if(content.length() <= 0){
			
			content = "";
		} 
		
		String voiceUrl = "";
		int voiceLength;
		// The voice goes out only if it was uploaded and has a positive duration; otherwise the
		// URL is "" and the length is 0.
		if(audioUrl != null && audioUrl.length() > 1 && audioDuration > 0){
			voiceUrl = audioUrl;
			voiceLength = audioDuration;
		}else{
			voiceLength = 0;
		}
		
		if(uploadedPhotoUrls.size() > 0){
			StringBuilder sb = new StringBuilder();
			// For example, ["u1", "u2"] joins to "u1|u2", with no separator before the first
			// entry.
			for(int i=0; i<uploadedPhotoUrls.size(); i++){
				if(i > 0){
					sb.append("|");
				}
				
				sb.append(uploadedPhotoUrls.get(i));
			}
			
			//各个图片使用"|"分隔
			String imgurl = sb.toString();
			publishTopic(content, imgurl, voiceUrl, voiceLength);
		} else{
			publishTopic(content, "", voiceUrl, voiceLength);
		}
	}
	
	/*
	 * 上传图片
	 */
	private void uploadPhoto(){
		// Created once and reused, so a retried submit does not build a second manager.
		if(photoUploadManager == null){
			photoUploadManager = new UploadManager(context, "YOUR_COS_APP_ID", 
					Const.FileType.Photo, null);
		}
		
		// Always uploads the queue head; uploadPendingPhotos calls this only when the queue is
		// non-empty.
		String path = pendingPhotos.get(0);
		PhotoUploadTask task = new PhotoUploadTask(path, new IUploadTaskListener() {

			@Override
			public void onUploadSucceed(FileInfo result) {
				String photoUrl = result.url;
				CommonUtils.log("img upload->" + photoUrl);
				
				uploadedPhotoUrls.add(photoUrl);
				
				// The head must be removed before re-entering. Otherwise the same photo would be
				// uploaded again in a loop.
				pendingPhotos.remove(0);
				uploadPendingPhotos();
			}
			
			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
				
			}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg) {
				// On failure the photo stays at the head and earlier URLs stay in
				// uploadedPhotoUrls, so the next submit resumes from this photo.
				CommonUtils.showToast(context, "图片上传失败，请稍候重试", Toast.LENGTH_SHORT);
			}
		});
		task.setBucket("YOUR_PHOTO_BUCKET");
		task.setAuth(photoSign);
		photoUploadManager.upload(task);
	}
	
	/*
	 * 上传录音
	 */
	private void uploadVoice(){
		if(audioUploadManager == null){
			audioUploadManager = new UploadManager(context, "YOUR_COS_APP_ID", 
					Const.FileType.File, "");
		}
	
		//上传音频文件
		String fileName = "top_" + System.currentTimeMillis() + ".amr";
		
		CommonUtils.log("fileName->" + fileName);
		CommonUtils.log("filePath->" + audioPath);
		
		FileUploadTask task = new FileUploadTask("YOUR_FILE_BUCKET", 
				audioPath, 
				"/socialtopic/" + fileName, "", 
				false, new IUploadTaskListener() {

			@Override
			public void onUploadStateChange(ITask.TaskState state) {
				
			}

			@Override
			public void onUploadSucceed(FileInfo result) {
				audioUrl = result.url;
				CommonUtils.log("url:" + audioUrl);
				
				// The voice is the last step, so its success goes straight to submitTopic.
				submitTopic();
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
				
			}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg) {
				CommonUtils.log("errocode:" + errorCode + ", msg:" + errorMsg);
				// Uploaded photos are kept, and pendingPhotos is already empty, so a second submit
				// goes directly to the voice upload.
				CommonUtils.showToast(context, "语音上传失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
		
		task.setAuth(cosSign);
		audioUploadManager.upload(task);
	}
	
	/*
	 * 播放/暂停录音
	 */
	private void toggleVoicePlay(){
		try{
			// The first tap builds a player for audioPath and starts it once asynchronous
			// preparation finishes. A tap while it is still preparing does nothing, because
			// isPlaying is false.
			if(voicePlayer == null) {
				voicePlayer = new MediaPlayer();
				voicePlayer.setDataSource(audioPath);
				voicePlayer.prepareAsync();
				voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						
						voiceImage.setImageResource(R.drawable.iv_social_voice_play);
						mAnimationDrawable = (AnimationDrawable)voiceImage.getDrawable();
						mAnimationDrawable.start();
					}
				});
				
				voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Releasing and clearing the field lets the next tap build a fresh player
						// from the start of the clip.
						mp.release();
						voicePlayer = null;
						
						if(mAnimationDrawable != null){
							mAnimationDrawable.stop();
						}
						voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
					}
				});
				
			} else if(voicePlayer.isPlaying()){
				// Pausing is followed by release, so a later tap replays from the beginning rather
				// than resuming.
				voicePlayer.pause();
				voicePlayer.release();
				voicePlayer = null;
				
				if(mAnimationDrawable != null){
					mAnimationDrawable.stop();
				}
				voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void stopVoicePlay(){
		// This acts only while audio is playing. It is called before recording, on submit and in
		// onPause.
		if(voicePlayer != null && voicePlayer.isPlaying()){
			voicePlayer.pause();
			voicePlayer.stop();
			voicePlayer.release();
			voicePlayer = null;
			
			if(mAnimationDrawable != null){
				mAnimationDrawable.stop();
			}
			
			voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
		}
	}
	
	/*
	 * 录音Dialog
	 */
	private void showRecordDialog() {
		// A new dialog is built for each press, and dialogImage and dialogTitle are re-pointed at
		// it for the timer and onTouch to update.
		recordDialog = new Dialog(context, R.style.DialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		recordDialog.setContentView(R.layout.my_dialog);
		dialogImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		dialogTitle = (TextView) recordDialog.findViewById(R.id.record_title);
		
		recordDialog.show();
	}
	
	/*
	 * 对话框显示随音量大小改变的图片
	 */
	private void updateVolumeIcon() {
		// The thresholds roughly double at the low end. For example, an amplitude of 900 passes
		// 800 but is below 1600, so record_animate_04 is shown.
		if (recordAmplitude < 200.0) {
			dialogImage.setImageResource(R.drawable.record_animate_01);

		} else if (recordAmplitude < 400) {
			dialogImage.setImageResource(R.drawable.record_animate_02);

		} else if (recordAmplitude < 800) {
			dialogImage.setImageResource(R.drawable.record_animate_03);

		} else if (recordAmplitude < 1600) {
			dialogImage.setImageResource(R.drawable.record_animate_04);

		} else if (recordAmplitude < 3200) {
			dialogImage.setImageResource(R.drawable.record_animate_05);

		} else if (recordAmplitude < 5000) {
			dialogImage.setImageResource(R.drawable.record_animate_06);

		} else if (recordAmplitude < 7000) {
			dialogImage.setImageResource(R.drawable.record_animate_07);

		} else if (recordAmplitude < 10000) {
			dialogImage.setImageResource(R.drawable.record_animate_08);

		} else if (recordAmplitude < 14000) {
			dialogImage.setImageResource(R.drawable.record_animate_09);

		} else if (recordAmplitude < 17000) {
			dialogImage.setImageResource(R.drawable.record_animate_10);

		} else if (recordAmplitude < 20000) {
			dialogImage.setImageResource(R.drawable.record_animate_11);

		} else if (recordAmplitude < 24000) {
			dialogImage.setImageResource(R.drawable.record_animate_12);

		} else if (recordAmplitude < 28000) {
			dialogImage.setImageResource(R.drawable.record_animate_13);
		} else {
			dialogImage.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	/*
	 * 录音计时，每200毫秒更新一次音量图片，满60秒自动结束录音
	 */
	private void startRecordTimer() {
		// Reset for each new press, so the duration measures only the current recording.
		recordMillis = 0;
		recordTimer = new Thread(new Runnable() {

			// A no-argument Handler binds to the looper of the thread that builds it. Here that is
			// the UI thread calling startRecordTimer, so the cases below may touch views.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						// 更新录音时的音量图片
						updateVolumeIcon();
						break;

					case 2:
						//录音剩余20秒
						CommonUtils.showToast(context, "还剩20秒", Toast.LENGTH_SHORT);
						break;

					case 3:
						//录音剩余10秒
						CommonUtils.showToast(context, "还剩10秒", Toast.LENGTH_SHORT);
						break;

					// Auto-stop at 60 seconds mirrors the normal release path in onTouch, so both
					// show the voice bar the same way.
					case 4:
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}

						try {
							audioPath = audioRecorder.switchRecording(false);
							int duration = recordMillis / 1000;
							duration = duration > 60 ? 60 : duration;
							// State 2 ends the timer loop and makes the finger's later ACTION_UP
							// return early.
							recordState = 2;
							
							//显示语音条
							audioDuration = duration;
							recordState = 2;
							voiceLayout.setVisibility(View.VISIBLE);
							//设置录音时长
							durationText.setText(audioDuration + "''");
							//显示删除按钮
							deleteText.setVisibility(View.VISIBLE);
							recordButton.setImageResource(R.drawable.ib_record_no);
							
						} catch (Exception e) {
							e.printStackTrace();
							// State 3 after a failed stop causes a later release to go through the
							// cancel path.
							recordState = 3;
							CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
						}

						break;
					}
				}
			};

			@Override
			public void run() {
				// The loop runs only for the newest timer thread. It continues while recording, or
				// while a swipe-up cancel is pending and the recorder is still open. It stops once
				// the state becomes 2 or 0.
				while (Thread.currentThread() == recordTimer
						&& (recordState == 1 || (recordState == 3 && audioRecorder.recorder != null))) {
					try {
						Thread.sleep(200);
						recordMillis += 200;

						// Exact equality works because 40000 and 50000 are multiples of the 200 ms
						// step. They mark 20 and 10 seconds left of 60.
						if (recordMillis == 40000) {
							handler.sendEmptyMessage(2);

						} else if (recordMillis == 50000) {
							handler.sendEmptyMessage(3);

						} else if (recordMillis >= 60000) {
							handler.sendEmptyMessage(4);
						}

						if (audioRecorder != null && audioRecorder.recorder != null) {
							// Read here off the UI thread; message 1 then redraws the icon on the
							// UI thread.
							recordAmplitude = audioRecorder.recorder.getMaxAmplitude();
							handler.sendEmptyMessage(1);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		recordTimer.start();

	}
	
	/*
	 * 请求腾讯云的Sign
	 */
	private void fetchUploadSign(){
		// The signatures are saved only when the response has newphotosign. On failure they stay
		// empty, and the next initData fetches them again.
		String allConfigUrl = "https://m.topic-host.example/index.php?mod=garsato&act=appconfig&openid=" + 
				HttpConfig.getOpenid(context);
		
		HttpHelper.StringCallback callback = new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("newphotosign")){
						cosSign = json.getString("cossign");
						photoSign = json.getString("newphotosign");
						
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("cossign", cosSign);
						editor.putString("newphotosign", photoSign);
						editor.commit();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure() {
			}
		};
		
		HttpHelper.get(context, allConfigUrl, callback);
	}

	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_social_post);
	}

	
	@Override
	protected void initData() {
		// context must be set first, because the other steps here and every callback use it.
		context = this;
		preferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		audioRecorder = new AudioRecorder();
		//获取openid
		openId = HttpConfig.getOpenid(context);
		
		//照片使用的图片大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The grid width minus 16 dp and 15 dp of spacing is split into four columns. For example,
		// 1080 px at density 3 gives (1080 - 48 - 45) / 4 = 246 after integer division.
		photoSize = (screenWidth - CommonUtils.dpToPx(context, 16) 
				- CommonUtils.dpToPx(context, 15)) / 4;
		
		photoPaths = new ArrayList<String>();
		// The list starts with only the add tile, so an empty grid still offers a way to pick a
		// photo.
		photoPaths.add("add");
		pendingPhotos = new ArrayList<String>();
		uploadedPhotoUrls = new ArrayList<String>();
		pendingPhotosLoaded = false;
		
		//读取腾讯云的Sign
		cosSign = preferences.getString("cossign", "");
		photoSign = preferences.getString("newphotosign", "");
		// Cached signatures are reused, and the server is asked only when either one is empty.
		if(cosSign.equals("") || photoSign.equals("")){
			fetchUploadSign();
		}
	}

	
	@Override
	protected void initViews() {
		contentEdit = (EditText) findViewById(R.id.social_p_edit_text);
		photoGrid = (NoScrollGridView)findViewById(R.id.social_p_gv_photo);
		recordButton = (ImageButton) findViewById(R.id.social_p_ib_record);
		voiceLayout = (RelativeLayout) findViewById(R.id.social_p_rl_voice);
		voiceImage = (ImageView) findViewById(R.id.social_p_iv_voice);
		
		durationText = (TextView) findViewById(R.id.social_p_tv_duration);
		deleteText = (TextView) findViewById(R.id.social_p_tv_del);
		
		//照片展示
		photoAdapter = new PhotoGridAdapter();
		photoGrid.setAdapter(photoAdapter);
		
		//选择照片
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the last cell, the add tile, opens the album, and only while there are
				// fewer than eight photos.
				if(position == photoPaths.size() -1 && photoPaths.size() < 9){
					//打开相册
					Intent intent = new Intent(context, AlbumViewerActivity.class);
					intent.putExtra("usefor", "topic_photo");
					startActivityForResult(intent, 4);
				}
			}
		});
		
		findViewById(R.id.social_p_ib_back).setOnClickListener(this);
		findViewById(R.id.social_p_ib_submit).setOnClickListener(this);
		recordButton.setOnTouchListener(this);
		voiceLayout.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// requestCode is not checked; any successful result with a Uri is treated as a picked
		// photo.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		
		if(data != null){
			Uri uri = data.getData();
			if(uri != null){
				String path = getPathFromUri(uri);
				if(photoPaths.size() < 9){
					// The photo is inserted just before the sentinel so "add" stays last. For
					// example, [a, "add"] becomes [a, b, "add"].
					photoPaths.add(photoPaths.size() - 1, path);
					// Once the queue has been filled, the grid is not rescanned, so a photo added
					// after a failed submit must be queued here.
					if(pendingPhotosLoaded){
						pendingPhotos.add(path);
					}
					if(photoAdapter != null){
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		stopVoicePlay();
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Kept to measure how far the finger moves up during this press.
			touchStartY = event.getY();

			try {
				//停止播放语音
				stopVoicePlay();
				
				recordButton.setImageResource(R.drawable.release);
				audioRecorder.switchRecording(true);
				
				showRecordDialog();
				// The state is set only after the recorder and dialog are started. An exception
				// skips it and sets state 3, so the release cancels.
				recordState = 1;
				startRecordTimer();
				
			} catch (Exception e) {
				e.printStackTrace();
				recordState = 3;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (recordState == 1) {
				float move = touchStartY - event.getY();
				// Moving up 300 px cancels, and moving back within 150 px resumes. The gap stops
				// small jitter from flipping the state. For example, with a start at y 1200, y 850
				// gives 350 and cancels, and y 1100 gives 100 and resumes.
				if (move >= 300) {
					recordState = 3;
					if (dialogTitle != null) {
						dialogTitle.setText("松开手指,取消发送");
					}
				}
				
			} else if (recordState == 3) {
				float move = touchStartY - event.getY();
				if (move <= 150) {
					recordState = 1;
					if (dialogTitle != null) {
						dialogTitle.setText("手指上划,取消发送");
					}
				}
			}

			break;

		// There is no break, so a cancelled gesture falls through and finishes like a release.
		case MotionEvent.ACTION_CANCEL: // 手势被取消,按取消发送处理
			if (recordState == 1) {
				recordState = 3;
			}
		case MotionEvent.ACTION_UP:
			// State 2 means the 60-second auto-stop already finished the clip, so the release is
			// ignored.
			if (recordState == 2) {
				return true;
			}

			if (recordDialog != null && recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			
			recordButton.setImageResource(R.drawable.press2talk);
			
			// The cancel stops the recorder but leaves audioPath and the voice bar unchanged.
			// State 0 then ends the timer loop.
			if (recordState == 3) {
				recordState = 2;
				try {
					audioRecorder.switchRecording(false);
					recordAmplitude = 0;

				} catch (Exception e) {
					e.printStackTrace();
				}

				recordState = 0;
				break;
				
			} else {
				try {
					audioPath = audioRecorder.switchRecording(false);
					
					// For example, 1400 ms gives 1 second, while 800 ms gives 0 and is rejected as
					// too short.
					int duration = recordMillis / 1000;

					if (duration <= 0) {
						CommonUtils.showToast(context, "说话时间太短", Toast.LENGTH_SHORT);
						// A too-short clip is already stopped. Its path is stored, but the bar
						// stays hidden, so it is never uploaded.
						recordState = 3;
						return true;
					}
					
					//显示语音条
					audioDuration = duration > 60 ? 60 : duration;
					recordState = 2;
					voiceLayout.setVisibility(View.VISIBLE);
					//设置录音时长
					durationText.setText(audioDuration + "''");
					//显示删除按钮
					deleteText.setVisibility(View.VISIBLE);
					recordButton.setImageResource(R.drawable.ib_record_no);
					
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
					recordState = 3;
				}
			}

			break;
		}

		return false;
	}

	
	
	/*
	 * 录音工具类
	 */
	class AudioRecorder {
		/**
		 * Volatile because the timer thread reads it; null means no recorder is open.
		 */
		private volatile MediaRecorder recorder;
		private String recordedPath;

		/*
		 * 开启录音
		 */
		private void startRecording() {
			recorder = new MediaRecorder();

			try {
				String recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
						"/garsato/topic/records";
				
				File dirPath = new File(recordPath);
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				}

				// Each recording reuses one file, and any earlier clip there is deleted first.
				recordedPath = recordPath + "/topic.amr";
				File filePath = new File(recordedPath);
				if (filePath.exists()) {
					filePath.delete();
				}

				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(recordedPath);

				recorder.prepare();
				recorder.start();
				
			} catch (Exception e) {
				e.printStackTrace();
				if (recorder != null) {
					try {
						// If stop throws here, the finally block still releases and clears the
						// recorder. The exception then leaves switchRecording, and onTouch's catch
						// sets state 3.
						recorder.stop();
					} finally {
						recorder.release();
						recorder = null;
					}
				}
			}
		}

		/*
		 * 停止录音
		 */
		private void stopRecording() {
			// Does nothing when no recorder is open, so a second stop is harmless.
			if (recorder != null) {
				recorder.setOnErrorListener(null);
				recorder.setPreviewDisplay(null);

				try {
					try {
						// stop can throw when nothing was captured; the finally block still
						// releases, and the outer catch swallows the error.
						recorder.stop();
					} finally {
						recorder.release();
						recorder = null;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/*
		 * 切换开启和停止录音状态
		 */
		public String switchRecording(boolean start) {
			if (start) {
				startRecording();
				
			} else {
				stopRecording();
			}

			// Returns the same path for start and stop, so the stop call hands back the file just
			// written.
			return recordedPath;
		}
	}
	
	
	/**
	 * Caches the cell's ImageView so a reused view skips findViewById.
	 */
	class PhotoViewHolder{
		public ImageView image;
	}
	
	/**
	 * Reads photoPaths directly, so every change to that list needs notifyDataSetChanged.
	 */
	class PhotoGridAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			return photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = getLayoutInflater();
			View view;
			PhotoViewHolder holder;
			
			// Only new cells inflate the layout; recycled cells take their holder from the tag.
			if (convertView == null){
				holder = new PhotoViewHolder();
				view = layoutInflater.inflate(R.layout.griditem_photo, null, false);
				holder.image = (ImageView) view.findViewById(R.id.gi_iv_photo);
				view.setTag(holder);
				
			} else {
				view = convertView;
				holder = (PhotoViewHolder) view.getTag();
			}
			
			//设置照片宽、高
			ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
			layoutParams.width = photoSize;
			layoutParams.height = photoSize;
			holder.image.setLayoutParams(layoutParams);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			String photoUrl = photoPaths.get(position);
			CommonUtils.log("photoUrl->" + photoUrl);
			RequestCreator requestCreator;
			// The sentinel shows the add-photo drawable. Other entries load the local file, with
			// img_default if loading fails.
			if(photoUrl.equals("add")){
				requestCreator = Picasso.with(context).load(R.drawable.iv_add_topic_photo);
			}else{
				File file = new File(photoUrl);
				requestCreator = Picasso.with(context).load(file)
						.error(R.drawable.img_default);
			}
			
			requestCreator.into(holder.image);
			
			return view;
		}
	}

}
