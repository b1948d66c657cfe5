/*
 * Shows a paged feed of social topics in a pull-to-refresh list: a maid profile header, native ad
 * rows mixed in for non-VIP users, a nested comment list per topic, voice playback, and a bottom
 * bar for posting text or recorded voice comments. loadTopics fetches pages of ten topics into
 * topicList as string-keyed maps, and TopicAdapter binds each row, creating a CommentAdapter over
 * the topic's shared comment list. Like, comment, delete and paging actions call the HTTP helper,
 * change those same maps in place and then call notifyDataSetChanged, so every row's state lives
 * in its map rather than in its views. A voice comment runs from onTouch through VoiceRecorder and
 * the timer thread to uploadVoice and then postComment, with recordState shared between the touch
 * handler, the timer and its handler. Clip URLs are resolved to local paths on background threads
 * and applied through AudioHandler, which matches each result to its view by the identity of the
 * AudioTag.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import com.garsato.ui.vip.VipActivity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import unnamed.MaidInfo;
import com.garsato.connect.MessageHolder;
import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshListView;
import com.garsato.util.AudioCache;
import unnamed.HttpHelper;
import unnamed.ChatMessageDao;
import com.garsato.util.CommonUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.garsato.widget.TopicMenuPopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.ConfirmDialog.ConfirmDialogListener;
import com.garsato.widget.NoScrollListView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileUploadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialTopicActivity extends BaseActivity implements OnTouchListener
{
	private Context context;
	
	/**
	 * Hosting activity, obtained from getParent() and cast in initData, so this screen needs an
	 * IndexActivity parent; every tab switch made from this screen goes through its select
	 * methods.
	 */
	private IndexActivity parentActivity;
	
	/**
	 * "social_sp": the viewer's id, nick and head, the maid profile, and the keys written just
	 * before a profile or chat tab is opened.
	 */
	private SharedPreferences socialPrefs;
	/**
	 * "robot_talk": VIP state, the ad switch, the voice-check flag, the vibration switch and the
	 * stored upload signature.
	 */
	private SharedPreferences robotPrefs;
	
	private RelativeLayout errLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private RelativeLayout bottomLayout;
	private RelativeLayout textLayout;
	private EditText editMsg;
	private RelativeLayout voiceLayout;
	private ImageButton talkButton;
	
	/**
	 * Feed rows as maps. Index 0 is an empty placeholder drawn as the maid header. Topic rows
	 * carry topicId, commentList, curPage, totalPage, isDeploy and counters. Ad rows carry topicId
	 * "0" and an adkey. Callbacks look rows up by position when their reply arrives, so a removal
	 * shifts the index of every later row.
	 */
	private List<Map<String, Object>> topicList;
	
	/**
	 * Viewer identity from socialPrefs; userId is compared with topic and comment owners to decide
	 * who may delete, and the three values make up locally added comments.
	 */
	private String userId;
	private String userNick;
	private String userHead;
	
	/**
	 * Maid header data read in initViews; maidUserId is also handed to the chat tab when an
	 * official topic's avatar is tapped.
	 */
	private String maidUserId;
	private String maidNick;
	private int maidSex;
	private String maidCity;
	private String maidCover;
	private String maidRef;
	
	private String openId;
	/**
	 * Zero-based topic page; the request asks for start = pageIndex * 10 and num 10, and 0 means a
	 * full reload that clears topicList first.
	 */
	private int pageIndex;
	
	/**
	 * Target of the next text or voice comment, set when a row's comment icon is tapped and kept
	 * until another row's icon is tapped; postComment and uploadVoice both read it.
	 */
	private String commentTopicId;
	private int commentPosition;
	
	/**
	 * Only one player exists at a time; it is created for a tap and set back to null on completion
	 * or stop, and that null is what lets the next tap start a clip.
	 */
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation;
	/**
	 * Icon of the clip now playing, so completion or a stop can put back its idle drawable.
	 */
	private ImageView voiceImage;
	/**
	 * Style of the current clip: 0 for the maid header, 1 for topic and comment clips; -1 until
	 * anything has played.
	 */
	private int playingPosition;
	
	/**
	 * Turns a remote clip URL into a local file path; called only on background threads from
	 * loadAudioAsync.
	 */
	private AudioCache audioLoader;
	private AudioHandler audioHandler;

	private VoiceRecorder voiceRecorder;
	
	private ImageView voiceIcon;
	
	/**
	 * Computed once in initData; gates posting, ad loading, ad insertion and the badge level of
	 * locally added comments.
	 */
	private boolean isVip;
	
	/**
	 * Set only when a forwarded admin message arrives; onPause cancels it so a vibration pattern
	 * does not run on after the screen leaves.
	 */
	private Vibrator vibrator;
	
	/**
	 * Per-view clip state kept as the view's tag. audioUrl starts as the remote URL and is
	 * replaced by the local path once loaded; toggleVoicePlay also treats a state of 0 as needing
	 * a load.
	 */
	class AudioTag {
		public String audioUrl;
		/** 1 加载中，2 加载完成，3 加载失败 */
		public int loadState;
	}
	
	/**
	 * Payload passed to AudioHandler: the view, the URL (remote on the way out, local path on the
	 * way back) and the tag the view had when the load began.
	 */
	class AudioTask {
		public View targetView;
		public String url;
		public AudioTag tag;
	}
	
	/**
	 * Created in initData with the default constructor, so it runs on the looper of the thread
	 * that built it and can change view tags there.
	 */
	class AudioHandler extends Handler
	{
		WeakReference<SocialTopicActivity> activityRef;
		
		public AudioHandler(SocialTopicActivity mainActivity) {
			activityRef = new WeakReference<SocialTopicActivity>(mainActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			AudioTask task = (AudioTask)msg.obj;
			String filePath = task.url;
			View view = task.targetView;
			// List rows are recycled, so by the time a result arrives the view may carry a newer
			// AudioTag for another clip; comparing by reference drops results meant for an earlier
			// binding.
			AudioTag tag = (AudioTag)view.getTag();
			if (tag != task.tag) {
				return;
			}
			// A null or empty path marks failure (state 3), which makes toggleVoicePlay start a
			// new load on the next tap; otherwise the local path replaces the remote URL.
			if (filePath == null || filePath.length() < 1) {
				tag.loadState = 3;
			} else {
				tag.loadState = 2;
				tag.audioUrl = filePath;
			}
		}
	}
	
	/**
	 * Records one AMR-NB clip at a time from the microphone into a file under external storage;
	 * toggleRecording is the only entry point used by the touch handler and the timer.
	 */
	class VoiceRecorder {
		
		private MediaRecorder recorder;
		
		/**
		 * Read once from preferences in the constructor and not changed afterwards, so every
		 * recording made through this instance goes to the same file name.
		 */
		private int fileCount;
		
		private String filePath;
		
		public VoiceRecorder(SharedPreferences sp) {
			// Falls back to 1 when the key has never been written, giving comment_1.amr.
			fileCount = sp.getInt("topic_com_rec_num", 1);
		}
		
		private void startRecording() {
			recorder = new MediaRecorder();
			try {
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsato/topic/records";
				
				File file = new File(dirPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				// e.g. with fileCount 1 the clip goes to .../garsato/topic/records/comment_1.amr.
				filePath = dirPath + "/comment_" + fileCount + ".amr";
				File recordingFile = new File(filePath);
				
				// A file left from an earlier recording is removed so the recorder writes a new
				// one in its place.
				if (recordingFile.exists()) {
					recordingFile.delete();
				}
				
				// MediaRecorder requires this order — source, output format, encoder, output file,
				// then prepare and start — and throws IllegalStateException if it is changed.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(filePath);
				recorder.prepare();
				recorder.start();	
			} catch (Exception e) {
				// After a failure the recorder is stopped and released and the field set to null,
				// so stopRecording and the amplitude poll see no recorder; stop() on a recorder
				// that never started throws, that exception leaves startRecording, and onTouch's
				// catch then sets the cancel state.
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
		
		private void stopRecording() {
			if (recorder != null) {
				// Listeners and preview are detached before stop. MediaRecorder's stop() throws
				// when almost no audio was captured; the exception is logged here while the
				// finally still releases the recorder and clears the field.
				recorder.setOnErrorListener(null);
				recorder.setPreviewDisplay(null);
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
		 * Returns filePath in both directions; before the first start it is null, and after a
		 * failed start it still names the file that was meant to be written.
		 */
		public String toggleRecording(boolean doStart) {
			if (doStart) {
				startRecording();
			} else {
				stopRecording();
			}
			return filePath;
		}
	}
	
	/**
	 * Dialog shown during a press-to-talk; a new one is built on every press, and the two views
	 * below point into the latest one.
	 */
	private Dialog recordDialog;
	private ImageView dialogImage;
	private TextView dialogTitle;
	/**
	 * Last getMaxAmplitude reading, written by the timer thread and read by updateRecordIcon on
	 * the main thread; reset to 0 when a recording is cancelled.
	 */
	private static double amplitude = 0;
	/** 录音状态：1 录音中，2 已结束，3 取消 */
	private static volatile int recordState;

	/**
	 * Y of the press on the talk button; ACTION_MOVE measures how far the finger has moved up from
	 * it.
	 */
	private float touchStartY;
	
	/**
	 * Milliseconds counted by the timer thread in 200 ms steps since the last press; divided by
	 * 1000 to give the clip length sent with the comment.
	 */
	private volatile int recordTime;
	/** The newest timer thread; an older one still asleep from an earlier press ends its loop. */
	private volatile Thread recordTimer;
	
	/**
	 * Side in pixels of each square cell in a topic's photo grid, computed in initData.
	 */
	private int photoSize;
	private int screenWidth;
	
	/**
	 * Built lazily on the first voice upload and reused for later ones.
	 */
	private UploadManager uploadManager;
	
	/**
	 * Binds topicList rows. Position 0 always returns the maid header; rows with topicId "0" and
	 * an adkey show an ad; other rows show a topic with voice, photos, counters and a paged
	 * comment list.
	 */
	class TopicAdapter extends BaseAdapter
	{	
		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int pos) {
			return topicList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			
			TopicHolder holder;
			
			View view;
			// A new row inflates the header stub once and keeps it in the holder; non-header rows
			// hide it, so any recycled row can serve as header or topic.
			if (convertView == null) {
				holder = new TopicHolder();
				
				view = inflater.inflate(R.layout.listitem_topic, listView, false);
				
				holder.bodyLayout = (RelativeLayout)view.findViewById(R.id.item_tp_rl_body);
				
				holder.avatarView = (CircleImageView)view.findViewById(R.id.item_tp_ci_head);
				holder.nickView = (TextView)view.findViewById(R.id.item_tp_tv_nick);
				holder.timeView = (TextView)view.findViewById(R.id.item_tp_tv_time);
				
				holder.contentView = (TextView)view.findViewById(R.id.item_tp_tv_text);
				
				holder.voiceLayout = (RelativeLayout)view.findViewById(R.id.item_tp_rl_voice);
				holder.voiceIcon = (ImageView)view.findViewById(R.id.item_tp_iv_voice);
				holder.durationView = (TextView)view.findViewById(R.id.item_tp_tv_duration);
				
				holder.photoView = (ImageView)view.findViewById(R.id.item_tp_iv_photo);
				holder.photoGrid = (GridView)view.findViewById(R.id.item_tp_gv_photo);
				
				holder.commentCountView = (TextView)view.findViewById(R.id.item_tp_tv_comment);
				holder.commentIcon = (ImageView)view.findViewById(R.id.item_tp_iv_comment);
				holder.likeCountView = (TextView)view.findViewById(R.id.item_tp_tv_love);
				holder.likeIcon = (ImageView)view.findViewById(R.id.item_tp_iv_love);
				
				holder.noCommentView = (TextView)view.findViewById(R.id.item_tp_tv_no_comment);
				holder.commentList = (NoScrollListView)view.findViewById(R.id.item_tp_nlv_comment);
				holder.pageLayout = (RelativeLayout)view.findViewById(R.id.item_tp_rl_page);
				
				holder.moreView = (TextView)view.findViewById(R.id.item_tp_tv_more);
				holder.retractView = (TextView)view.findViewById(R.id.item_tp_tv_retract);
				
				holder.pageView = (TextView)view.findViewById(R.id.item_tp_tv_page);
				holder.lastPageView = (TextView)view.findViewById(R.id.item_tp_tv_last_page);
				holder.nextPageView = (TextView)view.findViewById(R.id.item_tp_tv_next_page);
				
				holder.officialIcon = (ImageView)view.findViewById(R.id.item_tp_iv_offcial);
				
				holder.moreIcon = (ImageView)view.findViewById(R.id.item_tp_iv_more);
				
				// A ViewStub can be inflated only once, which is why the inflation happens in the
				// new-row branch and the result is stored in the holder.
				ViewStub mengStub = (ViewStub)view.findViewById(R.id.item_tp_vs_mengmeng);
				mengStub.setLayoutResource(R.layout.viewstub_mengmeng);
				holder.mengmengView = mengStub.inflate();
				
				view.setTag(holder);
			}	else {
				view = convertView;
				holder = (TopicHolder)view.getTag();
			}
			
			Map<String, Object> topicMap = topicList.get(pos);
			final String tpId = (String)topicMap.get("topicId");
			CommonUtils.log("pos->" + pos + ",topicId->" + tpId);
			// The placeholder map at index 0 holds no data, so this branch reads the maid fields
			// instead of the map and returns before any topic binding.
			if (pos == 0) {
				holder.bodyLayout.setVisibility(View.GONE);
				holder.mengmengView.setVisibility(View.VISIBLE);
				
				CircleImageView avatarView = (CircleImageView)holder.mengmengView.findViewById(R.id.social_tp_ci_head);
				ImageView sexIcon = (ImageView)holder.mengmengView.findViewById(R.id.social_tp_iv_sex);
				TextView nickView = (TextView)holder.mengmengView.findViewById(R.id.social_tp_tv_nick);
				TextView locView = (TextView)holder.mengmengView.findViewById(R.id.social_tp_tv_location);
		
				
				LinearLayout voiceLayout = (LinearLayout)holder.mengmengView.findViewById(R.id.social_tp_ll_voice);
				// The activity-level voiceIcon is replaced by the header's icon on each bind; the
				// social_tp_ll_voice case in onViewClick animates whatever this field holds.
				voiceIcon = (ImageView)holder.mengmengView.findViewById(R.id.social_tp_iv_voice);
				
				nickView.setText(maidNick);
				sexIcon.setImageResource(maidSex == 0 ? R.drawable.iv_girl : R.drawable.iv_boy);
				locView.setText(maidCity);
				
				Picasso.with(context)
					.load(maidCover)
					.into(avatarView);
				
				// A clip reference of one character or less counts as absent, and no AudioTag is
				// attached to the header's voice area in that case.
				if (maidRef.length() > 1) {	
					AudioTag audioTag = new AudioTag();
					audioTag.loadState = 1;
					audioTag.audioUrl = maidRef;
					
					voiceLayout.setTag(audioTag);
	
					AudioTask task = new AudioTask();
					task.targetView = voiceLayout;
					task.url = maidRef;
					loadAudioAsync(task);
				}

				// Header clicks go to onViewClick, which plays the maid clip or opens the VIP
				// page.
				voiceLayout.setOnClickListener(SocialTopicActivity.this);
				
				holder.mengmengView.findViewById(R.id.social_tp_btn_buy).setOnClickListener(SocialTopicActivity.this);
				
				return view;
			}
			
			if (holder.mengmengView != null) {
				holder.mengmengView.setVisibility(View.GONE);
			}
			holder.bodyLayout.setVisibility(View.VISIBLE);
			
			// 广告展示
			if (tpId.equals("0") && topicMap.containsKey("adkey")) {
				// Ad rows reuse the topic layout: title and description fill the text fields,
				// counters read 0, like and comment icons lose their listeners, and the method
				// returns before any topic binding.
				AQuery aq = new AQuery(view);
				
				final NativeADDataRef adRef = (NativeADDataRef)topicMap.get("adkey");
				
				aq.id(R.id.item_tp_tv_nick).text(adRef.getTitle());
				aq.id(R.id.item_tp_tv_text).text(adRef.getDesc());
	
				Picasso.with(context)
					.load(adRef.getIconUrl())
					.into(holder.avatarView);
				
				// Large photos bypass Picasso's memory cache for both reading and writing and
				// decode as RGB_565; transformation scales them to the list width.
				Picasso.with(context)
					.load(adRef.getImgUrl())
					.transform(transformation)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
					.config(Bitmap.Config.RGB_565)
					.into(holder.photoView);
				
				holder.timeView.setText((adRef.isAPP() ? "APP" : "详情") + " - 推广");
				holder.voiceLayout.setVisibility(View.GONE);
				holder.photoView.setVisibility(View.VISIBLE);
				holder.photoGrid.setVisibility(View.GONE);
				holder.commentCountView.setText("0");
				holder.commentIcon.setOnClickListener(null);
				holder.likeCountView.setText("0");
				holder.likeIcon.setOnClickListener(null);
				holder.noCommentView.setVisibility(View.VISIBLE);
				holder.commentList.setVisibility(View.GONE);
				holder.pageLayout.setVisibility(View.GONE);
				
				// The impression is reported on every bind of the row, and only a tap on the photo
				// counts as an ad click.
				adRef.onExposured(view);
				holder.photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						adRef.onClicked(v);
					}
					
				});
				return view;
			}

			String headUrl = (String)topicMap.get("head");
			if (!"".equals(headUrl)) {
				Picasso.with(context)
					.load((String)topicMap.get("head"))
				   .into(holder.avatarView);
			}
			holder.nickView.setText((String)topicMap.get("nick"));
			holder.timeView.setText((String)topicMap.get("time"));
			
			holder.contentView.setText((String)topicMap.get("content"));
			
			final String tuserid = (String)topicMap.get("userid");
			// Topics from this fixed user id get the official badge and no menu, and tapping the
			// avatar opens a chat with the maid user instead of a profile; the partner details are
			// passed through socialPrefs before selectSocialChatTab.
			if (tuserid.equals("31030498")) {
				holder.officialIcon.setImageResource(R.drawable.iv_offical_tag_small);
				
				holder.avatarView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// last_page 1 and social_chat_refresh 1 are written with the partner
						// fields in a single commit.
						SharedPreferences.Editor editor = socialPrefs.edit();
						editor.putString("social_chat_opuserid", maidUserId);
						editor.putString("social_chat_opusernick", "真人萌萌");
						editor.putString("social_chat_opuserremark", "");
						editor.putInt("social_chat_opuseroverhead", 0);
						editor.putString("social_chat_opuserhead", maidCover);
						editor.putInt("social_chat_refresh", 1);
						editor.putInt("last_page", 1);
						editor.commit();
						
						parentActivity.selectSocialChatTab();
					}
				});
				
				holder.moreIcon.setVisibility(View.GONE);
			} else {
				// "1" and any value other than "2" (including the "0" that loadTopics stores when
				// the key is missing) show the same mid VIP badge; only "2" shows the small SVIP
				// badge.
				String tvip = (String)topicMap.get("vip");
				if (tvip.equals("1")) {
					holder.officialIcon.setImageResource(R.drawable.iv_vip_tag_mid);
				} else if (tvip.equals("2")){
					holder.officialIcon.setImageResource(R.drawable.iv_svip_tag_small);
				} else {
					holder.officialIcon.setImageResource(R.drawable.iv_vip_tag_mid);
				}
				
				// Only the viewer's own topics show the more icon, whose menu offers deletion;
				// their avatar opens the viewer's own profile tab.
				if (tuserid.equals(userId)) {
					holder.moreIcon.setVisibility(View.VISIBLE);
					holder.avatarView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							parentActivity.selectSocialProfileTab();
						}
					});
				} else {
					holder.moreIcon.setVisibility(View.GONE);
					holder.avatarView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Another user's profile is opened by writing the target's id, nick
							// and head into socialPrefs and then switching tabs; last_page and
							// last_last_page are both set to 6.
							SharedPreferences.Editor editor = socialPrefs.edit();
							editor.putString("socail_profile_opuserid", tuserid);
							editor.putString("socialop_nick", holder.nickView.getText().toString());
							editor.putString("socialop_headurl", headUrl);
							editor.putString("socialop_city", "");
							editor.putInt("last_page", 6);
							editor.putInt("last_last_page", 6);
							editor.commit();
							
							StatService.onEvent(context, "4001005", "UserProfileClick");
							
							parentActivity.selectSocialOpProfileTab();
						}
					});
				}
				
			}
			
			String audioUrl = (String)topicMap.get("audioUrl");
			// As in the header, a URL of one character or less means the topic has no voice.
			if (audioUrl.length() > 1) {
				// 保存语音URL
				holder.voiceLayout.setVisibility(View.VISIBLE);
				
				// Each bind attaches a new AudioTag and starts a load, so a result still in flight
				// for the row's previous topic no longer matches and is dropped by AudioHandler.
				AudioTag audioTag = new AudioTag();
				audioTag.loadState = 1;
				audioTag.audioUrl = audioUrl;
				
				holder.voiceLayout.setTag(audioTag);
				
				AudioTask task = new AudioTask();
				task.url = audioUrl;
				task.targetView = holder.voiceLayout;
				loadAudioAsync(task);
				
				holder.voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
				// Length is in seconds and shown with two apostrophes, e.g. 12 becomes 12''.
				holder.durationView.setText((Integer)topicMap.get("length") + "''");
				
				holder.voiceLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleVoicePlay(v, holder.voiceIcon, 1);
					}
				});
			} else {
				holder.voiceLayout.setVisibility(View.GONE);
			}
			
			// imgurl is split on '|', and an empty imgurl splits into one empty string, which this
			// test treats as no photos.
			final String[] imgUrlArr = (String[])topicMap.get("imgUrlArr");
			if (imgUrlArr.length < 1 || (imgUrlArr.length == 1 && imgUrlArr[0].length() < 1)) {
				holder.photoView.setVisibility(View.GONE);
				holder.photoGrid.setVisibility(View.GONE);
			} else {
				
				// One real URL gets the single large photo view; two or more URLs use the grid.
				if (imgUrlArr.length == 1 && imgUrlArr[0].length() > 1) {
					holder.photoGrid.setVisibility(View.GONE);
					holder.photoView.setVisibility(View.VISIBLE);
					Picasso.with(context)
						.load(imgUrlArr[0])
						.transform(transformation)
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
						.config(Bitmap.Config.RGB_565)
						.error(R.drawable.img_default)
						.into(holder.photoView);
					holder.photoView.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Clearing skipResume before opening the album makes the next onResume
							// skip the feed reload, so the list keeps its position when the user
							// comes back.
							skipResume = false;
							Intent intent = new Intent(parentActivity, SocialAlbumActivity.class);
							Bundle bundle = new Bundle();
							
							List<String> imgList = new ArrayList<String>();
							imgList.add(imgUrlArr[0]);
							
							bundle.putStringArrayList("paths", (ArrayList<String>)imgList);
							bundle.putInt("position", 0);
							bundle.putBoolean("self", false);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
					});
				} else {
					
					holder.photoGrid.setVisibility(View.VISIBLE);
					holder.photoView.setVisibility(View.GONE);
					
					// A new grid adapter is built on each bind because the URL array differs per
					// topic.
					PhotoGridAdapter photoAdapter = new PhotoGridAdapter(imgUrlArr);
					holder.photoGrid.setAdapter(photoAdapter);
					holder.photoGrid.setOnItemClickListener(new OnItemClickListener() {

			            @Override
			            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			            {
			            	skipResume = false;
			            	Intent intent = new Intent(parentActivity, SocialAlbumActivity.class);
							Bundle bundle = new Bundle();
							
							List<String> imgList = new ArrayList<String>();
							for (int i = 0; i < imgUrlArr.length; i++) {
								imgList.add(imgUrlArr[i]);
							}
							bundle.putStringArrayList("paths", (ArrayList<String>)imgList);
							bundle.putInt("position", position);
							bundle.putBoolean("self", false);
							intent.putExtras(bundle);
							startActivity(intent);
			            }
			        });
				}
				
			}
			
			holder.likeCountView.setText("" + (Integer)topicMap.get("likeNum"));
			
			final int commentNum = (Integer)topicMap.get("commentNum"); 
			holder.commentCountView.setText("" + commentNum);
			
			// liked is captured at bind time; after a successful like the map changes,
			// notifyDataSetChanged rebinds, and this listener is replaced with one that sees 1.
			final int liked = (Integer)topicMap.get("liked");
			if (liked == 1) {
				holder.likeIcon.setImageResource(R.drawable.iv_love_pressed);
			} else {
				holder.likeIcon.setImageResource(R.drawable.iv_love_default);
			}
			
			
			
			holder.likeIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A second like is refused locally without a request.
					if (liked == 1) {
						CommonUtils.showToast(context, "每个人只能点一次赞哦~", Toast.LENGTH_SHORT);
					} else {
						likeTopic(tpId, pos);
					}
				}
			});
			
			// Like liked, the commented flag is captured per bind and refreshed when postComment
			// or deleteComment changes the map.
			final int commented = (Integer)topicMap.get("commented");
			holder.commentIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (commented == 1) {
						CommonUtils.showToast(context, "每个人只能评论一次哦~", Toast.LENGTH_SHORT);
					} else {
						// Shows the input bar and records which topic and row the next comment
						// belongs to; sending happens later from onViewClick or onTouch.
						bottomLayout.setVisibility(View.VISIBLE);
						commentTopicId = tpId;
						commentPosition = pos;
					}
				}
			});
			
			// commentList holds the comments fetched so far, newest first. Collapsed mode shows at
			// most 6; expanded mode (isDeploy) shows pages of 10. curPage is 1-based and totalPage
			// was computed in loadTopics from commentNum.
			List<Map<String, Object>> commentList = (List<Map<String, Object>>)topicMap.get("commentList");
			boolean isDeploy = (Boolean)topicMap.get("isDeploy");
			int curPage = (Integer)topicMap.get("curPage");
			int totalPage = (Integer)topicMap.get("totalPage");
			
			if (commentList.size() < 1) {
				holder.commentList.setVisibility(View.GONE);
				holder.pageLayout.setVisibility(View.GONE);
				holder.noCommentView.setVisibility(View.VISIBLE);
			} else {
				holder.noCommentView.setVisibility(View.GONE);
				holder.commentList.setVisibility(View.VISIBLE);
				
				// The pager and more/retract controls appear only when the topic has more than 6
				// comments in total, the collapsed limit.
				if (commentNum > 6) {
					holder.pageLayout.setVisibility(View.VISIBLE);
					
					if (isDeploy) {
						holder.moreView.setVisibility(View.GONE);
						holder.retractView.setVisibility(View.VISIBLE);
						
						holder.lastPageView.setVisibility(View.VISIBLE);
						holder.nextPageView.setVisibility(View.VISIBLE);
						holder.pageView.setVisibility(View.VISIBLE);
						
						holder.pageView.setText(curPage + "/" + totalPage);
						
						// Grey (#999999) marks a direction that cannot be used and #57a1b2 one
						// that can; e.g. page 1 of 3 shows "previous" grey and "next" active.
						if (curPage == 1) {
							holder.lastPageView.setTextColor(Color.parseColor("#999999"));
							if (curPage == totalPage) {
								holder.nextPageView.setTextColor(Color.parseColor("#999999"));
							} else {
								holder.nextPageView.setTextColor(Color.parseColor("#57a1b2"));
							}
						} else {
							holder.lastPageView.setTextColor(Color.parseColor("#57a1b2"));
							if (curPage == totalPage) {
								holder.nextPageView.setTextColor(Color.parseColor("#999999"));
							} else {
								holder.nextPageView.setTextColor(Color.parseColor("#57a1b2"));
							}
						}						
					} else {
						holder.moreView.setVisibility(View.VISIBLE);
						holder.retractView.setVisibility(View.GONE);
						
						holder.lastPageView.setVisibility(View.GONE);
						holder.nextPageView.setVisibility(View.GONE);
						holder.pageView.setVisibility(View.GONE);
					}
					
					// Expanding saves isDeploy in the map so later rebinds keep page mode, then
					// makes sure page 1 is in memory before showing it.
					holder.moreView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							topicMap.put("isDeploy", true);
							int curPage = (Integer)topicMap.get("curPage");
							int totalPage = (Integer)topicMap.get("totalPage");
							
							holder.moreView.setVisibility(View.GONE);
							holder.retractView.setVisibility(View.VISIBLE);
							
							holder.lastPageView.setVisibility(View.VISIBLE);
							holder.nextPageView.setVisibility(View.VISIBLE);
							holder.pageView.setVisibility(View.VISIBLE);
							
							holder.pageView.setText(curPage + "/" + totalPage);
							
							if (curPage == 1) {
								holder.lastPageView.setTextColor(Color.parseColor("#999999"));
							}
							if (curPage == totalPage) {
								holder.nextPageView.setTextColor(Color.parseColor("#999999"));
							}
							
							List<Map<String, Object>> commentList = (List<Map<String, Object>>)topicMap.get("commentList");
							int commentSize = commentList.size();
							// Page 1 needs min(commentNum, 10) comments. e.g. 8 in total with 6
							// loaded triggers a fetch of page 0, whose callback rebinds the row;
							// 25 in total with 10 loaded sets a paged adapter at once.
							if (commentNum <= 10) {
								if (commentSize < commentNum) {
									loadComments(tpId, 0, pos);
								} else {
									CommentAdapter commentAdapter = new CommentAdapter(commentList, 1, true, tpId, pos);
									holder.commentList.setAdapter(commentAdapter);
								}
							} else {
								if (commentSize < 10)  {
									loadComments(tpId, 0, pos);
								} else {
									CommentAdapter commentAdapter = new CommentAdapter(commentList, 1, true, tpId, pos);
									holder.commentList.setAdapter(commentAdapter);
								}
							}
							StatService.onEvent(context, "200486", "commentMore", 1);
						}
					});
					
					// Collapsing resets curPage to 1, so expanding again always restarts at the
					// first page.
					holder.retractView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							topicMap.put("isDeploy", false);
							topicMap.put("curPage", 1);
							
							holder.moreView.setVisibility(View.VISIBLE);
							holder.retractView.setVisibility(View.GONE);
							
							holder.lastPageView.setVisibility(View.GONE);
							holder.nextPageView.setVisibility(View.GONE);
							holder.pageView.setVisibility(View.GONE);
							
							List<Map<String, Object>> commentList = (List<Map<String, Object>>)topicMap.get("commentList");
							CommentAdapter commentAdapter = new CommentAdapter(commentList, 1, false, tpId, pos);
							holder.commentList.setAdapter(commentAdapter);
							StatService.onEvent(context, "200487", "commentRetract", 1);
						}
					});
					
					// Earlier pages are already in memory, so going back only rebuilds the
					// adapter; totalPage here is the value captured when the row was bound.
					holder.lastPageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int curPage = (Integer)topicMap.get("curPage");
							if (curPage > 1) {
								curPage -= 1;
								topicMap.put("curPage", curPage);
								
								if (curPage == 1) {
									holder.lastPageView.setTextColor(Color.parseColor("#999999"));
								}
								if (curPage < totalPage) {
									holder.nextPageView.setTextColor(Color.parseColor("#57a1b2"));
								}
								
								holder.pageView.setText(curPage + "/" + totalPage);
								
								List<Map<String, Object>> commentList = (List<Map<String, Object>>)topicMap.get("commentList");
								CommentAdapter commentAdapter = new CommentAdapter(commentList, curPage, true, tpId, pos);
								holder.commentList.setAdapter(commentAdapter);
								StatService.onEvent(context, "200489", "commentLast", 1);
							}
						}
					});
					
					// Moving forward either shows comments already loaded or fetches the next ten.
					holder.nextPageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int curPage = (Integer)topicMap.get("curPage");
							if (curPage < totalPage) {
								List<Map<String, Object>> commentList = (List<Map<String, Object>>)topicMap.get("commentList");
								int commentSize = commentList.size();
								// needSize counts the comments on pages up to the current one;
								// e.g. on page 1 with 10 loaded and 25 in total, needSize is 10
								// and is not exceeded, so page 2 is fetched from start 10.
								int needSize = curPage * 10;
								curPage += 1;
								topicMap.put("curPage", curPage);
								
								if (curPage == totalPage) {
									holder.nextPageView.setTextColor(Color.parseColor("#999999"));
								}
								if (curPage > 1) {
									holder.lastPageView.setTextColor(Color.parseColor("#57a1b2"));
								}
								
								holder.pageView.setText(curPage + "/" + totalPage);
								
								if (commentSize > needSize) {
									CommentAdapter commentAdapter = new CommentAdapter(commentList, curPage, true, tpId, pos);
									holder.commentList.setAdapter(commentAdapter);
								} else {
									// The zero-based page to fetch is the new curPage minus 1; if
									// the request fails, loadComments puts curPage back to that
									// value, which is the page the user was on.
									loadComments(tpId, curPage - 1, pos);
								}
								StatService.onEvent(context, "200488", "commentNext", 1);
							}
						}
					});
					
				} else {
					holder.pageLayout.setVisibility(View.GONE);
				}
				// Set on every bind from the stored curPage and isDeploy, so the rebind after
				// notifyDataSetChanged shows whatever page state the map holds.
				CommentAdapter commentAdapter = new CommentAdapter(commentList, curPage, isDeploy, tpId, pos);
				holder.commentList.setAdapter(commentAdapter);
			}
			
			// Menu item 0 deletes the topic; the icon is visible only on the viewer's own topics.
			holder.moreIcon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TopicMenuPopup popup = new TopicMenuPopup(SocialTopicActivity.this);
					popup.setOnMenuItemClickListener(new TopicMenuPopup.OnTopicMenuItemClickListener() {

						@Override
						public void onItemClick4(int position, View v) {
							switch (position) {
							case 0:
								deleteTopic(tpId, pos);
								break;
							default:
								break;
							}
						}

					});
					popup.showAsDropDown(holder.moreIcon);
				}
			});
			
			return view;
		}
	}
	
	class PhotoHolder {
		public ImageView photoView;
	}
	
	/**
	 * Grid of thumbnails for a topic with several photos; each cell is photoSize square and
	 * center-cropped.
	 */
	class PhotoGridAdapter extends BaseAdapter {

		String[] photoUrls;
		
		public PhotoGridAdapter(String[] urls) {
			photoUrls = urls;
		}
		
		@Override
		public int getCount() {
			return photoUrls.length;
		}

		@Override
		public Object getItem(int pos) {
			return photoUrls[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			PhotoHolder holder;
			View view;
			
			LayoutInflater inflater = getLayoutInflater();
			
			if (convertView == null) {
				holder = new PhotoHolder();
				
				view = inflater.inflate(R.layout.griditem_photo, null, false);
				
				holder.photoView = (ImageView)view.findViewById(R.id.gi_iv_photo);
				
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (PhotoHolder)view.getTag();
			}
			
			// The cell size is applied on every bind because recycled cells keep the parameters of
			// their earlier use.
			ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
			params.width = photoSize;
			params.height = photoSize;
			holder.photoView.setLayoutParams(params);
			holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			String url = photoUrls[pos];
			// Thumbnails load the URL with "/small" appended, resized to 40 dp square; a URL of
			// one character or less shows the default image.
			if (url.length() > 1) {
				Picasso.with(context)
					.load(url + "/small")
					.resize(CommonUtils.dpToPx(context, 40), CommonUtils.dpToPx(context, 40))
					.error(R.drawable.img_default)
					.into(holder.photoView);
			} else {
				Picasso.with(context)
					.load(R.drawable.img_default)
					.into(holder.photoView);
			}
			
			return view;
		}
		
	}
	
	/**
	 * Views of one topic row, found once when the row is inflated and then reused through the view
	 * tag.
	 */
	class TopicHolder {
		public RelativeLayout bodyLayout;
		public CircleImageView avatarView;
		public TextView nickView;
		public TextView timeView;
		public TextView contentView;
		public RelativeLayout voiceLayout;
		public ImageView voiceIcon;
		public TextView durationView;
		public ImageView photoView;
		public GridView photoGrid;
		public TextView commentCountView;
		public ImageView commentIcon;
		
		public TextView likeCountView;
		public ImageView likeIcon;
		
		public TextView noCommentView;
		public NoScrollListView commentList;
		public RelativeLayout pageLayout;
		
		public TextView moreView;
		public TextView retractView;
		
		public TextView pageView;
		public TextView lastPageView;
		public TextView nextPageView;
		
		public ImageView officialIcon;
		
		public ImageView moreIcon;
		
		public View mengmengView;
	}
	
	class CommentHolder {
		public CircleImageView avatarView;
		public ImageView tagView;
		
		public TextView nickView;
		public TextView textView;
		public RelativeLayout voiceLayout;
		public ImageView voiceIcon;
		public TextView durationView;
	}
	
	/**
	 * Shows a window of a topic's comments over the list object kept in the topic map, so comments
	 * added or removed through that map appear when the row is bound again.
	 */
	class CommentAdapter extends BaseAdapter {

		private List<Map<String, Object>> comments;
		private int pageNo;
		private boolean showAll;
		private String topicId;
		private int topicPosition;
		
		public CommentAdapter(List<Map<String, Object>> commentList, int pageNo, boolean showAll, String topicId, int topicPosition) {
			this.comments = commentList;
			this.pageNo = pageNo;
			this.showAll = showAll;
			this.topicId = topicId;
			this.topicPosition = topicPosition;
		}
		
		@Override
		public int getCount() {
			// Paged mode shows up to 10 comments from (pageNo - 1) * 10: e.g. 23 comments on page
			// 3 gives 23 - 20 = 3 rows, and a page past the end gives 0. Collapsed mode shows up
			// to 6.
			int size = comments.size();
			if (showAll) {
				int ts = size - (pageNo - 1) * 10;
				if (ts >= 10) {
					return 10;
				} else if (ts > 0 && ts < 10) {
					return ts;
				} else {
					return 0;
				}
			} else {
				if (size >= 6) {
					return 6;
				} else {
					return size;
				}
			}
		}

		@Override
		public Object getItem(int pos) {
			// Positions are offset by the page start so both modes index the shared list; the
			// retract click and a topic's initial state pass pageNo 1, giving an offset of 0.
			return comments.get(pos + (pageNo - 1) * 10);
		}

		@Override
		public long getItemId(int pos) {
			return pos + (pageNo - 1) * 10;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			CommentHolder holder;
			View view;
			
			LayoutInflater inflater = getLayoutInflater();
			
			if (convertView == null) {
				holder = new CommentHolder();
				
				view = inflater.inflate(R.layout.listitem_comment, null, false);
				
				holder.avatarView = (CircleImageView)view.findViewById(R.id.item_com_ci_head);
				holder.tagView = (ImageView) view.findViewById(R.id.item_com_iv_tag);
				holder.nickView = (TextView)view.findViewById(R.id.item_com_tv_nick);
				holder.textView = (TextView)view.findViewById(R.id.item_com_tv_text);
				
				holder.voiceLayout = (RelativeLayout)view.findViewById(R.id.item_com_rl_voice);
				holder.voiceIcon = (ImageView)view.findViewById(R.id.item_com_iv_voice);
				holder.durationView = (TextView)view.findViewById(R.id.item_com_tv_duration);
				
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (CommentHolder)view.getTag();
			}
			
			// Absolute index in the topic's comment list, passed on to deleteComment.
			final int position = (pos + (pageNo - 1) * 10);
			Map<String, Object> commentMap = comments.get(position);
			
			final String userId = (String)commentMap.get("com_userid");
			final String commentId = (String)commentMap.get("com_id");
			
			final String nick = (String)commentMap.get("com_nick");
			final String head = (String)commentMap.get("com_head");
			
			holder.nickView.setText(nick);
			Picasso.with(context)
				.load(head)
				.into(holder.avatarView);
			
			// Badge level 2 and 1 show their badge with a red nick; any other level hides the
			// badge and uses the normal nick color.
			int vip = (Integer)commentMap.get("com_vip");
			if (vip == 2) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setImageResource(R.drawable.iv_svip_tag_small_2);
				holder.nickView.setTextColor(Color.parseColor("#FF0000"));
			} else if (vip == 1) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setImageResource(R.drawable.iv_vip_tag_small);
				holder.nickView.setTextColor(Color.parseColor("#FF0000"));
			} else {
				holder.tagView.setVisibility(View.GONE);
				holder.nickView.setTextColor(Color.parseColor("#57a1b2"));
			}
			
			String comment = (String)commentMap.get("com_comment");
			// A non-empty text is shown as text; an empty text marks a voice comment, whose ref
			// and length drive the clip control.
			if (comment.length() > 0) {
				holder.textView.setText(comment);
				holder.textView.setVisibility(View.VISIBLE);
				holder.voiceLayout.setVisibility(View.GONE);
			} else {
				holder.textView.setVisibility(View.GONE);
				holder.voiceLayout.setVisibility(View.VISIBLE);
				
				String ref = (String)commentMap.get("com_ref");
				int length = (Integer)commentMap.get("com_len");
				
				holder.voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
				holder.durationView.setText(length + "''");
				
				AudioTag audioTag = new AudioTag();
				audioTag.loadState = 1;
				audioTag.audioUrl = ref;
				
				holder.voiceLayout.setTag(audioTag);
				
				AudioTask task = new AudioTask();
				task.targetView = holder.voiceLayout;
				task.url = ref;
				loadAudioAsync(task);
				
				holder.voiceLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleVoicePlay(v, holder.voiceIcon, 1);
					}
				});
			}
			
			holder.nickView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The local userId is the commenter's and shadows the field; the field,
					// reached through SocialTopicActivity.this, is the viewer's own id.
					if (userId.equals(SocialTopicActivity.this.userId)) {
						parentActivity.selectSocialProfileTab();
					} else {
						SharedPreferences.Editor editor = socialPrefs.edit();
						editor.putString("socail_profile_opuserid", userId);
						editor.putString("socialop_nick", nick);
						editor.putString("socialop_headurl", head);
						editor.putString("socialop_city", "");
						editor.putInt("last_page", 6);
						editor.commit();
						
						parentActivity.selectSocialOpProfileTab();
					}
				}
			});
			
			
			holder.avatarView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (userId.equals(SocialTopicActivity.this.userId)) {
						parentActivity.selectSocialProfileTab();
					} else {
						SharedPreferences.Editor editor = socialPrefs.edit();
						editor.putString("socail_profile_opuserid", userId);
						editor.putString("socialop_nick", nick);
						editor.putString("socialop_headurl", head);
						editor.putString("socialop_city", "");
						editor.putInt("last_page", 6);
						editor.commit();
						
						parentActivity.selectSocialOpProfileTab();
					}
				}
			});
			
			// Returning true consumes every long press, but only the viewer's own comments get the
			// delete dialog.
			view.setOnLongClickListener(new OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					// The dialog is kept in a field so its listener can dismiss it; a newer long
					// press replaces the reference.
					if (userId.equals(SocialTopicActivity.this.userId)) {
						commentDialog = new ConfirmDialog.Builder(context)
						.setWidthScale(0.23f)
						.setHeightScale(0.86f)
						.setCancelable(false)
						.setMessage("确认删除自己的评论吗？")
						.setMessageColor(R.color.black_light)
						.setNegativeText("取消")
						.setNegativeTextColor(R.color.black_light)
						.setPositiveText("确定")
						.setPositiveTextColor(R.color.black_light)
						.setListener(new ConfirmDialogListener() {

							@Override
							public void onPositiveClick(View dialogView) {
								commentDialog.dismiss();
								
								deleteComment(commentId, topicId, position, topicPosition);
							}

							@Override
							public void onNegativeClick(View dialogView) {
								commentDialog.dismiss();
							}
							
						})
						.build();
						commentDialog.show();
					}
					return true;
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Delete-comment dialog of the most recent long press.
	 */
	private ConfirmDialog commentDialog;
	
	/**
	 * True means the next onResume reloads the feed; set false just before opening the album and
	 * set true again by the onResume that skips the reload.
	 */
	private boolean skipResume;
	
	private long startTime;
	
	/**
	 * Store for forwarded chat messages, used by the receiver for the duplicate check and insert.
	 */
	private ChatMessageDao messageStore;
	
	private ConfirmDialog vipDialog;
    
    /**
     * Upload signature from robotPrefs, or fetched by fetchCosSign when none is stored; each voice
     * upload is authorized with it.
     */
    private String cosSign;
    
    /**
     * Index into adPattern of the gap now being counted; cycles 0, 1, 2 and back.
     */
    private int adIndex;
    
    /**
     * Topics between ad slots, used in turn: slots follow the 4th, 10th, 16th, 20th, 26th topic
     * and so on. The count runs on across pages and restarts on a page-0 reload.
     */
    private static final int[] adPattern = {4, 6, 6};
    
    /**
     * Topics counted since the last ad slot.
     */
    private int adCounter;
    
    private NativeAD nativeAd;
    
    /**
     * Queue of loaded ads; entries before adDataIndex have been placed in the feed.
     */
    private List<NativeADDataRef> nativeAds;
    
    /**
     * Ad switch from robotPrefs (topic_page_native equal to 1); without it no ad object is built
     * or loaded.
     */
    private boolean useNative;
    
    /**
     * Next unused entry in nativeAds.
     */
    private int adDataIndex;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_social_topic);
	}

	/**
	 * Handles clicks on the bar buttons, the reload text and the header's voice and buy controls,
	 * chosen by view id.
	 */
	@Override
	protected void onViewClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.social_tp_ib_back:
			parentActivity.selectSocialListTab();
			break;
		
		case R.id.social_tp_ib_chat:
			// VIP users go straight to the posting screen; others get a dialog whose confirm
			// button opens the VIP page with jumpPage 1.
			if (isVip) {
				StatService.onEvent(context, "200507", "点击发布按钮VIP数", 1);
				
				intent = new Intent(context, SocialPostActivity.class);
				startActivity(intent);
			} else {
				vipDialog = new ConfirmDialog.Builder(context)
				.setWidthScale(0.23f)
				.setHeightScale(0.86f)
				.setCancelable(false)
				.setMessage("包养萌萌，领取发布动态特权O(∩_∩)O尊享12大特权！？")
				.setMessageColor(R.color.black_light)
				.setNegativeText("取消")
				.setNegativeTextColor(R.color.black_light)
				.setPositiveText("确定")
				.setPositiveTextColor(R.color.black_light)
				.setListener(new ConfirmDialogListener() {

					@Override
					public void onPositiveClick(View dialogView) {
						StatService.onEvent(context, "200508", "小黑屋非VIP发布点确定", 1);
						
						vipDialog.dismiss();
						
						Intent intent = new Intent(context, VipActivity.class);
						intent.putExtra("jumpPage", 1);
						startActivity(intent);
					}

					@Override
					public void onNegativeClick(View dialogView) {
						StatService.onEvent(context, "200509", "小黑屋非VIP发布点取消", 1);
						vipDialog.dismiss();
					}
					
				})
				.build();
				vipDialog.show();
			}
			break;
			
		case R.id.social_tp_ib_tovoice:
			// The first time voice input is chosen, a recording into the cache directory is
			// started and stopped at once; request_voice is stored whatever the outcome, so later
			// switches skip this step.
			if (!robotPrefs.getBoolean("request_voice", false)) {
				MediaRecorder recorder = new MediaRecorder();
				try {
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(new File(getCacheDir(), "voice_check.amr").getAbsolutePath());
					recorder.prepare();
					recorder.start();
					recorder.stop();
					recorder.release();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					recorder.release();
				}
				
				SharedPreferences.Editor editor = robotPrefs.edit();
				editor.putBoolean("request_voice", true);
				editor.commit();
			}
			textLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.social_tp_ib_tokeyboard:
			voiceLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.social_tp_ib_send:
			String comment = editMsg.getText().toString();
			// An empty text is refused; a text comment goes as type 1 with no ref and length 0,
			// and the soft keyboard is hidden.
			if (comment.equals("")) {
				CommonUtils.showToast(context, "评论内容不能为空", Toast.LENGTH_SHORT);
			} else {
				postComment(comment, 1, "", 0);
				((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
			
		// Retries the last request with the current pageIndex, so a failed page-0 load reloads the
		// feed while a failed later page retries that page.
		case R.id.social_tp_tv_reload:
			loadTopics();
			errLayout.setVisibility(View.GONE);		
			break;
			
		// The header clip plays with style 0, which selects the larger header drawables.
		case R.id.social_tp_ll_voice:
			toggleVoicePlay(v, voiceIcon, 0);
			break;
		
		case R.id.social_tp_btn_buy:
			StatService.onEvent(context, "200482", "maidBuy", 1);
			
			intent = new Intent(context, VipActivity.class);
			intent.putExtra("jumpPage", 1);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initData() {
		startTime = 0;
		// Starting true makes the first onResume load the feed.
		skipResume = true;
		context = this;
		
		// The cast requires the hosting activity to be an IndexActivity.
		parentActivity = (IndexActivity) getParent();
		
		socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		robotPrefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		
		messageStore = new ChatMessageDao(context);
		
		audioLoader = new AudioCache();
		audioHandler = new AudioHandler(this);
		
		voiceRecorder = new VoiceRecorder(socialPrefs);
		
		openId = HttpConfig.getOpenid(context);
		
		userId = socialPrefs.getString("social_userid", "");
		userNick = socialPrefs.getString("social_nick", "");
		userHead = socialPrefs.getString("social_headshow", "");
		
		topicList = new ArrayList<Map<String, Object>>();
		pageIndex = 0;
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    screenWidth = metrics.widthPixels;
	    
	    // e.g. 1080 px wide at 3x density: (1080 - 48 - 18) / 3 = 338 px per cell, three cells to
	    // a row.
	    photoSize = (screenWidth - CommonUtils.dpToPx(context, 16) - CommonUtils.dpToPx(context, 6)) / 3;
	    
	    // VIP needs both the boolean preference and a stored time in seconds later than now; e.g.
	    // a stored 1000 against a clock of 2000 gives non-VIP even with the flag set.
	    boolean isVIP = robotPrefs.getBoolean("sdpovkstmwtm", false);
		long preVipTime = robotPrefs.getLong("jsfaiukaekq", 0);
		long curVipTime = System.currentTimeMillis() / 1000;
		if (isVIP && preVipTime > curVipTime) {
			isVip = true;
		} else {
			isVip = false;
		}
		
		// stopVoicePlayback receives this from onPause and onTouch and uses the header style only
		// when it is 0.
		playingPosition = -1;
		
		// Read here, before onCreate decides whether to build and load ads.
		useNative = (robotPrefs.getInt("topic_page_native", 0) == 1);
	    
	    // 广告相关对象
		nativeAds = new ArrayList<NativeADDataRef>();
	    adIndex = 0;
	    adDataIndex = 0;
	    adCounter = 0;
	}

	@Override
	protected void initViews() {
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.social_tp_lv);
		listView = refreshListView.getRefreshableView();
		
		bottomLayout = (RelativeLayout)findViewById(R.id.social_tp_rl_bottom);
		textLayout = (RelativeLayout)findViewById(R.id.social_tp_rl_bottom_text);
		editMsg = (EditText)findViewById(R.id.social_tp_edit_msg);
		voiceLayout = (RelativeLayout)findViewById(R.id.social_tp_rl_bottom_voice);
		talkButton = (ImageButton)findViewById(R.id.social_tp_ib_talk);
		
		errLayout = (RelativeLayout)findViewById(R.id.social_tp_rl_err);
		
		// 读取萌萌信息
		maidUserId = socialPrefs.getString("maid_userid", "0");
		maidNick = socialPrefs.getString("maid_nick", "萌萌");
		maidSex = socialPrefs.getInt("maid_sex", 0);
		maidCity = socialPrefs.getString("maid_city", "地球");
		maidCover = socialPrefs.getString("maid_cover", "http://cdn.social-app.example/garsato/img/icon/garsato.png");
		// An empty default means the header has no clip, and its voice area gets no AudioTag.
		maidRef = socialPrefs.getString("maid_ref", "");
		
		findViewById(R.id.social_tp_ib_back).setOnClickListener(this);
		findViewById(R.id.social_tp_ib_chat).setOnClickListener(this);
		
		findViewById(R.id.social_tp_ib_tovoice).setOnClickListener(this);
		findViewById(R.id.social_tp_ib_send).setOnClickListener(this);
		findViewById(R.id.social_tp_ib_tokeyboard).setOnClickListener(this);
		
		talkButton.setOnTouchListener(this);
		
		findViewById(R.id.social_tp_tv_reload).setOnClickListener(this);
		
		// Only pulling up from the end is enabled; loadTopics switches pulling off when the first
		// page yields fewer than 10 rows.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{	
				// Each pull appends the next page of ten; loadTopics ends the pull spinner in
				// every reply path.
				pageIndex += 1;
				
				loadTopics();
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// useNative, isVip and robotPrefs must already be set when super.onCreate returns.
		// initNativeAd must run before loadNativeAd, which calls loadAD on nativeAd.
		if (useNative && !isVip) {
			initNativeAd();
			loadNativeAd();
		}
		
		receiver = new SocialTopicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("social_topic_msg");
		// Registered as not exported on API 33 and later, so only this app's own broadcasts of
		// social_topic_msg reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		// With no stored signature one is requested; a voice upload made before the reply arrives
		// carries the empty value.
		cosSign = robotPrefs.getString("cossign", "");
		if (cosSign.equals("")) {
			fetchCosSign();
		}
	}
	
	private SocialTopicReceiver receiver;
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		
		// Paired with the registration in onCreate; receiver is non-null from then on.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(context);
		
		// Stops a vibration started by the receiver so it does not continue after the screen
		// leaves.
		if (vibrator != null) {
			vibrator.cancel();
		}
		
		stopVoicePlayback(playingPosition);
		
		// The comment bar is hidden on pause and returned to text mode, so the screen comes back
		// without a half-finished comment target shown.
		if (bottomLayout.getVisibility() == View.VISIBLE) {
			if (voiceLayout.getVisibility() == View.VISIBLE) {
				voiceLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
			}
			
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(context);
		
		Intent intent = new Intent();
    	intent.setAction("update_page");
    	intent.putExtra("page", 9);
		sendBroadcast(intent);
		
		// After a return from the album the reload is skipped once; otherwise the feed reloads
		// from page 0 after 500 ms.
		if (skipResume) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run()
				{
					// 加载主题
					pageIndex = 0;
					loadTopics();
				}
			}, 500);
		} else {
			skipResume = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press-to-talk state machine. DOWN starts the recorder, dialog and timer in state 1; MOVE
		// toggles between recording (1) and cancel-pending (3); UP or CANCEL either discards the
		// clip or stops and uploads it. State 2 marks a clip already handled, e.g. by the
		// 60-second limit. Returning false lets the button keep its own touch handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				touchStartY = event.getY();
				stopVoicePlayback(playingPosition);
				talkButton.setImageResource(R.drawable.release);
				voiceRecorder.toggleRecording(true);
				showRecordDialog();
				recordState = 1;
				startRecordTimer();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				recordState = 3;
			}
			break;

		// CANCEL falls through into the UP handling with the state forced to cancel-pending.
		case MotionEvent.ACTION_CANCEL: // 手势被取消,按取消发送处理
			if (recordState == 1) {
				recordState = 3;
			}
		case MotionEvent.ACTION_UP:
			// The timer handler has already stopped and uploaded at 60 seconds, so the finger's
			// later release is ignored.
			if (recordState == 2) {
				return true;
			}
			
			if (recordDialog != null && recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			
			talkButton.setImageResource(R.drawable.press2talk);
			// A cancelled clip is stopped and dropped, and the state ends at 0, which the timer
			// loop treats as finished.
			if (recordState == 3) {
				recordState = 2;

				try {
					voiceRecorder.toggleRecording(false);
					amplitude = 0;
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				recordState = 0;
			} else {
				try {
					String audioPath = voiceRecorder.toggleRecording(false);
					// e.g. recordTime 3400 ms gives 3 seconds. Under 1000 ms gives 0 and a "too
					// short" toast; the state becomes 3, and with the dialog already dismissed the
					// timer loop's condition fails and the thread ends.
					int duration = recordTime / 1000;
					if (duration <= 0) {
						CommonUtils.showToast(context, "说话时间太短", Toast.LENGTH_SHORT);
						recordState = 3;
						return true;
					}
					if (duration > 60) {
						duration = 60;
					}
					recordState = 2;
					uploadVoice(audioPath, duration);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
					recordState = 3;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (recordState == 1) {
				// Moving up 300 px or more cancels and moving back within 150 px resumes; between
				// those distances, e.g. 200 px above the start, the state stays as it is, so the
				// hint does not flicker.
				if ((touchStartY - event.getY()) >= 300) {
					recordState = 3;
					
					if (dialogTitle != null) {
						dialogTitle.setText("松开手指,取消发送");
					}
				}
			} else if (recordState == 3) {
				if ((touchStartY - event.getY()) <= 150) {
					recordState = 1;
					
					if (dialogTitle != null) {
						dialogTitle.setText("手指上划,取消发送");
					}
				}
			}
			break;
		}
		
		return false;
	}
	
	/** 显示录音Dialog */
	private void showRecordDialog() {
		// A new full-screen, title-less dialog per press; dialogImage and dialogTitle point into
		// it for the level image and the cancel hint.
		recordDialog = new Dialog(context, R.style.DialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recordDialog.setContentView(R.layout.my_dialog);
		dialogImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		dialogTitle = (TextView) recordDialog.findViewById(R.id.record_title);
		
		recordDialog.show();
	}
	
	private void updateRecordIcon() {
		// Maps the latest amplitude onto 14 level images with bands that widen as they rise; e.g.
		// 900 falls in [800, 1600) and shows the fourth image.
		if (amplitude < 200) {
			dialogImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude < 400) {
			dialogImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude < 800) {
			dialogImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude < 1600) {
			dialogImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude < 3200) {
			dialogImage.setImageResource(R.drawable.record_animate_05);
		} else if (amplitude < 5000) {
			dialogImage.setImageResource(R.drawable.record_animate_06);
		} else if (amplitude < 7000) {
			dialogImage.setImageResource(R.drawable.record_animate_07);
		} else if (amplitude < 10000) {
			dialogImage.setImageResource(R.drawable.record_animate_08);
		} else if (amplitude < 14000) {
			dialogImage.setImageResource(R.drawable.record_animate_09);
		} else if (amplitude < 17000) {
			dialogImage.setImageResource(R.drawable.record_animate_10);
		} else if (amplitude < 20000) {
			dialogImage.setImageResource(R.drawable.record_animate_11);
		} else if (amplitude < 24000) {
			dialogImage.setImageResource(R.drawable.record_animate_12);
		} else if (amplitude < 28000) {
			dialogImage.setImageResource(R.drawable.record_animate_13);
		} else {
			dialogImage.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	/** 开启录音计时线程 */
	private void startRecordTimer() {
		// Reset on every press, so the length reported for a clip counts from this press only.
		recordTime = 0;
		
		// Each tick sleeps 200 ms and adds to recordTime; ticks while cancel-pending still count
		// time but send nothing. Because the count rises in 200 ms steps from 0, it lands exactly
		// on 40000 and 50000 for the remaining-time toasts, and at 60000 or more message 4 ends
		// the clip.
		recordTimer = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				while (Thread.currentThread() == recordTimer
						&& (recordState == 1 || (recordState == 3 && recordDialog != null && recordDialog.isShowing()))) {
					try {						
						Thread.sleep(200);
						recordTime += 200;
						if (recordState != 1) {
							continue;
						}
						
						if (recordTime == 40000) {
							timerHandler.sendEmptyMessage(2);
						} else if (recordTime == 50000) {
							timerHandler.sendEmptyMessage(3);
						} else if (recordTime >= 60000) {
							timerHandler.sendEmptyMessage(4);
						}
						
						// Amplitude is polled only while a recorder exists; a failed start leaves
						// the field null and the level image unchanged.
						if (voiceRecorder != null && voiceRecorder.recorder != null) {
							amplitude = voiceRecorder.recorder.getMaxAmplitude();
							timerHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
			
			// Field initializers of the anonymous Runnable run when it is constructed in
			// startRecordTimer, on the thread calling it, so these messages are handled on that
			// thread and may touch the dialog.
			Handler timerHandler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what) {
					case 1:
						updateRecordIcon();
						break;
						
					case 2:
						CommonUtils.showToast(context, "还剩20秒", Toast.LENGTH_SHORT);
						break;
						
					case 3:
						CommonUtils.showToast(context, "还剩10秒", Toast.LENGTH_SHORT);
						break;
						
					case 4:
						if (recordDialog.isShowing()) {
							recordDialog.dismiss();
						}
						
						try {
							String audioPath = voiceRecorder.toggleRecording(false);
							int duration = recordTime / 1000;
							if (duration > 60) {
								duration = 60;
							}
							// State 2 is set before uploading so that the later release of the
							// finger returns early instead of handling the clip again.
							recordState = 2;
							uploadVoice(audioPath, duration);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
							CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
							recordState = 3;
						}
						break;
					}
				}
			};
		});
		recordTimer.start();
	}
	
	/** 点赞主题 */
	private void likeTopic(String topicId, final int position) {
		// Posts a like for the topic; the reply is matched to topicList by the position captured
		// at tap time.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("topic", topicId);
		
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=LikeTopic", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("loveTopic->" + response);
				
				boolean succ = false;
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						succ = true;
					}	
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
					CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}
				
				// Success marks the row liked and raises likeNum in the map, and the rebind shows
				// the filled heart and the new count; a non-zero ret changes nothing and shows
				// nothing.
				if (succ) {
					Map<String, Object> topicMap = topicList.get(position);
					topicMap.put("liked", 1);
					topicMap.put("likeNum", (Integer)topicMap.get("likeNum") + 1);
					
					if (topicAdapter != null) {
						topicAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/** 请求主题评论 */
	private void loadComments(String topicId, final int pageNo, final int topicPosition) {
		// Fetches ten comments and appends them to the topic's shared comment list, then rebinds
		// so the row's CommentAdapter shows them.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("topic", topicId);
		// pageNo is zero-based: page 0 asks for comments from 0, page 2 from 20.
		params.put("start", "" + pageNo * 10);
		params.put("num", "" + 10);
		
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=GetComments", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
				if (pageNo > 0) {
					Map<String, Object> topicMap = topicList.get(topicPosition);
					topicMap.put("curPage", pageNo);
					if (topicAdapter != null) {
						topicAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("getTopicComment->" + response);
				
				boolean succ = false;
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						succ = true;
					}	
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				if (succ) {
					try {
						JSONObject result = new JSONObject(response);
						JSONArray commentList = result.getJSONArray("data");
						if (commentList.length() <= 0) {
							return;
						}
						
						Map<String, Object> topicMap = topicList.get(topicPosition);
						List<Map<String, Object>> comments = (List<Map<String, Object>>)topicMap.get("commentList");
						
						String lastCommentId = (String)topicMap.get("lastCommentId");
						
						for (int i = 0; i < commentList.length(); i++) {
							JSONObject comment = commentList.getJSONObject(i);
							String commentId = comment.getString("id");
							// If page 0 starts with lastCommentId, the newest preview comment from
							// the topic list, the preview comments are cleared before appending so
							// they are not listed twice; e.g. 6 preview comments become the 10
							// fetched ones.
							if (i == 0 && pageNo == 0 && commentId.equals(lastCommentId)) {
								comments.clear();
							}
							
							String userId = comment.getString("userid");
							String nick = comment.getString("username");
							String head = comment.getString("usericon");
							int vip = Integer.parseInt(comment.getString("vip"));
							String text = comment.getString("content");
							String ref = comment.getString("ref");
							int len = Integer.parseInt(comment.getString("length"));
							
							Map<String, Object> commentMap = new HashMap<String, Object>();
							commentMap.put("com_id", commentId);
							commentMap.put("com_userid", userId);
							commentMap.put("com_nick", nick);
							commentMap.put("com_head", head);
							commentMap.put("com_vip", vip);
							commentMap.put("com_comment", text);
							commentMap.put("com_ref", ref);
							commentMap.put("com_len", len);
							
							comments.add(commentMap);
						}
						
						if (topicAdapter == null) {
							return;
						}
						
						topicAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
						CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
						// Every failure path with pageNo above 0 puts curPage back to pageNo, the
						// page shown before "next" was tapped, and rebinds so the page label
						// matches.
						if (pageNo > 0) {
							Map<String, Object> topicMap = topicList.get(topicPosition);
							topicMap.put("curPage", pageNo);
							if (topicAdapter != null) {
								topicAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
					if (pageNo > 0) {
						Map<String, Object> topicMap = topicList.get(topicPosition);
						topicMap.put("curPage", pageNo);
						if (topicAdapter != null) {
							topicAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	
	/** 发表主题评论 */
	private void postComment(final String comment, final int type, final String ref, final int len) {
		// Adds a comment to commentTopicId: type 1 is text, type 2 a voice clip whose URL and
		// length come from uploadVoice. On success the comment is added locally at commentPosition
		// without reloading the feed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("topic", commentTopicId);
		
		params.put("message", comment);
		params.put("type", "" + type);
		params.put("ref", ref);
		params.put("length", "" + len);
		
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=AddComment", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("postComment->" + response);
				
				boolean succ = false;
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						succ = true;
					}	
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				if (succ) {
					try {
						JSONObject result = new JSONObject(response);
						JSONObject data = result.getJSONObject("data");
						String commentId = "" + data.getInt("commentid");
						
						Map<String, Object> topicMap = topicList.get(commentPosition);
						List<Map<String, Object>> comments = (List<Map<String, Object>>)topicMap.get("commentList");
						
						Map<String, Object> commentMap = new HashMap<String, Object>();
						commentMap.put("com_id", commentId);
						commentMap.put("com_userid", userId);
						commentMap.put("com_nick", userNick);
						commentMap.put("com_head", userHead);
						// Badge level for the locally built comment: non-VIP gives 0; VIP gives 2
						// when the stored integer preference is 5400 or 10000 and 1 otherwise.
						int userVip = 0;
						if (isVip) {
							int vipType = robotPrefs.getInt("feeafedfeaddf", 0);
							if (vipType == 5400 || vipType == 10000) {
								userVip = 2;
							} else {
								userVip = 1;
							}
						}
						commentMap.put("com_vip", userVip);
						commentMap.put("com_comment", comment);
						commentMap.put("com_ref", ref);
						commentMap.put("com_len", len);
						
						// Inserting at the front keeps the list newest first, so the collapsed
						// view shows the new comment as the first of its six.
						comments.add(0, commentMap);
						
						topicMap.put("commented", 1);
						topicMap.put("commentNum", (Integer)topicMap.get("commentNum") + 1);
						
						if (topicAdapter != null) {
							topicAdapter.notifyDataSetChanged();
						}
						
						CommonUtils.showToast(context, "评论发表成功", Toast.LENGTH_SHORT);
						
						// A text comment clears the box; a voice comment switches the bar back to
						// text mode. Either way the bar is then hidden.
						if (type == 1) {
							editMsg.setText("");
						} else {
							voiceLayout.setVisibility(View.GONE);
							textLayout.setVisibility(View.VISIBLE);
						}
						bottomLayout.setVisibility(View.GONE);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
						CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}
				} else {
					CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/** 删除评论 */
	private void deleteComment(String commentId, String topicId, final int commentIndex, final int topicPosition) {
		// commentIndex is the absolute index computed by CommentAdapter, so it points into the
		// full list whatever page was shown.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		
		params.put("commentid", commentId);
		params.put("topic", topicId);
		params.put("userid", userId);
		
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=DelSelfComment", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("delComment->" + response);
				
				boolean succ = false;
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						succ = true;
					}	
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				
				if (succ) {
					Map<String, Object> topicMap = topicList.get(topicPosition);
					// Clearing commented lets the viewer comment on the topic again, since the
					// comment icon checks this flag at the next bind.
					topicMap.put("commented", 0);
					
					List<Map<String, Object>> comments = (List<Map<String, Object>>)topicMap.get("commentList");
					comments.remove(commentIndex);
					
					topicMap.put("commentList", comments);
					topicMap.put("commentNum", (Integer)topicMap.get("commentNum") - 1);
					
					if (topicAdapter != null) {
						topicAdapter.notifyDataSetChanged();
					}
					
					CommonUtils.showToast(context, "删除评论成功", Toast.LENGTH_SHORT);
				} else {
					CommonUtils.showToast(context, "网络连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/** 加载主题列表 */
	private void loadTopics() {
		
		// Loads more ads when fewer than four unused ones remain: size - 1 < adDataIndex + 3 is
		// the same as size - adDataIndex < 4.
		if (nativeAds.size() - 1 < adDataIndex + 3) {
			loadNativeAd();
		}
		
		// A full reload empties the list at once and drops ads already placed, keeping only unused
		// ones; e.g. 5 queued with 2 placed leaves 3 at the front. The ad pattern restarts from
		// its first gap.
		if (pageIndex == 0) {
			topicList.clear();
			if (topicAdapter != null) {
				topicAdapter.notifyDataSetChanged();
			}
			List<NativeADDataRef> templist = new ArrayList<NativeADDataRef>();
			templist.addAll(nativeAds);
			nativeAds.clear();
			for (int i = adDataIndex; i < templist.size(); i++) {
				nativeAds.add(templist.get(i));
			}
			templist.clear();
			adIndex = 0;
			adDataIndex = 0;
			adCounter = 0;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		
		params.put("start", "" + pageIndex * 10);
		params.put("num", "" + 10);
		
		// status 3 is sent with every topic-list request.
		params.put("status", "" + 3);
		
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=GetTopicList", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				// A failed page-0 request leaves the list empty under the error panel, whose
				// reload text retries.
				errLayout.setVisibility(View.VISIBLE);
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("getTopic->" + response);
				
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						JSONArray topicArr = result.getJSONArray("data");
						
						// 首项留给萌萌信息
						if (pageIndex == 0) {
							// Later code counts this entry: the first real topic is at index 1,
							// and the positions passed to like, comment and delete include it.
							Map<String, Object> topicMap = new HashMap<String, Object>();
							topicList.add(topicMap);
						}
						
						for (int i = 0; i < topicArr.length(); i++) {
							JSONObject topic = topicArr.getJSONObject(i);
							long time = topic.getLong("lastupdate");
							String contnet = topic.getString("content");
							String audio = topic.getString("audiourl");
							int len = Integer.parseInt(topic.getString("length"));
							String photos = topic.getString("imgurl");
							int likeNum = Integer.parseInt(topic.getString("likenum"));
							int commentNum = Integer.parseInt(topic.getString("total"));
							String topicId = topic.getString("id");
							int loved = Integer.parseInt(topic.getString("liked"));
							int commented = Integer.parseInt(topic.getString("commented"));
							
							// '|' is a regex metacharacter, hence the escape; e.g. "a|b" becomes
							// two URLs.
							String[] imgUrlArr = photos.split("\\|");
							
							JSONArray comArr = topic.getJSONArray("comment");
							List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
							
							String nick = topic.getString("nick");
							String head = topic.getString("headshow");
							String userId = topic.getString("userid");
							
							// Topics without a vip field are stored as "0", which the adapter
							// shows with the mid badge.
							String vip = "0";
							if (topic.has("vip")) {
								vip = topic.getString("vip");
							}
							
							// Only the first preview comment's id is kept, for the duplicate check
							// in loadComments.
							String lastCommentId = "";
							for (int j = 0; j < comArr.length(); j++) {
								JSONObject comment = comArr.getJSONObject(j);
								String commentId = comment.getString("id");
								String comNick = comment.getString("username");
								String comUserId = comment.getString("userid");
								String comHead = comment.getString("usericon");
								
								int comVip = Integer.parseInt(comment.getString("vip"));
								String comMsg = comment.getString("content");
								String comRef = comment.getString("ref");
								int comLen = Integer.parseInt(comment.getString("length"));
								
								Map<String, Object> commentMap = new HashMap<String, Object>();
								commentMap.put("com_id", commentId);
								commentMap.put("com_userid", comUserId);
								commentMap.put("com_nick", comNick);
								commentMap.put("com_head", comHead);
								commentMap.put("com_vip", comVip);
								commentMap.put("com_comment", comMsg);
								commentMap.put("com_ref", comRef);
								commentMap.put("com_len", comLen);
								
								commentList.add(commentMap);
								
								if (j == 0) {
									lastCommentId = commentId;
								}
							}
							
							Map<String, Object> topicMap = new HashMap<String, Object>();
							
							topicMap.put("nick", nick);
							topicMap.put("head", head);
							
							topicMap.put("time", formatTime(time));
							topicMap.put("content", contnet);
							topicMap.put("audioUrl", audio);
							topicMap.put("length", len);
							topicMap.put("imgUrlArr", imgUrlArr);
							
							topicMap.put("likeNum", likeNum);
							topicMap.put("commentNum", commentNum);
							
							topicMap.put("topicId", topicId);
							
							topicMap.put("commentList", commentList);
							topicMap.put("liked", loved);
							topicMap.put("commented", commented);
							
							topicMap.put("lastCommentId", lastCommentId);
							topicMap.put("userid", userId);
							topicMap.put("vip", vip);
							
							// totalPage is commentNum / 10 rounded up, at least 1: 25 gives 2 + 1
							// = 3, 30 gives 3, and 7 gives 1.
							int totalPage = 1;
							
							if (commentNum <= 10) {
								totalPage = 1;
							} else {
								int pageN = commentNum / 10;
								int pageM = commentNum % 10;
								
								totalPage = pageN ;
								if (pageM > 0) {
									totalPage += 1;
								}
							}
							
							topicMap.put("isDeploy", false);
							topicMap.put("curPage", 1);
							topicMap.put("totalPage", totalPage);
							
							topicList.add(topicMap);
							
							// After a topic completes a gap of the pattern, an ad row is appended
							// after it.
							if (!isVip) {
								adCounter ++;
								if (adCounter == adPattern[adIndex]) {
									adCounter = 0;
									adIndex ++;
									if (adIndex > 2) {
										adIndex = 0;
									}
									
									// With no unused ad loaded, the slot is skipped but the
									// pattern still moves on, so the next ad waits for the next
									// gap.
									if (adDataIndex < nativeAds.size()) {
										if (!isVip) {
											CommonUtils.log("topic->list add ad");
											Map<String, Object> adMap = new HashMap<String, Object>();
											adMap.put("topicId", "0");
											adMap.put("adkey", nativeAds.get(adDataIndex));
											topicList.add(adMap);
											adDataIndex ++;
										} else {
											CommonUtils.log("topic->list no ad");
										}
									} else {
										CommonUtils.log("topic->list no ad");
									}
								}
							}
						}
						// Page 0 gets a new adapter. Fewer than 10 rows on the first page, header
						// and ads included, switches pulling off; e.g. header + 7 topics + 1 ad =
						// 9 rows.
						if (pageIndex == 0) {
							topicAdapter = new TopicAdapter();
					        refreshListView.setAdapter(topicAdapter);
	
					        if (topicList.size() < 10) {
					        	refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					        }
						} else if (topicAdapter == null) {
							topicAdapter = new TopicAdapter();
							refreshListView.setAdapter(topicAdapter);
						} else {
							topicAdapter.notifyDataSetChanged();
						}
						
					} else {
						refreshListView.onRefreshComplete();
						errLayout.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
					refreshListView.onRefreshComplete();
					errLayout.setVisibility(View.VISIBLE);
				}
				// Reached by every reply that gets this far, including after the error paths, so
				// the pull-up spinner always ends.
				refreshListView.onRefreshComplete();
			}
		});
	}
	
	/** 主题列表适配器 */
	private TopicAdapter topicAdapter;
	
	/**
	 * Formats epoch seconds against the device's current date: same year and month with a day
	 * difference of at most 2 gives 今天, 昨天 or 前天 with HH:mm; other dates in the same year give
	 * month and day; earlier years give the full date. Only day-of-month is compared, so the 31st
	 * of the previous month against the 1st falls to the month-and-day form.
	 */
	private String formatTime(long seconds) {
		CommonUtils.log("" + seconds);
		Date callDate = new Date(seconds * 1000);

		String text = "";
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDate = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(seconds * 1000);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);

		// e.g. today the 15th and a post on the 13th of the same month gives a difference of 2,
		// shown as 前天 with its time.
		if (year == curYear) {
			if (month == curMonth) {
				if ((curDate - date) <= 2) {
					int days = curDate - date;
					if (days == 0) {
						text = "今天 ";
					} else if (days == 1) {
						text = "昨天 ";
					} else {
						text = "前天 ";
					}
					text += new SimpleDateFormat("HH:mm").format(callDate);
				} else {
					text = new SimpleDateFormat("MM月dd日 HH:mm").format(callDate);
				}
			} else {
				text = new SimpleDateFormat("MM月dd日 HH:mm").format(callDate);
			}
		} else {
			text = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(callDate);
		}

		return text;
	}
	
	/** 切换语音播放 */
	private void toggleVoicePlay(View view, final ImageView voiceView, final int type) {
		// Views without an AudioTag, such as a header with no clip, ignore the tap.
		AudioTag tag = (AudioTag)view.getTag();
		if (tag == null) {
			return;
		}
		
		// A loaded clip plays only when no player exists; if one exists and is playing, the tap
		// stops it whichever clip was tapped, and while it is still preparing the tap is ignored.
		if (tag.loadState == 2) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(tag.audioUrl);
					// Playback begins in onPrepared, where the icon switches to an animated
					// drawable of the header or topic style and starts it.
					mediaPlayer.prepareAsync();
					
					mediaPlayer.setOnPreparedListener(new OnPreparedListener() 
					{
						@Override
						public void onPrepared(MediaPlayer mp)
						{
							mp.start();
							
							if (voiceImage != null) {
								if (type == 0) {
									voiceImage.setImageResource(R.drawable.iv_social_voice2_play);
								} else {
									voiceImage.setImageResource(R.drawable.iv_social_voice_play);
								}
								voiceAnimation = (AnimationDrawable)voiceImage.getDrawable();
								voiceAnimation.start();
							}
						}
					});
					
					mediaPlayer.setOnCompletionListener(new OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							// The player clears itself on completion, so the next tap starts
							// fresh; the idle drawable is put back in the same style.
							mp.release();
							mediaPlayer = null;
							
							if (voiceAnimation != null) {
								voiceAnimation.stop();
							}
							
							if (voiceImage != null) {
								if (type == 0) {
									voiceImage.setImageResource(R.drawable.iv_social_voice2_play3);
								} else {
									voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
								}
								voiceImage = null;								
							}
						}
					});
					
					playingPosition = type;
					voiceImage = voiceView;
					if (playingPosition == 0) {
						StatService.onEvent(context, "200481", "maidVoice", 1);
					}
				} else {
					// Pausing before release makes the tap act as a stop; the icon returns to idle
					// using the style of the clip that was playing.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.release();
						mediaPlayer = null;
						
						if (voiceAnimation != null) {
							voiceAnimation.stop();
						}
						if (voiceImage != null) {
							if (playingPosition == 0) {
								voiceImage.setImageResource(R.drawable.iv_social_voice2_play3);
							} else {
								voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
							}
							voiceImage = null;
						}
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			// States 0 and 3 start a new load; state 1 then shows the "loading" toast, including
			// right after a restart.
			if (tag.loadState == 0 || tag.loadState == 3) {
				tag.loadState = 1;
				view.setTag(tag);
				
				AudioTask task = new AudioTask();
				task.targetView = view;
				task.url = tag.audioUrl;
				loadAudioAsync(task);
			}
			
			if (tag.loadState == 1) {
				CommonUtils.showToast(context, "语音加载中，请稍后再听", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/** 停止语音播放 */
	private void stopVoicePlayback(int position) {
		// A player that is not playing, e.g. still preparing, is released without touching the
		// icon; a playing one is stopped and its icon reset in the header style only when position
		// is 0.
		if (mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.release();
				mediaPlayer = null;
				voiceImage = null;
				return;
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				
				if (voiceAnimation != null) {
					voiceAnimation.stop();
				}
				if (voiceImage != null) {
					if (position == 0) {
						voiceImage.setImageResource(R.drawable.iv_social_voice2_play3);
					} else {
						voiceImage.setImageResource(R.drawable.iv_social_voice_play3);
					}
					voiceImage = null;
				}
			}
		}
	}
	
	/** 在后台线程取得语音的本地路径 */
	private void loadAudioAsync(final AudioTask audioTask) {
		// Each request gets its own thread, which runs getPath off the main thread and posts the
		// result with the tag captured at the start, so AudioHandler can drop it if the view was
		// rebound.
		final AudioTag startTag = (AudioTag)audioTask.targetView.getTag();
		new Thread(new Runnable() {

			@Override
			public void run() {
				AudioTask task = new AudioTask();
				task.targetView = audioTask.targetView;
				task.url = audioLoader.getPath(audioTask.url);
				task.tag = startTag;
				
				Message msg = audioHandler.obtainMessage(0, task);
				audioHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Scales images wider than the list down to the list width, keeping the aspect ratio; narrower
	 * images, and images whose width is zero, pass through unchanged.
	 */
	Transformation transformation = new Transformation() {

		@Override
		public String key() {
			// Constant key, so every image transformed here shares one cache-key suffix whatever
			// the list width.
			return "transformation" + " desiredWidth";
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int targetSize = refreshListView.getWidth();
			
			if (source.getWidth() == 0) {
				return source;
			}

			if (source.getWidth() < targetSize) {
				return source;
			}

			// e.g. a 2000x1500 source with a 1000 px list gives 1000 * 0.75 = 750 px high. The
			// source is recycled when a different bitmap is returned, as Picasso expects of a
			// Transformation.
			int targetHeight = (int) (targetSize * ((double) source.getHeight() / source.getWidth()));
			if (targetHeight != 0 && targetSize != 0) {
				Bitmap result = Bitmap.createScaledBitmap(source, targetSize, targetHeight, false);
				if (result != source) {
					source.recycle();
				}
				return result;
			} else {
				return source;
			}
		}
	};
	
	private void uploadVoice(String path, int len) {

		// Built once and reused by later uploads.
		if (uploadManager == null) {
			uploadManager = new UploadManager(context, "YOUR_COS_APP_ID", Const.FileType.File, "");
		}
		
		long currentTime = System.currentTimeMillis();
		// The remote name joins the topic id and the current milliseconds, e.g.
		// com_42_1700000000000.amr, so repeated recordings for a topic do not collide.
		final String fileName = "com_" + commentTopicId + "_"  + currentTime + ".amr";
		CommonUtils.log("fileName->" + fileName);
		CommonUtils.log("filePath->" + path);
		
		FileUploadTask task = new FileUploadTask("utao", path, "/socialtopic/" + fileName, "", false, new IUploadTaskListener() {
			
			@Override
			public void onUploadSucceed(FileInfo result) {
				String audioUrl = result.url;
				
				CommonUtils.log("url:" + audioUrl);
				
				// The clip length from onTouch or the timer travels with the returned URL;
				// postComment then uses commentTopicId and commentPosition as they are when the
				// upload finishes.
				postComment("", 2, audioUrl, len);
			}
			
			@Override
			public void onUploadStateChange(ITask.TaskState state) {
				
			}
			
			@Override
			public void onUploadProgress(long progress, long total) {
				
			}
			
			@Override
			public void onUploadFailed(int code, String msg) {
				CommonUtils.log("errocode:" + code + ", msg:" + msg);
				CommonUtils.showToast(context, "语音上传失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
		
		// cosSign is read at upload time, so a signature that arrived from fetchCosSign after
		// onCreate is used.
		task.setAuth(cosSign);
		uploadManager.upload(task);
	}
	
	private void deleteTopic(String topicId, final int position) {
		// Deletes the topic with only its id as parameter; position indexes topicList when the
		// reply arrives.
		Map<String, String> params = new HashMap<String, String>();
		params.put("topic", topicId);
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=DelTopic", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "删除主题失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("delTopic->" + response);
				
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						// Later rows move up by one; the rebind replaces every listener with one
						// holding the new position.
						topicList.remove(position);
						
						if (topicAdapter != null) {
							topicAdapter.notifyDataSetChanged();
						}
						
						CommonUtils.showToast(context, "成功删除主题", Toast.LENGTH_SHORT);
					} else {
						CommonUtils.showToast(context, "删除主题失败", Toast.LENGTH_SHORT);
					}
					
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
					CommonUtils.showToast(context, "删除主题失败", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Handles only AdminSocialForward commands: vibrates if enabled, flags a new chat message,
	 * stores the message unless an identical one exists, records gift details and raises a
	 * notification.
	 */
	public class SocialTopicReceiver extends BroadcastReceiver
	{	
		public SocialTopicReceiver() {
			
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {	
			String action = intent.getAction();
			if (action.equals("social_topic_msg")) {
				Bundle bundle = intent.getBundleExtra("holder");
				// The message travels as a Serializable inside the bundle extra "holder" under the
				// key "message".
				MessageHolder holder = (MessageHolder)bundle.getSerializable("message");
				if (holder == null) {
					return;
				}	
				String msg = holder.getJson();
				String command = holder.getCmd();
				
				if (command.equals("AdminSocialForward")) {
					// Kept in the field so onPause can cancel it; the pattern runs once (repeat
					// -1), and the vibration switch defaults to on.
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					long[] pattern = {100, 400, 100, 400}; 
					
					SharedPreferences robotPrefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
					if (robotPrefs.getBoolean("vibrator", true)) {
						vibrator.vibrate(pattern, -1);
					}
					
					SharedPreferences.Editor spEditor = socialPrefs.edit();
					spEditor.putBoolean("social_chat_new_msg", true);
					spEditor.commit();
					
					try {
						JSONObject result = new JSONObject(msg);
						
						String content = result.getString("content");
						String createTime = result.getString("createtime");
						String icon = result.getString("opicon");
						String name = result.getString("opname");
						int opUserId = result.getInt("opuserid");
						int type = result.getInt("type");
						String refer = result.getString("refer");
						
						// 本地消息类型：语音 5，图片 6，其余 4
						int msgType = 4;
						if (type == 2) {
							msgType = 5;
						} else if (type == 3) {
							msgType = 6;
						}
						
						// Duplicates are matched on sender, time, local type, content and refer,
						// so a repeated broadcast is neither stored nor notified twice.
						if (messageStore.hasDuplicate("" + opUserId, Long.valueOf(createTime), (Integer)msgType, content, refer)) {
							return;
						}
						
						String myNick = socialPrefs.getString("social_nick", "");
						String myId = socialPrefs.getString("social_userid", "");
						
						// Sender id, content, time, icon, the viewer's nick and id, the local type
						// and refer go into the MaidInfo setters in that order before insert.
						MaidInfo chatMsg = new MaidInfo();
						chatMsg.setTitle("" + opUserId);
						chatMsg.setSummary(content);
						chatMsg.setGreeting(createTime);
						chatMsg.setBirthday(icon);
						chatMsg.setHobby(myNick);
						chatMsg.setSignature(myId);
						chatMsg.setLevel((Integer)msgType);
						chatMsg.setTagline(refer);
						chatMsg.setCoinCount(1);
						
						messageStore.insert(chatMsg);
						
						// For a text message with a refer, the second-to-last ';' part must read
						// "type:<n>"; e.g. "a;type:7;b" stores gift 7 and the time under that
						// sender's keys. A non-numeric value is logged and nothing is stored.
						if (type == 1 && !refer.equals("")) {
							String[] refArr = refer.split(";");
							if (refArr.length >= 3) {
								String typeStr = refArr[refArr.length - 2];
								String[] typeData = typeStr.split(":");
								if (typeData.length == 2 && typeData[0].equals("type")) {
									typeStr = typeData[1];
									try {
										int giftId = Integer.parseInt(typeStr);
										
										SharedPreferences prefs = getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = prefs.edit();
										
										editor.putInt(opUserId + "_gift_show_id", giftId);
										editor.putLong(opUserId + "_gift_show_time", Long.valueOf(createTime));
										editor.commit();
									} catch (NumberFormatException e) {
										ThrowableExtension.printStackTrace(e);
									}
								}
							}
							
							SharedPreferences.Editor _editor = socialPrefs.edit();
							_editor.putBoolean("social_is_alter", true);
							_editor.putBoolean("social_is_alter_forlist", true);
							_editor.commit();
						}
						
						// The notification text replaces the content by type: a gift for type 1
						// with a refer, voice for 2, image for 3; other types keep the original
						// content.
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
						}
						
		    			HttpConfig.Notity(SocialTopicActivity.this, content, name, content, msg);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
	}
	
	private void fetchCosSign() {
		// The request carries the openid in the query string and is sent as a GET.
		final String cosSignPath = "https://m.social-app.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig.getOpenid(context);
		HttpHelper.get(context, cosSignPath, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					// The signature is read from cossign only when the reply also has
					// newphotosign; otherwise nothing changes, and a failure is silent, leaving
					// cosSign as it was.
					if (result.has("newphotosign")) {
						cosSign = result.getString("cossign");
						SharedPreferences.Editor editor = robotPrefs.edit();
						editor.putString("cossign", cosSign);
						editor.commit();
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		});
	}
	
	/**
	 * Resets the queue and counters and builds the ad loader; loads arrive through onADLoaded,
	 * which appends to nativeAds for loadTopics to take on later pages.
	 */
	private void initNativeAd() {
		nativeAds = new ArrayList<NativeADDataRef>();
	    adIndex = 0;
	    adDataIndex = 0;
	    adCounter = 0;
		
		nativeAd = new NativeAD(context, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeAD.NativeAdListener() {

	        @Override
	        public void onADLoaded(List<NativeADDataRef> ads) {

	            // Loading is asynchronous, so ads that arrive after a page was built are used only
	            // by pages built later.
	            CommonUtils.log("Topic->GDT->NativeAD->onADLoaded->" + ads.size());

	            if (ads.size() > 0) {
	            	for (NativeADDataRef ref : ads) {
	            		nativeAds.add(ref);
	            	}
	            } else {
	                CommonUtils.log("Topic->GDT->NativeAD->NOADReturn");
	            }
	        }

	        @Override
	        public void onNoAD(int errorCode) {
	            CommonUtils.log("Topic->GDT->NativeAD->onNoAD->" + errorCode);
	        }

			@Override
			public void onADError(NativeADDataRef adRef, int errorCode) {
				
			}

			@Override
			public void onADStatusChanged(NativeADDataRef adRef) {
				
			}

	    });
	    
		nativeAd.setBrowserType(BrowserType.Inner);
		nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
	}
	
	private void loadNativeAd() {
		// Does nothing unless the ad switch is on and the user is not VIP, matching the condition
		// under which onCreate built nativeAd.
		if (useNative) {
        	if (isVip) {
        		return;
        	}
        	// Requests two ads per call; loadTopics calls this again whenever fewer than four
        	// unused ads remain.
        	nativeAd.loadAD(2);
        }
	}
}
