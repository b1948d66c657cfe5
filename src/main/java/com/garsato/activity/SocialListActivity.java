/*
 * Runs the social user list screen inside a tabbed parent activity. One pull-to-refresh list mixes
 * server users, a pinned official-account row, an optional one-time promotional banner and native
 * ad rows. onCreate starts ad loading, then after short delays fetches the official account
 * profile and the user's own profile. The first callback always calls resetListState, which starts
 * the first page load. loadUserList reads the shared paging fields, filters and ad counters, then
 * appends rows to dataList for the adapter to draw. A broadcast receiver stores pushed chat
 * messages and raises notifications, and a background thread cycles a marquee of gift records that
 * fetchReceiveRecords caches in SharedPreferences.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.garsato.connect.MessageHolder;
import com.garsato.model.ChatMessage;
import unnamed.HttpHelper;
import com.garsato.net.HttpHelper.StringCallback;
import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.garsato.pulltorefresh.library.PullToRefreshListView;
import com.garsato.util.AudioCache;
import com.garsato.util.BitmapMemoryCache;
import com.garsato.util.ChatDao;
import com.garsato.util.ImageDiskCache;
import com.garsato.util.CommonUtils;
import com.garsato.widget.AlwaysMarqueeTextView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initViews as the list's item click listener and as the bottom tab group's
 * checked-change listener; the back, activity and title views also receive this activity as their
 * click listener.
 */
public class SocialListActivity extends BaseActivity implements
		OnItemClickListener, OnCheckedChangeListener {

	/**
	 * Holds this activity, assigned in initData, and is used by the adapter and the network
	 * callbacks that run after initData.
	 */
	Context context;
	/**
	 * The hosting tab activity, obtained by casting getParent(); every screen switch goes through
	 * its show*Tab methods, and onResume reads it again if it is still null.
	 */
	IndexActivity indexActivity;
	/**
	 * socialPrefs is the "social_sp" file holding cached profiles, the official-account profile,
	 * the gift record queue and page markers; talkPrefs is the "robot_talk" file.
	 */
	SharedPreferences socialPrefs, talkPrefs;
	String openId;
	/**
	 * listOffset is sent as the "start" parameter and pageSize as "number". A pull-down resets
	 * them to 0 and 10, and each pull-up adds pageSize first, so the second pull-up asks for
	 * start=20.
	 */
	int listOffset, pageSize;
	/**
	 * Time in milliseconds of the last completed adapter refresh; 0 means the list was never
	 * shown, which makes refreshUserList load at once.
	 */
	long lastLoadTime;
	/**
	 * Rows of three kinds: a map with key "activity" is the banner, a map with key "adkey" holds a
	 * NativeADDataRef, and any other map is a user carrying userid, nick, headshow, city, tag,
	 * hobby and age as Strings plus sex, isvip, vipfee and totalgift as Integers, which getView
	 * casts without checks.
	 */
	List<Map<String, Object>> dataList;
	/**
	 * Shared scratch reference that getView, loadUserList, onItemClick and the gift check all
	 * overwrite; its value only means something right after it is assigned.
	 */
	Map<String, Object> currentItem;
	ChatDao recordManager;
	Vibrator vibrator;
	/**
	 * Filled from the official-account response in fetchMaidInfo and written into the chat
	 * preferences when the official row is clicked; both stay null until that response arrives.
	 */
	String maidUserId;
	String maidHeadUrl;
	// 广告
	private boolean adDisabled = false;
	/**
	 * Loaded ads waiting to be placed. Ads before nextAdIndex have already been put in the list,
	 * and resetListState drops them so a refresh never reuses an ad.
	 */
	private List<NativeADDataRef> adRefs;
	/**
	 * Index from 0 to 2 into adInterval, choosing how many user rows must pass before the next ad
	 * slot.
	 */
	private int adCycleIndex;
	private int nextAdIndex;
	/**
	 * User rows counted since the last ad slot; the official row added on a refresh also counts.
	 */
	private int itemsSinceAd;
	private NativeAD nativeAd;
	/**
	 * Spacing pattern of ad slots, cycled as 4, 6, 6, 4, and so on. After a refresh the official
	 * row counts as 1, so the first slot follows three server users, and the next two follow six
	 * users each.
	 */
	private static final int[] adInterval = { 4, 6, 6 };
	// 控件
	ListView refreshableListView;
	PullToRefreshListView pullListView;
	ProgressBar loadProgress;
	UserListAdapter adapter;
	RelativeLayout headerLayout;
	private RelativeLayout recordLayout;
	RadioGroup tabGroup;
	RadioButton listTab, msgRadio, profileRadio;
	TextView titleView, filterText;
	ImageView popArrow;
	// PopupWindow筛选条件
	PopupWindow selectPopup;
	boolean popupShowing;
	// 筛选与拉加载
	int loadMode; // 0为下拉刷新，1为上拉载入更多。
	/**
	 * sexFilter is sent as "sex", with 0 and 1 picking one sex and 2 meaning no restriction;
	 * voiceFilter is sent as the "time" parameter.
	 */
	int sexFilter, voiceFilter;
	// 跑马灯滚动
	private BroadcastReceiver socialReceiver;
	/**
	 * Cancelled and cleared in onPause only when it is non-null.
	 */
	private Timer refreshTimer;
	private TimerTask refreshTimerTask;
	/**
	 * Gates the outer loop of the marquee thread. onResume sets it before starting the thread;
	 * onPause and the end of each pass clear it.
	 */
	private boolean recordRunning = false;
	/**
	 * playRecordQueue returns early while this thread is alive, so only one marquee thread runs at
	 * a time.
	 */
	private Thread recordThread;
	//两个红点
	private boolean profileShown;
	//banner活动
	private boolean activitySpreadEnabled = true;
	/**
	 * Persisted as "is_activity_spread". Once true, loadUserList never inserts the banner row
	 * again, and initViews shows the activity button directly.
	 */
	private boolean activityShown = false;
	/**
	 * True while the banner row inserted on a refresh has not yet been removed, either by its
	 * timer or by a click.
	 */
	private boolean bannerPending = false;
	/**
	 * Sent to the banner web page as wechat=1 or wechat=0.
	 */
	private boolean wechatInstalled;
	/**
	 * Seconds that the banner row stays before the timer in loadUserList removes it; default 20.
	 */
	private int activitySpreadTime;
	
	private static final String[] randomCities = new String[] { "火星", "木星",
			"水星", "金星", "天王星", "海王星", "冥王星", "土星", "九重天" };
	/**
	 * Both preset arrays have ten entries, so an index drawn from the male array's length is also
	 * valid for the female array.
	 */
	private static final String[] maleTagPresets = new String[] { "缺一枚女友",
			"单身狗", "长腿欧巴", "声控", "我是好人", "爱旅行", "暖男", "摄影爱好者", "爱萝莉", "男友力爆表" };
	private static final String[] femaleTagPresets = new String[] { "中国好女友",
			"国民女票", "国民女神", "颜控", "二次元", "文艺范儿", "暖男控", "自拍控", "大叔控", "萌妹子" };

	String[] hintMessages = { "搭讪[萌萌]成功", "跟[萌萌]成为朋友", "高等级用户[虚拟用户]获得插队资格",
			"向[萌萌]表白", "决定要继续包养[萌萌]" };

	/**
	 * Caches a recycled row's child views so findViewById runs once per inflated row. It also
	 * keeps the bound user's id and head URL, which onItemClick reads back through the view's tag.
	 */
	class ListItemHolder {
		private RelativeLayout rootLayout, giftLayout;
		public ImageView headView, sexView, vipView, officialView, adLogoView;
		public TextView nickView, ageView, tagOneView, tagTwoView,
				tagThreeView, tagFourView, cityView, hobbyView, adTextView;
		public RelativeLayout backgroundLayout;
		public String userId;
		public String headUrl;
	}

	/**
	 * Reads dataList directly with no copy, so every change to dataList must be followed by
	 * notifyDataSetChanged before the list next draws.
	 */
	class UserListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; nothing in this class uses stable ids.
			return position;
		}

		/**
		 * Binds one of the three row kinds into the single listitem_userlist layout, choosing the
		 * kind by the keys present in the row map.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			ListItemHolder itemHolder;
			// A new row is inflated against the list with attachToRoot false, so the parent's
			// layout params apply while the adapter still returns the view itself.
			if (convertView == null) {
				itemHolder = new ListItemHolder();
				convertView = inflater
						.inflate(R.layout.listitem_userlist, pullListView
								.getRefreshableView(), false);
				itemHolder.headView = (ImageView) convertView
						.findViewById(R.id.userlist_iv_head);
				itemHolder.officialView = (ImageView) convertView
						.findViewById(R.id.userlist_iv_offical);
				itemHolder.nickView = (TextView) convertView
						.findViewById(R.id.userlist_tv_nick);
				itemHolder.backgroundLayout = (RelativeLayout) convertView
						.findViewById(R.id.userlist_rl_bg);
				itemHolder.sexView = (ImageView) convertView
						.findViewById(R.id.userlist_tv_sex);
				itemHolder.ageView = (TextView) convertView
						.findViewById(R.id.userlist_tv_age);
				itemHolder.tagOneView = (TextView) convertView
						.findViewById(R.id.userlist_tv_tagone);
				itemHolder.tagTwoView = (TextView) convertView
						.findViewById(R.id.userlist_tv_tagtwo);
				itemHolder.tagThreeView = (TextView) convertView
						.findViewById(R.id.userlist_tv_tagthree);
				itemHolder.tagFourView = (TextView) convertView
						.findViewById(R.id.userlist_tv_tagfour);
				itemHolder.cityView = (TextView) convertView
						.findViewById(R.id.userlist_tv_city);
				itemHolder.hobbyView = (TextView) convertView
						.findViewById(R.id.userlist_tv_hobby);
				itemHolder.vipView = (ImageView) convertView
						.findViewById(R.id.userlist_iv_vip);
				itemHolder.rootLayout = (RelativeLayout) convertView
						.findViewById(R.id.userlist_rl_root);
				itemHolder.giftLayout = (RelativeLayout) convertView
						.findViewById(R.id.userlist_rl_gift);
				itemHolder.adLogoView = (ImageView) convertView
						.findViewById(R.id.gdt_iv_logo);
				itemHolder.adTextView = (TextView) convertView
						.findViewById(R.id.gdt_tv_txt);
				// The holder is stored as the tag both for reuse here and for onItemClick, which
				// reads userId and the visible texts from it.
				convertView.setTag(itemHolder);
			} else {
				// A recycled view may last have shown a banner, an ad or a user, so visibilities
				// go back to the user-row defaults before binding. Each branch below then changes
				// only what differs.
				itemHolder = (ListItemHolder) convertView.getTag();
				itemHolder.officialView.setVisibility(View.GONE);
				itemHolder.tagOneView.setVisibility(View.GONE);
				itemHolder.tagTwoView.setVisibility(View.GONE);
				itemHolder.tagThreeView.setVisibility(View.GONE);
				itemHolder.tagFourView.setVisibility(View.GONE);
				itemHolder.headView.setVisibility(View.VISIBLE);
				itemHolder.nickView.setVisibility(View.VISIBLE);
				itemHolder.sexView.setVisibility(View.VISIBLE);
				itemHolder.ageView.setVisibility(View.VISIBLE);
				itemHolder.cityView.setVisibility(View.VISIBLE);
				itemHolder.hobbyView.setVisibility(View.VISIBLE);
				itemHolder.vipView.setVisibility(View.VISIBLE);
				itemHolder.rootLayout.setVisibility(View.VISIBLE);
				itemHolder.giftLayout.setVisibility(View.VISIBLE);
				itemHolder.adTextView.setVisibility(View.GONE);
				itemHolder.adLogoView.setVisibility(View.GONE);
			}
			currentItem = dataList.get(position);
			// AQuery wraps the row so views in the layout can be reached by id without holder
			// fields.
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.additem_gdt_iv_logo).visibility(View.GONE);
			aq.id(R.id.additem_gdt_tv_txt).visibility(View.GONE);
			// Banner row: the root shows the banner image, and the user views are hidden so only
			// the picture remains.
			if (currentItem.containsKey("activity")) {
				itemHolder.rootLayout
						.setBackgroundResource(R.drawable.iv_social_banner);
				itemHolder.headView.setVisibility(View.GONE);
				itemHolder.nickView.setVisibility(View.GONE);
				itemHolder.backgroundLayout.setVisibility(View.GONE);
				itemHolder.sexView.setVisibility(View.GONE);
				itemHolder.ageView.setVisibility(View.GONE);
				itemHolder.cityView.setVisibility(View.GONE);
				itemHolder.hobbyView.setVisibility(View.GONE);
				itemHolder.vipView.setVisibility(View.GONE);
				itemHolder.giftLayout.setVisibility(View.GONE);

			} else if (currentItem.containsKey("adkey")) {
				AQuery agq = new AQuery(convertView);
				NativeADDataRef adItem = (NativeADDataRef) currentItem.get("adkey");
				// The AQuery image call is given memory caching false and file caching true for
				// the ad icon.
				agq.id(R.id.userlist_iv_head).image(adItem.getIconUrl(),
						false, true);
				agq.id(R.id.userlist_tv_nick).text(adItem.getTitle());
				agq.id(R.id.userlist_tv_hobby).text(adItem.getDesc());
				// The first tag shows "APP" for app-download ads and a details label for the
				// others.
				agq.id(R.id.userlist_tv_tagone).text(
						adItem.isAPP() ? "APP" : "详情");
				itemHolder.adTextView.setVisibility(View.VISIBLE);
				itemHolder.adLogoView.setVisibility(View.VISIBLE);
				itemHolder.tagOneView.setVisibility(View.VISIBLE);
				itemHolder.tagOneView.setBackgroundColor(Color
						.parseColor("#fcc0d1"));
				// The city slot carries a fixed promotion label instead of a place.
				itemHolder.cityView.setText("推广");
				itemHolder.backgroundLayout.setVisibility(View.GONE);
				itemHolder.giftLayout.setVisibility(View.GONE);
				itemHolder.rootLayout.setBackgroundColor(Color
						.parseColor("#ffffff"));
				// 上报广告是否显示
				adItem.onExposured(convertView);
			} else {
				// User row; a user id of "0" is the official account row that loadUserList builds
				// from cached preferences.
				itemHolder.userId = (String) currentItem.get("userid");
				if (itemHolder.userId.equals("0")) {
					itemHolder.officialView.setVisibility(View.VISIBLE);
				}
				itemHolder.headUrl = (String) currentItem.get("headshow");
				// Picasso loads the head image, showing the none-cover drawable while loading and
				// on error.
				Picasso.with(context).load(itemHolder.headUrl)
						.placeholder(R.drawable.iv_cover_none)
						.error(R.drawable.iv_cover_none).into(itemHolder.headView);
				itemHolder.nickView.setText((String) currentItem.get("nick"));
				// sex 0 gives a pink background and the girl icon, and 1 gives blue and the boy
				// icon. Any other value keeps whatever icon and colour the recycled view had.
				if ((Integer) currentItem.get("sex") == 0) {
					itemHolder.backgroundLayout.setBackgroundColor(Color
							.parseColor("#ffc8bc"));
					itemHolder.sexView.setImageResource(R.drawable.iv_girl);
				} else if ((Integer) currentItem.get("sex") == 1) {
					itemHolder.backgroundLayout.setBackgroundColor(Color
							.parseColor("#a6dbf7"));
					itemHolder.sexView.setImageResource(R.drawable.iv_boy);
				}
				itemHolder.backgroundLayout.setVisibility(View.VISIBLE);
				itemHolder.ageView.setText((String) currentItem.get("age"));
				TextView[] tagArray = { itemHolder.tagOneView,
						itemHolder.tagTwoView, itemHolder.tagThreeView,
						itemHolder.tagFourView };
				int tagShownCount = 0;
				// 设定标签文字
				String tagListString = (String) currentItem.get("tag");
				// An empty or single-space tag string shows one grey tag with a default text
				// formatted through the single_str resource.
				if (tagListString.equals("") || tagListString.equals(" ")) {
					itemHolder.tagOneView
							.setBackgroundColor(Color.parseColor("#ededed"));
					itemHolder.tagOneView.setVisibility(View.VISIBLE);
					itemHolder.tagOneView.setText(getResources().getString(
							R.string.single_str, "Ta还没有留下标签哦"));
				} else {
					// The split pattern escapes the bar because String.split takes a regex. The
					// parts "******", "" and " " are skipped and use none of the length budget.
					String[] tagRealArray = ((String) currentItem.get("tag"))
							.split("\\|");
					int charCount = 0;
					for (int i = 0; i < tagRealArray.length; i++) {
						String tag = tagRealArray[i];
						if (tag.equals("******") || tag.equals("")
								|| tag.equals(" ")) {
							continue;
						}
						int length = tag.length();
						charCount += length;
						// Tags are shown until their total length passes 13 characters. With
						// lengths 5, 5, 2 and 2, the totals are 5, 10, 12 and 14, so the first
						// three show and the loop stops at the fourth.
						if (charCount > 13) {
							break;
						}
						// Only the first shown tag gets the pink background; the rest keep their
						// layout background.
						if (tagShownCount == 0) {
							tagArray[tagShownCount]
									.setBackgroundColor(Color
											.parseColor("#fcc0d1"));
						}
						tagArray[tagShownCount].setVisibility(View.VISIBLE);
						tagArray[tagShownCount].setText(tag);
						tagShownCount++;
					}
				}
				// 设定城市
				String cityName = (String) currentItem.get("city");
				String showCityStr;
				// An empty city shows a fixed placeholder. A name containing one of the four
				// listed municipalities collapses to it, so a value such as "北京市海淀区" shows as
				// "北京".
				if (cityName.equals("")) {
					itemHolder.cityView.setText("未知");
				} else {
					if (cityName.contains("北京")) {
						showCityStr = "北京";
						itemHolder.cityView.setText(showCityStr);
					} else if (cityName.contains("重庆")) {
						showCityStr = "重庆";
						itemHolder.cityView.setText(showCityStr);
					} else if (cityName.contains("上海")) {
						showCityStr = "上海";
						itemHolder.cityView.setText(showCityStr);
					} else if (cityName.contains("天津")) {
						showCityStr = "天津";
						itemHolder.cityView.setText(showCityStr);
					} else {
						itemHolder.cityView.setText(cityName);
					}
				}

				String hobbyStr = (String) currentItem.get("hobby");
				// An empty or single-space hobby is replaced by a default text through the same
				// single_str resource.
				if (hobbyStr.equals("") || hobbyStr.equals(" ")) {
					itemHolder.hobbyView.setText(getResources().getString(
							R.string.single_str, "爱好收礼物+1"));
				} else {
					itemHolder.hobbyView.setText(hobbyStr);
				}
				// isvip must be an Integer, and only the value 1 turns on VIP styling: the VIP
				// background, a badge and a red nick.
				int isVip = (Integer) currentItem.get("isvip");
				if (isVip == 1) {
					itemHolder.rootLayout
							.setBackgroundResource(R.drawable.iv_vip_social_bg);
					itemHolder.vipView.setVisibility(View.VISIBLE);
					int vipFee = (Integer) currentItem.get("vipfee");
					// A fee of 5400 or 100000 selects the super-VIP badge; 600, 1000 and any other
					// fee select the ordinary badge. The official row is built with 100000, so it
					// always shows the super-VIP badge.
					switch (vipFee) {
					case 600:
						itemHolder.vipView
								.setImageResource(R.drawable.userlist_vip_tag);
						break;
					case 1000:
						itemHolder.vipView
								.setImageResource(R.drawable.userlist_vip_tag);
						break;
					case 5400:
						itemHolder.vipView
								.setImageResource(R.drawable.userlist_svip_tag);
						break;
					case 100000:
						itemHolder.vipView
								.setImageResource(R.drawable.userlist_svip_tag);
						break;
					default:
						itemHolder.vipView
								.setImageResource(R.drawable.userlist_vip_tag);
						break;
					}
					// The badge opens VipActivity and logs a statistics event; a new listener is
					// set on each bind.
					itemHolder.vipView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							StatService.onEvent(context, "200403", "toVIP", 1);
							Intent intent = new Intent(context,
									VipActivity.class);
							context.startActivity(intent);
						}
					});
					itemHolder.nickView.setTextColor(Color.parseColor("#ff0000"));
				} else {
					itemHolder.rootLayout.setBackgroundColor(Color
							.parseColor("#ffffff"));
					itemHolder.vipView.setVisibility(View.GONE);
					itemHolder.nickView.setTextColor(Color.parseColor("#4e3325"));

				}
				// 收取的礼物
				itemHolder.giftLayout.setVisibility(View.VISIBLE);
				// The row position is stored on the gift area so the shared click listener can
				// find the user, since the listener itself carries no position.
				itemHolder.giftLayout.setTag(position);
				// 显示送礼物总数
				if (currentItem.containsKey("totalgift")) {
					int totalGiftNum = (Integer) currentItem.get("totalgift");
					if (totalGiftNum <= 0) {
						((ImageView) itemHolder.giftLayout
								.findViewById(R.id.userlist_iv_gift_Tag))
								.setImageResource(R.drawable.user_list_gift_gray);
						itemHolder.giftLayout
								.findViewById(R.id.userlist_rl_gift_num)
								.setVisibility(View.GONE);
					} else {
						((ImageView) itemHolder.giftLayout
								.findViewById(R.id.userlist_iv_gift_Tag))
								.setImageResource(R.drawable.userlist_gift);
						itemHolder.giftLayout
								.findViewById(R.id.userlist_rl_gift_num)
								.setVisibility(View.VISIBLE);
						TextView numTv = (TextView) itemHolder.giftLayout
								.findViewById(R.id.userlist_tv_gift_num);
						TextView numPlusTv = (TextView) itemHolder.giftLayout
								.findViewById(R.id.userlist_tv_gift_num_plus);
						// Counts up to 999 show as "×n", for example "×28"; from 1000 on, the text
						// is capped at "999+".
						if (totalGiftNum <= 999) {
							numTv.setText("×" + totalGiftNum);
							numPlusTv.setVisibility(View.GONE);
						} else {
							numTv.setText("999+");
							numPlusTv.setVisibility(View.GONE);
						}
					}
				} else {
					((ImageView) itemHolder.giftLayout
							.findViewById(R.id.userlist_iv_gift_Tag))
							.setImageResource(R.drawable.user_list_gift_gray);
					itemHolder.giftLayout.findViewById(R.id.userlist_rl_gift_num)
							.setVisibility(View.GONE);
				}

				// Looks the user up in dataList by the stored position, so the list must not have
				// shifted since the bind.
				itemHolder.giftLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(context, "200433", "clickGift", 1);
						int position = (Integer) v.getTag();
						Map<String, Object> user = dataList.get(position);
						String tempUserid = (String) user.get("userid");
						
						// Only the official row reacts to a gift click, switching the parent to
						// its seventh tab; other users' gift areas only log the event.
						if (tempUserid.equals("0")) {
							indexActivity.showSevenTab();
						}
						
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Returns a cached bitmap for the URL, trying the memory cache first and then, only when
	 * external storage is mounted, the disk cache. A disk hit is copied into the memory cache;
	 * null means neither cache had it.
	 */
	private Bitmap loadCachedBitmap(String url) {
		BitmapMemoryCache memoryCache = new BitmapMemoryCache(context);
		ImageDiskCache diskCache = new ImageDiskCache();
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			bitmap = diskCache.getBitmap(url, true);
			if (bitmap == null) {
				String cachePath = diskCache.getPath(url);
				if (cachePath == null || cachePath.equals("")) {
					return null;
				}
				memoryCache.put(url, null);
				bitmap = diskCache.getBitmap(url, true);
			} else {
				memoryCache.put(url, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * Writes the current filters into the filter label as the sex text and the voice text joined
	 * by "、". Unknown values fall back to the same text as each switch's no-restriction case: case
	 * 2 for sex and case 0 for voice.
	 */
	private void updateFilterLabel(int sex, int voice) {
		String sexStr = "";
		String voiceStr = "";
		switch (sex) {
		case 0:
			sexStr = "美女";
			break;
		case 1:
			sexStr = "帅哥";
			break;
		case 2:
			sexStr = "不限";
			break;
		default:
			sexStr = "不限";
			break;
		}
		switch (voice) {
		case 0:
			voiceStr = "不限";
			break;
		case 1:
			voiceStr = "有语音简介";
			break;
		case 2:
			voiceStr = "没有语音简介";
			break;
		default:
			voiceStr = "不限";
			break;
		}
		String label = sexStr + "、" + voiceStr;
		filterText.setText(label);
	}

	/**
	 * Fills in remote image URLs for gifts beyond the bundled icons and warms the bitmap caches
	 * for them in the background.
	 */
	private void prefetchGiftImages(List<Map<String, Object>> giftList) {
		for (int i = 0; i < giftList.size(); i++) {
			Map<String, Object> giftInfo = giftList.get(i);
			// Each map's "id" must be a numeric String, or parseInt throws and ends the loop.
			int giftIndex = Integer.parseInt((String) giftInfo.get("id"));
			// Only ids greater than the number of bundled icons get a remote gift_<id>.png URL,
			// which is stored under "res" in the same map.
			if (giftIndex > HttpConfig.giftIcons.length) {
				String giftPath = "http://files.social-app.example/garsato/img/gift/gift_"
						+ giftIndex + ".png";
				giftInfo.put("res", giftPath);
				final String giftURL = giftPath;
				// One thread per gift; any failure while caching is printed and otherwise ignored.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							loadCachedBitmap(giftURL);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 通过MaidRobot的API从服务器获取maidrobot的最新信息
	 */
	private void fetchMaidInfo() {
		// The request sends the openid and channel id 2001. Every callback path ends in
		// resetListState, so this call also starts the first user list load.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("openid", openId);
		paramMap.put("channelid", "2001");
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=GetMaidInfo",
				paramMap, new StringCallback() {
					@Override
					public void onSuccess(String r) {
						loadProgress.setVisibility(View.GONE);
						if (r == null) {
							resetListState();
						} else {
							CommonUtils.log("maidInfo->" + r);
							try {
								// 提取数据
								JSONObject result = new JSONObject(r);
								// Only ret 0 updates the cache; any other value still falls
								// through to resetListState.
								if (result.getInt("ret") == 0) {
									JSONObject data = result.getJSONObject("data");
									//提取萌萌的userid
									String tempuserid = data
											.getString("userid");
									// Kept in fields so that clicking the official row can open
									// the chat with this id and head image.
									maidUserId=tempuserid;
									String nick = data.getString("nick");
									String city = data.getString("city");
									int sex = data.getInt("sex");
									int age = data.getInt("age");
									String hobby = data.getString("hobby");
									String tag = data.getString("tag");
									String headshow = data.getString("headshow");
									maidHeadUrl=headshow;
									String voice_ref = "";
									int voice_length = -1;
									// The voice fields are optional and default to an empty ref
									// and a length of -1.
									if (data.has("ref") && data.has("length")) {
										voice_ref = data.getString("ref");
										voice_length = data.getInt("length");
									}
									String orgVoiceRef = socialPrefs.getString(
											"maid_ref", "");
									int orgVoiceLength = socialPrefs.getInt(
											"maid_len", -1);
									// When the stored voice length differs from the new one, the
									// locally cached audio file for the returned ref is deleted,
									// if one exists.
									if (orgVoiceLength != voice_length) {
										AudioCache cache = new AudioCache();
										if (cache.isCached(voice_ref)) {
											String cachePath = cache
													.getCachePath(voice_ref);
											try {
												File flie = new File(cachePath);
												if (flie.exists()) {
													flie.delete();
												}
											} catch (Exception e) {
											}
										}
									}
									// giftnum arrives as a JSON string and is parsed to int before
									// it is stored.
									int totalGift = Integer.parseInt(data
											.getString("giftnum"));
									// These keys are read back by loadUserList to build the
									// official row, so they must be committed before
									// resetListState runs below.
									Editor editor = socialPrefs.edit();
									editor.putString("maid_userid", tempuserid);
									editor.putString("maid_nick", nick);
									editor.putString("maid_city", city);
									editor.putInt("maid_sex", sex);
									editor.putInt("maid_age", age);
									editor.putString("maid_hobby", hobby);
									editor.putString("maid_tag", tag);
									editor.putString("maid_cover", headshow);
									editor.putString("maid_ref", voice_ref);
									editor.putInt("maid_len", voice_length);
									editor.putInt("maid_gift", totalGift);
									editor.commit();
								}
								resetListState();
							} catch (JSONException e) {
								e.printStackTrace();
								resetListState();
							}

						}
					}

					@Override
					public void onFailure() {
						loadProgress.setVisibility(View.GONE);
						resetListState();
					}
				});
	}

	/**
	 * Throttles pull-down refreshes: it loads only on the first call or when more than 60 seconds
	 * have passed since the last adapter refresh.
	 */
	private void refreshUserList() {
		if (lastLoadTime == 0) {
			loadUserList();
		} else {
			long now = System.currentTimeMillis();
			// With lastLoadTime 30 seconds ago, 30000 ms is not over 60000, so no request is sent.
			if (now - lastLoadTime > 60 * 1000) {
				loadUserList();
			} else {
				// When skipping the load, the spinner is ended after one second so the pull
				// gesture still completes.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullListView.onRefreshComplete();
					}
				}, 1000);
			}
		}
	}

	/**
	 * Restarts the list from the first page and keeps only the ads not yet shown. With five loaded
	 * ads and nextAdIndex 3, adRefs is cut to the last two, and all ad counters return to 0.
	 */
	private void resetListState() {
		List<NativeADDataRef> tempList = new ArrayList<NativeADDataRef>();
		tempList.addAll(adRefs);
		adRefs.clear();
		for (int i = nextAdIndex; i < tempList.size(); i++) {
			adRefs.add(tempList.get(i));
		}
		tempList.clear();
		adCycleIndex = 0;
		nextAdIndex = 0;
		itemsSinceAd = 0;

		// Paging goes back to offset 0, page size 10 and refresh mode, so the callback clears
		// dataList before adding rows.
		loadProgress.setVisibility(View.VISIBLE);
		listOffset = 0;
		pageSize = 10;
		loadMode = 0;
		loadUserList();
	}

	/**
	 * Requests one page of online users with the current filters and paging fields, then builds
	 * rows into dataList, inserting the banner, the official row and ads as the spacing rules
	 * allow.
	 */
	private void loadUserList() {
		// 设置广告刷新列表的条件
		if (nextAdIndex + 3 > adRefs.size() - 1) {
			loadNativeAd();
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("openid", openId);
		paramMap.put("channelid", "2001");
		// The filters and paging fields are read when the request is built, so later changes do
		// not affect a request already sent.
		paramMap.put("sex", "" + sexFilter);
		paramMap.put("time", "" + voiceFilter);
		paramMap.put("start", "" + listOffset);
		paramMap.put("number", "" + pageSize);
		HttpHelper.postForm(context, "http://www.social-app.example/index.php?mod=maidSocial&act=GetOnlineUserList",
				paramMap, new StringCallback() {

					@Override
					public void onFailure() {
						loadProgress.setVisibility(View.GONE);
						pullListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(String r) {
						CommonUtils.log("OnlineList->" + r);
						loadProgress.setVisibility(View.GONE);
						// A null response ends the spinner and shows a timeout toast without
						// touching dataList.
						if (r == null) {
							pullListView.onRefreshComplete();
							CommonUtils.showToast(context, "服务器连接超时，请稍后重试",
									Toast.LENGTH_SHORT);
						} else {
							// 下拉刷新加入萌萌的账号数据
							if (loadMode == 0) {
								dataList.clear();
								// The banner's shown flag is persisted as soon as it is inserted,
								// so it appears at most once across launches.
								if (activitySpreadEnabled && !activityShown) {
									Editor editor = socialPrefs.edit();
									editor.putBoolean("is_activity_spread", true);
									editor.commit();
									currentItem = new HashMap<String, Object>();
									currentItem.put("activity", 0);
									dataList.add(currentItem);
									StatService.onEvent(context,
											"200474", "activityBannerShow",
											1);
									bannerPending=true;
								}
								// The official row is built from cached preferences with built-in
								// defaults, so it appears even before fetchMaidInfo has succeeded.
								String maidNick = socialPrefs.getString(
										"maid_nick", "萌萌");
								String maidCity = socialPrefs.getString(
										"maid_city", "地球");
								int maidSex = socialPrefs.getInt("maid_sex", 0);
								int maidAge = socialPrefs.getInt("maid_age", 16);
								String maidHobby = socialPrefs.getString(
										"maid_hobby", "真人萌萌在线等你哦~点击有惊喜！");
								String maidTag = socialPrefs.getString(
										"maid_tag", "二次元|吃货|声控");
								String maidCover = socialPrefs
										.getString(
												"maid_cover",
												"http://files.social-app.example/garsato/img/icon/garsato.png");

								int maidGift = socialPrefs.getInt("maid_gift",
										28);
								currentItem = new HashMap<String, Object>();
								currentItem.put("age", "" + maidAge);
								currentItem.put("city", maidCity);
								currentItem.put("userid", "0");
								currentItem.put("nick", maidNick);
								currentItem.put("headshow", maidCover);
								currentItem.put("sex", maidSex);
								currentItem.put("tag", maidTag);
								currentItem.put("hobby", maidHobby);
								currentItem.put("isvip", 1);
								currentItem.put("totalgift", maidGift);
								currentItem.put("vipfee", 100000);
								
								dataList.add(currentItem);
								// The official row counts toward ad spacing, so the first ad comes
								// after three server users.
								itemsSinceAd++;
							}
							// 加载UserList
							try {
								JSONObject root = new JSONObject(r);
								if (root.getInt("ret") == 0) {
									JSONObject data = root
											.getJSONObject("data");
									JSONArray array = data
											.getJSONArray("list");
									// An empty page shows a "no more users" toast, ends the
									// spinner and returns before the adapter is notified.
									if (array.length() == 0) {
										CommonUtils.showToast(context,
												"没有更多用户", Toast.LENGTH_SHORT);
										pullListView.onRefreshComplete();
										return;
									}
									for (int i = 0; i < array.length(); i++) {
										currentItem = new HashMap<String, Object>();
										JSONObject userObject = array
												.getJSONObject(i);
										currentItem.put("age",
												userObject.getString("age"));
										String cityName = userObject
												.getString("city");
										if (cityName.equals("")) {
											int randomIndex = (int) (Math
													.random() * randomCities.length);
											if (randomIndex > 8)
												randomIndex = 8;
											cityName = randomCities[randomIndex];
										}
										currentItem.put("city", cityName);
										currentItem.put("userid",
												userObject.getString("userid"));
										currentItem.put("nick",
												userObject.getString("nick"));
										currentItem.put("headshow",
												userObject.getString("headshow"));
										int uSex = userObject.getInt("sex");
										currentItem.put("sex", uSex);
										
										String tagStr = userObject
												.getString("tag");
										// An empty tag is replaced by a random preset chosen by
										// sex. A sex other than 0 or 1 keeps the placeholder text
										// set just above.
										if (tagStr.equals("")
												|| tagStr.equals(" ")) {
											tagStr = "Ta还没有留下标签哦";
											int randomIndex = (int) (Math
													.random() * maleTagPresets.length);
											if (randomIndex > 9) {
												randomIndex = 9;
											}
											if (uSex == 0) {
												tagStr = femaleTagPresets[randomIndex];
											} else if (uSex == 1) {
												tagStr = maleTagPresets[randomIndex];
											}
										}
										currentItem.put("tag", tagStr);
										currentItem.put("hobby",
												userObject.getString("hobby"));
										// isvip and vipfee are optional and default to 0;
										// totalgift is required, and a missing key throws into the
										// JSONException handler.
										int isVip = 0;
										if (userObject.has("isvip")) {
											isVip = userObject.getInt("isvip");
											currentItem.put("isvip", isVip);
										} else {
											currentItem.put("isvip", 0);
										}
										if (userObject.has("vipfee")) {
											int vipFee = userObject
													.getInt("vipfee");
											currentItem.put("vipfee", vipFee);
										} else {
											currentItem.put("vipfee", 0);
										}
										currentItem.put("totalgift",
												userObject.getInt("totalgift"));
										dataList.add(currentItem);
										// 按间隔轮流插入广告
										itemsSinceAd++;
										// When the counter reaches the current interval, it resets
										// and the cycle advances, whether or not an ad is
										// available. A slot with no unused ad, or with ads
										// disabled, is simply skipped.
										if (itemsSinceAd == adInterval[adCycleIndex]) {
											itemsSinceAd = 0;
											adCycleIndex++;
											if (adCycleIndex > 2) {
												adCycleIndex = 0;
											}
											if (nextAdIndex < adRefs.size()
													&& !adDisabled) {
												GarsatoUtils
														.logDebug(">>>list add ad");
												currentItem = new HashMap<String, Object>();
												currentItem.put("adkey",
														adRefs.get(nextAdIndex));
												dataList.add(currentItem);
												nextAdIndex++;
											} else {
												GarsatoUtils
														.logDebug(">>>list no ad");
											}
										}
									}
									// Only a refresh goes through refreshAdapter; a load-more goes
									// to onLoadMoreDone.
									if (loadMode == 0) {
										refreshAdapter();
										// 小条幅的活动banner
										if (activitySpreadEnabled&& !activityShown) {
											activityShown = true;
											new Handler()
													.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	// The banner is removed only if the list has more
																	// than one row, the adapter exists and the banner is
																	// still pending. It is removed only if index 0 still
																	// holds it.
																	if (dataList
																			.size() > 1
																			&& adapter != null) {
																		if(bannerPending){
																			bannerPending=false;
																		currentItem = dataList
																				.get(0);
																		if (currentItem
																				.containsKey("activity")) {
																			dataList.remove(0);
																			adapter.notifyDataSetChanged();
																		}}
																	}
																	// The activity button appears when the timer fires,
																	// whether or not the banner was removed.
																	activityButton.setVisibility(View.VISIBLE);
																}
															},
															activitySpreadTime * 1000);
										}
									} else if (loadMode == 1) {
										onLoadMoreDone();
									}
								} else {
									// A non-zero ret shows the same timeout toast and leaves the
									// rows already added in place.
									CommonUtils.showToast(context,
											"服务器连接超时，请稍后重试",
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtils.showToast(context, "服务器连接超时，请稍后重试",
										Toast.LENGTH_SHORT);
							}
							// Ends the spinner on every path that did not return early, including
							// the error paths.
							pullListView.onRefreshComplete();
						}

					}
				});

	}

	/**
	 * Creates and attaches the adapter on the first call. Later calls notify it, and on a refresh
	 * scroll back to the top. The time is recorded for refreshUserList's throttle.
	 */
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (loadMode == 0) {
				refreshableListView.setSelection(0);
			}
		} else {
			adapter = new UserListAdapter();
			pullListView.setAdapter(adapter);
		}
		lastLoadTime = System.currentTimeMillis();
	}

	private void onLoadMoreDone() {
	}

	// Universal Button
	ImageButton backButton, activityButton;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_sociallist);
	}

	/**
	 * Handles the back button, the title that toggles the filter popup and the activity button.
	 */
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.sociallist_ib_back:
			indexActivity.showWeChatTab();
			break;
		case R.id.sociallist_tv_title:
			StatService.onEvent(context, "4001006", "SelectButtonClick");
			// popupShowing is first synced to the popup's real state, because the sure button and
			// onPause can dismiss it without a title click; the toggle then acts on that state.
			if (selectPopup != null && selectPopup.isShowing()) {
				popupShowing = true;
				popArrow.setImageResource(R.drawable.iv_pop_up);
			} else {
				popupShowing = false;
				popArrow.setImageResource(R.drawable.iv_pop_down);
			}
			if (popupShowing) {
				if (selectPopup != null && selectPopup.isShowing()) {
					selectPopup.dismiss();
				}
				popArrow.setImageResource(R.drawable.iv_pop_down);
				popupShowing = false;
			} else {
				showSelectPopup();
				popArrow.setImageResource(R.drawable.iv_pop_up);
				popupShowing = true;
			}
			break;
		case R.id.sociallist_ib_activity:
			// The first tap ever sets "record_to_topic" and logs a one-time event; every tap logs
			// the other events and opens the twentieth tab.
			if (!talkPrefs.getBoolean("record_to_topic", false)) {
				Editor editor = talkPrefs.edit();
				editor.putBoolean("record_to_topic", true);
				editor.commit();
				StatService.onEvent(context, "200480", "recordToTopic",
						1);
			}
			StatService.onEvent(context, "200479", "ToTopic", 1);
			StatService.onEvent(context, "200504", "点击小黑屋按钮用户数", 1);
			indexActivity.showTwentyTab();
			break;
		}
	}

	/**
	 * Sets up fields, preferences and the starting filters, the ad suppression flag and the banner
	 * settings, and checks whether WeChat is installed.
	 */
	@Override
	protected void initData() {
		context = this;
		indexActivity = (IndexActivity) getParent();
		socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		talkPrefs = getSharedPreferences("robot_talk",
				Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
		listOffset = 0;
		pageSize = 10;
		dataList = new ArrayList<Map<String, Object>>();
		popupShowing = false;
		loadMode = 0;
		lastLoadTime = 0;

		// A filter the user saved wins. Otherwise, when the user's own sex is known, the opposite
		// sex is shown: social_sex 1 with no saved choice gives sexFilter 0. When the user's sex
		// is unknown, sexFilter is 2.
		int todaySelect = socialPrefs.getInt("select_sex", -1);
		int oriSex = socialPrefs.getInt("social_sex", -1);
		if (oriSex == 0
				|| oriSex == 1) {
			int todayFilterSex;
			if (todaySelect == -1) {
				if (oriSex == 0)
					todayFilterSex = 1;
				else
					todayFilterSex = 0;
			} else {
				todayFilterSex = todaySelect;
			}
			sexFilter = todayFilterSex;
		} else {
			sexFilter = 2;
		}
		voiceFilter = 2;

		recordManager = new ChatDao(context);

		SharedPreferences sharedpreferences = getSharedPreferences(
				"robot_talk", Context.MODE_PRIVATE);
		// Ads are suppressed only when the flag is set and the stored expiry, in seconds, is still
		// ahead of now. An expiry of 500 with now at 400 suppresses ads; at now 500 they show,
		// because the comparison is strict.
		boolean switchOn = sharedpreferences.getBoolean("sdpovkstmwtm",
				false);
		long validUntil = sharedpreferences.getLong("jsfaiukaekq", 0);
		long n = System.currentTimeMillis() / 1000;
		if (switchOn && validUntil > n) {
			adDisabled = true;
		} else {
			adDisabled = false;
		}
		
		//小条幅的活动banner
		activitySpreadEnabled=sharedpreferences.getInt("activity_spread", 1) == 1;
		activityShown = socialPrefs.getBoolean("is_activity_spread", false);
		//检测是否安装微信
		wechatInstalled = true;
		// The WeChat SDK's install check decides the wechat parameter later sent to the banner
		// page.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()) {
			wechatInstalled = false;
		}
		
		activitySpreadTime= sharedpreferences.getInt("activity_spread_time", 20);

	}

	/**
	 * Looks up the views, wires the listeners and sets the starting red-dot and activity-button
	 * state from preferences.
	 */
	@Override
	protected void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.sociallist_rl_header);
		backButton = (ImageButton) findViewById(R.id.sociallist_ib_back);
		activityButton = (ImageButton) findViewById(R.id.sociallist_ib_activity);
		tabGroup = (RadioGroup) findViewById(R.id.sociallist_rg_tab);
		listTab = (RadioButton) findViewById(R.id.sociallist_rb_list);
		pullListView = (PullToRefreshListView) findViewById(R.id.sociallist_lv_list);
		loadProgress = (ProgressBar) findViewById(R.id.sociallist_pb_load);
		titleView = (TextView) findViewById(R.id.sociallist_tv_title);
		popArrow = (ImageView) findViewById(R.id.sociallist_iv_pop);
		msgRadio = (RadioButton) findViewById(R.id.sociallist_rb_msg);
		profileRadio = (RadioButton) findViewById(R.id.sociallist_rb_profile);
		refreshableListView = pullListView.getRefreshableView();
		// 跑马灯消息
		recordLayout = (RelativeLayout) findViewById(R.id.sociallist_rl_record);
		recordText = (AlwaysMarqueeTextView) findViewById(R.id.sociallist_tv_record);
		filterText = (TextView) findViewById(R.id.sociallist_tv_filter);

		backButton.setOnClickListener(this);
		activityButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		pullListView.setOnItemClickListener(this);
		// BOTH enables pull-down refresh and pull-up load-more on the same list.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down resets to the first page and goes through the 60-second throttle in
				// refreshUserList.
				loadMode = 0;
				listOffset = 0;
				pageSize = 10;
				refreshUserList();
				StatService.onEvent(context, "4001015",
						"UserListRefresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset grows before the limit check, so with pages of 10 the twentieth
				// pull-up reaches 200 and is refused. Later pulls stay refused until a pull-down
				// resets the offset.
				listOffset = listOffset + pageSize;
				loadMode = 1;
				if (listOffset >= 200) {
					CommonUtils.showToast(context, "单次查看用户数量不得超过200人",
							Toast.LENGTH_LONG);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullListView.onRefreshComplete();
						}
					}, 1000);
				} else {
					loadUserList();
				}
				StatService.onEvent(context, "4001016",
						"UserListLoadMore");

			}

		});
		// A red profile icon shows until the profile tab has been opened once.
		profileShown = socialPrefs.getBoolean("show_social_pro_0217",false);
		if(!profileShown){
			Drawable profileRed=getResources().getDrawable(R.drawable.rb_profile_true);
			profileRadio.setCompoundDrawablesWithIntrinsicBounds(null,
					profileRed, null, null);
		} 
		// When the banner was already shown on an earlier launch, the button that replaces it
		// shows at once.
		if(activitySpreadEnabled&&activityShown){
			activityButton.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * The message tab clears its red-dot icon and opens the ninth tab. The profile tab, on its
	 * first use, persists that the red dot was seen, then opens the seventh tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.sociallist_rb_msg:
			StatService.onEvent(context, "4001003",
					"MsgButtonClick");
			indexActivity.showNineTab();
			Drawable msgImage = getResources().getDrawable(
					R.drawable.rb_msg_false);
			msgRadio.setCompoundDrawablesWithIntrinsicBounds(null, msgImage,
					null, null);
			break;
		case R.id.sociallist_rb_profile:
			if(!profileShown){
				profileShown=true;
			Editor	prosEditor = socialPrefs.edit();
			prosEditor.putBoolean("show_social_pro_0217", true);
			prosEditor.commit();
			Drawable proImage=getResources().getDrawable(R.drawable.rb_profile_false);
			profileRadio.setCompoundDrawablesWithIntrinsicBounds(null, proImage, null, null);
			}
			StatService.onEvent(context, "4001004",
					"OwnButtonClick");
			indexActivity.showSevenTab();
			break;
		}
	}

	/**
	 * Starts ad loading, schedules the two profile fetches, registers the message receiver and
	 * checks gifts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initNativeAd must run before loadNativeAd, since it creates nativeAd and adRefs, which
		// loadNativeAd and loadUserList use.
		initNativeAd();
		loadNativeAd();
		// Both delays run on the main thread's handler: the official-account fetch, which also
		// starts the list, after 800 ms, and the own-profile fetch after 1800 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchMaidInfo();
			}
		}, 800);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchSocialUserInfo();
			}
		}, 1800);

		socialReceiver = new SocialListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("social_list_msg");
		// From Android 13 the receiver is registered not exported, so broadcasts from other apps
		// do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(socialReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(socialReceiver, filter);
		}
		checkReceivedGifts();
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (socialReceiver != null) {
			unregisterReceiver(socialReceiver);
		}
	}

	/**
	 * Dispatches a row click by row kind: the banner opens the web page, an ad forwards the click
	 * to the SDK, and a user opens either the official chat or the profile.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the list are one higher than dataList indexes, so position 1 maps to
		// index 0.
		currentItem = dataList.get(position - 1);
		if (currentItem.containsKey("activity")) {//小条幅活动的banner点击统计
			StatService.onEvent(context, "200475", "activityBannerClick", 1);
			// Clicking the banner cancels its pending timer removal. The banner is removed at
			// once, since it is always at index 0.
			bannerPending=false;
			dataList.remove(0);
			adapter.notifyDataSetChanged();
			activityButton.setVisibility(View.VISIBLE);
			String wechatParam = wechatInstalled?"&wechat="+"1":"&wechat="+"0";
			// The URL is passed through a static field on WebNoAdActivity, which must be set
			// before the activity starts.
			WebNoAdActivity.url = "http://www.social-app.example/index.php?mod=garsato&act=active&openid="
					+ openId
					+ "&channelid="
					
					+ "2001"
					+wechatParam;
			startActivity(new Intent(context, WebNoAdActivity.class));
			
		} else if (currentItem.containsKey("adkey")) {
			NativeADDataRef adItem = (NativeADDataRef) currentItem.get("adkey");
			adItem.onClicked(view);
		} else {
			ListItemHolder itemHolder = (ListItemHolder) view.getTag();
			// The official row stores the chat partner in preferences, including the id and head
			// image from fetchMaidInfo, then opens the tenth tab.
			if (itemHolder.userId.equals("0")) {//点击萌萌的跳转到私聊页
				StatService.onEvent(context, "200483", "maidChat", 1);
				Editor editor = socialPrefs.edit();
				editor.putString("social_chat_opuserid", maidUserId);
				editor.putString("social_chat_opusernick","真人萌萌");
				editor.putString("social_chat_opuserremark","");
				editor.putInt("social_chat_opuseroverhead",0);
				editor.putString("social_chat_opuserhead", maidHeadUrl);
				editor.putInt("social_chat_refresh", 1);
				editor.putInt("last_page", 1);
				editor.commit();
				indexActivity.showTenTab();
			} else {
				// Other users' nick and city are read from the row's views, so the city saved is
				// the shortened text shown, such as "北京".
				Editor editor = socialPrefs.edit();
				editor.putString("socail_profile_opuserid", itemHolder.userId);
				editor.putString("socialop_nick", itemHolder.nickView.getText()
						.toString());
				editor.putString("socialop_headurl", itemHolder.headUrl);
				editor.putString("socialop_city", itemHolder.cityView.getText()
						.toString());
				editor.putInt("last_page", 1);
				editor.putInt("last_last_page", 1);
				editor.commit();
				StatService.onEvent(context, "4001005",
						"UserProfileClick");
				indexActivity.showEightTab();
			}
		}
	}

	/**
	 * Dismisses the filter popup, stops vibration, stops the marquee and cancels the timer.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 统计分析
		StatService.onPause(context);
		// 收回创建的PopupUp弹窗
		if (selectPopup != null && selectPopup.isShowing()) {
			selectPopup.dismiss();
		}
		popArrow.setImageResource(R.drawable.iv_pop_down);
		popupShowing = false;

		if (vibrator != null) {
			vibrator.cancel();
		}
		// Clearing recordRunning ends the marquee thread only after its current pass, because the
		// flag is checked once per pass.
		recordRunning = false;
		recordLayout.setVisibility(View.GONE);
		if (refreshTimer != null) {
			refreshTimerTask.cancel();
			refreshTimerTask = null;
			refreshTimer.cancel();
			refreshTimer = null;
		}

	}

	/**
	 * Refreshes the per-visit state: page markers, the red dots, ad suppression, the marquee and
	 * the filter label.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listTab.setChecked(true);
		// 统计分析
		StatService.onResume(context);
		// 更新当前页数
		if (indexActivity == null) {
			indexActivity = (IndexActivity) getParent();
		}
		// Both page markers are reset to -1 on each visit; onItemClick sets them to 1 before
		// leaving for a profile or chat.
		Editor editor = socialPrefs.edit();
		editor.putInt("last_page", -1);
		editor.putInt("last_last_page", -1);
		editor.commit();

		// 消息红点显示
		boolean hasNewMsg = socialPrefs.getBoolean("social_chat_new_msg", false);
		if (hasNewMsg) {
			Drawable msgImage = getResources().getDrawable(
					R.drawable.rb_msg_true);
			msgRadio.setCompoundDrawablesWithIntrinsicBounds(null, msgImage,
					null, null);
		} else {
			Drawable msgImage = getResources().getDrawable(
					R.drawable.rb_msg_false);
			msgRadio.setCompoundDrawablesWithIntrinsicBounds(null, msgImage,
					null, null);
		}

		// 发送广播更新当前页面
		Intent intent = new Intent();
		intent.setAction("update_page");
		intent.putExtra("page", 4);
		sendBroadcast(intent);

		SharedPreferences sp1 = getSharedPreferences("robot_talk",
				Context.MODE_PRIVATE);
		boolean switchOn = sp1.getBoolean("sdpovkstmwtm", false);

		long validUntil = sp1.getLong("jsfaiukaekq", 0);

		long n = System.currentTimeMillis() / 1000;
		if (switchOn && validUntil > n) {
			adDisabled = true;
		} else {
			adDisabled = false;
		}

		// Must be set before playRecordQueue, or a newly started thread would exit at once.
		recordRunning = true;
		// 小红点
		boolean proShown = socialPrefs.getBoolean("show_social_pro_0217", false);
		// The profile dot is redrawn only when the stored flag differs from the field.
		if (proShown != profileShown) {
			profileShown = proShown;
			if (!profileShown) {
				Drawable profileRed = getResources().getDrawable(
						R.drawable.rb_profile_true);
				profileRadio.setCompoundDrawablesWithIntrinsicBounds(null,
						profileRed, null, null);
			} else {
				Drawable proImage = getResources().getDrawable(
						R.drawable.rb_profile_false);
				profileRadio.setCompoundDrawablesWithIntrinsicBounds(null,
						proImage, null, null);
			}
		}
		playRecordQueue();
		updateFilterLabel(sexFilter, voiceFilter);
	}

	/**
	 * Handles pushed messages: a bottle forward only sets a change flag, while a social forward
	 * vibrates, sets the message red dot, stores the message and posts a notification.
	 */
	public class SocialListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals("social_list_msg")) {
				return;
			}
			// The intent must carry a "holder" bundle with a serializable "message"; when the
			// holder is null, nothing happens.
			Bundle bundle = intent.getBundleExtra("holder");
			MessageHolder holder = (MessageHolder) bundle
					.getSerializable("message");
			if (holder == null) {
				return;
			}
			String json = holder.getJson();
			String cmd = holder.getCmd();
			if (cmd.equals("AdminBottleForward")) {
				SharedPreferences sp_talk = getSharedPreferences(
						"robot_talk", Context.MODE_PRIVATE);
				Editor editor_talk = sp_talk.edit();
				editor_talk.putBoolean("bottlelist_is_changed", true);
				editor_talk.commit();
			}
			if (cmd.equals("AdminSocialForward")) {
				// 震动功能
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// Waits 100 ms, vibrates 400 ms, pauses 100 ms and vibrates 400 ms; -1 means the
				// pattern does not repeat. It runs only when the "vibrator" setting is on, which
				// is the default.
				long[] pattern = { 100, 400, 100, 400 };
				SharedPreferences sp = getSharedPreferences(
						"robot_talk", Context.MODE_PRIVATE);
				boolean vibratorEnable = sp.getBoolean("vibrator", true);
				if (vibratorEnable) {
					vibrator.vibrate(pattern, -1);
				}
				// 显示红点
				Drawable msgImage = getResources().getDrawable(
						R.drawable.rb_msg_true);
				msgRadio.setCompoundDrawablesWithIntrinsicBounds(null, msgImage,
						null, null);
				Editor editor = socialPrefs.edit();
				editor.putBoolean("social_chat_new_msg", true);
				editor.commit();
				// 解析json
				try {
					JSONObject resultObject = new JSONObject(json);
					String content = resultObject.getString("content");
					String createtime = resultObject.getString("createtime");
					String opicon = resultObject.getString("opicon");
					String opname = resultObject.getString("opname");
					int opuserid = resultObject.getInt("opuserid");
					int type = resultObject.getInt("type");
					/*
					 * 1代表送礼 2代表语音 3代表图片
					 */
					String refer = resultObject.getString("refer");
					// Server types map to stored message types: 1 to 4, 2 to 5, 3 to 6 and 10 to
					// 11. Any other type is stored as 4.
					int msgType = 4;

					if (type == 1) {
						msgType = 4;
					} else if (type == 2) {
						msgType = 5;
					} else if (type == 3) {
						msgType = 6;
					} else if (type == 10) {
						msgType = 11;
					}

					// A message the database already has is dropped with no notification;
					// createtime must be numeric for Long.valueOf.
					boolean isDuplicate = recordManager.isDuplicate(
							String.valueOf(opuserid), Long.valueOf(createtime),
							msgType, content, refer);
					if (isDuplicate) {
						return;
					}

					String selfNick = socialPrefs.getString("social_nick", "");
					String selfUserId = socialPrefs.getString(
							"social_userid", "");
					ChatMessage chatMsg = new ChatMessage();
					chatMsg.setOpUserId(String.valueOf(opuserid));
					chatMsg.setContent(content);
					chatMsg.setCreateTime(createtime);
					chatMsg.setOpHead(opicon);
					chatMsg.setSelfNick(selfNick);
					chatMsg.setSelfUserId(selfUserId);
					chatMsg.setType(msgType);
					chatMsg.setRefer(refer);
					chatMsg.setUnread(1);
					recordManager.insertMessage(chatMsg);

					// 从服务器推送送礼物
					if (type == 1 && !refer.equals("")) {
						String[] referparams = refer.split(";");
						if (referparams.length >= 3) {
							String typeParams = referparams[referparams.length - 2];
							String[] typeStrArray = typeParams.split(":");
							if (typeStrArray.length == 2
									&& typeStrArray[0].equals("type")) {
								String typeString = typeStrArray[1];
								try {
									int typeInt = Integer.parseInt(typeString);
									SharedPreferences giftSp = getSharedPreferences(
											"social_gift_sp",
											Context.MODE_PRIVATE);
									Editor giftEditor = giftSp.edit();
									giftEditor.putInt(opuserid
											+ "_gift_show_id", typeInt);
									giftEditor.putLong(opuserid
											+ "_gift_show_time",
											Long.valueOf(createtime));
									giftEditor.commit();
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
						// Both change flags are set for every gift message with a refer;
						// fetchSocialUserInfo clears them again.
						Editor ed = socialPrefs.edit();
						ed.putBoolean("social_is_alter", true);

						ed.putBoolean("social_is_alter_forlist", true);

						ed.commit();

					}
					// Gifts with a refer, voice and image messages get a fixed notification text
					// in place of their raw content.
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
					// Notification
					HttpConfig.Notity(SocialListActivity.this,
							content, opname, content, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private AlwaysMarqueeTextView recordText;

	/**
	 * Fetches which gifts are available and the gift configuration, caches both plus the check
	 * time, then adds a row per available gift id and prefetches the images.
	 */
	private void checkReceivedGifts() {
		long lastCheckTime = socialPrefs.getLong("social_gift_check_time", 0);
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.MILLISECOND, 0);
		long todayTime = time.getTimeInMillis() / 1000;
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("openid", openId);
		paramMap.put("channelid", "2001");
		HttpHelper.postForm(context,
				"http://www.social-app.example/index.php?mod=garsato&act=checkReceive", paramMap,
				new StringCallback() {

					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess(String r) {
						if (r == null) {
							return;
						} else {
							CommonUtils.log("receiveDayGift->" + r);
							try {
								JSONObject root = new JSONObject(r);
								int retCode = root.getInt("retCode");
								// This reply signals success with "retCode", not "ret" as the
								// other endpoints do.
								if (retCode == 0) {
									JSONObject available = root
											.getJSONObject("available");
									JSONObject giftConfig = root
											.getJSONObject("giftConfig");
									long nowTime = System.currentTimeMillis() / 1000;
									Editor editor = socialPrefs.edit();
									editor.putLong("social_gift_check_time",
											nowTime);
									editor.putString("social_gift_available",
											available.toString());
									editor.putString("social_gift_config",
											giftConfig.toString());
									editor.commit();
									Iterator<String> keyIterator = available.keys();
									while (keyIterator.hasNext()) {
										String key = keyIterator
												.next();
										currentItem = new HashMap<String, Object>();
										currentItem.put("id", key);
										dataList.add(currentItem);
									}
									prefetchGiftImages(dataList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Shows each queued gift record in the marquee for 20 seconds, removing it from the stored
	 * queue as it shows. When no records are stored, or they cannot be read, it fetches new ones
	 * instead.
	 */
	private void playRecordQueue() {
		if (recordThread != null && recordThread.isAlive()) {
			return;
		}
		String recordJson = socialPrefs.getString("social_record_list", "");
		final List<Map<String, Object>> records;
		// Length over 1 rules out an empty or one-character string before parsing; an empty JSON
		// array also goes to fetching.
		if (recordJson.length() > 1) {
			JSONArray recordArray;
			try {
				recordArray = new JSONArray(recordJson);
				if (recordArray.length() < 1) {
					fetchReceiveRecords();
					return;
				}
				records = new ArrayList<Map<String, Object>>();
				for (int m = 0; m < recordArray.length(); m++) {
					JSONObject recordObj = recordArray.getJSONObject(m);
					Map<String, Object> tempMap = new HashMap<String, Object>();
					tempMap.put("id", recordObj.getInt("id"));
					tempMap.put("content", recordObj.getString("content"));
					records.add(tempMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				fetchReceiveRecords();
				return;
			}
		} else {
			fetchReceiveRecords();
			return;
		}
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// recordRunning is checked before each full pass; after one pass it is cleared, so
				// the thread ends unless onResume starts a new one.
				while (recordRunning) {
					for (int i = 0; i < records.size(); i++) {
						Map<String, Object> record = records.get(i);
						final int recordId = (Integer) record.get("id");
						final String content = (String) record.get("content");
						// View updates are posted to the UI thread, since this loop runs on a
						// background thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recordText.setText(content);
								recordLayout.setVisibility(View.VISIBLE);
							}
						});
						// 从records里面移除当前记录项
						String currentRecordJson = socialPrefs.getString(
								"social_record_list", "");

						JSONArray tempRecords;
						try {
							tempRecords = new JSONArray(currentRecordJson);

							JSONArray newRecords = new JSONArray();
							for (int m = 0; m < tempRecords.length(); m++) {
								JSONObject tempRecord = tempRecords
										.getJSONObject(m);
								if (recordId != tempRecord.getInt("id")) {
									newRecords.put(tempRecords.getJSONObject(m));
								}
							}
							Editor editor = socialPrefs.edit();
							editor.putString("social_record_list",
									newRecords.toString());
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							Thread.sleep(1000 * 20);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									recordLayout.setVisibility(View.GONE);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					recordRunning = false;
				}
			}
		});
		recordThread.start();
	}

	/**
	 * Fetches gift records at most once every 100 seconds, keeps the new ones not involving this
	 * user as marquee texts, and then starts playRecordQueue.
	 */
	private void fetchReceiveRecords() {
		// 距上次获取超过100秒才重新取记录
		long lastGetTime = socialPrefs.getLong("socail_last_get_record", 0);
		// With the last fetch at 1000 seconds, a call at 1099 gives 999 and is skipped, while a
		// call at 1101 gives 1001 and fetches.
		if ((System.currentTimeMillis() / 1000) - 100 > lastGetTime) {
			final String userId = socialPrefs.getString("social_userid", "");
			final int lastId = socialPrefs.getInt("social_last_record_id", 0);
			CommonUtils.log("userid->" + userId + ", lastID->" + lastId);
			HttpHelper.get(context,
					"http://www.social-app.example/data/receive_record.json", new StringCallback() {
						@Override
						public void onSuccess(String r) {
							if (r == null) {
								return;
							}
							CommonUtils.log("getReceiveRecord->" + r);
							int maxRecordId = 0;
							String giftJson = socialPrefs.getString(
									"social_gift_config", "");
							try {
								JSONObject root = new JSONObject(r);
								// The cached gift config must be valid JSON, as saved by
								// checkReceivedGifts; otherwise JSONException ends the callback
								// and nothing is stored.
								JSONObject giftConfig = new JSONObject(giftJson);
								int ret = root.getInt("ret");
								if (ret == 0) {
									JSONArray newRecords = new JSONArray();
									JSONArray recordList = root
											.getJSONArray("list");
									for (int i = 0; i < recordList.length(); i++) {
										JSONObject record = recordList
												.getJSONObject(i);
										int id = Integer.parseInt(record
												.getString("id"));
										// Only ids above the last seen id count. The highest of
										// them becomes the new last id, even for records skipped
										// below.
										if (lastId < id) {
											if (id > maxRecordId) {
												maxRecordId = id;
											}
											// Records where this user is the sender or the
											// receiver are not shown.
											String userIdA = record
													.getString("userid");
											String userIdB = record
													.getString("opuserid");
											// 显示一条记录
											if (!userIdA.equals(userId)
													&& !userIdB
															.equals(userId)) {
												// 创建拼装记录
												String giftId = record
														.getString("gift");
												String usernick = record
														.getString("usernick");
												String opusernick = record
														.getString("opusernick");
												String giftName = "礼物";
												// The gift name comes from the config entry for the
												// gift id; an unknown id uses a generic word.
												if (giftConfig
														.has(giftId)) {
													giftName = giftConfig
															.getJSONObject(
																	giftId)
															.getString("name");
												}
												// The long trailing spaces pad the text so the
												// marquee leaves a gap between repeats.
												String content = "「"
														+ usernick
														+ "」赠送「"
														+ opusernick
														+ "」"
														+ giftName
														+ "×1~ 还等什么，快慷慨送礼吧！                           ";
												JSONObject recordObject = new JSONObject();
												recordObject.put("id", id);
												recordObject.put("content",
														content);
												newRecords.put(recordObject);
											}
										}
									}
									// The new list replaces the stored queue entirely, and the
									// fetch time is saved even when no records were new.
									Long now = System.currentTimeMillis() / 1000;
									Editor editor = socialPrefs.edit();
									editor.putString("social_record_list",
											newRecords.toString());
									if (maxRecordId > 0) {
										editor.putInt("social_last_record_id",
												maxRecordId);
									}
									editor.putLong("socail_last_get_record",
											now);
									editor.commit();
									Log.e("TEST", "maxID->" + maxRecordId);
									// Starts the marquee on the new queue; when it is empty, this
									// call fetches again, but the 100-second check stops a second
									// request.
									playRecordQueue();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure() {

						}

					});
		}
	}

	/**
	 * Shows the filter popup under the header, pre-checks the current filters, and on confirm
	 * applies, saves and reloads.
	 */
	private void showSelectPopup() {
		View view = View.inflate(context, R.layout.popup_select, null);
		selectPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		selectPopup.setTouchable(true);
		selectPopup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		// The popup fills the screen below the header; the transparent background drawable lets it
		// show without a visible frame.
		selectPopup.showAsDropDown(headerLayout, 0, 0);
		// 绑定组件
		final RadioGroup sexGroup = (RadioGroup) view
				.findViewById(R.id.select_rg_sex);
		final RadioGroup voiceGroup = (RadioGroup) view
				.findViewById(R.id.select_rg_voice);

		// The sex and voice groups start on the current filter values.
		switch (sexFilter) {
		case 1:
			sexGroup.check(R.id.select_rb_boysex);
			break;
		case 0:
			sexGroup.check(R.id.select_rb_girlsex);
			break;
		case 2:
			sexGroup.check(R.id.select_rb_allsex);
			break;
		}
		switch (voiceFilter) {
		case 0:
			voiceGroup.check(R.id.select_rb_novice);
			break;
		case 2:
			voiceGroup.check(R.id.select_rb_allvoice);
			break;
		case 1:
			voiceGroup.check(R.id.select_rb_withvoice);
			break;
		}
		LinearLayout sureButton = (LinearLayout) view
				.findViewById(R.id.select_ll_sure);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(context, "4001007",
						"SelectSureButtonClick");
				selectPopup.dismiss();
				switch (sexGroup.getCheckedRadioButtonId()) {
				case R.id.select_rb_allsex:
					StatService.onEvent(context, "4001008",
							"SelectAllSex");
					sexFilter = 2;
					break;
				case R.id.select_rb_girlsex:
					StatService.onEvent(context, "4001009",
							"SelectGirlSex");
					sexFilter = 0;
					break;
				case R.id.select_rb_boysex:
					StatService.onEvent(context, "4001010",
							"SelectBoySex");
					sexFilter = 1;
					break;
				}
				switch (voiceGroup.getCheckedRadioButtonId()) {
				case R.id.select_rb_allvoice:
					StatService.onEvent(context, "200498",
							"SelectAllVoice");
					voiceFilter = 2;
					break;
				case R.id.select_rb_withvoice:
					StatService.onEvent(context, "200496",
							"SelectWithVoice");
					voiceFilter = 1;
					break;
				case R.id.select_rb_novice:
					StatService.onEvent(context, "200497",
							"SelectNoVoice");
					voiceFilter = 0;
					break;
				}
				// The label updates and both choices are saved before the reload.
				updateFilterLabel(sexFilter, voiceFilter);
				Editor editor = socialPrefs.edit();
				editor.putInt("select_sex", sexFilter);
				editor.putInt("select_voice", voiceFilter);
				editor.commit();
				// The rows are cleared, and resetListState then restarts from the first page.
				dataList.clear();
				resetListState();
				// Setting the popup to null makes the next title click treat it as closed.
				selectPopup = null;
				popArrow.setImageResource(R.drawable.iv_pop_down);
			}
		});
	}

	/**
	 * Fetches the user's own profile, caching its fields, gift totals and voice info. Reply 532
	 * opens registration.
	 */
	private void fetchSocialUserInfo() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("openid", openId);
		paramMap.put("channelid", "2001");
		HttpHelper.postForm(context,
				"http://www.social-app.example/index.php?mod=maidSocial&act=GetSocialUserInfo", paramMap,
				new StringCallback() {
					@Override
					public void onSuccess(String r) {
						CommonUtils.log("userInfo->" + r);
						if (r == null) {
							return;
						}
						try {
							JSONObject root = new JSONObject(r);
							int ret = root.getInt("ret");
							if (ret == 0) {
								JSONObject data = root.getJSONObject("data");
								String userId = data.getString("userid");
								String nick = data.getString("nick");
								int sex = data.getInt("sex");
								int age = data.getInt("age");
								String city = data.getString("city");
								int birthday = data.getInt("birthday");
								String description = data
										.getString("description");
								String tag = data.getString("tag");
								String hobby = data.getString("hobby");
								String headshow = data.getString("headshow");
								String voice_ref = "";
								int voice_length = -1;
								// The voice fields are used only when all three are present;
								// otherwise an empty ref, -1 and status 0 are stored.
								int voice_status = 0;
								if (data.has("voice_ref")
										&& data.has("voice_length")
										&& data.has("voice_status")) {
									voice_ref = data.getString("voice_ref");
									voice_length = data.getInt("voice_length");
									voice_status = data.getInt("voice_status");
								}

								// 解析礼物信息
								JSONObject exchange = data
										.getJSONObject("exchange");
								JSONObject receive = data
										.getJSONObject("receive");
								JSONObject convertible = data
										.getJSONObject("convertible");
								// The received-gift count is the sum of the values per gift id:
								// {"3":2,"7":5} gives 7.
								Iterator<String> iterator = receive.keys();
								int sum = 0;
								while (iterator.hasNext()) {
									String key = iterator.next();
									int giftNum = receive.getInt(key);
									sum += giftNum;
								}
								Editor editor = socialPrefs.edit();
								// 保存到本地
								editor.putString(
										"social_profile", r);
								editor.putString("social_userid", userId);
								editor.putString("social_nick", nick);
								editor.putInt("social_sex", sex);
								editor.putInt("social_age", age);
								editor.putInt("social_birthday", birthday);
								editor.putString("social_city", city);
								editor.putString("social_desc", description);
								editor.putString("social_tag", tag);
								editor.putString("social_hobby", hobby);
								editor.putString("social_headshow", headshow);
								editor.putString("social_gift_receive",
										receive.toString());
								editor.putString("social_gift_exchange",
										exchange.toString());
								editor.putString("social_gift_convertible",
										convertible.toString());
								// A fresh profile clears both change flags that gift messages set
								// in the receiver.
								editor.putBoolean("social_is_alter", false);

								editor.putBoolean("social_is_alter_forlist",
										false);

								editor.putInt("social_gift_num", sum);
								editor.putString("social_voice_ref", voice_ref);
								editor.putInt("social_voice_len", voice_length);
								editor.putInt("social_voice_status",
										voice_status);
								editor.commit();
							} else if (ret == 532) {
								IndexActivity ps = (IndexActivity) getParent();
								Intent intent = new Intent();
								intent.setClass(ps, SocialRegActivity.class);
								ps.startActivityForResult(intent,
										21);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
					}
				});
	}
	/**
	 * Creates the ad loader and resets the ad queue and counters. Loaded ads are appended to
	 * adRefs and placed into rows by later loadUserList calls.
	 */
	private void initNativeAd(){
		adRefs = new ArrayList<NativeADDataRef>();
		adCycleIndex = 0;
		nextAdIndex = 0;
		itemsSinceAd = 0;
		String adAppId = "YOUR_GDT_APP_ID";
		String adPosId = "YOUR_GDT_POS_ID";
		 nativeAd = new NativeAD(context, adAppId, adPosId, new NativeAdListener() {
			 
			@Override
			public void onADLoaded(List<NativeADDataRef> result) {
				CommonUtils.log("GDT->NativeAD->onADLoaded->"+result.size());
				if (result.size()>0) {
					for(NativeADDataRef ad: result){
						adRefs.add(ad);
					}
				} else {
					CommonUtils.log("GDT->NativeAD->NOADReturn");
				}
			}
			
			@Override
			public void onNoAD(int error) {
				CommonUtils.log("GDT->NativeAD->onNoAD->"+error);
			}
			
			@Override
			public void onADStatusChanged(NativeADDataRef ad) {
			}
			
			@Override
			public void onADError(NativeADDataRef ad, int error) {
			}
		});
		 nativeAd.setBrowserType(BrowserType.Inner);
		 nativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
	}
	/**
	 * Requests two ads unless ads are suppressed or the "ad_status" preference is 3; results
	 * arrive asynchronously through onADLoaded.
	 */
	private void loadNativeAd(){
		if (!adDisabled) {
			int adSwitch = socialPrefs.getInt("ad_status", 1);
			if (adSwitch!=3) { 
				nativeAd.loadAD(2);
			}
		}
	}
}
