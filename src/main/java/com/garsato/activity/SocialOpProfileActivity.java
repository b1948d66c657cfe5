/*
 * Shows another user's social profile inside a tabbed parent reached through getParent(), and lets
 * the viewer report, greet, chat with, send gifts to or invite that user. The target id comes from
 * shared preferences. loadOpUserInfo posts to the server and handleUserInfo parses the reply into
 * fields and into the album and gift lists, caches the raw JSON, renders it with refreshUi and
 * then reports a profile visit. onResume decides between refetching for a new target, replaying
 * the cached JSON for the same one, or, on the first resume only, checking VIP status. Navigation
 * to chat works by writing the chat target into the "social_sp" preferences before asking the
 * parent to switch tab. A registered receiver stores pushed chat messages through ChatDao and
 * raises notifications.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.connect.MessageHolder;
import com.garsato.model.ChatMessage;
import unnamed.HttpHelper;
import com.garsato.util.AchievementDao;
import com.garsato.util.AudioCache;
import com.garsato.util.ChatDao;
import com.garsato.util.CommonUtils;
import com.garsato.widget.CircleImageView;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.ReportDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the album grid reports item clicks to onItemClick; the other clickable views registered in
 * initViews are handled by onViewClick.
 */
@SuppressLint("SimpleDateFormat")
public class SocialOpProfileActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private CircleImageView headImage;
	TextView nickView, locationView, nicknameView;
	TextView sexView;
	ImageView sexIcon;
	TextView ageView, birthdayView, cityTextView, hobbyView;
	TextView descView, tagOneView, tagTwoView, tagThreeView, tagFourView;
	TextView extraTagView;
	private TextView vipTipView, vipNameView;
	ProgressBar progressBar;
	GridView albumGrid;
	ImageView pulldownIcon;
	private ImageView vipBadge;
	ScrollView bodyScroll;

	/**
	 * Profile values filled by handleUserInfo; headShow is replaced by the path of any album entry
	 * whose cover flag is 1.
	 */
	String opUserId, opNick, city, description, tags, hobby, headShow;
	private String voiceRef;
	/**
	 * birthday is a packed yyyymmdd integer that refreshUi splits into month and day.
	 */
	int sex, age, birthday;
	/**
	 * One map per album photo with keys cover, id, path and thumb; the grid shows entry i at
	 * position i+1 because position 0 is the invite tile.
	 */
	List<Map<String, Object>> albumList;
	private List<Map<String, Object>> giftList;
	/**
	 * Holds the same full-size paths as albumList, in the same order, and is handed to the album
	 * viewer.
	 */
	List<String> albumPaths;
	/**
	 * Scratch map reused by the album parsing and by both adapters' getView, so its value only
	 * means something inside the call that just assigned it.
	 */
	Map<String, Object> currentItem;

	/**
	 * One 0/1 flag per report checkbox, in checkbox order; onResume resets all three.
	 */
	private int[] reportChecks = { 0, 0, 0 };
	SharedPreferences socialPrefs;
	private SharedPreferences vipPrefs;
	IndexActivity indexActivity;
	AlbumAdapter albumAdapter;

	Context activityContext;
	Vibrator vibrator;
	private ReportDialog actionPopup;

	/**
	 * albumExpanded tracks whether the grid is at full height; firstLoad is true until the first
	 * onResume; albumOpened is set when the photo viewer is launched so onPause keeps the profile
	 * on screen.
	 */
	boolean albumExpanded, firstLoad, albumOpened;
	/**
	 * Seconds since the epoch, written in onPause and compared in onResume.
	 */
	long lastPauseTime;

	ChatDao chatDao;

	TextView[] tagViews;

	LinearLayout tabLayout;
	String openId;
	ImageButton truthButton, giftButton, chatButton;

	private RelativeLayout vipLayout;
	private int vipLevel;
	private int vipFee;
	private boolean isVip;

	private GridView giftGrid;
	private int screenWidth;

	private TextView giftEmptyView;
	private TextView voiceEmptyView;

	private RelativeLayout voicePlayLayout;
	private TextView voiceDurationView;
	private ImageView voiceIcon;
	private AnimationDrawable voiceAnimation;
	/**
	 * Either flag lets the viewer fetch and play the voice intro; audioEnabled is read once in
	 * initData, hasVipPrivilege is recomputed on every resume.
	 */
	private boolean audioEnabled, hasVipPrivilege;
	/**
	 * Null when no clip is loaded; toggleVoice creates it, and completion, errors and stopVoice
	 * release it and set it back to null.
	 */
	private MediaPlayer mediaPlayer;
	private AudioCache audioCache;
	/**
	 * voiceLength is -1 when the profile has no voice fields; the player is shown only for a
	 * length of at least 1 and a voiceStatus of 1.
	 */
	private int voiceLength;
	private int voiceStatus;

	private ConfirmDialog tipDialog;

	private BroadcastReceiver receiver;

	/**
	 * Posts the report; only a ret of 0 goes on to addToBlackList, so the success toast and
	 * leaving the page happen only after both requests succeed. A failure, a parse error or any
	 * other ret shows the generic timeout toast.
	 */
	private void sendReport(final String reason) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		params.put("reason", reason);

		HttpHelper.postForm(activityContext, "https://www.social-app.example/index.php?mod=maidSocial&act=Report", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String info) {
				try {
					JSONObject content = new JSONObject(info);
					int ret = content.getInt("ret");

					if (ret == 0) {
						addToBlackList();
					} else {
						CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}

			}
		});
	}

	/**
	 * Caches the raw response under "social_op_profile" before parsing, so onResume can replay it
	 * for the same user; the cache is written even when ret is not 0. A missing required key
	 * throws JSONException and shows the toast, leaving the fields only partly assigned.
	 */
	private void handleUserInfo(String info) {
		CommonUtils.log("opuserInfo->" + info);
		SharedPreferences.Editor socialEditor = socialPrefs.edit();
		socialEditor.putString("social_op_profile", info);
		socialEditor.commit();
		// 处理信息
		try {
			JSONObject socialContent = new JSONObject(info);
			int ret = socialContent.getInt("ret");

			if (ret == 0) {
				// 成功，进行赋值
				JSONObject opData = socialContent.getJSONObject("data");
				// getString and getInt throw on a missing key, so each of these keys is required
				// for the profile to render.
				opNick = opData.getString("nick");
				city = opData.getString("city");
				sex = opData.getInt("sex");
				age = opData.getInt("age");
				birthday = opData.getInt("birthday");
				description = opData.getString("description");
				tags = opData.getString("tag");
				hobby = opData.getString("hobby");
				headShow = opData.getString("headshow");
				sex = opData.getInt("sex");

				// fee is read only when isvip is present; otherwise both values fall back to 0,
				// which refreshUi shows as the no-VIP badge.
				if (opData.has("isvip")) {
					vipLevel = opData.getInt("isvip");
					if (opData.has("fee")) {
						vipFee = opData.getInt("fee");
					} else {
						vipFee = 0;
					}
				} else {
					vipLevel = 0;
					vipFee = 0;
				}

				// All three voice keys must be present together; otherwise an empty reference and
				// a length of -1 make refreshUi show the "no recording" label.
				if (opData.has("voice_ref") && opData.has("voice_length") && opData.has("voice_status")) {
					voiceRef = opData.getString("voice_ref");
					voiceLength = opData.getInt("voice_length");
					voiceStatus = opData.getInt("voice_status");
				} else {
					voiceRef = "";
					voiceLength = -1;
					voiceStatus = 0;
				}

				// A fresh list on each call; refreshUi builds a new GiftAdapter over it instead of
				// notifying an old one.
				giftList = new ArrayList<Map<String, Object>>();
				// "gift" maps a numeric id string to a count, and counts of 0 or less are skipped.
				// Ids up to giftIcons.length use the local drawable at index id-1 (id 1 uses
				// giftIcons[0]) with from=0; larger ids get a remote image URL built from the id
				// with from=1, and GiftAdapter branches on that flag.
				if (opData.has("gift")) {
					JSONObject giftResult = opData.getJSONObject("gift");
					Iterator<String> giftKeys = giftResult.keys();

					while (giftKeys.hasNext()) {
						String key = giftKeys.next();
						int num = giftResult.getInt(key);
						if (num > 0) {
							Map<String, Object> giftMap = new HashMap<String, Object>();
							giftMap.put("num", num);
							int giftIndex = Integer.parseInt(key);
							if (giftIndex <= HttpConfig.giftIcons.length) {
								giftMap.put("from", 0);
								giftMap.put("res", HttpConfig.giftIcons[giftIndex - 1]);
							} else {
								giftMap.put("from", 1);
								giftMap.put("res", "http://files.social-app.example/img/gift/gift_" + giftIndex + ".png");
							}

							giftList.add(giftMap);
						}
					}
				}

				// Cleared in place rather than replaced because albumAdapter reads albumList
				// directly and albumPaths is the list later passed to the album viewer.
				JSONArray albums = opData.getJSONArray("list");
				albumPaths.clear();
				albumList.clear();
				boolean coverExisted = false;

				int bound = albums.length();
				for (int i = 0; i < bound; i++) {
					JSONObject cover = albums.getJSONObject(i);
					currentItem = new HashMap<String, Object>();
					int isCover = cover.getInt("cover");
					String path = cover.getString("path");
					// A flagged cover replaces headShow so the header shows the album cover; when
					// several entries are flagged, the last one wins.
					if (isCover == 1) {
						headShow = path;
						coverExisted = true;
					}

					currentItem.put("cover", isCover);
					currentItem.put("id", cover.getInt("id"));
					currentItem.put("path", path);
					currentItem.put("thumb", cover.getString("thumb"));
					albumList.add(currentItem);
					albumPaths.add(path);
				}

				// With no flagged cover, the head image is appended as an extra cover entry whose
				// id is the photo count before the add (3 photos give id 3), so a parsed album
				// always has at least one entry.
				if (coverExisted == false) {
					currentItem = new HashMap<String, Object>();
					currentItem.put("cover", 1);
					currentItem.put("id", albumList.size());
					currentItem.put("path", headShow);
					currentItem.put("thumb", headShow);
					albumList.add(currentItem);
					albumPaths.add(headShow);
				}

				// The adapter is created only on the first successful parse; later parses just
				// notify it because it reads the shared albumList.
				refreshUi();

				if (albumAdapter == null) {
					albumAdapter = new AlbumAdapter();
					albumGrid.setAdapter(albumAdapter);
				} else {
					albumAdapter.notifyDataSetChanged();
				}

				// Sent only after a reply with ret 0 has been parsed, and so again whenever
				// onResume replays the cached profile.
				sendProfileVisit();

			} else if (ret == 532) {
				// For this code the viewer is told the profile cannot be shown and the parent
				// switches tab instead of showing stale data.
				CommonUtils.showToast(activityContext, "该用户状态异常，无法查看资料", Toast.LENGTH_SHORT);
				indexActivity.showSixTab();
			} else {
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Queries the target's VIP status. Only when the server end time is later than the server time
	 * does it save flag, end time, local fetch time (key suffix _last), bubble and pendant under
	 * the user id in "socialvip_sp" and switch the badge and labels to VIP. Failures and non-VIP
	 * replies change nothing.
	 */
	private void loadVipInfo(final String userId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("opuserid", userId);

		HttpHelper.postForm(activityContext, "http://www.social-app.example/index.php?mod=maidpayment&act=getVIPInfo", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {

			}

			@Override
			public void onSuccess(String info) {
				try {
					JSONObject content = new JSONObject(info);
					int ret = content.getInt("ret");

					if (ret == 0) {

						long endTime = content.getLong("endtime");
						long serverTime = content.getLong("servertime");
						int bubble = content.getInt("bubble");
						int pendant = content.getInt("pendant");

						if (endTime > serverTime) {
							// Local time in seconds, the same unit onResume uses to decide when
							// this cache is older than 24 hours.
							Long pauseTime = System.currentTimeMillis() / 1000;

							SharedPreferences.Editor vipEditor = vipPrefs.edit();
							vipEditor.putBoolean(userId, true);
							vipEditor.putLong(userId + "_end", endTime);
							vipEditor.putLong(userId + "_last", pauseTime);
							vipEditor.putInt(userId + "_bubble", bubble);
							vipEditor.putInt(userId + "_pendant", pendant);
							vipEditor.commit();

							isVip = true;

							// update UI
							vipBadge.setImageResource(R.drawable.iv_vip_vip);
							vipTipView.setText("已享9大特权");
							vipNameView.setText("VIP用户");
							vipNameView.setTextColor(Color.parseColor("#ff0000"));
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the spinner and hides it on both outcomes; a successful body always goes to
	 * handleUserInfo, which checks ret itself.
	 */
	private void loadOpUserInfo() {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);

		HttpHelper.postForm(activityContext, "https://www.social-app.example/index.php?mod=maidSocial&act=GetSocialOpUserInfo", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				progressBar.setVisibility(View.GONE);
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String info) {
				progressBar.setVisibility(View.GONE);
				CommonUtils.log("getOpUserInfo-->" + info);
				handleUserInfo(info);
			}
		});
	}

	/**
	 * Works as three states: no player creates one, prepares it asynchronously and starts it once
	 * prepared; a playing player is paused; a paused player resumes. Completion releases the
	 * player and sets it to null, so the next tap starts again from the beginning.
	 */
	private void toggleVoice(final String url) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				// url is the path held in the play layout's tag, which comes from
				// audioCache.getAudioPath in refreshUi.
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();

						voiceIcon.setImageResource(R.drawable.iv_social_voice_play);
						// The cast requires the play drawable to be an AnimationDrawable; the
						// animation runs only while audio plays.
						voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
						voiceAnimation.start();
					}
				});

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Released here so a finished clip does not keep the native player;
						// setting the field to null sends the next tap to the create branch.
						mp.release();
						mediaPlayer = null;
						if (voiceAnimation != null) {
							voiceAnimation.stop();
						}
						voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
					}
				});
			} else if (mediaPlayer.isPlaying()) {
				// Pause keeps the player and its position, so the else branch below can resume
				// from the same point.
				mediaPlayer.pause();
				if (voiceAnimation != null) {
					voiceAnimation.stop();
				}
				voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
			} else {

				mediaPlayer.start();

				voiceIcon.setImageResource(R.drawable.iv_social_voice_play);
				voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
				voiceAnimation.start();
			}
		} catch (Exception e) {

			e.printStackTrace();
			// Any failure while setting up or toggling drops the player so the next tap tries a
			// fresh one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Sends a greeting. On ret 0 it stores the returned content in ChatDao as an outgoing type-10
	 * message from the logged-in user, shows a toast and, 500 ms later, either goes back or opens
	 * the chat tab, then checks for an achievement in the reply. A ret of 731 or 556 shows its own
	 * message; every other outcome shows the generic toast.
	 */
	private void sendGreet() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);

		HttpHelper.postForm(activityContext, "https://online.social-app.example/index.php?mod=maidSocial&act=SocialGreet", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String info) {
				try {
					JSONObject socialContent = new JSONObject(info);
					int ret = socialContent.getInt("ret");

					if (ret == 0) {

						// The message text and timestamp come from the server reply rather than
						// from anything typed on this page.
						JSONObject retContent = socialContent.getJSONObject("data");
						String dialog = retContent.getString("content");
						Long now = retContent.getLong("createtime");

						String loginUserId = socialPrefs.getString("social_userid", "");
						String loginUserHead = socialPrefs.getString("social_headshow", "");

						ChatMessage cm = new ChatMessage();
						cm.setFromUserId(loginUserId);
						cm.setContent(dialog);
						cm.setCreateTime(String.valueOf(now));
						cm.setFromUserHead(loginUserHead);
						cm.setToUserName(opNick);
						cm.setToUserId(opUserId);
						cm.setType(10);
						cm.setRefer("");
						cm.setStatus(1);
						chatDao.addMessage(cm);

						CommonUtils.showToast(activityContext, "真心话发送成功，期待他的回复吧", Toast.LENGTH_SHORT);

						// Navigation runs 500 ms later, while the achievement check below runs at
						// once in this callback.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// A last_page of 5 only goes back; any other value writes the chat
								// target and sets last_page to 4 before switching tab, the same
								// sequence as the chat and gift buttons.
								int lastPage = socialPrefs.getInt("last_page", -1);
								if (lastPage == 5) {
									indexActivity.handleBackKey();
								} else {
									// 跳转至聊天
									SharedPreferences.Editor socialPageEditor = socialPrefs.edit();
									socialPageEditor.putString("social_chat_opuserid", opUserId);
									socialPageEditor.putString("social_chat_opusernick", opNick);
									socialPageEditor.putString("social_chat_opuserremark", "");
									socialPageEditor.putInt("social_chat_opuseroverhead", 0);
									socialPageEditor.putString("social_chat_opuserhead", headShow);
									socialPageEditor.putInt("social_chat_refresh", 1);
									socialPageEditor.putInt("last_page", 4);

									socialPageEditor.putInt("social_chat_opisvip", vipLevel);
									// The "opissvip" flag is 1 only for these two fee values, the
									// same rule refreshUi uses for the badge.
									if (vipFee == 5400 || vipFee == 10000) {
										socialPageEditor.putInt("social_chat_opissvip", 1);
									} else {
										socialPageEditor.putInt("social_chat_opissvip", 0);
									}

									socialPageEditor.commit();

									indexActivity.showTenTab();
								}
							}
						}, 500);

						// The optional achievement block is inserted only when no row with that
						// key exists, and the toast and popup appear only when the insert returns
						// an id above 0.
						if (socialContent.has("item")) {

							String key = socialContent.getString("item");
							String title = socialContent.getString("title");
							String content_s = socialContent.getString("desc");
							int achievementid = socialContent.getInt("badge");

							AchievementDao ad = new AchievementDao(activityContext);
							// The cursor is closed right after counting so it does not stay open.
							Cursor found = ad.findByKey(key);
							int foundCount = found.getCount();
							found.close();
							if (foundCount == 0) {
								int id = ad.addAchievement(key, title, content_s, achievementid);

								if (id > 0) {
									CommonUtils.showToast(activityContext, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
									CommonUtils.showAchievement(activityContext, SocialOpProfileActivity.this, key, title, content_s, achievementid);
								}
							}
						}

					} else if (ret == 731) {
						CommonUtils.showToast(activityContext, "你已被对方拉黑，无法发送真心话", Toast.LENGTH_LONG);
					} else if (ret == 556) {
						// blockendtime is in seconds and is multiplied by 1000 for Date, then
						// formatted in the device's default time zone.
						JSONObject dataObject = socialContent.getJSONObject("data");
						Long blockEndTime = dataObject.getLong("blockendtime");

						// A new SimpleDateFormat is built per call because the class is not
						// thread-safe.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String date = format.format(new Date(blockEndTime * 1000));
						CommonUtils.showToast(activityContext, "你已被封号，无法发送真心话，解封时间：" + date, Toast.LENGTH_LONG);
					} else {
						CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}

			}
		});

	}

	/**
	 * Called only after a successful report; on ret 0 it shows the report-success toast and the
	 * parent leaves this profile through showSixTab.
	 */
	private void addToBlackList() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);

		HttpHelper.postForm(activityContext, "https://www.social-app.example/index.php?mod=maidSocial&act=AddBlackList", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String info) {

				try {
					JSONObject content = new JSONObject(info);
					int ret = content.getInt("ret");

					if (ret == 0) {

						CommonUtils.showToast(activityContext, "举报成功", Toast.LENGTH_SHORT);

						indexActivity.showSixTab();

					} else {
						CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}

			}
		});
	}

	/**
	 * Triggered by the invite tile at album position 0; shares the achievement handling used by
	 * sendGreet.
	 */
	private void requestPhotoUpload() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);

		HttpHelper.postForm(activityContext, "https://www.social-app.example/index.php?mod=maidSocial&act=UploadSocialPhotoRequest", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String info) {

				try {
					JSONObject content = new JSONObject(info);
					int ret = content.getInt("ret");

					if (ret == 0) {

						CommonUtils.showToast(activityContext, "邀请成功，期待他的更多新照片吧", Toast.LENGTH_SHORT);

						if (content.has("item")) {

							String key = content.getString("item");
							String title = content.getString("title");
							String content_s = content.getString("desc");
							int achievementid = content.getInt("badge");

							AchievementDao ad = new AchievementDao(activityContext);
							Cursor found = ad.findByKey(key);
							int foundCount = found.getCount();
							found.close();
							if (foundCount == 0) {
								int id = ad.addAchievement(key, title, content_s, achievementid);

								if (id > 0) {
									CommonUtils.showToast(activityContext, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
									CommonUtils.showAchievement(activityContext, SocialOpProfileActivity.this, key, title, content_s, achievementid);
								}
							}
						}

					} else if (ret == 556) {
						JSONObject dataObject = content.getJSONObject("data");
						Long blockEndTime = dataObject.getLong("blockendtime");

						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String date = format.format(new Date(blockEndTime * 1000));
						// Same seconds-to-milliseconds conversion as the ban message in sendGreet.
						CommonUtils.showToast(activityContext, "你已被封号，无法邀请，解封时间：" + date, Toast.LENGTH_LONG);
					} else {
						CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}

			}
		});
	}

	/**
	 * Only sends the visit; the result and any failure are ignored.
	 */
	private void sendProfileVisit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);

		HttpHelper.postForm(activityContext, "https://www.social-app.example/index.php?mod=maidSocial&act=ProfileVisit", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {

			}

			@Override
			public void onSuccess(String info) {

			}
		});
	}

	/**
	 * Triggered by tapping the "no recording" label.
	 */
	private void requestAudioUpload() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);

		HttpHelper.postForm(activityContext, "http://www.social-app.example/index.php?mod=maidSocial&act=UploadSocialAudioRequest", params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(String info) {

				try {
					JSONObject content = new JSONObject(info);
					int ret = content.getInt("ret");

					if (ret == 0) {

						CommonUtils.showToast(activityContext, "成功邀请对方上传语音简介", Toast.LENGTH_SHORT);

					} else {
						CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(activityContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}

			}
		});
	}

	/**
	 * Copies the parsed fields into the views. It calls equals and length on city, tags and
	 * voiceRef, so handleUserInfo must have set them to non-null values first.
	 */
	private void refreshUi() {

		nickView.setText(opNick);
		nicknameView.setText(opNick);
		// sex
		switch (sex) {
		// Values 0 and 1 set both text and icon; any other sex value sets only the text and leaves
		// the previous icon.
		case 0:
			sexView.setText("女");
			sexIcon.setImageResource(R.drawable.iv_girl);
			break;
		case 1:
			sexView.setText("男");
			sexIcon.setImageResource(R.drawable.iv_boy);
			break;
		default:
			sexView.setText("未知");
			break;
		}

		// age

		ageView.setText(age + "");

		// birthday
		int year = birthday / 10000;
		// Splits the packed date: 19950312 gives year 1995, other 312, month 3 and day 12. A zero
		// month and day, such as 0 or 19950000, shows the January 1 label.
		int other = birthday - year * 10000;
		int month = other / 100;
		int day = other - month * 100;

		if (month == 0 && day == 0) {
			birthdayView.setText("1月1日");
		} else {
			birthdayView.setText(month + "月" + day + "日");
		}

		// city && location
		if (city.equals("") || city.equals(" ")) {
			// An empty city and a single-space city both show the unknown label in both views.
			locationView.setText("未知");
			cityTextView.setText("未知");
		} else {
			locationView.setText(city);
			cityTextView.setText(city);
		}

		// desc
		descView.setText(description);

		// tag
		int k;
		// All four tag views and the overflow view are hidden first, so tags from a previously
		// shown profile do not remain.
		for (k = 0; k < 4; k++) {
			tagViews[k].setVisibility(View.GONE);
		}
		extraTagView.setVisibility(View.GONE);

		// Tags are pipe-separated and their lengths are summed as they go. Tags fit while the
		// running total stays at 15 or less, and the first tag that pushes it past 15 goes into
		// the overflow view and ends the loop. For "abcde|fghij|klmno|pq" the totals are 5, 10 and
		// 15 for the first three views, and "pq" brings the total to 17 and goes to the overflow
		// view.
		if (tags.length() > 0 && !tags.equals(" ")) {

			// split takes a regular expression, so the pipe must be escaped.
			String[] tagss = tags.split("\\|");

			k = 0;
			int words = 0;
			for (int i = 0; i < tagss.length && k < tagViews.length; ++i) {
				words += tagss[i].length();
				if (words > 15) {
					extraTagView.setText(tagss[i]);
					extraTagView.setVisibility(View.VISIBLE);
					break;
				} else {
					tagViews[k].setVisibility(View.VISIBLE);
					tagViews[k++].setText(tagss[i]);
				}
			}
		}

		hobbyView.setText(hobby);

		headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// A failed load falls back to the empty-cover drawable.
		Picasso.with(activityContext).load(headShow).error(R.drawable.iv_cover_none).into(headImage);

		// gift
		if (giftList.size() <= 0) {
			// With no gifts, the empty label replaces the grid.
			giftEmptyView.setVisibility(View.VISIBLE);
			giftGrid.setVisibility(View.GONE);
		} else {
			giftEmptyView.setVisibility(View.GONE);
			giftGrid.setVisibility(View.VISIBLE);
			GiftAdapter giftAdapter = new GiftAdapter();
			giftGrid.setAdapter(giftAdapter);
		}

		// Cleared before any voice state is chosen, so a play tap before the new path arrives gets
		// the downloading toast instead of the previous user's clip.
		voicePlayLayout.setTag(null);
		// An empty reference, a length below 1 or a status other than 1 all show the "no
		// recording" label; only a reference with length at least 1 and status 1 shows the player,
		// with the duration as seconds, for example 12 shown as 12''.
		if (!voiceRef.equals("")) {

			if (voiceLength < 1) {

				voicePlayLayout.setVisibility(View.GONE);
				voiceEmptyView.setVisibility(View.VISIBLE);
				voiceEmptyView.setText("还木有录音，私聊/送礼请Ta上传吧！");
				// Makes the voice container clickable while only the label is showing.
				findViewById(R.id.socialop_rl_voice).setOnClickListener(this);
			} else if (voiceStatus != 1) {

				voicePlayLayout.setVisibility(View.GONE);
				voiceEmptyView.setVisibility(View.VISIBLE);
				voiceEmptyView.setText("还木有录音，私聊/送礼请Ta上传吧！");
				findViewById(R.id.socialop_rl_voice).setOnClickListener(this);
			} else {
				voiceEmptyView.setVisibility(View.GONE);
				voicePlayLayout.setVisibility(View.VISIBLE);

				voiceDurationView.setText(voiceLength + "''");

				// The player layout and icon carry their own listeners from initViews, so the
				// container's listener is removed here.
				findViewById(R.id.socialop_rl_voice).setOnClickListener(null);

				// getAudioPath runs on a background thread, and its result is written to the tag
				// on the UI thread; the play handler reads that tag.
				if (audioEnabled || hasVipPrivilege) {
					// 有权限，自动下载音频

					new Thread(new Runnable() {

						@Override
						public void run() {
							final String path = audioCache.getAudioPath(voiceRef);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									voicePlayLayout.setTag(path);
								}
							});

						}
					}).start();
				}

			}
		} else {

			voicePlayLayout.setVisibility(View.GONE);
			voiceEmptyView.setVisibility(View.VISIBLE);
			voiceEmptyView.setText("还木有录音，私聊/送礼请Ta上传吧！");

		}

		// isvip 1 with one of the two fee values shows the SVIP badge, isvip 1 with any other fee
		// shows the VIP tag, and anything else shows the no-VIP badge.
		if (vipLevel == 1) {
			if (vipFee == 5400 || vipFee == 10000) {
				vipBadge.setImageResource(R.drawable.iv_profile_svip);
			} else {
				vipBadge.setImageResource(R.drawable.iv_vip_tag_2);
			}
		} else {
			vipBadge.setImageResource(R.drawable.iv_vip_novip);
		}

	}

	/**
	 * Stops the animation only while audio is playing, but releases any existing player and resets
	 * the icon in all cases; onPause calls this so audio never keeps playing off-screen.
	 */
	private void stopVoice() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();

				// Reads the drawable from the icon rather than the voiceAnimation field.
				AnimationDrawable ani = (AnimationDrawable) voiceIcon.getDrawable();
				ani.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;

			voiceIcon.setImageResource(R.drawable.iv_social_voice_play3);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_socialopprofile);
	}

	@Override
	protected void onViewClick(View v) {

		// Central click dispatch for every view registered with this activity as listener.
		switch (v.getId()) {
		case R.id.socialop_ib_back:
			indexActivity.handleBackKey();
			break;
		case R.id.socialop_ib_report:

			StatService.onEvent(activityContext, "4001048", "ReportClick");

			// A new dialog is built on each tap; the checkbox listener writes reportChecks, and
			// confirm reads them.
			actionPopup = new ReportDialog.ReportDialogBuilder(activityContext).setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionPopup.dismiss();
				}
			}).setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Builds a three-digit reason in checkbox order, for example first and third
					// checked gives "101"; "000" is rejected with a toast and the dialog stays
					// open.
					String reasonBit = "";
					if (reportChecks[0] == 1) {
						reasonBit += "1";
					} else {
						reasonBit += "0";
					}

					if (reportChecks[1] == 1) {
						reasonBit += "1";
					} else {
						reasonBit += "0";
					}

					if (reportChecks[2] == 1) {
						reasonBit += "1";
					} else {
						reasonBit += "0";
					}

					if (reasonBit.equals("000")) {
						CommonUtils.showToast(activityContext, "请至少选择一项举报原因", Toast.LENGTH_SHORT);
					} else {
						sendReport(reasonBit);
						actionPopup.dismiss();
					}

				}
			}).setSelectionListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.report_cb_selection_1:
						if (((CheckBox) v).isChecked()) {
							reportChecks[0] = 1;
						} else {
							reportChecks[0] = 0;
						}
						break;
					case R.id.report_cb_selection_2:
						if (((CheckBox) v).isChecked()) {
							reportChecks[1] = 1;
						} else {
							reportChecks[1] = 0;
						}
						break;
					case R.id.report_cb_selection_3:
						if (((CheckBox) v).isChecked()) {
							reportChecks[2] = 1;
						} else {
							reportChecks[2] = 0;
						}
						break;

					}
				}
			}).create();

			actionPopup.show();

			break;
		case R.id.socialop_iv_pulldown:

			// Four or fewer entries fit the collapsed 60dp row, so there is nothing to expand.
			if (albumList.size() <= 4) {
				// 图片太少
				StatService.onEvent(activityContext, "4001043", "ShowAlbumClick");
				CommonUtils.showToast(activityContext, "没有更多照片", Toast.LENGTH_SHORT);
				return;
			}

			if (albumExpanded) {
				// 收起
				pulldownIcon.setImageResource(R.drawable.iv_pulldown);
				// Collapsing returns the grid to a single 60dp row.
				ViewGroup.LayoutParams l = albumGrid.getLayoutParams();
				l.height = CommonUtils.dpToPx(activityContext, 60);
				albumGrid.setLayoutParams(l);
				albumExpanded = false;
			} else {
				// 展开
				pulldownIcon.setImageResource(R.drawable.iv_pullup);
				StatService.onEvent(activityContext, "4001043", "ShowAlbumClick");

				ViewGroup.LayoutParams l = albumGrid.getLayoutParams();
				int dp = CommonUtils.dpToPx(activityContext, 60);
				int interval_dp = CommonUtils.dpToPx(activityContext, 10);
				// The count includes the invite tile and the rows assume five columns of 60dp with
				// 10dp between rows. Seven photos give a count of 8, which is not a multiple of 5,
				// so 2 rows make 2*60 + 1*10 = 130dp; nine photos give 10, exactly 2 rows, and the
				// same 130dp.
				int count = albumList.size() + 1;
				if (count % 5 == 0) {
					l.height = dp * (count / 5) + interval_dp * (count / 5 - 1);
				} else {
					l.height = dp * (count / 5 + 1) + interval_dp * (count / 5);
				}
				albumGrid.setLayoutParams(l);
				albumExpanded = true;
			}

			break;
		case R.id.socialop_ib_truth:
			// 玩真心话 200477
			StatService.onEvent(activityContext, "200477", "playTruth", 1);
			sendGreet();
			break;
		case R.id.socialop_ib_gift:
			// 送礼物 200434
			StatService.onEvent(activityContext, "200434", "sendGift", 1);
			// Same navigation as the chat button, plus a "send_gift" flag for the chat page.
			int lastPage_2 = socialPrefs.getInt("last_page", -1);
			if (lastPage_2 == 5) {
				indexActivity.handleBackKey();
			} else {
				// 跳转至聊天
				SharedPreferences.Editor socialPageEditor = socialPrefs.edit();
				socialPageEditor.putString("social_chat_opuserid", opUserId);
				socialPageEditor.putString("social_chat_opusernick", opNick);
				socialPageEditor.putString("social_chat_opuserremark", "");
				socialPageEditor.putInt("social_chat_opuseroverhead", 0);
				socialPageEditor.putString("social_chat_opuserhead", headShow);
				socialPageEditor.putInt("social_chat_refresh", 1);
				socialPageEditor.putInt("last_page", 4);
				socialPageEditor.putBoolean("send_gift", true);

				socialPageEditor.putInt("social_chat_opisvip", vipLevel);
				if (vipFee == 5400 || vipFee == 10000) {
					socialPageEditor.putInt("social_chat_opissvip", 1);
				} else {
					socialPageEditor.putInt("social_chat_opissvip", 0);
				}

				socialPageEditor.commit();

				indexActivity.showTenTab();
			}
			break;
		case R.id.socialop_ib_chat:
			// 去聊天
			StatService.onEvent(activityContext, "4001045", "ToChatClick");
			int lastPage = socialPrefs.getInt("last_page", -1);

			if (lastPage == 5) {
				indexActivity.handleBackKey();
			} else {
				// 跳转至聊天
				SharedPreferences.Editor socialPageEditor = socialPrefs.edit();
				socialPageEditor.putString("social_chat_opuserid", opUserId);
				socialPageEditor.putString("social_chat_opusernick", opNick);
				socialPageEditor.putString("social_chat_opuserremark", "");
				socialPageEditor.putInt("social_chat_opuseroverhead", 0);
				socialPageEditor.putString("social_chat_opuserhead", headShow);
				socialPageEditor.putInt("social_chat_refresh", 1);
				socialPageEditor.putInt("last_page", 4);
				socialPageEditor.putInt("social_chat_opisvip", vipLevel);
				if (vipFee == 5400 || vipFee == 10000) {
					socialPageEditor.putInt("social_chat_opissvip", 1);
				} else {
					socialPageEditor.putInt("social_chat_opissvip", 0);
				}

				socialPageEditor.commit();

				indexActivity.showTenTab();
			}
			break;
		case R.id.socialop_iv_vip:
			// 点击VIP图标 200408
			if (!socialPrefs.getBoolean("opToVIP", false)) {
				// This event is recorded only once per install because the flag is persisted.
				StatService.onEvent(activityContext, "200408", "opToVIP", 1);
				SharedPreferences.Editor socialEditor = socialPrefs.edit();
				socialEditor.putBoolean("opToVIP", true);
				socialEditor.commit();
			}

			Intent vipIntent_page = new Intent(activityContext, VipActivity.class);
			startActivity(vipIntent_page);
			break;
		case R.id.socialop_rl_vip:

			// The recorded event depends on the viewer's privilege; both branches open
			// VipActivity.
			if (hasVipPrivilege) {
				// vip用户 200471
				StatService.onEvent(activityContext, "200471", "vipToPage", 1);

			} else {
				// 普通用户 200472
				StatService.onEvent(activityContext, "200472", "novipToPage", 1);
			}

			Intent vipIntent_divider = new Intent(activityContext, VipActivity.class);
			startActivity(vipIntent_divider);

			break;
		case R.id.socialop_tv_voice_no:
			// 邀请 200478
			StatService.onEvent(activityContext, "200478", "inviteVoice", 1);
			requestAudioUpload();
			break;

		case R.id.socialop_rl_play:
		case R.id.socialop_iv_voice:

			// Without either permission, an upsell dialog is shown instead of playing; its
			// positive button opens VipActivity with jumpPage 1.
			if (!audioEnabled && !hasVipPrivilege) {
				tipDialog = new ConfirmDialog.Builder(activityContext).setHeightScale(0.23f).setWidthScale(0.86f).setCancelable(false).setShowNegative(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light)
						.setMessage("低至5元包养萌萌，语音简介随心听，再送9大VIP特权！").setMessageColor(R.color.black_light).setNegativeText("穷到放弃").setNegativeColor(R.color.black_light).setPositiveText("包养萌萌").setPositiveColor(R.color.black_light)
						.setClickListener(new ConfirmDialog.ClickListener() {

							@Override
							public void onNegativeClick(View view) {
								tipDialog.dismissDialog();
							}

							@Override
							public void onPositiveClick(View view) {
								Intent dialogIntent = new Intent(activityContext, VipActivity.class);
								dialogIntent.putExtra("jumpPage", 1);
								startActivity(dialogIntent);
							}
						}).create();
				tipDialog.showDialog();

				return;
			}

			// The tag is set only after the background path lookup in refreshUi finishes; until
			// then the user sees the downloading toast.
			String path = (String) voicePlayLayout.getTag();
			if (path != null && !path.equals("")) {
				toggleVoice(path);
			} else {
				CommonUtils.showToast(activityContext, "音频下载中，请稍候再听~", Toast.LENGTH_SHORT);
			}

			break;
		}
	}

	/**
	 * Sets up context, preferences, the parent tab host and the target user id before views exist;
	 * initViews reads screenWidth, so this needs to run first for the column rule to apply.
	 */
	@Override
	protected void initData() {
		activityContext = this;
		socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		vipPrefs = getSharedPreferences("socialvip_sp", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(activityContext);

		// Null when the activity is not hosted in a parent; onResume tries again.
		indexActivity = (IndexActivity) getParent();
		opUserId = socialPrefs.getString("socail_profile_opuserid", "");

		albumExpanded = false;
		albumList = new ArrayList<Map<String, Object>>();
		firstLoad = true;

		lastPauseTime = 0;
		albumOpened = false;

		albumPaths = new ArrayList<String>();
		chatDao = new ChatDao(activityContext);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		audioCache = new AudioCache();
		// Read only here, so a change to "openAudio" applies after the activity is recreated.
		audioEnabled = getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getInt("openAudio", 0) == 1;

		vipLevel = 0;
	}

	/**
	 * Binds views and registers click listeners; the order of tagViews is the order in which
	 * refreshUi fills tags.
	 */
	@Override
	protected void initViews() {

		vipLayout = (RelativeLayout) findViewById(R.id.socialop_rl_vip);
		vipTipView = (TextView) findViewById(R.id.socialop_tv_vip_tip);
		vipNameView = (TextView) findViewById(R.id.socialop_tv_vip_name);

		progressBar = (ProgressBar) findViewById(R.id.socialop_pb_load);

		headImage = (CircleImageView) findViewById(R.id.socialop_ci_head);
		nickView = (TextView) findViewById(R.id.socialop_tv_nick);
		locationView = (TextView) findViewById(R.id.socialop_tv_location);
		albumGrid = (GridView) findViewById(R.id.socialop_gv_album);
		pulldownIcon = (ImageView) findViewById(R.id.socialop_iv_pulldown);

		nicknameView = (TextView) findViewById(R.id.socialop_tv_nickname);
		sexView = (TextView) findViewById(R.id.socialop_tv_sex);
		sexIcon = (ImageView) findViewById(R.id.socialop_iv_sex);
		ageView = (TextView) findViewById(R.id.socialop_tv_age);
		birthdayView = (TextView) findViewById(R.id.socialop_tv_birthday);
		cityTextView = (TextView) findViewById(R.id.socialop_tv_city);

		descView = (TextView) findViewById(R.id.socialop_tv_desc);
		tagOneView = (TextView) findViewById(R.id.socialop_tv_tagone);
		tagTwoView = (TextView) findViewById(R.id.socialop_tv_tagtwo);
		tagThreeView = (TextView) findViewById(R.id.socialop_tv_tagthree);
		tagFourView = (TextView) findViewById(R.id.socialop_tv_tagfour);
		tagViews = new TextView[] { tagOneView, tagTwoView, tagThreeView, tagFourView };

		hobbyView = (TextView) findViewById(R.id.socialop_tv_hobby);

		bodyScroll = (ScrollView) findViewById(R.id.socialop_sv_body);

		tabLayout = (LinearLayout) findViewById(R.id.socialop_ll_tab);
		truthButton = (ImageButton) findViewById(R.id.socialop_ib_truth);
		giftButton = (ImageButton) findViewById(R.id.socialop_ib_gift);
		chatButton = (ImageButton) findViewById(R.id.socialop_ib_chat);

		extraTagView = (TextView) findViewById(R.id.socialop_tv_tagfour2);

		vipBadge = (ImageView) findViewById(R.id.socialop_iv_vip);

		giftEmptyView = (TextView) findViewById(R.id.socialop_tv_gift_no);
		giftGrid = (GridView) findViewById(R.id.socialop_gv_gift);

		// Wider than 700 pixels gives three gift columns, otherwise two.
		if (screenWidth > 700) {
			giftGrid.setNumColumns(3);
		} else {
			giftGrid.setNumColumns(2);
		}

		findViewById(R.id.socialop_ib_back).setOnClickListener(this);
		findViewById(R.id.socialop_ib_report).setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		vipBadge.setOnClickListener(this);
		pulldownIcon.setOnClickListener(this);

		truthButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);

		albumGrid.setOnItemClickListener(this);

		voiceEmptyView = (TextView) findViewById(R.id.socialop_tv_voice_no);
		voicePlayLayout = (RelativeLayout) findViewById(R.id.socialop_rl_play);
		voiceDurationView = (TextView) findViewById(R.id.socialop_tv_duration);
		voiceIcon = (ImageView) findViewById(R.id.socialop_iv_voice);

		voicePlayLayout.setOnClickListener(this);
		voiceIcon.setOnClickListener(this);

		voiceEmptyView.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The profile request starts right after super.onCreate and relies on the views and
		// preference fields being set by then.
		super.onCreate(savedInstanceState);

		loadOpUserInfo();

		receiver = new SocialOpReceiver();
		IntentFilter chatFilter = new IntentFilter();
		chatFilter.addAction("social_op_msg");
		// Android 13 and later require an explicit export flag for runtime receivers; NOT_EXPORTED
		// keeps other apps from sending "social_op_msg" to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, chatFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, chatFilter);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered on destroy to match the registration in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the invite tile, so it sends a photo-upload request instead of opening the
		// viewer.
		if (position == 0) {
			StatService.onEvent(activityContext, "4001041", "InvitePhotoClick");
			requestPhotoUpload();
		} else {
			// Keeps onPause from clearing the profile while the viewer is open.
			albumOpened = true;
			StatService.onEvent(activityContext, "4001042", "SeePhotoClick");

			Intent albumIntent = new Intent();
			albumIntent.setClass(indexActivity, SocialAlbumActivity.class);
			Bundle bundleData = new Bundle();
			// The cast holds because initData creates albumPaths as an ArrayList.
			bundleData.putStringArrayList("paths", (ArrayList<String>) albumPaths);
			// Adjusted by one for the invite tile, so grid position 1 opens photo 0.
			bundleData.putInt("position", position - 1);

			bundleData.putBoolean("self", false);
			albumIntent.putExtras(bundleData);
			indexActivity.startActivityForResult(albumIntent, 24);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Seconds, matching the check in onResume.
		lastPauseTime = System.currentTimeMillis() / 1000;
		StatService.onPause(activityContext);
		// Stops any vibration started by the receiver.
		if (vibrator != null) {
			vibrator.cancel();
		}

		// The album is always collapsed on leaving, so it returns as a single row.
		if (albumExpanded) {
			// 收起
			pulldownIcon.setImageResource(R.drawable.iv_pulldown);
			ViewGroup.LayoutParams l = albumGrid.getLayoutParams();
			l.height = CommonUtils.dpToPx(activityContext, 60);
			albumGrid.setLayoutParams(l);
			albumExpanded = false;
		}

		// Unless the photo viewer was opened, the header, tags and album are cleared so the next
		// profile does not briefly show this one.
		if (!albumOpened) {
			headImage.setImageResource(R.drawable.iv_cover_none);
			nickView.setText("");
			locationView.setText("");
			albumList.clear();
			if (albumAdapter != null) {
				albumAdapter.notifyDataSetChanged();
			}
			tagOneView.setVisibility(View.GONE);
			tagTwoView.setVisibility(View.GONE);
			tagThreeView.setVisibility(View.GONE);
			tagFourView.setVisibility(View.GONE);
		}

		// Releases the player so audio does not continue after the page is hidden.
		stopVoice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(activityContext);

		// lastPauseTime is 0 before the first pause, so the first resume always sees a large gap.
		long timeDiff = System.currentTimeMillis() / 1000 - lastPauseTime;

		// True only for a gap of more than one second; pausing at 100 and resuming at 101 gives 1,
		// so the head image is not reloaded and albumOpened stays as it was.
		boolean noClean = timeDiff > 1 ? true : false;

		// The header text comes from separate "socialop_" keys, not from the parsed profile.
		String currentNick = socialPrefs.getString("socialop_nick", "");
		String currentHead = socialPrefs.getString("socialop_headurl", "");
		String currentCity = socialPrefs.getString("socialop_city", "");

		nickView.setText(currentNick);
		locationView.setText(currentCity);

		if (noClean) {

			if (currentHead != null && !currentHead.equals("") && !currentHead.equals(" ")) {
				Picasso.with(activityContext).load(currentHead).error(R.drawable.iv_cover_none).into(headImage);
			}
			albumOpened = false;
		}

		Log.e("TEST", "onResume>>>noClean>>>" + albumOpened);

		// The profile was already requested in onCreate, so the first resume only checks VIP
		// status.
		if (firstLoad) {
			firstLoad = false;
			loadVipInfo(opUserId);
		} else {

			// A different stored id means another profile was chosen while this page was hidden.
			String uid = socialPrefs.getString("socail_profile_opuserid", "");

			if (!uid.equals(opUserId)) {
				opUserId = uid;
				loadOpUserInfo();

				// A cached VIP flag counts only while its end time is in the future; an expired
				// one resets last to 0 so the status is fetched again.
				isVip = vipPrefs.getBoolean(opUserId, false);
				long end = vipPrefs.getLong(opUserId + "_end", 0);
				long last = vipPrefs.getLong(opUserId + "_last", 0);
				long now = System.currentTimeMillis() / 1000;

				if (isVip) {
					if (end <= now) {
						isVip = false;
						last = 0;
					} else {
						vipTipView.setText("已享9大特权");
						vipNameView.setText("VIP用户");
						vipNameView.setTextColor(Color.parseColor("#ff0000"));
					}
				}

				if (!isVip) {
					vipTipView.setText("点亮9大特权");
					vipNameView.setText("普通用户");
					vipNameView.setTextColor(Color.parseColor("#4e3325"));
					// Non-VIP status is fetched again only when never stored or older than 86400
					// seconds; with last 1000 and now 90000 the difference is 89000, so it
					// fetches.
					if (last == 0 || now - last > 24 * 60 * 60) {
						loadVipInfo(opUserId);
					}
				}
			} else {

				// The same user is rendered again from the cached reply without a network request,
				// which also sends another profile visit.
				String content = socialPrefs.getString("social_op_profile", null);
				if (content != null) {
					handleUserInfo(content);
				}
			}
		}

		// Repeats the lookup from initData when the parent was not available then.
		if (indexActivity == null) {
			indexActivity = (IndexActivity) getParent();
		}

		// 恢复底层
		Intent showIntent = new Intent();
		// Sends "update_page" with page 5 to other components of the app.
		showIntent.setAction("update_page");
		showIntent.putExtra("page", 5);
		sendBroadcast(showIntent);
		// Each resume starts at the top of the profile.
		bodyScroll.scrollTo(0, 0);

		// Privilege holds only when the stored boolean is true and the stored end time in seconds
		// is still in the future.
		SharedPreferences sp = getSharedPreferences("robot_talk", MODE_PRIVATE);
		boolean vipYet = sp.getBoolean("sdpovkstmwtm", false);
		long endTime = sp.getLong("jsfaiukaekq", 0);
		long m = System.currentTimeMillis() / 1000;

		if (vipYet && endTime > m) {
			hasVipPrivilege = true;
		} else {
			hasVipPrivilege = false;
		}

		// 重置举报标记
		reportChecks[0] = 0;
		// Cleared with the other two flags so a new report starts with no reasons selected.
		reportChecks[1] = 0;
		reportChecks[2] = 0;

	}

	/**
	 * Shows the invite tile at position 0 followed by each album thumbnail; onItemClick works from
	 * positions, not from getItem.
	 */
	class AlbumAdapter extends BaseAdapter {

		public int getCount() {
			return albumList.size() + 1;
		}

		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		// create a new View for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder;
			if (convertView == null) {
				// Every cell is a fixed 60dp square, the size the expand height in onViewClick
				// assumes.
				convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_album_op, null);
				holder = new AlbumViewHolder();
				holder.albumImage = (ImageView) convertView.findViewById(R.id.item_album_iv);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(CommonUtils.dpToPx(activityContext, 60),
						CommonUtils.dpToPx(activityContext, 60));
				holder.albumImage.setLayoutParams(param);
				holder.albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView.setTag(holder);
			} else {
				holder = (AlbumViewHolder) convertView.getTag();
			}

			// set picture
			if (position == 0) {
				// A sex of 0 picks one invite image; every other value, including unknown, picks
				// the other.
				if (sex == 0) {
					holder.albumImage.setImageResource(R.drawable.iv_invite_girl);
				} else {
					holder.albumImage.setImageResource(R.drawable.iv_invite_boy);
				}

			} else {
				// Offset by one for the invite tile; the value is written into the shared
				// currentItem field.
				currentItem = albumList.get(position - 1);

				String path = (String) currentItem.get("thumb");

				Picasso.with(activityContext).load(path).error(R.drawable.iv_cover_none).into(holder.albumImage);

			}

			return convertView;
		}
	}

	/**
	 * Handles "social_op_msg" broadcasts whose bundle extra "holder" carries a serializable
	 * MessageHolder under "message"; only two commands are acted on.
	 */
	public class SocialOpReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("social_op_msg")) {
				MessageHolder holder = (MessageHolder) intent.getBundleExtra("holder").getSerializable("message");

				String contentStr = holder.getJson();
				String cmdStr = holder.getCmd();

				if (cmdStr.equals("AdminBottleForward")) {
					// 新消息
					SharedPreferences botSp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
					// Marks the bottle list as changed and shows the new-message dot.
					SharedPreferences.Editor editor_z = botSp.edit();
					editor_z.putBoolean("bottlelist_is_changed", true);
					editor_z.commit();

					ImageView botDia = (ImageView) findViewById(R.id.ml_new_message);
					botDia.setVisibility(View.VISIBLE);

				} else if (cmdStr.equals("AdminSocialChatForward")) {
					// 心跳舞动
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// Off 100 ms, on 400 ms, off 100 ms, on 400 ms, played once because of the -1
					// repeat index; skipped when the "vibrator" preference is false, which
					// defaults to true. The field keeps the Vibrator so onPause can cancel it.
					long[] pattern = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
					boolean vibrateEnabled = getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getBoolean("vibrator", true);
					if (vibrateEnabled) {
						vibrator.vibrate(pattern, -1);
					}
					// 新消息
					try {

						JSONObject content = new JSONObject(contentStr);

						String main_content = content.getString("content");
						String createtime = content.getString("createtime");
						String opicon = content.getString("opicon");
						String opname = content.getString("opname");
						int opuserid = content.getInt("opuserid");
						int type = content.getInt("type");
						String refer = content.getString("refer");

						// Incoming types 1, 2 and 3 are stored as 4, 5 and 6; any other type is
						// stored as 4.
						int outCometype;

						if (type == 1) {
							outCometype = 4;
						} else if (type == 2) {
							outCometype = 5;
						} else if (type == 3) {
							outCometype = 6;
						} else {
							outCometype = 4;
						}

						// A message matching on sender, time, stored type, content and refer is
						// treated as a duplicate and skipped entirely, with no notification.
						if (!chatDao.hasMessage(String.valueOf(opuserid), Long.valueOf(createtime), outCometype, main_content, refer)) {

							String loginUserName = socialPrefs.getString("social_nick", "");
							String loginUserId = socialPrefs.getString("social_userid", "");

							ChatMessage cm = new ChatMessage();
							cm.setFromUserId(String.valueOf(opuserid));
							cm.setContent(main_content);
							cm.setCreateTime(createtime);
							cm.setFromUserHead(opicon);
							cm.setToUserName(loginUserName);
							cm.setToUserId(loginUserId);
							cm.setType(outCometype);
							cm.setRefer(refer);
							cm.setStatus(1);
							chatDao.addMessage(cm);

							if (type == 1 && !refer.equals("")) {
								// 礼物
								String[] datas = refer.split(";");
								// For a gift, refer is semicolon-separated and its second-to-last
								// part must be "type:<id>"; "a;type:7;b" stores gift 7 with its
								// create time under the sender's "_gift_show_id" and
								// "_gift_show_time" keys.
								int giftId = 0;
								// Fewer than three parts, a wrong prefix or a non-numeric id store
								// no gift, but the list-change flags below are still set.
								if (datas.length >= 3) {
									String[] giftInfo = datas[datas.length - 2].split(":");
									if (giftInfo.length == 2) {
										if (giftInfo[0].equals("type")) {
											String giftString = giftInfo[1];
											try {
												int giftIdI = Integer.parseInt(giftString);
												giftId = giftIdI;
												SharedPreferences giftSp = getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
												SharedPreferences.Editor giftEditor = giftSp.edit();
												giftEditor.putInt(opuserid + "_gift_show_id", giftId);
												giftEditor.putLong(opuserid + "_gift_show_time", Long.valueOf(createtime));
												giftEditor.commit();
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}
									}
								}

								// Set for every type-1 message with a non-empty refer.
								SharedPreferences.Editor editor = socialPrefs.edit();
								// flag set for list
								editor.putBoolean("social_is_alter", true);
								editor.putBoolean("social_is_alter_forlist", true);
								editor.commit();
							}

							// Gifts with a refer, voice and image messages get fixed notification
							// text; other messages keep their original content.
							switch (type) {
							case 1:

								if (!refer.equals("")) {
									main_content = "给您赠送了一个礼物，赶紧点击查看吧！";
								}
								break;
							case 2:
								main_content = "给你发来语音消息，赶紧去爱聊听听吧！";
								break;
							case 3:
								main_content = "在爱聊给你发了图片，赶紧点击查看吧！";
								break;
							}

							// Receives the original JSON together with the display text.
							HttpConfig.Notity(SocialOpProfileActivity.this, main_content, opname, main_content, contentStr);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}

	}

	/**
	 * Caches the gift cell's icon, count and plus views for reuse.
	 */
	public final class GiftViewHolder {
		public ImageView giftIcon;
		public TextView numText, plusText;
	}

	/**
	 * Caches the album cell's image view for reuse.
	 */
	public final class AlbumViewHolder {
		public ImageView albumImage;
	}

	/**
	 * One cell per gift with a positive count, in the order handleUserInfo added them.
	 */
	class GiftAdapter extends BaseAdapter {

		public int getCount() {
			return giftList.size();
		}

		public Object getItem(int item) {
			return giftList.get(item);
		}

		public long getItemId(int id) {
			return id;
		}

		// create a new View for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activityContext).inflate(R.layout.griditem_gift, null);
				holder = new GiftViewHolder();
				holder.giftIcon = (ImageView) convertView.findViewById(R.id.gi_gift_iv);
				holder.numText = (TextView) convertView.findViewById(R.id.gi_gift_tv_num);
				holder.plusText = (TextView) convertView.findViewById(R.id.gi_gift_tv_plus);

				convertView.setTag(holder);
			} else {
				holder = (GiftViewHolder) convertView.getTag();
			}

			// Writes into the shared currentItem field.
			currentItem = giftList.get(position);

			int num = (Integer) currentItem.get("num");

			// Counts above 999 show as the times sign followed by 999 with the plus label visible,
			// so 1500 shows ×999 and a plus; 12 shows ×12 with the plus hidden.
			if (num > 999) {
				String s = "\u00D7" + "999";
				holder.numText.setText(s);
				holder.plusText.setVisibility(View.VISIBLE);
			} else {
				String s = "\u00D7" + num;
				holder.numText.setText(s);
				holder.plusText.setVisibility(View.GONE);
			}

			// A from value of 0 holds a drawable resource id; any other value holds a remote URL
			// loaded with Picasso.
			if ((Integer) currentItem.get("from") == 0) {
				int res = (Integer) currentItem.get("res");

				holder.giftIcon.setImageResource(res);
			} else {
				String res = (String) currentItem.get("res");
				Picasso.with(activityContext).load(res).error(R.drawable.iv_cover_none).into(holder.giftIcon);
			}

			return convertView;
		}
	}
}
