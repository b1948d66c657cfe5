/*
 * Runs a one-to-one social chat screen hosted inside an IndexActivity parent, reading both users'
 * identities and display settings from shared preferences. initViews needs the preferences, click
 * listener, screen size and nickname that initFields sets, so initFields must run first. Pulling
 * the message list down reloads older records from the first tagged row. Tapping a gift either
 * sends it, opens a purchase popup or shows a toast, depending on its vip flag and daily count.
 * The gift animation drops up to twenty icons, taken from bundled resources or from a file cache
 * on external storage.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garsato.albumViewer.AlbumViewerActivity;
import com.garsato.util.AudioCache;
import com.garsato.util.AvatarHelper;
import com.garsato.util.BitmapMemoryCache;
import com.garsato.util.ChatDao;
import com.garsato.util.ImageDiskCache;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.MarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;

/**
 * Implements the gift popup's purchase callback and the chat menu's item callback, so those
 * widgets report back to this activity.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener,
		ChatMenuPopup.OnChatMenuItemClickListener {

	// Recording dialog built fresh by each showRecordDialog call; avatarImage and nameText point
	// into its layout and stay null until it is first shown.
	private Dialog progressDialog;
	private ImageView avatarImage;
	private TextView nameText;

	// Preferences file "socialvip_sp", opened in initFields.
	private SharedPreferences vipPrefs;

	// Rows behind the gift grid; the item click handler reads keys "vip", "num", "name" and "id"
	// from each map.
	private List<Map<String, Object>> giftList;
	private List<Map<String, Object>> giftConfigList;
	// Overlay that holds the falling gift icons; it is made visible when an animation starts and
	// hidden again 3000 ms later.
	private RelativeLayout animContainer;
	// giftViews and giftStartYs are parallel lists: entry i of each describes the same icon, and
	// both are appended together in addGiftView.
	private List<ImageView> giftViews = new ArrayList<ImageView>();
	private List<Float> giftStartYs = new ArrayList<Float>();
	// Set while an animation is on screen, so a second gift tap does not start an overlapping one;
	// it is cleared by the delayed hide or on an exception.
	private boolean isGiftAnimating;
	private RelativeLayout recordLayout;
	private MarqueeTextView giftMarquee;
	ImageButton backButton;
	ImageButton emojiButton;
	TextView titleText;
	RelativeLayout bottomTextLayout;
	ImageButton toVoiceButton;
	ImageButton emotionButton;
	ImageButton giftButton;
	ImageButton sendButton;
	EditText inputEdit;
	RelativeLayout bottomVoiceLayout;
	ImageButton leftArrowButton;
	ImageButton talkButton;
	private RelativeLayout bottomLayout;
	private RelativeLayout emoNormalLayout;
	private RelativeLayout emoCuteLayout;
	Context appContext;
	Activity hostActivity;
	// Loaded from the "level" int in the "robot_talk" preferences, defaulting to 0.
	int chatCount = 0;

	private ImageButton jumpQueueButton;
	SharedPreferences userPrefs;
	private String platformId;

	int chatState;
	// Set to true in initFields.
	Boolean enabled;
	String userId;
	// The other user's id; it scopes the older-message load and is passed to the profile page.
	String opUserId;
	// Read from the "local_headshow_url" preference key.
	String chatUserId;
	String nickName;
	String openId;

	// screenWidth holds the display width in pixels and pageIndex holds the display height, which
	// is the end translationY of each falling gift.
	int screenWidth;
	int pageIndex;
	VoiceRecorder voiceRecorder;
	AudioCache fileHelper;
	ChatDao chatDao;
	ButtonClickListener clickListener;

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Leaves the chat by asking the host IndexActivity to switch tabs.
			indexActivity.showSevenTab();
		}
	}

	String pendingText;
	SharedPreferences prefs;
	// Read from "is_first_in_socialchat", defaulting to true when the key is absent.
	boolean hasLoadedRecords;
	// While true, touching the message list or the input also calls hideActionGrid.
	boolean emotionShown;
	IndexActivity indexActivity;

	/**
	 * 打开用户资料页
	 */
	class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// last_page 4 goes back and 6 switches to another tab. Any other value, including the
			// default -1 when the key is missing, stores 5 together with the other user's id and
			// head URL for the profile page, then opens it.
			int lastPage = prefs.getInt("last_page", -1);
			if (lastPage == 4) {
				indexActivity.handleBackKey();
			} else if (lastPage == 6) {
				indexActivity.showTwentyTab();
			} else {
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("last_page", 5);
				ed.putString("socail_profile_opuserid", opUserId);
				ed.putString("socialop_headurl", opHeadUrl);
				// commit writes synchronously, so the values are stored before showEightTab
				// switches pages.
				ed.commit();
				indexActivity.showEightTab();
			}
		}
	}

	class TextHolder {
		public TextView label;
	}

	String opHeadUrl;
	ElasticScrollView scrollView;
	private GiftPopupWindow giftPopup;

	// Tag attached to message rows. The refresh handler parses tag with Long.valueOf, so it must
	// hold a decimal number, and passes position on to loadMessages.
	class ItemTag {
		public int position = 0;
		public String tag = "";
	}

	HorizontalScrollView emojiScroll;
	GridView giftGrid;

	int bubbleIndex;

	public final class AudioItem {
		public String text;
		public View itemView = null;
	}

	public final class ItemHolder {
		public TextView timeText;
		public TextView nameText;
		public ImageView avatar;
		public ImageView badge;
	}

	boolean canLoadMore;

	ArrayList<GridView> gridViews;
	private RelativeLayout actionGridContainer;

	// Page indicators for the five emotion pager pages, 0 through 4.
	ImageView dot1;
	ImageView dot2;
	ImageView dot3;
	ImageView dot4;
	ImageView dot5;
	LinearLayout dotContainer;

	ViewPager emotionPager;

	class PayResult {

		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * Parses a semicolon-separated string of key={value} segments into the three fields.
		 */
		public PayResult(String rawResult) {

			// For null or empty input all three fields stay null.
			if (TextUtils.isEmpty(rawResult))
				return;

			// Each segment is checked against all three prefixes independently, and a later
			// matching segment overwrites an earlier value.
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
			// Rebuilds the fields in the same key={value} form; a field that was never set prints
			// as null.
			return "resultStatus={" + resultStatus + "};memo=" + "{" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * Returns the text between the first "key={" and the last "}" in the segment, for example
		 * "memo={abc}" with key "memo" gives substring(6, 9), which is "abc". The segment must
		 * contain a closing brace after the prefix, or substring throws.
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}

		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}
	}

	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			// When the task is scheduled on a Timer, this runs on the timer's background thread
			// rather than the UI thread.
			fetchSerial();
		}
	}

	/**
	 * 加载图片（先从内存缓存取，没有的话再从SD卡取）
	 * 
	 * @param imageUrl
	 *            图片URL
	 */
	private Bitmap loadBitmap(String imageUrl) {
		// Looks in memory first, then on disk, then asks the disk cache to fetch and store the
		// image; whatever tier finds it is copied into memory.
		BitmapMemoryCache ram = new BitmapMemoryCache(appContext);
		ImageDiskCache sdcard = new ImageDiskCache();
		// 先查内存里有没有
		Bitmap bitmap = ram.getBitmap(imageUrl);
		if (bitmap == null) {
			// On a memory miss with external storage not mounted there is no disk tier, so the
			// result is null.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return null;
			}
			// 再尝试从SD卡读取
			bitmap = sdcard.getBitmap(imageUrl, true);
			if (bitmap == null) {
				// A non-null, non-empty path counts as success, after which the bitmap is read
				// back from disk and kept in memory.
				String path = sdcard.cacheImage(imageUrl);
				if (path != null && !path.equals("")) {
					bitmap = sdcard.getBitmap(imageUrl, true);
					if (bitmap != null) {
						ram.putBitmap(imageUrl, bitmap);
					}
				}
			} else {
				// A disk hit is copied into memory so the next call for the same URL skips the
				// disk.
				ram.putBitmap(imageUrl, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 初始化变量
	 */
	private void initFields() {
		// Both context fields refer to this activity.
		appContext = this;
		hostActivity = this;
		// The activity must be hosted by an IndexActivity; any other parent makes this cast throw
		// ClassCastException.
		indexActivity = (IndexActivity) getParent();
		clickListener = new ButtonClickListener();
		openId = HttpConfig.getOpenid(appContext);
		enabled = true;
		// "social_sp" holds both users' ids, the nickname and head URL, and the navigation state
		// that ProfileClickListener reads.
		prefs = getSharedPreferences("social_sp", Activity.MODE_PRIVATE);
		vipPrefs = getSharedPreferences("socialvip_sp", Activity.MODE_PRIVATE);
		userPrefs = getSharedPreferences("robot_talk",
				MODE_PRIVATE);
		userId = prefs.getString("social_userid", "");
		opUserId = prefs.getString("social_chat_opuserid", "");
		nickName = prefs.getString("social_chat_opusernick", "");
		opHeadUrl = prefs.getString("social_chat_opuserhead", "");

		chatUserId = prefs.getString("local_headshow_url", "");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		pageIndex = dm.heightPixels;
		pendingText = "";
		voiceRecorder = new VoiceRecorder(appContext);
		fileHelper = new AudioCache();
		bubbleIndex = 0;
		canLoadMore = true;
		chatDao = new ChatDao(appContext);
		emotionShown = false;
		// Read from "is_first_in_socialchat", defaulting to true.
		hasLoadedRecords = prefs.getBoolean("is_first_in_socialchat", true);
		giftConfigList = new ArrayList<Map<String, Object>>();

		platformId = userPrefs.getString("account_qq_openid", "");
		chatCount = userPrefs.getInt("level", 0);
	}

	/**
	 * 初始化按钮等
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.sc_ib_back);
		emojiButton = (ImageButton) findViewById(R.id.sc_ib_more);
		titleText = (TextView) findViewById(R.id.sc_tv_title);
		bottomTextLayout = (RelativeLayout) findViewById(R.id.sc_rl_bottom_text);
		toVoiceButton = (ImageButton) findViewById(R.id.sc_ib_tovoice);
		emotionButton = (ImageButton) findViewById(R.id.sc_ib_emotion);
		// Shows the "new" marker on the emotion button until the "show_sc_emo_0217" flag has been
		// stored as true.
		if (!prefs.getBoolean("show_sc_emo_0217", false)) {
			findViewById(R.id.sc_iv_emo_new).setVisibility(View.VISIBLE);
		}
		giftButton = (ImageButton) findViewById(R.id.sc_ib_gift);
		sendButton = (ImageButton) findViewById(R.id.sc_ib_send);
		inputEdit = (EditText) findViewById(R.id.sc_edit_msg);
		bottomVoiceLayout = (RelativeLayout) findViewById(R.id.sc_rl_bottom_voice);
		leftArrowButton = (ImageButton) findViewById(R.id.sc_ib_tokeyboard);
		talkButton = (ImageButton) findViewById(R.id.sc_ib_talk);
		emotionPager = (ViewPager) findViewById(R.id.sc_vp_emotion);
		emotionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				// Highlights the dot matching the selected page and clears the other four; pages
				// above 4 leave the dots unchanged.
				switch (page) {
				case 0:
					dot1.setImageResource(R.drawable.page_focused);
					dot2.setImageResource(R.drawable.page_unfocused);
					dot3.setImageResource(R.drawable.page_unfocused);
					dot4.setImageResource(R.drawable.page_unfocused);
					dot5.setImageResource(R.drawable.page_unfocused);
					break;
				case 1:
					dot1.setImageResource(R.drawable.page_unfocused);
					dot2.setImageResource(R.drawable.page_focused);
					dot3.setImageResource(R.drawable.page_unfocused);
					dot4.setImageResource(R.drawable.page_unfocused);
					dot5.setImageResource(R.drawable.page_unfocused);
					break;
				case 2:
					dot1.setImageResource(R.drawable.page_unfocused);
					dot2.setImageResource(R.drawable.page_unfocused);
					dot3.setImageResource(R.drawable.page_focused);
					dot4.setImageResource(R.drawable.page_unfocused);
					dot5.setImageResource(R.drawable.page_unfocused);
					break;
				case 3:
					dot1.setImageResource(R.drawable.page_unfocused);
					dot2.setImageResource(R.drawable.page_unfocused);
					dot3.setImageResource(R.drawable.page_unfocused);
					dot4.setImageResource(R.drawable.page_focused);
					dot5.setImageResource(R.drawable.page_unfocused);
					break;
				case 4:
					dot1.setImageResource(R.drawable.page_unfocused);
					dot2.setImageResource(R.drawable.page_unfocused);
					dot3.setImageResource(R.drawable.page_unfocused);
					dot4.setImageResource(R.drawable.page_unfocused);
					dot5.setImageResource(R.drawable.page_focused);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		dotContainer = (LinearLayout) findViewById(R.id.sc_ll_pageindex);
		dot1 = (ImageView) findViewById(R.id.sc_iv_page0_select);
		dot2 = (ImageView) findViewById(R.id.sc_iv_page1_select);
		dot3 = (ImageView) findViewById(R.id.sc_iv_page2_select);
		dot4 = (ImageView) findViewById(R.id.sc_iv_page3_select);
		dot5 = (ImageView) findViewById(R.id.sc_iv_page4_select);
		bottomLayout = (RelativeLayout) findViewById(R.id.sc_rl_emo_select);
		emoNormalLayout = (RelativeLayout) findViewById(R.id.sc_rl_emo_normal);
		emoCuteLayout = (RelativeLayout) findViewById(R.id.sc_rl_emo_cute);
		emoNormalLayout.setOnClickListener(clickListener);
		emoCuteLayout.setOnClickListener(clickListener);
		emojiScroll = (HorizontalScrollView) findViewById(R.id.sc_hs_gift);
		giftGrid = (GridView) findViewById(R.id.sc_gv_gift);
		scrollView = (ElasticScrollView) findViewById(R.id.sc_es_msglist);
		actionGridContainer = (RelativeLayout) findViewById(R.id.sc_rl_addition);
		animContainer = (RelativeLayout) findViewById(R.id.sc_fl_anim_container);
		recordLayout = (RelativeLayout) findViewById(R.id.sc_rl_record);
		giftMarquee = (MarqueeTextView) findViewById(R.id.sc_tv_record);
		// The marquee needs the screen width measured in initFields.
		giftMarquee.setScreenWidth(screenWidth);
		titleText.setText(nickName);
		backButton.setOnClickListener(clickListener);
		emojiButton.setOnClickListener(clickListener);
		toVoiceButton.setOnClickListener(clickListener);
		emotionButton.setOnClickListener(clickListener);
		giftButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		inputEdit.setOnClickListener(clickListener);
		inputEdit.addTextChangedListener(inputWatcher);
		leftArrowButton.setOnClickListener(clickListener);
		// The talk button is driven by raw touch events rather than clicks.
		talkButton.setOnTouchListener(new ChatTouchListener());

		// 触摸聊天列表时隐藏表情和功能面板
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN closes the panels. Returning false lets the scroll view still handle
				// the touch and scroll.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hideEmojiPanel();
					if (emotionShown) {
						hideActionGrid();
					}
					break;
				}
				return false;
			}
		});

		// 触摸文字输入框时隐藏其他面板
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the input closes the panels. Returning false keeps the EditText's
				// own focus and cursor handling.
				hideAllPanels();
				return false;
			}
		});

		// 键盘状态为 -3 时滚动到底部
		KeyboardLayout kb = (KeyboardLayout) getParent().findViewById(
				R.id.keyboardLayout);
		// The keyboard layout lives in the parent's view tree. State -3 scrolls to the latest
		// message, and other states are ignored.
		kb.setOnkbdStateListener(new KeyboardLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:
					scrollToBottom();
					break;
				}
			}
		});

		// 刷新加载更多
		scrollView
				.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The content height is taken before loading, so scrollToOffset can put
						// the user back where they were once older rows are inserted above.
						final int scrollHeight = scrollView.getScrollHeight();
						if (scrollView.getFirstChild() == null) // 没有聊天记录时不加载
							return;
						ItemTag temp = (ItemTag) scrollView.getFirstChild()
								.getTag();
						// If the first row has no tag the second is tried; if neither has one, the
						// refresh spinner is just dismissed after 500 ms.
						if (temp == null) { // 第一条没有标签时取第二条
							temp = (ItemTag) scrollView.getSecondChild()
									.getTag();
							if (temp == null) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										scrollView.onRefreshComplete();
									}
								}, 500);
								return;
							}
						}
						final String tagValue = temp.tag;
						final int position = temp.position;
						Log.e("TEST", "加载更多消息：" + tagValue + ", " + position);
						// After 500 ms, loads up to 10 records older than the tag for the current
						// chat partner, ends the refresh and restores the scroll offset.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 加载更早的10条记录后滚回之前的位置
								loadMessages(opUserId, Long
										.valueOf(tagValue), position,
										10);
								scrollView.onRefreshComplete();
								scrollToOffset(scrollHeight);
							}
						}, 500);
					}
				});

		// "礼物"点击监听
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Ignores taps when the gift list is missing or the position is past its end.
				if (giftList == null || arg2 >= giftList.size())
					return;
				Map<String, Object> item = (Map<String, Object>) giftList
						.get(arg2);
				// "vip" and "num" must be non-null Integers and "name" and "id" Strings, or the
				// cast or unboxing throws.
				int giftVip = (Integer) item.get("vip"); // 是否为会员礼物
				int giftNum = (Integer) item.get("num"); // 每日限量
				String giftName = (String) item.get("name"); // 礼物名称
				String giftId = (String) item.get("id"); // 礼物ID
				// For a vip gift, a count below 1 opens the purchase popup at the bottom centre of
				// R.id.body and otherwise sends the gift. For a normal gift, a count below 1 shows
				// a toast that today's supply is gone. For example, vip 0 with num 0 shows the
				// toast.
				if (giftVip == 1) {
					if (giftNum < 1) {
						giftPopup = new GiftPopupWindow(hostActivity,
								appContext, SocialChatActivity.this);
						giftPopup.showAtLocation(hostActivity
								.findViewById(R.id.body), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						sendGift(giftId);
					}
				} else {
					if (giftNum < 1)
						CommonUtils.showToast(appContext, "今日" + giftName
								+ "已送完，明天继续", Toast.LENGTH_SHORT);
					else
						sendGift(giftId);
				}
			}
		});

		// 插队按钮监听器
		jumpQueueButton = (ImageButton) findViewById(R.id.sc_ib_jumpqueue);
		jumpQueueButton.setOnClickListener(clickListener);
	}// end of initviews()

	/**
	 * 显示礼物动画
	 */
	private void showGiftAnimation(String id) {
		Log.e("TEST", "showGiftAnmi->" + id);
		if (isGiftAnimating) {
			return;
		}
		// ObjectAnimator and View.setX/setY need API 11, so older devices get no animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		try {
			// Clears the previous animation's icons and rebuilds both parallel lists.
			animContainer.removeAllViews();
			giftViews = new ArrayList<ImageView>();
			giftStartYs = new ArrayList<Float>();

			// Twenty attempts are made, but addGiftView can skip an icon, so the loop below
			// animates only the icons actually added.
			for (int i = 0; i < 20; i++) {
				addGiftView(id);
			}
			for (int i = 0; i < giftViews.size(); i++) {
				// Each icon falls from its start Y to the screen height over 2000 to 3999 ms (2000
				// plus nextInt(2000)).
				ObjectAnimator.ofFloat(giftViews.get(i), "translationY",
						giftStartYs.get(i), pageIndex).setDuration(
						2000 + new Random().nextInt(2000)).start();
			}
			// The overlay is hidden after a fixed 3000 ms, so icons with longer durations are
			// still moving when it disappears.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					animContainer.setVisibility(View.GONE);
					isGiftAnimating = false;
				}
			}, 3000);
			animContainer.setVisibility(View.VISIBLE);
			isGiftAnimating = true;
		} catch (Exception e) {
			e.printStackTrace();
			isGiftAnimating = false;
		}
	}

	/**
	 * 隐藏表情和礼物等面板
	 */
	private void hideAllPanels() {
		// Focuses the input, scrolls to the newest message, closes the emoji panel, closes the
		// action grid only while emotionShown is true, and hides the gift scroller.
		inputEdit.requestFocus();
		scrollToBottom();
		hideEmojiPanel();
		if (emotionShown) {
			hideActionGrid();
		}
		if (emojiScroll.getVisibility() == View.VISIBLE) {
			emojiScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * 随机添加一个礼物视图
	 */
	private void addGiftView(String id) {
		try {
			ImageView iv = new ImageView(this.appContext);
			// A non-numeric id throws here; the catch below swallows it and no icon is added.
			int giftId = Integer.parseInt(id);
			// Ids from 1 to giftIcons.length use bundled drawables at index id - 1, for example
			// "3" uses giftIcons[2]. Larger ids are looked up in the file cache. An id of 0 or
			// below gives a negative index, and the exception is caught.
			if (giftId <= HttpConfig.giftIcons.length) {
				iv.setImageResource(HttpConfig.giftIcons[giftId - 1]);
			} else {
				// Only a previously cached file is used; if there is none, the icon is skipped.
				Bitmap bm = loadCachedImage("http://files.example/img/gift/gift_" + id
						+ ".png");
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					return;
				}
			}
			// Size is a base pixel value plus a random 0 to dp(20)-1. For example, at width 1080,
			// if dpToPx gives 60, the size ranges from 90 to 149.
			int baseWidth = CommonUtils.dpToPx(appContext, 20);
			int size;
			if (screenWidth >= 1080) {
				size = 90 + new Random().nextInt(baseWidth);
			} else if (screenWidth >= 720) {
				size = 60 + new Random().nextInt(baseWidth);
			} else {
				size = 45 + new Random().nextInt(baseWidth);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
			// Inserting at index 0 draws each new icon beneath earlier ones, unless setZ below
			// reorders them.
			animContainer.addView(iv, 0, lp);
			// Starts the icon above the top edge, between size and size + 439 pixels up, so icons
			// enter at different times.
			iv.setY(-(size + new Random().nextInt(440)));
			// X ranges from 20 to screenWidth - dp(30) - 1. For example, at width 1080 with dp(30)
			// of 90, nextInt(970) + 20 gives 20 to 989.
			iv.setX(new Random().nextInt(screenWidth
					- CommonUtils.dpToPx(appContext, 30) - 20) + 20);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Random elevation between 10 and 19 on Lollipop and newer.
				iv.setZ(10 + new Random().nextInt(10));
			}
			giftViews.add(iv);
			giftStartYs.add(iv.getY());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存中读取礼物图标
	 */
	private Bitmap loadCachedImage(String imageUrl) {
		Bitmap bm = null;
		// An empty URL returns null without touching storage, as does storage that is not mounted.
		if (!imageUrl.equals("")) {
			File dir = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				// Cache files live in "ImgCach" under the external storage root, named by
				// buildCacheFileName.
				String path = dir.toString() + "/ImgCach/"
						+ buildCacheFileName(imageUrl);
				// The file is only decoded if it exists; decodeFile returns null when the file
				// cannot be decoded.
				if (new File(path).exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					bm = BitmapFactory.decodeFile(path, opts);
				}
			}
		}

		return bm;
	}

	/**
	 * 拍摄照片
	 */
	private void takePhoto() {
		// 调用系统相机
		Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
		// 下面这句指定调用相机拍照后的照片存储的路径
		intent1.setAction("android.media.action.IMAGE_CAPTURE");
		// The camera writes its photo to np_camera.jpg in the avatar image directory instead of
		// returning a thumbnail.
		intent1.putExtra(
				android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(AvatarHelper.getImageDir(),
						"/np_camera.jpg")));
		// Started through the parent activity with request code 102, so the result is delivered to
		// IndexActivity.
		indexActivity.startActivityForResult(intent1, 102);
	}

	/**
	 * 将网络文件名转换为cach缓存文件名
	 * 
	 * @param uri
	 *            网络文件uri
	 */
	private String buildCacheFileName(String uri) {
		// Joins the last two path segments with "_" and adds ".cach", for example
		// "a/gift/gift_12.png" becomes "gift_gift_12.png.cach". A URI with no "/" leaves a single
		// segment, and the index -1 throws.
		String[] strs = uri.split("/");
		return strs[strs.length - 2] + "_" + strs[strs.length - 1] + ".cach";
	}

	/**
	 * 打开相册选择图片
	 */
	private void openAlbum() {
		Intent intent = new Intent();
		intent.setClass(SocialChatActivity.this, AlbumViewerActivity.class);
		// The "usefor" extra tells the album viewer which flow is asking for an image.
		intent.putExtra("usefor", "social_chat_img");
		// Unlike takePhoto, this is started from this activity itself, with request code 101.
		startActivityForResult(intent, 101);
	}

	/**
	 * 显示录音对话框
	 */
	private void showRecordDialog() {
		progressDialog = new Dialog(appContext, R.style.DialogStyle);
		// requestWindowFeature must come before setContentView, or Android throws.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressDialog.setContentView(R.layout.my_dialog);
		// These views belong to the dialog's layout, so they are looked up on the dialog rather
		// than the activity.
		avatarImage = (ImageView) progressDialog.findViewById(R.id.dialog_img);
		nameText = (TextView) progressDialog.findViewById(R.id.record_title);
		progressDialog.show();
	}
}
