/*
 * Runs a one-to-one social chat screen inside IndexActivity. It covers chat navigation, an action
 * grid for camera, album and the "truth" question, and a paged emoticon panel that writes into the
 * text input. The truth request goes to the SocialGreet endpoint, and the reply is stored through
 * ChatDao and shown as a bubble. It also unlocks any achievement the server reports, and records
 * the time and page in SharedPreferences. A one-time guide overlay is shown the first time the
 * action grid opens after records have loaded; dismissing it can start AchievementService for the
 * "newguide" item.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.garsato.adapter.MessageGridAdapter;
import com.garsato.model.ChatMessage;
import unnamed.HttpHelper;
import com.garsato.util.AchievementDao;
import com.garsato.util.ChatDao;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.GiftPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener {
	Activity hostActivity;
	Context appContext;
	SharedPreferences prefs;
	ImageButton imageButton;
	private View tipView;
	// Set true when the action grid is shown and false when it is hidden, so it tracks the action
	// grid rather than the emoticon pager.
	boolean emotionShown;
	private RelativeLayout bottomLayout;
	EditText inputEdit;
	int screenWidth;
	String userId;
	String chatUserId;
	String nickName;
	String openId;
	String opUserId;
	IndexActivity indexActivity;
	ChatDao chatDao;
	LinearLayout dotContainer;
	ImageView dot1, dot2, dot3,dot4,dot5;
	int pageIndex;
	ArrayList<GridView> gridViews;
	private RelativeLayout actionGridContainer;
	ButtonClickListener clickListener;
	private View guideAddView;
	private View footerView;
	// When true, the next showActionGrid call inflates the truth guide overlay, then clears this
	// flag.
	boolean hasLoadedRecords;
	ViewPager emotionPager;
	VoiceRecorder voiceRecorder;
	MediaPlayer mediaPlayer = null;

	// Time of the last shown message in epoch seconds; 0 means no message yet, which suppresses
	// the time separator.
	long lastMessageTime;

	// Runs on the Timer's background thread, not the UI thread, and only forwards each tick to
	// onTimerTick.
	class TickTask extends TimerTask {
		@Override
		public void run() {
			onTimerTick();
		}
	}

	// 解析形如 key={value};key={value} 的支付结果
	class PayResult {
		/**
		 * Each field stays null when its key is absent from the raw string.
		 */
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * Splits on ';' and matches each part by prefix. For "resultStatus={9000};memo={ok}" the
		 * first part sets resultStatus and the second sets memo.
		 */
		public PayResult(String rawResult) {
			if (!TextUtils.isEmpty(rawResult)) {
				for (String part : rawResult.split(";")) {
					if (part.startsWith("resultStatus")) {
						resultStatus = getValue(part, "resultStatus");
					}
					if (part.startsWith("result")) {
						result = getValue(part, "result");
					}
					if (part.startsWith("memo")) {
						memo = getValue(part, "memo");
					}
				}
			}
		}

		/**
		 * Takes the text after "key={" up to the last '}' in the part. For "memo={ok}", the prefix
		 * has length 6 and start 0, giving substring(6, 8) = "ok".
		 */
		private String getValue(String content, String key) {
			String prefix = key + "={";
			int start = content.indexOf(prefix);
			return content.substring(prefix.length() + start, content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			// Rebuilds the same key={value};... layout that the constructor parses.
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}
	}

	// Pairs a message's text with the view that displays it; view starts null.
	public final class MessageItem {
		public String text;
		public View view = null;
	}

	// Navigation is delegated to the hosting IndexActivity.
	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			indexActivity.goBack();
		}
	}

	class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The stored "last_page" value picks the route: 4 goes back, 6 opens the twentieth
			// tab, and any other value (including the -1 default) saves page 5 with the other
			// user's id and head URL before opening the eighth tab.
			int lastPage = prefs.getInt("last_page", -1);
			if(lastPage == 4) {
				indexActivity.handleBackKey();
			}else if(lastPage == 6) {
				indexActivity.showTwentyTab();
			}else{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("last_page", 5);
				editor.putString("socail_profile_opuserid", opUserId);
				editor.putString("socialop_headurl", opHeadUrl);
				editor.commit();
				indexActivity.showEightTab();
			}
		}
	}

	// View holder for a chat list row: avatar, badge, name and time.
	public final class ItemHolder {
		public ImageView avatar;
		public ImageView badge;
		public TextView nameText;
		public TextView timeText;
	}

	// View holder for a row showing a single label.
	class TextHolder {
		public TextView label;
	}

	// Requests a truth question for the other user (opUserId). On success it stores and shows it
	// as a chat message; on any failure it shows a timeout toast.
	private void requestSocialGreet() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		// The form carries the user's openid, the fixed channel id 2001 and the target opuserid.
		HttpHelper.postForm(appContext, "https://api.example/index.php?mod=maidSocial&act=SocialGreet", params,
				new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String response) {
				CommonUtils.log("真心话>>>" + response);
				try {
					JSONObject json = new JSONObject(response);
					int ret = json.getInt("ret");
					if (ret == 0) {
						// When tryAutoChat returns true the reply is dropped entirely: nothing is
						// stored, shown or unlocked.
						if (tryAutoChat()) {
							return;
						}
						JSONObject data = json.getJSONObject("data");
						String answer = data.getString("content");
						Long time = data.getLong("createtime");
						ChatMessage cmessage = new ChatMessage();
						cmessage.setUserId(userId);
						cmessage.setContent(answer);
						cmessage.setCreateTime(String.valueOf(time));
						cmessage.setChatUserId(chatUserId);
						cmessage.setNickName(nickName);
						cmessage.setOpUserId(opUserId);						
						// Type 10 marks the stored message as a truth question.
						cmessage.setType(10);
						// The database row id is passed to createBubbleView so the bubble can
						// refer to its stored record.
						int insertId = chatDao.insert(cmessage);
						
						Long mtime = System.currentTimeMillis() / 1000;
						// A time separator is added only when a previous message exists and more
						// than 300 seconds (five minutes) have passed, e.g. last 1000 and now 1400
						// gives a gap of 400, so a line is added.
						if (lastMessageTime > 0 && Math.abs(mtime - lastMessageTime) > 300) {
							addTimeLine(mtime, -1);
						}
						lastMessageTime = mtime;
						
						// Saves the message time and marks the chat page (2) as the last page
						// visited.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("social_chat_storetime", mtime);
						editor.putInt("last_page", 2);
						editor.commit();
						createBubbleView(cmessage, -1, insertId);

						// An "item" key in the reply grants an achievement; title, desc and badge
						// are read from the same top-level object.
						if (json.has("item")) {
							String achitem = json.getString("item");
							String achtitle = json.getString("title");
							String achintro = json.getString("desc");
							int acheck = json.getInt("badge");

							AchievementDao achDao = new AchievementDao(appContext);
							Cursor cursor = achDao.query(achitem);
							int achCount = cursor.getCount();
							cursor.close();
							// The achievement is inserted and announced only if no row for this
							// item exists yet, so a repeated reply does not unlock it twice.
							if (achCount == 0) {
								long resId = achDao.insert(achitem, achtitle, achintro, acheck);
								if (resId > 0) {
									CommonUtils.showToast(appContext, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
									CommonUtils.showAchievement(appContext, SocialChatActivity.this, achitem, achtitle, achintro, acheck);
								}
							}
						}

					}else if(ret == 556){
						// ret 556 means the user is banned from the truth game; every other
						// non-zero ret gets the generic timeout toast.
						CommonUtils.showToast(appContext, "该用户已被封号，无法玩真心话", Toast.LENGTH_SHORT);
					}else {
						CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// JSON errors such as a missing "data" or "content" key end up here and show
					// the same timeout toast as a network failure.
					e.printStackTrace();
					CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailure() {
				// Network failure uses the same message as a server error.
				CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
	}

	// 相机、图片和真心话选项
	private void showActionGrid() {
		// Builds a three-item grid; item order fixes the click positions used below: 0 camera, 1
		// album, 2 truth.
		LayoutInflater inflater = LayoutInflater.from(appContext);
		View gridLayout = inflater.inflate(R.layout.message_grid_layout, null);

		GridView gview = (GridView) gridLayout.findViewById(R.id.message_grid);

		List<Map<String, Object>> gridDataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> gdata = new HashMap<String, Object>();
		gdata.put("icon", R.drawable.ib_camera);
		gdata.put("text", "相机");
		gridDataList.add(gdata);
		gdata = new HashMap<String, Object>();
		gdata.put("icon", R.drawable.ib_pic);
		gdata.put("text", "图片");
		gridDataList.add(gdata);
		gdata = new HashMap<String, Object>();
		gdata.put("icon", R.drawable.ib_truth);
		gdata.put("text", "真心话");
		gridDataList.add(gdata);

		// All three flags are 0, one per item label, and are passed to the adapter together with
		// the mode string "all".
		Map<String, Integer> gFlagsData = new HashMap<String, Integer>();
		gFlagsData.put("相机", 0);
		gFlagsData.put("图片", 0);
		gFlagsData.put("真心话", 0);

		gview.setAdapter(new MessageGridAdapter(appContext, gridDataList, gFlagsData, "all"));

		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Camera and album close the grid before acting, while truth leaves it open.
				switch (position) {
				case 0:
					hideActionGrid();
					StatService.onEvent(appContext, "4001054", "ChatChooseCameraClick");
					takePhoto();
					break;
				case 1:
					hideActionGrid();
					StatService.onEvent(appContext, "4001055", "ChatChooseAlbumClick");
					openAlbum();
					break;
				case 2:
					StatService.onEvent(appContext, "4001063", "ChatChooseTruthClick");
					// isDailyPairRecorded blocks a new question with a "wait for them" toast,
					// which says two questions in a row went unanswered.
					if (isDailyPairRecorded()) {
						CommonUtils.showToast(appContext, "连续两个问题对方都没回答，等Ta一会", Toast.LENGTH_SHORT);
					}else {
						StatService.onEvent(appContext, "200503", "点击真心话选项次数");
						StatService.onEvent(appContext, "200504", "点击真心话选项用户数", 1);
						requestSocialGreet();
					}
					break;
				}
			}
		});

		// Replaces any earlier grid so repeated calls do not stack layouts.
		actionGridContainer.removeAllViews();
		actionGridContainer.addView(gridLayout);
		actionGridContainer.setVisibility(View.VISIBLE);
		emotionShown = true;

		// 加载引导
		if (hasLoadedRecords) {
			// The guide comes from a ViewStub that inflate() replaces in the hierarchy, so a later
			// call would not find it by this id again.
			ViewStub stub = (ViewStub) findViewById(R.id.sc_vs_guide_truth);
			stub.setLayoutResource(R.layout.viewstub_guide_socialtruth);
			// The guide shows its own copy of the same grid data in "guide" mode.
			footerView = stub.inflate();
			RelativeLayout truthRl = (RelativeLayout) footerView.findViewById(R.id.vs_truth_rl_addition);
			LayoutInflater inflater2 = LayoutInflater.from(appContext);
			View contentview = inflater2.inflate(R.layout.message_grid_layout, null);
			GridView gridview = (GridView) contentview.findViewById(R.id.message_grid);
			gridview.setAdapter(new MessageGridAdapter(appContext, gridDataList, gFlagsData, "guide"));
			truthRl.removeAllViews();
			truthRl.addView(contentview);
			// Tapping anywhere on the guide hides it and detaches both guide views from the host
			// activity's content root. Any exception during removal is ignored.
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					footerView.setVisibility(View.GONE);
					try {
						// The views are looked up as the first child of android.R.id.content in
						// the host activity's decor view.
						ViewGroup activityView = (ViewGroup) hostActivity.getWindow().getDecorView();
						ViewGroup contentParent = (ViewGroup) activityView.findViewById(android.R.id.content);
						ViewGroup content = (ViewGroup) contentParent.getChildAt(0);
						if (guideAddView != null) {
							content.removeView(guideAddView);
						}
						if (footerView != null) {
							content.removeView(footerView);
						}
						guideAddView = null;
						footerView = null;
					} catch (Exception e) {
					}

					// The "newguide" achievement is requested only once all three guides are done:
					// the robot_talk guide flag is set and both first-visit flags are false.
					boolean isGuideFooterShown = getSharedPreferences("robot_talk", Activity.MODE_PRIVATE).getBoolean("IsSGuideShown", false);
					boolean isFirstComeChatPage = prefs.getBoolean("is_first_in_socialchat", true);
					boolean isFirstComeProfilePage = prefs.getBoolean("social_first_in_profile", true);
					if (isGuideFooterShown && !isFirstComeChatPage && !isFirstComeProfilePage) {
						AchievementDao dao = new AchievementDao(appContext);
						Cursor newguideCursor = dao.query("newguide");
						int newguideCount = newguideCursor.getCount();
						newguideCursor.close();
						// The service is started only when no "newguide" row exists yet, so a
						// finished guide is not rewarded twice.
						if (newguideCount == 0) {
							Intent achService = new Intent(appContext, AchievementService.class);
							achService.putExtra("achitem", "newguide");
							startService(achService);
						}
					}
				}
			});

			// In the guide grid only the truth item (position 2) responds. It sends the request
			// and then tears down the guide exactly like a tap on the overlay.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions 0 and 1 fall to default and do nothing while the guide is shown.
					switch (position) {
					case 2:
						StatService.onEvent(appContext, "4001063", "ChatChooseTruthClick");
						if (isDailyPairRecorded()) {
							CommonUtils.showToast(appContext, "连续两个问题对方都没回答，等Ta一会", Toast.LENGTH_SHORT);
						}else {
							requestSocialGreet();
							footerView.setVisibility(View.GONE);
							try {
								ViewGroup activityView = (ViewGroup) hostActivity.getWindow().getDecorView();
								ViewGroup contentParent = (ViewGroup) activityView.findViewById(android.R.id.content);
								ViewGroup content = (ViewGroup) contentParent.getChildAt(0);
								if (guideAddView != null) {
									content.removeView(guideAddView);
								}
								if (footerView != null) {
									content.removeView(footerView);
								}
								guideAddView = null;
								footerView = null;
							} catch (Exception e) {
							}

							boolean isGuideFooterShown = getSharedPreferences("robot_talk", Activity.MODE_PRIVATE).getBoolean("IsSGuideShown", false);
							boolean isFirstComeChatPage = prefs.getBoolean("is_first_in_socialchat", true);
							boolean isFirstComeProfilePage = prefs.getBoolean("social_first_in_profile", true);
							if (isGuideFooterShown && !isFirstComeChatPage && !isFirstComeProfilePage) {
								AchievementDao dao = new AchievementDao(appContext);
								Cursor newguideCursor = dao.query("newguide");
								int newguideCount = newguideCursor.getCount();
								newguideCursor.close();
								if (newguideCount == 0) {
									Intent achService = new Intent(appContext, AchievementService.class);
									achService.putExtra("achitem", "newguide");
									startService(achService);
								}
							}
						}
						break;
					default:
						break;
					}
				}
			});

			// Clearing the flag and the first-visit preference keeps this guide from being built
			// again on later openings of the grid.
			hasLoadedRecords = false;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("is_first_in_socialchat", false);
			editor.commit();
			footerView.setVisibility(View.VISIBLE);
		}
	}

	// Reverses showActionGrid: drops the grid view and clears emotionShown.
	private void hideActionGrid() {
		actionGridContainer.removeAllViews();
		actionGridContainer.setVisibility(View.GONE);
		emotionShown = false;
	}

	// 表情
	private void hideEmojiPanel() {
		// The dot row and bottom layout are hidden together with the pager, and only when the
		// pager is visible.
		if (emotionPager.getVisibility() == View.VISIBLE) {
			emotionPager.setVisibility(View.GONE);
			dotContainer.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}

		// The tip view is optional, so it is checked for null first.
		if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
			tipView.setVisibility(View.GONE);
		}
	}

	// dot5 is hidden because the panel has four pages, one per grid.
	private void showEmojiPanel() {
		dot5.setVisibility(View.GONE);
		// The four grids are built once and cached. They are rebuilt only when the list is missing
		// or no longer holds four grids.
		if (gridViews == null || gridViews.size() != 4) {
			GridView gv1 = (GridView) View.inflate(appContext, R.layout.gridview, null);
			GridView gv2 = (GridView) View.inflate(appContext, R.layout.gridview, null);
			GridView gv3 = (GridView) View.inflate(appContext, R.layout.gridview, null);
			GridView gv4 = (GridView) View.inflate(appContext, R.layout.gridview, null);

			GridView[] gvs = { gv1, gv2, gv3, gv4 };
			// Each row of EmoticonData.images fills the grid at the same index, one SimpleAdapter
			// item per image resource.
			for (int i = 0; i < EmoticonData.images.length; i++) {
				List<Map<String, Object>> gdatas = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < EmoticonData.images[i].length; j++) {
					Map<String, Object> gdata = new HashMap<String, Object>();
					gdata.put("image", EmoticonData.images[i][j]);
					gdatas.add(gdata);
				}
				SimpleAdapter adapter1 = new SimpleAdapter(appContext, gdatas, R.layout.emotion, new String[] { "image" }, new int[] { R.id.emoImage });
				gvs[i].setAdapter(adapter1);

				// Copies the loop index into a final local so each click listener reads its own
				// page's image and name arrays.
				final int gIndex = i;
				gvs[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int[] images = EmoticonData.images[gIndex];
						String[] names = EmoticonData.names[gIndex];

						// The bitmap is decoded from the image resource and wrapped in an
						// ImageSpan laid over the whole emoticon name. The input keeps the name
						// text but shows the picture.
						Bitmap bm = BitmapFactory.decodeResource(getResources(), images[position % images.length]);
						ImageSpan span = new ImageSpan(appContext, bm);
						// substring(0, length) covers the whole name, so the span spans every
						// character of it.
						SpannableString ss = new SpannableString(names[position].substring(0, names[position].length()));
						ss.setSpan(span, 0, names[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						inputEdit.append(ss);
					}
				});
			}
			// The cached list order fixes the pager order: gv1 is page 0 through gv4 as page 3.
			gridViews = new ArrayList<GridView>();
			gridViews.add(gv1);
			gridViews.add(gv2);
			gridViews.add(gv3);
			gridViews.add(gv4);
		}

		// A new adapter is set on every call; it pages over the cached grids instead of creating
		// views.
		emotionPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the grid itself, so identity comparison is enough to
				// match page and view.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// Page count follows the cached list, which is four after the build step above.
				return gridViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(gridViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(gridViews.get(position));
				return gridViews.get(position);
			}
		});

		// Marks the first page as current, since a newly set adapter starts at page 0.
		dot1.setImageResource(R.drawable.page_focused);
		dot2.setImageResource(R.drawable.page_unfocused);
		dot3.setImageResource(R.drawable.page_unfocused);
		dot4.setImageResource(R.drawable.page_unfocused);
		dot5.setImageResource(R.drawable.page_unfocused);

		if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
			tipView.setVisibility(View.GONE);
		}
	}

}
