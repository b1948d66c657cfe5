/*
 * Runs the social list screen, which sits inside a parent IndexActivity. Three fragments (online
 * users, today's ranking, total ranking) share one container and switchTab swaps them by hiding
 * and showing, while the message and profile radio buttons hand control to the parent. A user tap
 * in any fragment reaches onUserClick through SocialListCallback and opens the gift view. Buying a
 * gift goes through an EnergyDialog, a JSON order from buildGiftRequestJson and
 * ApiClient.requestPayment, and a successful result from PayHandler or from a stored preference
 * read in onResume triggers reloadGiftList. A receiver registered in onCreate and unregistered in
 * onDestroy stores incoming chat messages and posts notifications, and the sex and voice filters
 * are loaded before the fragments are created.
 */
package com.garsato.activity.socialList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garsato.ui.IndexActivity;
import com.garsato.activity.R;
import com.garsato.activity.BaseActivity;
import com.garsato.bean.OwnedGiftBean;
import com.garsato.bean.request.PurchaseGiftInfoReq;
import com.garsato.connect.MessageHolder;
import com.garsato.util.ChatMessageStore;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import com.garsato.util.ImageCache;
import com.garsato.util.ImageFileLoader;
import unnamed.WechatPayManager;
import com.garsato.widget.AlwaysMarqueeTextView;
import com.garsato.widget.EnergyDialog;
import com.garsato.widget.gift.CustomGiftView;
import com.garsato.widget.gift.QixiGiftFragment;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;
import unnamed.ChatMessage;

public class SocialListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, SocialListCallback, CustomGiftView.OnGiftClickListener {
	/**
	 * Index 0 in fragments; the only fragment that receives the sex and voice filters as
	 * arguments.
	 */
	OnlineUsersFragment onlineFragment;
	private TodayRankingFragment todayRankingFragment;
	private FragmentManager fragmentManager;
	/**
	 * Indexed by tab number 0, 1 and 2; the order set in initFragments must match the cases in
	 * switchTab and the title ids handled in onViewClick.
	 */
	private List<Fragment> fragments;
	/**
	 * Index of the fragment now shown; switchTab reads it to know which fragment to hide.
	 */
	private int currentTab;
	ImageButton backButton;
	/**
	 * Whether the filter popup is open; onViewClick first resyncs it from the popup itself before
	 * toggling.
	 */
	boolean filterOpen;
	private TextView onlineTab, todayTab, totalTab;
	Vibrator vibrator;
	AlwaysMarqueeTextView recordText;
	RelativeLayout recordLayout;
	PopupWindow filterPopup;
	RadioGroup tabGroup;
	TextView titleText;
	ImageView popArrow;
	private ImageButton introButton;
	private RelativeLayout giftViewLayout;
	RadioButton listTab;
	RadioButton msgTab;
	RadioButton profileTab;
	/**
	 * Taken from getParent because this activity runs embedded in IndexActivity; onResume fetches
	 * it again if it is still null.
	 */
	IndexActivity indexActivity;
	/**
	 * 0 and 1 pick the two sex options and 2 means unrestricted, matching the radio ids in
	 * showFilterPopup; updateFilterText also shows any other value as unrestricted.
	 */
	int sexFilter;
	/**
	 * Count from the last onGiftBuy, read later by buildGiftRequestJson when the order is built.
	 */
	int giftCount;
	TextView filterText;
	/**
	 * 1 means with a voice intro, 0 without, 2 unrestricted; loadSexPrefs always starts it at 2.
	 */
	int voiceFilter;
	Context appContext;
	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed = false;
	RelativeLayout headerLayout;
	/**
	 * prefs and socialPrefs both open the same "social_sp" file, so writes through one are seen by
	 * the other.
	 */
	SharedPreferences prefs;
	private SharedPreferences socialPrefs;
	private CustomGiftView giftView;
	/**
	 * Mirrors the "show_social_pro_0217" preference; while false the profile tab shows the
	 * highlighted drawable.
	 */
	private boolean profileTipShown;
	private BroadcastReceiver socialReceiver;
	String userOpenId;
	/**
	 * Last user tapped, set even for the user's own entry; it is the target of onGiftSend and
	 * loadSelectedUser.
	 */
	String selectedUserId;
	/**
	 * When true, reloadGiftList sends the stored gift instead of reloading the gift list.
	 */
	private boolean hasPendingGift = false;
	private int giftType;
	private int pendingGiftCount;

	boolean listVisible = false;
	/**
	 * Read once in initData and passed as the payer id to every ApiClient.requestPayment call.
	 */
	private String qqOpenId;

	/**
	 * Used by the receiver both to detect duplicate messages and to save new ones.
	 */
	ChatMessageStore chatStore;
	/**
	 * Dialog built by the most recent onGiftBuy; each call replaces it.
	 */
	EnergyDialog giftBuyDialog;

	/**
	 * Only the message and profile buttons act; the list button falls through to default because
	 * this screen is the list. The message tap resets its icon to the no-new-message drawable, and
	 * the first profile tap writes the tip flag, so initViews and onResume stop restoring the
	 * highlighted icon.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkId) {
		Drawable drawable = null;
		switch (checkId) {
		case R.id.sociallist_rb_msg:
			StatService.onEvent(appContext, "4001003", "MsgButtonClick");
			indexActivity.showMessageTab();

			drawable = getResources().getDrawable(R.drawable.rb_msg_false);
			msgTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			break;
		case R.id.sociallist_rb_profile:
			if (!profileTipShown) {
				profileTipShown = true;
				Editor editor = prefs.edit();
				editor.putBoolean("show_social_pro_0217", true);
				editor.commit();

				drawable = getResources().getDrawable(R.drawable.rb_profile_false);
				profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}

			StatService.onEvent(appContext, "4001004", "OwnButtonClick");
			indexActivity.showProfileTab();
			break;
		default:
			break;
		}
	}

	/**
	 * Created in initData; it delivers payment results and posts the delayed gift reload.
	 */
	PayHandler payHandler;

	/**
	 * Static and holding the activity only weakly, so messages still queued don't keep a destroyed
	 * activity alive. Message code 0 carries a raw payment result string in obj, which is passed
	 * to handleAlipayResult; every other code is ignored.
	 */
	static class PayHandler extends Handler{
		WeakReference<Activity> activityRef;
		public PayHandler(Activity activity){
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override public void handleMessage(Message msg){
			super.handleMessage(msg);
			SocialListActivity activity = (SocialListActivity) activityRef.get();
			if(activity == null){
				return;
			}

			switch (msg.what){
				case 0: {
					activity.handleAlipayResult(msg.obj.toString());
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Reads a result of semicolon-separated key={value} segments; for example
	 * "memo={};resultStatus={9000}" gives memo "" and resultStatus "9000". On empty input all
	 * three fields stay null, and a later segment that matches a key overwrites an earlier one.
	 */
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult){
			if (TextUtils.isEmpty(rawResult)){
				return;
			}

			String[] resultParams = rawResult.split(";");
			for (String resultParam: resultParams){
				if (resultParam.startsWith("resultStatus")){
					resultStatus = gatValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")){
					result = gatValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")){
					memo = gatValue(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString(){
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}

		/**
		 * Returns the text between the key's "={" and the last "}" of the segment; for "memo={}"
		 * the start and end index are equal, so the result is the empty string.
		 */
		private String gatValue (String content, String key){
			String prefix = key + "={";
			return content.substring (content.indexOf (prefix) + prefix.length (),
					content.lastIndexOf ("}"));
		}

		public String getResultStatus (){
			return resultStatus;
		}
	}

	/**
	 * Status 9000 shows the success toast and 8000 the pending one, and both then post
	 * reloadGiftList after 3000 ms and 5000 ms respectively; any other status shows the failure
	 * toast and reloads nothing.
	 */
	private void handleAlipayResult (String obj) {
		PayResult payResult = new PayResult(obj);
		String resultInfo = payResult.getResultStatus();

		long delay = 3000;
		if (resultInfo.equals ("9000")) {
			CommonUtils.showToast (appContext, "支付成功，请耐心等待处理结果", 1);
		} else if (resultInfo.equals ("8000")) {
			CommonUtils.showToast (appContext, "支付结果确认中，请耐心等待处理结果", 1);
			delay = 5000;
		} else {
			CommonUtils.showToast (appContext, "支付失败", 1);
			return;
		}

		payHandler.postDelayed (() -> reloadGiftList (), delay);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_sociallist);
	}

	/**
	 * Stores the parent activity, the preference files, the openid and the chat store for later
	 * use; payHandler has to exist before any payment result arrives, because handleAlipayResult
	 * posts on it.
	 */
	@Override
	protected void initData() {
		appContext = this;
		indexActivity = (IndexActivity)this.getParent();
		prefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		socialPrefs = appContext.getSharedPreferences("social_sp",
				Context.MODE_PRIVATE);
		userOpenId = HttpConfig.getOpenid(appContext);

		filterOpen = false;
		this.chatStore = new ChatMessageStore(appContext);

		qqOpenId = prefs.getString("account_qq_openid", "");
		payHandler = new PayHandler(this);
	}

	@Override
	protected void initViews() {
		headerLayout = (RelativeLayout) this.findViewById(R.id.sociallist_rl_header);
		backButton = (ImageButton) this.findViewById(R.id.sociallist_ib_back);
		introButton = (ImageButton) this.findViewById(R.id.sociallist_ib_introduce);
		giftView = (CustomGiftView) this.findViewById(R.id.sociallist_gift_view);
		giftViewLayout = (RelativeLayout)
				this.findViewById(R.id.sociallist_rl_gift_view);
		onlineTab = (TextView) this.findViewById(R.id.raking_title_tv_online);
		todayTab = (TextView) this.findViewById(R.id.raking_title_tv_today_glamour);
		totalTab = (TextView) this.findViewById(R.id.raking_title_tv_total_glamour);
		tabGroup = (RadioGroup) this.findViewById(R.id.sociallist_rg_tab);
		listTab = (RadioButton) this.findViewById(R.id.sociallist_rb_list);
		titleText = (TextView) this.findViewById(R.id.sociallist_tv_title);
		popArrow = (ImageView) this.findViewById(R.id.sociallist_iv_pop);
		msgTab = (RadioButton) this.findViewById(R.id.sociallist_rb_msg);
		profileTab = (RadioButton) this.findViewById(R.id.sociallist_rb_profile);
		recordLayout = (RelativeLayout) this.findViewById(R.id.sociallist_rl_record);
		recordText = (AlwaysMarqueeTextView) this.findViewById(R.id.sociallist_tv_record);
		filterText = (TextView) this.findViewById(R.id.sociallist_tv_filter);

		// set listener
		backButton.setOnClickListener(this);
		introButton.setOnClickListener(this);
		giftViewLayout.setOnClickListener(this);
		giftView.setOnClickListener(this);
		onlineTab.setOnClickListener(this);
		todayTab.setOnClickListener(this);
		totalTab.setOnClickListener(this);
		titleText.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		giftView.setOnGiftClickListener(this);

		// While the flag is unset, the profile tab keeps the highlighted icon until the user opens
		// the profile once.
		profileTipShown = prefs.getBoolean("show_social_pro_0217", false);
		if (!profileTipShown) {
			Drawable drawable = getResources().getDrawable(R.drawable.rb_profile_true);
			profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}
	}

	/**
	 * Returns early when the target is already shown, so one fragment is never hidden and shown in
	 * the same step. Otherwise it highlights the chosen title with white text and a background and
	 * greys the other two, then hides the current fragment in one transaction. For example, going
	 * from 0 to 2 the first time adds the total-ranking fragment, and a later return to 2 only
	 * shows it.
	 */
	private void switchTab(int to) {
		if (currentTab == to) {
			return;
		}

		switch (to) {
		case 0:
			onlineTab.setTextColor(0xffffffff);
			todayTab.setTextColor(Color.parseColor("#b39381"));
			totalTab.setTextColor(Color.parseColor("#b39381"));
			todayTab.setBackground(null);
			totalTab.setBackground(null);
			onlineTab.setBackgroundResource(R.drawable.social_list_raking_title_short_bg);
			break;
		case 1:
			onlineTab.setTextColor(Color.parseColor("#b39381"));
			todayTab.setTextColor(0xffffffff);
			totalTab.setTextColor(Color.parseColor("#b39381"));
			onlineTab.setBackground(null);
			totalTab.setBackground(null);
			todayTab.setBackgroundResource(R.drawable.social_list_raking_title_long_bg);
			break;
		case 2:
			onlineTab.setTextColor(Color.parseColor("#b39381"));
			todayTab.setTextColor(Color.parseColor("#b39381"));
			totalTab.setTextColor(0xffffffff);
			onlineTab.setBackground(null);
			todayTab.setBackground(null);
			totalTab.setBackgroundResource(R.drawable.social_list_raking_title_long_bg);
			break;
		default:
			break;
		}

		// Hide and add or show run in one transaction, so both fragments change together;
		// currentTab is updated only once the commit is queued.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.hide(fragments.get(currentTab));
		Fragment fragment = fragments.get(to);
		if (!fragment.isAdded()) {
			ft.add(R.id.sociallist_fl_userlist_content, fragment)
			.show(fragment);
		} else {
			ft.show(fragment);
		}

		ft.commit();
		currentTab = to;
	}

	/**
	 * Records a gift that reloadGiftList later sends through onGiftSend instead of reloading the
	 * list.
	 */
	final void setPendingGift (boolean isPending, int type, int count) {
		hasPendingGift = isPending;
		giftType = type;
		pendingGiftCount = count;
	}

	/**
	 * Joins the sex and voice labels with "、"; an unknown value in either switch takes the
	 * unrestricted label, so sex 5 with voice 1 shows the unrestricted sex label followed by the
	 * with-voice label.
	 */
	private void updateFilterText(int sex, int voice) {
		String sexText = "";
		switch (sex) {
			case 0:
				sexText = "美女";
				break;
			case 1:
				sexText = "帅哥";
				break;
			case 2:
			default:
				sexText = "不限";
				break;
		}

		String voiceText;
		switch (voice) {
			case 1:
				voiceText = "有语音简介";
				break;
			case 0:
				voiceText = "没有语音简介";
				break;
			case 2:
			default:
				voiceText = "不限";
		}
		String content = sexText + "、" + voiceText;
		filterText.setText(content);
	}

	/**
	 * loadSexPrefs must run before initFragments, because the online fragment's arguments copy
	 * sexFilter and voiceFilter when the fragment is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		socialReceiver = new SocialListReceiver();
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("social_list_msg");
		registerReceiver(socialReceiver, filter);

		checkGiftReceive ();
		loadSexPrefs ();
		initFragments();
	}

	/**
	 * Posts the user's openid and a fixed channel id to the check-receive endpoint;
	 * CheckReceiveCallback handles the reply.
	 */
	private void checkGiftReceive() {
		prefs.getLong("social_gift_check_time", 0);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long todayStart = calendar.getTimeInMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", userOpenId);
		params.put("channelid", "2001");
		HttpHelper.postForm(appContext, "http://www.server.example/index.php?mod=garsato&act=checkReceive", params,
				new CheckReceiveCallback(this));
	}

	/**
	 * When the user's own sex is 0 or 1 and no filter is saved, the filter defaults to the other
	 * value (sex 0 gives filter 1, sex 1 gives filter 0), and a saved select_sex overrides that
	 * default. An unknown own sex, such as the default -1, gives the unrestricted value 2.
	 */
	private void loadSexPrefs() {
		int sex = prefs.getInt("social_sex", -1);
		int sexFilterPref = prefs.getInt("select_sex", -1);
		if (sex == 0 || sex == 1) {
			if (sexFilterPref == -1) {
				sexFilter = (sex == 0) ? 1 : 0;
			} else {
				sexFilter = sexFilterPref;
			}
		} else {
			sexFilter = 2;
		}
		voiceFilter = 2;
	}
	/**
	 * Builds all three fragments with this activity as their callback but adds only the online
	 * one; switchTab adds the two ranking fragments the first time each is chosen.
	 */
	private void initFragments() {
		currentTab = 0;
		onlineFragment = new OnlineUsersFragment();
		onlineFragment.setCallback(this);
		Bundle bundle = new Bundle();
		bundle.putInt("sex", sexFilter);
		bundle.putInt("voicedesc", voiceFilter);
		onlineFragment.setArguments(bundle);

		todayRankingFragment = new TodayRankingFragment();
		todayRankingFragment.setCallback(this);
		TotalRankingFragment totalRankingFragment = new TotalRankingFragment();
		totalRankingFragment.setCallback(this);

		fragments = new ArrayList<Fragment>();
		fragments.add(onlineFragment);
		fragments.add(todayRankingFragment);
		fragments.add(totalRankingFragment);

		fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.sociallist_fl_userlist_content, fragments.get(currentTab))
		.show(fragments.get(currentTab)).commit();
	}

	/**
	 * Handles back, intro, gift overlay, tab titles and the filter title; a tap on the overlay
	 * background resets the gift view and hides it.
	 */
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.sociallist_ib_back:
				indexActivity.goBack();
				break;
			case R.id.sociallist_ib_introduce:
				showIntroDialog();
				break;
			case R.id.sociallist_rl_gift_view:
				giftView.reset();
				giftViewLayout.setVisibility(View.GONE);
				break;
			case R.id.raking_title_tv_online:
				switchTab(0);
				break;
			case R.id.raking_title_tv_today_glamour:
				switchTab(1);
				break;
			case R.id.raking_title_tv_total_glamour:
				switchTab(2);
				break;
			case R.id.sociallist_tv_title:
				StatService.onEvent(appContext, "4001006", "SelectButtonClick");
				// The popup can be closed without passing through this code, so the open state and
				// arrow are first resynced to whether it is really showing, and only then toggled.
				if (filterPopup != null && filterPopup.isShowing()) {
					filterOpen = true;
					popArrow.setImageResource(R.drawable.iv_pop_up);
				} else {
					filterOpen = false;
					popArrow.setImageResource(R.drawable.iv_pop_down);
				}
				if (filterOpen) {
					if (filterPopup != null && filterPopup.isShowing()) {
						filterPopup.dismiss();
					}
					popArrow.setImageResource(R.drawable.iv_pop_down);
					filterOpen = false;
					return;
				} else {
					showFilterPopup();
					popArrow.setImageResource(R.drawable.iv_pop_up);
					filterOpen = true;
					return;
				}
			default:
				break;
		}
	}

	/**
	 * Empty and never calls super, so nothing, fragment state included, is written to outState for
	 * a later re-creation.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {}
	/**
	 * Checks the list tab again because this screen is the list, then handles a stored payment
	 * result, resets the page markers, refreshes the message and profile icons from prefs,
	 * broadcasts update_page with page 4, loads the cached records and redraws the filter text.
	 */
	@Override protected void onResume() {
		super.onResume();

		listTab.setChecked(true);
		StatService.onResume(appContext);

		if (indexActivity == null) {
			indexActivity = (IndexActivity)this.getParent();
		}

		// -99 means no result is waiting; the key is reset before acting so a result is handled
		// once, and only 0 triggers a gift reload.
		int payResult = prefs.getInt("wechat_pay_result", -99);
		if (payResult != -99) {
			Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
			switch (payResult) {
				case 0: reloadGiftList(); break;
			}
		}

		Editor editor = prefs.edit();
		editor.putInt("last_page", -1);
		editor.putInt("last_last_page", -1);
		editor.commit();

		Drawable drawable = null;
		boolean social_is_new_chat = prefs.getBoolean("social_chat_new_msg", false);
		if (social_is_new_chat) {
			drawable = getResources().getDrawable(R.drawable.rb_msg_true);
		} else {
			drawable = getResources().getDrawable(R.drawable.rb_msg_false);
		}
		msgTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		Intent intent = new Intent();
		intent.setAction("update_page");
		intent.putExtra("page", 4);
		sendBroadcast(intent);

		resumed = true;

		boolean is_show_tip = prefs.getBoolean("show_social_pro_0217", false);
		// Redraws the profile icon only when the stored flag differs from the value held here, for
		// example after another screen changed it.
		if (is_show_tip != profileTipShown) {
			profileTipShown = is_show_tip;
			if (!profileTipShown) {
				drawable = getResources().getDrawable(R.drawable.rb_profile_true);
			} else {
				drawable = getResources().getDrawable(R.drawable.rb_profile_false);
			}
			profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}
		loadCachedRecords ();

		updateFilterText(sexFilter, voiceFilter);
	}

	/**
	 * Closes the popup and resets the arrow so the popup isn't left open while the screen is away,
	 * stops any vibration that the receiver started, and hides the record banner.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(appContext);

		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
		}
		popArrow.setImageResource(R.drawable.iv_pop_down);
		filterOpen = false;
		if (vibrator != null) {
			vibrator.cancel();
		}

		resumed = false;

		recordLayout.setVisibility(View.GONE);
		listVisible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (socialReceiver != null) {
			unregisterReceiver(socialReceiver);
		}
	}

	/**
	 * A tap on the user's own entry (the id equals the stored social_userid) shows the self view
	 * without opening the overlay or loading gift info; any other user opens the overlay and loads
	 * gift info into ProfileLoadCallback.
	 */
	@Override public void onUserClick(String userName, String userId) {
		selectedUserId = userId;
		if (this.socialPrefs.getString("social_userid", "").equals(userId)) {
			giftView.showSelf(userId, "我");
			return;
		}

		giftViewLayout.setVisibility(View.VISIBLE);
		giftView.showUser(userName, userId);

		ApiClient.loadGiftInfo(this, new ProfileLoadCallback(this));
	}

	final void loadSelectedUser () {
		ApiClient.loadUserInfo (this, selectedUserId,
				new RecordFetchCallback (this));
	}
	
	/**
	 * Reads the cached records; a string of 0 or 1 characters, an empty array or a parse error
	 * falls back to fetchReceiveRecords. Otherwise each entry's integer id and its content are
	 * copied into a map, so [{"id":12,"content":"x"}] yields one map holding id 12 and content
	 * "x", and the list is handed to GiftRecordCacheTask on a new thread.
	 */
	final void loadCachedRecords () {
		String records = prefs.getString("social_record_list", "");
		if (records.length() <= 1) {
			fetchReceiveRecords();
			return;
		}

		List<Map<String, Object>> recordList = null;
		try {
			JSONArray rawList = new JSONArray(records);
			if (rawList.length() < 1) {
				fetchReceiveRecords();
				return;
			}

			recordList = new ArrayList<>();
			for (int i = 0; i < rawList.length(); i++) {
				JSONObject record = rawList.getJSONObject(i);
				Map<String, Object> recordMap = new HashMap<>();
				recordMap.put("id", record.getInt("id"));
				recordMap.put("content", record.getString("content"));
				recordList.add(recordMap);
			}
		} catch (JSONException e) {
			ErrorLogger.log(e);
			fetchReceiveRecords();
			return;
		}

		new Thread(new GiftRecordCacheTask(this, recordList)).start();
	}

	/**
	 * Keeps the type and count for the order built later, then opens the purchase dialog, which is
	 * told whether WeChat is installed; GiftSendCallback receives the user's payment choice
	 * together with the type and the list position.
	 */
	@Override 
	public void onGiftBuy(int type, final int count, final int position,
			final float price){
		this.giftType = type;
		this.giftCount = count;

		boolean canPay = WechatPayManager.getInstance(this).isWxInstalled();
		EnergyDialog.Builder builder = new EnergyDialog.Builder(this);
		builder.setWeChatInstalled(canPay);
		builder.setGiftType(type);
		builder.setGiftInfo(type, count, price);

		builder.setOnPayListener(new GiftSendCallback(this, type, position));

		giftBuyDialog = builder.build(1);
		giftBuyDialog.show();
	}

	@Override 
	public void onGiftSend(int type, int count){
		// The product name is the type plus one, so type 0 is sent as "1"; the gift goes to
		// selectedUserId.
		String prodName = String.valueOf(type + 1);
		ApiClient.sendGift(appContext, selectedUserId, prodName, count,
				new GiftSendListener(this, type, count));
	}

	/**
	 * Updates the main gift fragment and, when the gift view has one, the Qixi fragment with the
	 * same owned-gift data.
	 */
	private void showOwnedGift (OwnedGiftBean bean) {
		giftView.getGiftFragment().updateGifts(bean);
		QixiGiftFragment qixiGiftFragment = giftView.getQixiGiftFragment();
		if (qixiGiftFragment != null){
			qixiGiftFragment.updateGifts(bean);
		}
	}
	
	/**
	 * Builds an order with one gift entry, using giftCount and the type plus one (type 2 with
	 * count 3 becomes gift type 3, count 3) and an empty package type, and serializes it with
	 * Gson.
	 */
	private String buildGiftRequestJson (int type) {
		PurchaseGiftInfoReq requestProtocol = new PurchaseGiftInfoReq();
		requestProtocol.setPackageType("");

		PurchaseGiftInfoReq.GiftListBean gift = new PurchaseGiftInfoReq.GiftListBean();
		gift.setCount(giftCount);
		gift.setGiftType(type + 1);
		List<PurchaseGiftInfoReq.GiftListBean> list = new ArrayList<>();
		list.add(gift);
		requestProtocol.setGift_list(list);

		Gson gson = new Gson();
		return gson.toJson(requestProtocol);
	}

	/**
	 * Runs PrepayRequestTask on its own thread so the prepay request stays off the UI thread.
	 */
	private void requestPrepay(String json) {
		new Thread(new PrepayRequestTask(this, json)).start();
	}
	
	/**
	 * Generates the nonce and the timestamp once and uses them both in the signed map and in the
	 * PayReq; every field in params must equal the matching PayReq field, or the signature won't
	 * match the request.
	 */
	private void sendWeChatPayRequest(String prepayId, long timestamp2Gen) {
		String nonceStr = CommonUtils.getNonceStr();
		String timestamp = CommonUtils.getTimeStamp(timestamp2Gen);

		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
		params.put("prepayid", prepayId);
		params.put("package", "Sign=WXPay");
		params.put("noncestr", nonceStr);
		params.put("timestamp", timestamp);
		String sign = CommonUtils.getSign(params);

		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;

		WechatPayManager.getInstance(this).getApi().sendReq(req);
	}

	/**
	 * Builds the order first; without WeChat it logs the stats event only the first time (guarded
	 * by vip_no_wechat_record), shows a toast and stops. Otherwise it requests payment with mode 1
	 * and WeChatPayCallback.
	 */
	private void purchaseGiftByWeChat(float price, final String goodName) {
		final String requestJson = buildGiftRequestJson(giftType);
		if (!WechatPayManager.getInstance(this).isWxInstalled()) {
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
				Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.commit();
			}

			int style = 1;
			CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", style);
			return;
		}

		String bizId = "聊天女仆" + goodName + "增值服务";
		ApiClient.requestPayment(this, requestJson, price, qqOpenId, bizId,
				1, new WeChatPayCallback(this));
	}

	/**
	 * A price of 0 is replaced by 1 before the request, which uses mode 0 and
	 * GiftPurchaseCallback.
	 */
	private void purchaseGift (float price, final String goodName) {
		final String requestJson = buildGiftRequestJson(giftType);
		if (price == 0) {
			price = 1;
		}

		String bizId = "聊天女仆" + goodName + "增值服务";
		ApiClient.requestPayment(this, requestJson, price, qqOpenId, bizId,
				0, new GiftPurchaseCallback(this));
	}

	/**
	 * Checks ImageCache first; on a miss, if external storage is mounted, it loads from file, and
	 * if that fails it downloads and loads again, caching whatever it gets. It returns null when
	 * storage isn't mounted, and it can block while downloading.
	 */
	final Bitmap loadGiftBitmap(String iconUrl) {
		ImageCache imageCache;
		ImageFileLoader imageFileLoader;
		imageCache = new ImageCache(appContext);
		imageFileLoader = new ImageFileLoader();

		Bitmap bitmap = imageCache.getBitmap(iconUrl);
		if (bitmap == null) {
			String storageState = Environment.getExternalStorageState();
			if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}

			bitmap = imageFileLoader.loadBitmap(iconUrl, true);
			if (bitmap == null) {
				String filePath;
				filePath = imageFileLoader.download(iconUrl);
				if ((filePath != null) && (!filePath.equals(""))) {
					bitmap = imageFileLoader.loadBitmap(iconUrl, true);
					imageCache.putBitmap(iconUrl, bitmap);
				}
			} else {
				imageCache.putBitmap(iconUrl, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * Times are in seconds: with now at 1000 and a stored 950, 1000 - 100 = 900 is not above 950,
	 * so nothing is fetched; with a stored 899 the fetch goes ahead. The last record id and the
	 * user id are passed to ReceiveRecordCallback.
	 */
	private void fetchReceiveRecords () {
		long lastGetRecord = prefs.getLong("socail_last_get_record", 0);
		// fetch at most once every 100 seconds
		if (System.currentTimeMillis() / 1000 - 100 <= lastGetRecord) {
			return;
		}

		String userid = prefs.getString("social_userid", "");
		int lastID = prefs.getInt("social_last_record_id", 0);
		CommonUtils.log("userid->" + userid + ", lastID->" + lastID);

		HttpHelper.get(appContext, "http://www.server.example/data/receive_record.json",
				new ReceiveRecordCallback(this, lastID, userid));

	}
	/**
	 * Shared end step of every successful payment path: it either sends the pending gift or
	 * reloads the gift list into GiftListCallback.
	 */
	private void reloadGiftList () {
		if (hasPendingGift) {
			onGiftSend (giftType, pendingGiftCount);
		} else {
			ApiClient.loadGiftInfo (this,
					new GiftListCallback(this));
		}
	}

	/**
	 * Acts only on social_list_msg broadcasts that carry a MessageHolder. AdminBottleForward just
	 * marks the bottle list as changed in robot_talk, and AdminSocialForward is stored as a chat
	 * message and shown as a notification; all other commands are ignored.
	 */
	public class SocialListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("social_list_msg")) {
				return;
			}

			MessageHolder holder = (MessageHolder)
					intent.getBundleExtra("holder").getSerializable("message");
			if (holder == null) {
				return;
			}

			String resultJson = holder.getJson();
			String cmd = holder.getCmd();

			if (cmd.equals("AdminBottleForward")) {
				SharedPreferences prefs =
						getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
				Editor editor = prefs.edit();
				editor.putBoolean("bottlelist_is_changed", true);
				editor.commit();
				return;
			}

			if (!cmd.equals("AdminSocialForward")) {
				return;
			}

			// Kept in the field so onPause can cancel a vibration that is still running.
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Content type defaults to 4; message types 2, 3 and 10 are remapped to 5, 6 and 11
			// below, and all other types keep 4.
			int contentType = 4;
			long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
			boolean is_vibration = getSharedPreferences("robot_talk",
					Context.MODE_PRIVATE).getBoolean("vibrator", true);
			if (is_vibration) {
				vibrator.vibrate(pattern, -1);
			}

			Drawable drawable = getResources().getDrawable(R.drawable.rb_msg_true);
			msgTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

			Editor editor = prefs.edit();
			editor.putBoolean("social_chat_new_msg", true);
			editor.commit();

			JSONObject messageJson;
			try {
				messageJson = new JSONObject(resultJson);
				String opContent = messageJson.getString("content");
				String opCreateTime = messageJson.getString("createtime");
				String opUserIcon = messageJson.getString("opicon");
				String opUserName = messageJson.getString("opname");
				int opUserId = messageJson.getInt("userid");
				int channelid = messageJson.getInt("type");
				int opType = channelid;

				String refer = messageJson.getString("refer");
				// map the message type to the stored content type
				if (channelid == 2) {
					contentType = 5;
				} else if (channelid == 3) {
					contentType = 6;
				} else if (channelid == 10) {
					contentType = 11;
				}

				// A message with the same sender, time, content type, content and refer is
				// skipped, so a broadcast delivered twice is neither stored nor notified twice.
				if (!chatStore.hasMessage(String.valueOf(opUserId),
						Long.valueOf(opCreateTime), Integer.valueOf(contentType), opContent, refer)) {
					String userName = prefs.getString("social_nick", "");
					String userOpenId = prefs.getString("social_userid", "");

					ChatMessage msg = new ChatMessage();
					msg.setUserId(String.valueOf(opUserId));
					msg.setContent(opContent);
					msg.setCreateTime(opCreateTime);
					msg.setIcon(opUserIcon);
					msg.setMyNick(userName);
					msg.setMyUserId(userOpenId);
					msg.setContentType(Integer.valueOf(contentType));
					msg.setRefer(refer);
					msg.setReadState(Integer.valueOf(1));
					chatStore.saveMessage(msg);

					// For a gift message with a refer, the second-to-last ";" segment must read
					// type:<number>; for example "a;type:7;b" stores 7 under
					// "<userid>_gift_show_id" along with the message time, while a non-numeric id
					// is logged and skipped.
					if (opType == 1
							&& !refer.equals("")) {
						String[] parts = refer.split(";");
						if (parts.length >= 3) {
							String[] typeStrings = parts[parts.length - 2].split(":");
							if (typeStrings.length == 2
									&& typeStrings[0].equals("type")) {
								String idString = typeStrings[1];
								try{
									int validId = Integer.parseInt(idString);
									SharedPreferences prefs_gift =
											getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
									editor = prefs_gift.edit();
									editor.putInt(opUserId + "_gift_show_id", validId);
									editor.putLong(opUserId + "_gift_show_time", Long.valueOf(opCreateTime));
									editor.commit();
								}catch(NumberFormatException e){
									ErrorLogger.log(e);
								}

							}
						}

						// Set for every type-1 message with a refer, even when the type segment
						// was missing or unparsable.
						editor = prefs.edit();
						editor.putBoolean("social_is_alter", true);
						editor.putBoolean("social_is_alter_forlist", true);
						editor.commit();
					}

					// The notification text is replaced for a gift (only when refer is set), a
					// voice message or an image; other types show the raw content.
					switch(channelid) {
						case 1:
							if (!refer.equals("")) {
								opContent = "给您赠送了一个礼物，赶紧点击查看吧！";
							}
							break;
						case 2:
							opContent = "给你发来语音消息，赶紧去爱聊听听吧！";
							break;
						case 3:
							opContent = "在爱聊给你发了图片，赶紧点击查看吧！";
							break;
						default: ;
					}

					String tickerText = opContent;
					String desc = opContent;
					HttpConfig.Notity(SocialListActivity.this,
							tickerText, opUserName, desc, resultJson);

				}

			} catch (JSONException e) {
				ErrorLogger.log(e);
			}
		}
	}

	/**
	 * Ids above the number of bundled icons in HttpConfig.giftIcons get a remote png URL stored
	 * under "res" and downloaded on its own thread; if giftIcons held 20 entries, id 21 would use
	 * gift_21.png and ids up to 20 would be left unchanged.
	 */
	private void downloadGiftImages (List<Map<String, Object>> records) {
		for (int i = 0; i < records.size(); i++) {
			Map<String, Object> record = records.get(i);
			int giftId = Integer.parseInt((String)record.get("id"));
			if (giftId > HttpConfig.giftIcons.length) {
				String resUrlPath = "http://cdn.example/garsato/img/gift/gift_" + giftId + ".png";
				record.put("res", resUrlPath);
				new Thread(new GiftImageDownloadTask(this, resUrlPath)).start();
			}
		}
	}

	private void showIntroDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
		View view = View.inflate(this, R.layout.dialog_users_intro, null);
		ImageButton confirmBtn = (ImageButton) view.findViewById(R.id.users_intro_ib_close);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		// Touches outside don't close the dialog; the close button dismisses it.
		dialog.setCanceledOnTouchOutside(false);

		confirmBtn.setOnClickListener(v -> dialog.dismiss());

		dialog.show();
	}

	/**
	 * Creates a new popup on every opening, sized MATCH_PARENT (-1) in both directions and shown
	 * below the header; the transparent background drawable is what PopupWindow uses for
	 * outside-touch dismissal.
	 */
	private void showFilterPopup(){
		View view = View.inflate(this.appContext,
				R.layout.popup_select, null);
		filterPopup = new PopupWindow(view, -1, -1);
		filterPopup.setTouchable(true);

		filterPopup.setBackgroundDrawable (new ColorDrawable(android.graphics.Color.TRANSPARENT));
		filterPopup.showAsDropDown(headerLayout, 0, 0);

		RadioGroup rgSex = (RadioGroup) view.findViewById(R.id.select_rg_sex);
		RadioGroup rgVoice = (RadioGroup) view.findViewById(R.id.select_rg_voice);

		// Preselects the radios from the current filters; a value outside 0 to 2 leaves the group
		// unchecked. FilterConfirmListener then reads both groups when the user confirms.
		switch (sexFilter) {
			case 0: rgSex.check(R.id.select_rb_girlsex); break;
			case 1: rgSex.check(R.id.select_rb_boysex); break;
			case 2: rgSex.check(R.id.select_rb_allsex); break;
		}

		switch (voiceFilter) {
			case 0: rgVoice.check(R.id.select_rb_novice); break;
			case 1: rgVoice.check(R.id.select_rb_withvoice); break;
			case 2: rgVoice.check(R.id.select_rb_allvoice); break;
		}

		LinearLayout llConfirm = (LinearLayout) view.findViewById(R.id.select_ll_sure);
		llConfirm.setOnClickListener(new FilterConfirmListener(this, rgSex, rgVoice));
	}
	
}
