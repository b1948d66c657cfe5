/*
 * Part of a social chat screen that drives a gift banner. It loads the gift catalogue and
 * remaining counts, keeps the chat input's button in step with the text, and plays other users'
 * gift records as a scrolling banner. The methods share state through SharedPreferences.
 * loadGiftList stores the gift config as JSON, and fetchReceiveRecords later reads it to name each
 * gift. fetchReceiveRecords stores a pending record list that showReceiveRecords plays on a
 * background thread and prunes one entry at a time. Network replies come back through HttpHelper
 * callbacks, and the banner views are touched only from the UI thread via runOnUiThread.
 */
package com.garsato.activity;
import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import unnamed.HttpHelper;
import com.garsato.util.ChatDao;
import com.garsato.util.CommonUtils;
import com.garsato.util.StringTable;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.MarqueeTextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener{

	Context appContext;	
	IndexActivity indexActivity;
	SharedPreferences prefs;
	
	ImageButton toggleButton;
	ImageButton sendButton;
	GridView giftGrid;

	private RelativeLayout giftBanner;
	private MarqueeTextView giftMarquee;
	
	boolean emotionShown;
	Vibrator vibrator;
	String currentPath=null;
		
	ChatDao chatDao;
	int chatCount = 0;
	boolean hasAutoChatted = false;
	
	// Gates the playback loop in showReceiveRecords: the loop runs only while this is true, and
	// the thread clears it after one pass over the records.
	private boolean autoPlayDone = false;
	// True while a gift record is on the banner; the playback thread sets it on show and clears it
	// when it hides the banner 20 seconds later.
	private boolean giftBannerPinned = false;
	
	ChatClickListener clickListener;
	private EmotionAdapter giftAdapter;
	// Gifts the user can send, as built by loadGiftList: id, remaining count, name, vip flag, plus
	// a "from" and "res" pair for the icon source.
	private List<Map<String, Object>> giftList;
	// Every gift in the server config, holding id, name, tips and vip flag, whether or not the
	// user has any left.
	private List<Map<String, Object>> giftConfigList;
	
	String opUserId;
	String openId;
	String nickName;
	int pageIndex;
	
	// Set by inputWatcher: true while the input box is empty (plus button shown), false once it
	// holds text (send button shown).
	Boolean enabled;
	boolean canLoadMore;
	private boolean hasRemark;
	boolean hasLoadedRecords;
	
	int bubbleIndex;
	
	class TextHolder {
		public TextView textView;
	}
	
	// Timer job that calls fetchSerial on the timer's background thread each time the timer fires;
	// startPolling is called from tryAutoChat.
	class PollTask extends TimerTask {
		@Override
		public void run() {
			fetchSerial();
		}
	}
	
	public final class ItemHolder {
		public ImageView icon;
		public TextView title;
		public TextView info;
		public ImageView badge;
	}
	
	public final class AudioItem {
		public String path;
		public View view = null;
	}
	
	// 头像点击：按上次所在页面返回，否则打开对方资料页
	class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A stored page of 4 or 6 sends the user back to that page; any other value, including
			// the default -1, opens the profile and records 5 as the last page.
			int lastPage = prefs.getInt("last_page", -1);
			if (lastPage == 4) {
				indexActivity.showSocialHome();
			} else if (lastPage == 6) {
				indexActivity.showSocialMessages();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("last_page", 5);
				// The key spellings must match the ones the profile screen reads, so they are kept
				// exactly as written.
				editor.putString("socail_profile_opuserid", opUserId);
				editor.putString("socialop_headurl", opHeadUrl);
				editor.commit();
				indexActivity.showSocialProfile();
			}
		}
	}
	
	// 输入框为空时显示加号按钮，有内容时显示发送按钮
	TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			// The length checks are exhaustive, so every edit sets both the icon and the enabled
			// flag.
			if (s.length() == 0) {
				sendButton.setImageResource(R.drawable.x_plus_button);
				enabled = true;
			} else if (s.length() > 0) {
				sendButton.setImageResource(R.drawable.x_send_button);
				enabled = false;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	// Created on the thread that builds the activity, so showAudioError runs on that thread's
	// looper even when the message is posted from a worker; msg.obj must hold an AudioItem.
	Handler audioErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AudioItem item = (AudioItem) msg.obj;
			showAudioError(item);
		}
	};
	
	// 初始化礼物列表
		private void loadGiftList() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("openid", openId);
			// The reply is handled only in onSuccess; onFailure is empty, so a failed request
			// leaves the current gift lists and grid untouched.
			params.put("channelid", "2001");
			
			String url = "http://www.app.example/index.php?mod=garsato&act=checkReceive";
			HttpHelper.postForm(appContext, url, params, new HttpHelper.StringCallback() {

				@Override
				public void onFailure() {
				}

				@Override
				public void onSuccess(String content) {
					CommonUtils.log("getGiftList->" + content);
					try {
						JSONObject jsonObject = new JSONObject(content);
						int retCode = jsonObject.getInt("retCode");
						// Any retCode other than 0 is ignored. A missing key or bad JSON throws
						// JSONException, which aborts the whole update before the grid is touched.
						if (retCode == 0) {
							JSONObject configJson = jsonObject.getJSONObject("giftConfig");
							Iterator iterator = configJson.keys();
							giftConfigList = new ArrayList<Map<String, Object>>();
							while (iterator.hasNext()) {
								String id = (String) iterator.next();
								JSONObject giftJson = configJson.getJSONObject(id);
								String name = giftJson.getString("name");
								String tips = giftJson.getString("tips");
								int isVip = giftJson.getInt("vip");
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("vip", isVip);
								map.put("tips", tips);
								map.put("name", name);
								giftConfigList.add(map);
							}

							JSONObject may = jsonObject.getJSONObject("available");		
							// The check time is stored in seconds, the same unit
							// fetchReceiveRecords uses for its own timestamps.
							long currentTime = System.currentTimeMillis()/1000;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("social_gift_check_time", currentTime);
							editor.putString("social_gift_available", may.toString());
							// The raw config is saved so fetchReceiveRecords can map a gift id to
							// its display name without fetching the catalogue again.
							editor.putString("social_gift_config", configJson.toString());
							editor.commit();
							
							giftList = new ArrayList<Map<String, Object>>();
							Iterator iterator2 = may.keys();
							while (iterator2.hasNext()) {
								String id = (String) iterator2.next();
								// A count of -1 is stored as 0, so the grid never shows a negative
								// number.
								int available = may.getInt(id);
								if (available == -1)
									available = 0;
								// Each available id must also exist in giftConfig; if one is
								// missing, getJSONObject throws and no new grid is built.
								JSONObject giftJson = configJson.getJSONObject(id);
								String name = giftJson.getString("name");
								int isVip = giftJson.getInt("vip");
								
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("num", available);
								map.put("name", name);
								map.put("vip", isVip);
								
								int giftId = Integer.parseInt(id);
								// Ids within the bundled icon array use a local drawable at index
								// id-1, so with 5 bundled icons gift "3" uses giftIcons[2] and
								// gift "6" uses the remote PNG named after its id.
								if (giftId <= HttpConfig.giftIcons.length) {
									map.put("from", 0);
									map.put("res", HttpConfig.giftIcons[giftId-1]);
								} else {
									String imageUrl = "http://files.app.example/garsato/img/gift/gift_" + id + ".png";
									map.put("from", 1);
									map.put("res", imageUrl);
								}
								giftList.add(map);
							}	
							
							loadGiftImages(giftList);
							layoutGiftGrid();
							
							// The adapter is created on the first successful load and only
							// refreshed after that.
							if (giftAdapter == null) {
								giftAdapter = new EmotionAdapter();
								giftGrid.setAdapter(giftAdapter);
							} else {
								giftAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		private int tipIndex = 0;
		String[] tipTemplates = { "搭讪[萌萌]成功","跟[萌萌]成为朋友","高等级用户[虚拟用户]获得插队资格","向[萌萌]表白","决定要继续包养[萌萌]"};
		
		private void showReceiveRecords() {
			String recordListStr = prefs.getString("social_record_list", "");
			// A stored list of length 0 or 1 cannot hold a JSON array of records, so it goes
			// straight to a fetch; an empty array or unparseable JSON also falls back to fetching.
			if (recordListStr.length() > 1) {
				try {
					JSONArray recordListJson = new JSONArray(recordListStr);
					if (recordListJson.length() < 1) {
						fetchReceiveRecords();
						return;
					}
					
					final List<Map<String,Object>> records = new ArrayList<Map<String,Object>>();
					for (int i=0; i<recordListJson.length(); i++) {
						JSONObject jsonObject = recordListJson.getJSONObject(i);
						int id = jsonObject.getInt("id");
						String content = jsonObject.getString("content");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("content", content);
						records.add(map);
					}
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Each record is shown for 20 seconds, then hidden. It is removed from
							// the stored list by id right after it appears, so records not yet
							// shown are still kept if the thread is cut off.
							while (autoPlayDone) {
								for (Map<String,Object> map : records) {
									int id = (Integer) map.get("id");
									final String content = (String) map.get("content");
									
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											CommonUtils.log("content->" + content);
											giftMarquee.setText(content);
											giftBanner.setVisibility(View.VISIBLE);
											giftBannerPinned = true;
										}
									});
									
									// The list is read fresh from preferences on each pass, not
									// taken from the local records copy, so entries written by a
									// later fetch are kept and only the matching id is dropped.
									String tempRecordList = prefs.getString("social_record_list", "");
									try {
										JSONArray tempJsonArray = new JSONArray(tempRecordList);
										JSONArray afterJsonArray = new JSONArray();
										for (int n=0; n<tempJsonArray.length(); n++) {
											int aid = tempJsonArray.getJSONObject(n).getInt("id");
											if (id != aid) {
												afterJsonArray.put(tempJsonArray.getJSONObject(n));
											}
										}
										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("social_record_list", afterJsonArray.toString());
										editor.commit();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									// The hide is posted only after the sleep returns. If the
									// sleep is interrupted, the exception is logged, the banner
									// stays visible and the loop moves on to the next record.
									try {
										Thread.sleep(20000);
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												giftBanner.setVisibility(View.GONE);
												giftBannerPinned = false;
											}
										});
									} catch (InterruptedException e) {
										e.printStackTrace();
									}									
								}
								
								autoPlayDone = false;
							}
						}
					}).start();
				} catch (JSONException e) {
					e.printStackTrace();
					fetchReceiveRecords();
				}
			} else {
				fetchReceiveRecords();
			}
		}
		
		/** 拉取收礼挂件 */
		private void fetchReceiveRecords() {
			Log.e("TEST", "->getReceiveRecord");
			long lastGetRecordTime = prefs.getLong("socail_last_get_record", 0);
			
			long currentTime = System.currentTimeMillis()/1000;
			// Timestamps are in seconds, so a new fetch happens only when more than 100 seconds
			// have passed. For example, a last fetch at 1000 blocks calls until the clock passes
			// 1100.
			if (currentTime - 100 > lastGetRecordTime) {
				String userId = prefs.getString("social_userid", "");				
				int lastRecordId = prefs.getInt("social_last_record_id", 0);
				
				CommonUtils.log("userid->" + userId + ", lastID->" + lastRecordId);
				
				String url = "http://www.app.example/data/receive_record.json";
				HttpHelper.get(appContext, url, new HttpHelper.StringCallback() {
					
					@Override
					public void onFailure() {
					}
					
					@Override
					public void onSuccess(String content) {
						CommonUtils.log("getReceiveRecord->" + content);
						String configStr = prefs.getString("social_gift_config", "");
						try {
							JSONObject jsonObject = new JSONObject(content);
							// If loadGiftList has not yet stored a config, the empty string fails
							// to parse and the whole reply is dropped without updating the stored
							// time.
							JSONObject giftConfig = new JSONObject(configStr);
							int ret = jsonObject.getInt("ret");
							if (ret == 0) {
								JSONArray bannerArray = new JSONArray();
								JSONArray jsonArray = jsonObject.getJSONArray("list");
								int currentRecordId = 0;
								for (int i=0; i<jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									int recordId = Integer.parseInt(jsonObject2.getString("id"));
									// Only records newer than the last stored id are taken. The
									// highest id is tracked before the own-user check, so the
									// user's own records still move the cursor forward and are not
									// fetched again.
									if (lastRecordId < recordId) {
										if (recordId > currentRecordId) {
											currentRecordId = recordId;
										}
										
										String userid = jsonObject2.getString("userid");
										String opuserid = jsonObject2.getString("opuserid");
										if (userid.equals(userId) || opuserid.equals(userId))
											continue;
										
										String gift = jsonObject2.getString("gift");
										String usernick = jsonObject2.getString("usernick");
										String opusernick = jsonObject2.getString("opusernick");
										
										// Falls back to the generic gift label when the gift id is
										// not in the cached config.
										String selected = "礼物";
										if (giftConfig.has(gift)) {
											JSONObject giftJsonObject = giftConfig.getJSONObject(gift);
											selected = giftJsonObject.getString("name");
										}
										
										String recordStr = "「" + usernick + "」赠送「" + opusernick + "」" + selected + "×1~ 还等什么，快慷慨送礼吧！";
										JSONObject oneRecord = new JSONObject();
										oneRecord.put("id", recordId);
										oneRecord.put("content", recordStr);
										bannerArray.put(oneRecord);
									}
								}
								
								Long currentTime = System.currentTimeMillis()/1000;
								SharedPreferences.Editor editor = prefs.edit();
								// The stored list is replaced rather than merged, so records left
								// over from an earlier fetch are overwritten.
								editor.putString("social_record_list", bannerArray.toString());
								if (currentRecordId > 0)
									editor.putInt("social_last_record_id", currentRecordId);
								editor.putLong("socail_last_get_record", currentTime);
								editor.commit();
								
								Log.e("TEST", "maxID->" + currentRecordId);
								// showReceiveRecords may call back here if the list is empty. The
								// fetch time was just saved, so the 100-second guard stops an
								// immediate second request.
								showReceiveRecords();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		
		private boolean tryAutoChat() {
			// The chat partner id, the absence of a remark and fewer than 20 chats must all hold
			// before polling starts; the method returns false in every case.
			if (opUserId.equals("31030498") && !hasRemark && chatCount < 20) {
				startPolling();
				hasAutoChatted = true;
			}
			return false;
		}
		
		private void showRandomNotice() {
			int num = prefs.getInt("virtual_num", 0);
			num++;
			// The counter runs from 1 to 999 and wraps. A stored 999 becomes 1000 and is reset to
			// 1, so entry 0 of the table is never read.
			if (num == 1000)
				num = 1;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("virtual_num", num);
			editor.commit();
			
			String name = StringTable.entries[num];
			int index = new Random().nextInt(tipTemplates.length-1);
			// Index 2 gets a fixed sentence with the name in corner quotes; every other index puts
			// the bracketed name in front of the template.
			if (index == 2) {
				giftMarquee.setText("高等级用户「" + name + "」获得插队资格");
			} else {
				giftMarquee.setText("[" + name + "]" + tipTemplates[index]);
			}
			giftBanner.setVisibility(View.VISIBLE);
		}
		
		private boolean isDailyPairRecorded() {
			long currentTime = System.currentTimeMillis()/1000;
			Cursor cursor = chatDao.queryMessages(Integer.valueOf(opUserId), currentTime, -1, 2);
			List<Map<String,Object>> records = new ArrayList<Map<String,Object>>();
			
			// Rows are read in the order the DAO returns them. Only the first two are inspected
			// below, and the time column is kept as a string.
			while(cursor.moveToNext()) {
				Integer type = cursor.getInt(cursor.getColumnIndex("type"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", type);
				map.put("time", time);
				records.add(map);
			}
			cursor.close();
			
			// Needs at least two rows. Both of the first two must have type 10, and the first
			// row's time must fall on today's date.
			if (records.size() < 2)
				return false;
			
			Map<String,Object> lastRecord = records.get(0);
			Integer lastType = (Integer) lastRecord.get("type");
			if (lastType != 10)
				return false;
			
			Map<String,Object> beforeRecord = records.get(1);
			Integer beforeType = (Integer) beforeRecord.get("type");
			if (beforeType != 10)
				return false;
			
			// 检查是否在当天
			String lastTimeStr = (String) lastRecord.get("time");
			// The stored time is in seconds, so it is multiplied by 1000 for Date. Both dates are
			// formatted as yyyyMMdd in the device's default time zone, so the comparison is by
			// local calendar day, not by a 24-hour window.
			long lastTime = Long.parseLong(lastTimeStr);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			
			String currentDay = formatter.format(new Date());
			String lastDay = formatter.format(new Date(lastTime*1000));
			
			if (currentDay.equals(lastDay)) {	
				return true;
			} else {
				return false;
			}
		}
}
