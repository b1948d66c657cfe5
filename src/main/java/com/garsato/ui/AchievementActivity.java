/*
 * Shows a grid of achievements, each a map of strings and ints built from a JSON "achi" object
 * whose entries are keyed "0", "1" and so on. On each resume, loadAchievements decides between the
 * JSON cached in the "ach_sp" preferences and a POST to the server. The cache is used when it has
 * a nonzero version and an update time no older than 86400 seconds. Both paths clear the shared
 * achievements list, rebuild it, update the count text and attach a fresh AchievementAdapter. A
 * local database of unlocked achievements decides which entries count as complete, and the network
 * path also inserts newly completed ones into it. Tapping a cell opens one of two dialogs
 * depending on the entry's "complete" value.
 */
package com.garsato.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.util.AchDBOperation;
import com.garsato.activity.HttpConfig;
import com.garsato.activity.BaseActivity;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;

@SuppressLint("HandlerLeak")
public class AchievementActivity extends BaseActivity {
	/**
	 * Caches the three child views of one grid cell so that recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView badgeView;
		public TextView abbrView; 
		public TextView nameView;
	}

	/**
	 * Reads straight from the activity's achievements list, so the list must be fully built before
	 * the adapter is attached. Both loaders set the adapter to null before clearing the list.
	 */
	class AchievementAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return achievements.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// On first use the cell is inflated and its holder is stored as the view tag; recycled
			// cells get the holder back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_badge, null);
				holder = new ViewHolder();
				holder.badgeView = (ImageView) convertView.findViewById(R.id.item_badge_iv_color);
				holder.abbrView = (TextView) convertView.findViewById(R.id.item_badge_tv_tip);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_badge_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 // 获取该成就对象
	        currentItem = achievements.get(position);
	        String item = (String) currentItem.get("item");
	        String title = (String) currentItem.get("title");
	        // The title must be non-empty, since the abbreviation is its first character taken
	        // with substring(0,1).
	        String abbr = title.substring(0,1);
	        // These casts unbox the Integer values the loaders stored; a complete value of 0 draws
	        // the locked badge, and any other value is treated as unlocked.
	        int complete = (int) currentItem.get("complete");
	        int badge = (int) currentItem.get("badge");
			// 设置该成就的标志物
			Glide.with(context).clear(holder.badgeView);
			if (complete == 0) {
				holder.badgeView.setImageResource(R.drawable.iv_badge_false_large);
			} else if ("christmas".equals(item)) {
				holder.badgeView.setImageResource(R.drawable.iv_badge_9_large);
			} else if ("newyear".equals(item)) {
				holder.badgeView.setImageResource(R.drawable.iv_badge_10_large);
			} else if ("lanternFestival".equals(item)) {
				holder.badgeView.setImageResource(R.drawable.iv_badge_11_large);
			} else if (badge > badgeResIds.length) {
				String url = "http://cdn.app-files.example/garsato/mImgPhoto/badge/iv_badge_"+badge+"_large.png";
				Glide.with(context).load(url).into(holder.badgeView);
			} else {
				holder.badgeView.setImageResource(badgeResIds[badge-1]);
			}        
			holder.abbrView.setText(abbr);
			// Visibility is reset on every bind because a recycled cell may have been hidden for
			// the completed "newyear" entry.
			holder.abbrView.setVisibility(View.VISIBLE);
			holder.nameView.setText(title);
			if ("newyear".equals(item) && complete == 1) {
				holder.abbrView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private GridView gridView;// 成就列表
	private TextView numText; // 显示获得成就的数量
	private int totalCount; // 成就总数
	private int unlockedCount; // 已获得成就数
	/**
	 * Shared by both loaders, the adapter and the click listener; a position in this list matches
	 * a grid position.
	 */
	private List<Map<String, Object>> achievements;// 成就列表池
	/**
	 * Scratch reference that is overwritten by the loaders, by getView and by clicks; it holds no
	 * lasting state.
	 */
	private Map<String, Object> currentItem;
	private SharedPreferences prefs;    //存储成就缓存及其版本、更新时间
	private Long updateTime;
	private Long cachedVersion;
	/**
	 * Set to 1 when the cached JSON may be used and 0 when a network fetch is needed.
	 */
	private int cacheValid;    //缓存有效
	/**
	 * Indexed by badge number minus one; its length of 11 is the threshold above which badges are
	 * loaded by URL.
	 */
	public static final int[] badgeResIds = new int[] { R.drawable.iv_badge_1_large,
		R.drawable.iv_badge_2_large, R.drawable.iv_badge_3_large, R.drawable.iv_badge_4_large,
		R.drawable.iv_badge_5_large, R.drawable.iv_badge_6_large, R.drawable.iv_badge_7_large,
		R.drawable.iv_badge_8_large, R.drawable.iv_badge_9_large, R.drawable.iv_badge_10_large,
		R.drawable.iv_badge_11_large};
	private Context context;//上下文
	private AchDBOperation achievementDb;
	private ProgressBar progressBar;// 进度条
	private AlertDialog dialog; 
	 @Override
	protected void initLayout() {
		setContentView(R.layout.activity_achievement);
	}
	@Override
	protected void initData() {
		context = this;

		// Keys read here are "ach_version", "ach_update_time" (seconds since the epoch) and
		// "ach_data" (the raw server response).
		prefs = getSharedPreferences("ach_sp", Context.MODE_PRIVATE);   //获取sharedpreferences中的配置信息

		achievements = new ArrayList<Map<String, Object>>();// 新建数组
		achievementDb = new AchDBOperation(context);// 数据库

		totalCount = 0; // 成就总数
		unlockedCount = 0; // 已获得成就个数
	}
	@Override
	protected void initViews() {
		numText = (TextView) findViewById(R.id.achievement_tv_num);
		gridView = (GridView) findViewById(R.id.achievement_gv_list);// 网格容器
		progressBar = (ProgressBar) findViewById(R.id.achievement_pb);
		findViewById(R.id.achievement_ib_back).setOnClickListener(this);
		// 给列表每个item点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				currentItem = achievements.get(position);
				// The stored "complete" value picks the dialog: 0 opens the locked dialog, and
				// anything else opens the unlocked one.
				if ((int)currentItem.get("complete") == 0) {// 该成就未获得
					showLockedDialog(currentItem);
				} else {// 该成就已经获得该成就
					showUnlockedDialog(currentItem);
				}
			} 
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Runs on every resume, so the grid is rebuilt from cache or network each time the screen
		// returns.
		loadAchievements();    //加载成就
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

	}
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.achievement_ib_back:
			// 返回按钮
			StatService.onEvent(context, "300002", "allachback", 1); // 统计
			finish();
			break;
		}
	}
	/**
	 * 加载成就
	 * **/
	private void loadAchievements() {
		updateTime = prefs.getLong("ach_update_time", 0);	//获取上次更新时间
		cachedVersion = prefs.getLong("ach_version", 0); //获取version
		// A zero in either key means the cache was never written, because both keys are written
		// together after a fetch.
		if (cachedVersion == 0 || updateTime == 0) {
			cacheValid = 0;
		} else {				
			Long localtime = System.currentTimeMillis() / 1000; //本地时间
			Long apartTime = localtime - updateTime; // 更新时间与本地时间差值           
			// Example: an update time of 1000 and a current time of 87500 give a difference of
			// 86500, which is over 86400, so data is refetched; a difference of exactly 86400
			// still uses the cache.
			if (apartTime > 86400) {   // 超过一天
				cacheValid = 0; // 不用缓存
			} else {
				cacheValid = 1; // 使用缓存
			}
		}
		if (cacheValid == 1) {
			// 本地缓存有效，直接使用
			String localJson = prefs.getString("ach_data",null);
			// If the cache is judged valid but "ach_data" is missing, nothing is loaded and the
			// grid keeps whatever it showed before.
			if (localJson != null) {
				loadFromCache(localJson); // 从本地获取成就数据
			}
		} else {
			if (cacheValid == 0){
				// 从网络获取数据
				fetchAchievements();
			}
		}
	}
	/**
	 * 从网络获取成就信息,并将数据写入SharedPreferences
	 */
	private void fetchAchievements() {
		progressBar.setVisibility(View.VISIBLE);// 显示进度条
		Map<String,String> fetchParams = new HashMap<>();
		fetchParams.put("openid", HttpConfig.getOpenid(context));
		fetchParams.put("channelid", "2001");
		// Sends the cached version, or 0 when there is none, along with the openid and login
		// token.
		fetchParams.put("version", prefs.getLong("ach_version", 0)+"");
		fetchParams.put("token", LoginTokenStore.loadToken());
		
		String fetchUrl = "https://www.app-server.example/index.php?mod=garsato&act=getAchiContent";
		HttpHelper.postForm(context, fetchUrl, fetchParams, new HttpHelper.StringCallback() {
			@Override
			public void onFailure() {
				progressBar.setVisibility(View.GONE);				
			}
			
			@Override
			public void onSuccess(String result) {
				progressBar.setVisibility(View.GONE);
				JSONObject info = null;
				totalCount = 0;
				unlockedCount = 0;
				currentItem = null;
				achievements.clear(); // 清空列表
				// Detaching the adapter before the list is rebuilt stops the grid from reading a
				// half-filled list.
				gridView.setAdapter(null);// 清空adapter，防止从缓存进入重复加载
				try {
					JSONObject json = new JSONObject(result); //网络返回数据
					// When ret is not 0, the list stays empty, the adapter stays null and the
					// count text is left unchanged.
					if (json.getInt("ret") == 0) {
						Long version = json.getLong("version"); //前端返回的version
						// When the server's version equals the cached one, entries are parsed from
						// the stored "ach_data"; otherwise they come from this response.
						if (cachedVersion.equals(version)) {
							// 如果是最新版本
							String str = prefs.getString("ach_data",null);
							if (str != null) {
								JSONObject newjson = new JSONObject(str);
								info = newjson.getJSONObject("achi");
							} 
						} else {
							// 不是最新版本，为成就信息赋值
							info = json.getJSONObject("achi");
						}
						totalCount = info.length();
						for (int i = 0; i < totalCount; i++) {
							// Entries are looked up by decimal index strings from "0" to length-1.
							// A missing key throws JSONException, which is caught below.
							JSONObject object = info.getJSONObject(""+i);
							String item = object.getString("tag");
							String title = object.getString("title"); // 标题
							String desc = object.getString("desc"); // 描述
							String tip = object.getString("tips"); // 小提示
							String term = object.getString("cond"); // 获取条件
							int level = object.getInt("level"); // 等级限制
							int days = object.getInt("days"); // 登录要求
							int badge = object.getInt("badge"); // 传递徽章图片描述
							int complete = object.getInt("complete"); // 是否获得该成就
							// An existing local row counts the entry as unlocked whatever the
							// server says. With no row, a server-complete entry is inserted, and
							// unlockedCount rises only if the insert returns above 0, while the
							// grid shows the server's flag.
							Cursor cursor = achievementDb.getGotAch(item);
							int length = cursor.getCount();// 查询数量
							cursor.close();
							int unlocked = 1;
							if (length == 0) {// 如果成绩未同步
								if (complete == 1) {// 如果该成绩获得
									if (achievementDb.addGotAch(item, title, desc,badge) > 0) {// 插入数据
										unlockedCount++;
										Log.d("TEST", "同步成功：" + item);
									}
								}
								unlocked = complete;
							} else {
								unlockedCount++;// 获得成就一个
							}
							// 将些获得信息转化为存储格式
							currentItem = new HashMap<String, Object>();
							currentItem.put("item", item);
							currentItem.put("title", title);
							currentItem.put("desc", desc);
							currentItem.put("tip", tip);
							currentItem.put("cond", term);
							currentItem.put("level", level);
							currentItem.put("days", days);
							currentItem.put("badge", badge);
							currentItem.put("complete", unlocked);
							achievements.add(currentItem);
						}
						// 将最新的成就数据写入SharedPreferences
						if (!version.equals(cachedVersion)) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("ach_version", version);
							editor
									.putLong("ach_update_time", System
											.currentTimeMillis() / 1000);
							// Stores the whole response, with its "ret" and "achi" fields, which
							// is the shape loadFromCache parses.
							editor.putString("ach_data", result);
							editor.apply();
						}
						numText.setText("我的成就（" + unlockedCount + "/"
								+ totalCount + "）");
						AchievementAdapter achievementAdapter = new AchievementAdapter();
						gridView.setAdapter(achievementAdapter);
	
					}
				} catch (JSONException e) {
					// Any parse failure shows the network-failure toast. Entries added before the
					// failure stay in the list, but no adapter is attached.
					ErrorLogger.log(e);
					CommonUtils.showToast(context, "获取成就失败，请检查网络连接", Toast.LENGTH_SHORT);
				}
				
			}
		});
		
	}
	/**
	 * 从本地读取成就信息
	 * @param json 本地缓存数据的json
	 */
	private void loadFromCache(String json) {
		totalCount = 0;
		unlockedCount = 0;
		currentItem = null;
		achievements.clear(); // 清空列表
		gridView.setAdapter(null);// 清空adapter，防止从缓存进入重复加载
		try {
			JSONObject localjson = new JSONObject(json);
			if (localjson.getInt("ret") == 0) {
				JSONObject info = localjson.getJSONObject("achi");
				totalCount = info.length();
				for (int i = 0; i < totalCount; i++) {
					JSONObject object = info.getJSONObject(""+i);
					String item = object.getString("tag");
					String title = object.getString("title"); // 标题
					String desc = object.getString("desc"); // 描述
					String tip = object.getString("tips"); // 小提示
					String term = object.getString("cond"); // 获取条件
					int level = object.getInt("level"); // 等级限制
					int days = object.getInt("days"); // 登录要求
					int badge = object.getInt("badge"); // 传递徽章图片描述
					object.getInt("complete");
					Cursor cursor = achievementDb.getGotAch(item);
					int length = cursor.getCount();// 查询数量
					cursor.close();
					// 是否获得该成就以本地数据库为准
					int complete = 1;
					if (length == 0) {
						complete = 0;
					} else {
						unlockedCount++;
					}
					
					// 将些获得信息转化为存储格式
					currentItem = new HashMap<String, Object>();
					currentItem.put("item", item);
					currentItem.put("title", title);
					currentItem.put("desc", desc);
					currentItem.put("tip", tip);
					currentItem.put("cond", term);
					currentItem.put("level", level);
					currentItem.put("days", days);
					currentItem.put("badge", badge);
					currentItem.put("complete", complete);
					achievements.add(currentItem);
				}	
				numText.setText("我的成就（" + unlockedCount + "/"
						+ totalCount + "）");
				
				AchievementAdapter achievementAdapter = new AchievementAdapter();
				gridView.setAdapter(achievementAdapter);
			}
		} catch (JSONException e) {
			ErrorLogger.log(e);
			CommonUtils.showToast(context, "获取成就失败，请检查网络连接", Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 获得成就提示
	 * **/
	private void showUnlockedDialog(Map<String, Object> map) { 
		// Tries the custom dialog style first; any Throwable falls back to a default-styled
		// dialog.
		try {
			dialog = new AlertDialog.Builder(context,
					R.style.CommonDialogStyle).create();
		} catch (Throwable e) {
			dialog = new AlertDialog.Builder(context).create();
		}
		// The layout is set after show, and the views are looked up only after setContentView, so
		// these steps must keep this order.
		dialog.show();
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_ach);
		Window window = dialog.getWindow();
		ImageView badgeView = (ImageView) window.findViewById(R.id.ach_iv_badge);
		TextView abbrView = (TextView) window.findViewById(R.id.ach_tv_abbr);
		TextView nameView = (TextView) window.findViewById(R.id.ach_tv_ach);
		TextView introView = (TextView) window.findViewById(R.id.ach_tv_intro);

		String item = (String) map.get("item");
		String title = (String) map.get("title");
		String abbr = title.substring(0,1);
		int badge = (int) map.get("badge");
		String desc = (String) map.get("desc");
		// Unlike the grid, this has no "lanternFestival" case, so that item falls through to its
		// badge number.
		if ("christmas".equals(item)) {
			badgeView.setImageResource(R.drawable.iv_badge_9_large);
		} else if ("newyear".equals(item)){
			badgeView.setImageResource(R.drawable.iv_badge_10_large);
		} else if (badge > badgeResIds.length){
			String url = "http://cdn.app-files.example/garsato/mImgPhoto/badge/iv_badge_"+badge+"_large.png";
			Glide.with(context).load(url).into(badgeView);
		} else {
			badgeView.setImageResource(badgeResIds[badge-1]);
		}
		abbrView.setText(abbr);
		nameView.setText(title);
		introView.setText(desc);
		
	    // Hides the abbreviation for "newyear" just as the grid cell does for a completed
	    // "newyear" entry.
	    if( "newyear".equals(item)){
			abbrView.setVisibility(View.GONE);
		}
	}
	/**
	 * 未获得成就提示对话框
	 * **/
	private void showLockedDialog(Map<String, Object> map) {
		try {
			dialog = new AlertDialog.Builder(context,
					R.style.CommonDialogStyle).create();
		} catch (Throwable e) {
			dialog = new AlertDialog.Builder(context).create();
		}
		dialog.show();
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_noach);

		Window window = dialog.getWindow();
		TextView abbrView = (TextView) window.findViewById(R.id.noach_tv_abbr);
		TextView nameView = (TextView) window.findViewById(R.id.noach_tv_ach);
		TextView termView = (TextView) window.findViewById(R.id.noach_tv_term);
		TextView limitedView = (TextView) window.findViewById(R.id.noach_tv_limited);
		TextView requiredView = (TextView) window.findViewById(R.id.noach_tv_required);
		TextView tipView = (TextView) window.findViewById(R.id.noach_tv_tip);
		
		String title = (String) map.get("title");
		// The title must be non-empty here too, since its first character becomes the
		// abbreviation.
		String abbr = title.substring(0,1);
		String tip = (String) map.get("tip");
		String cond = (String) map.get("cond");
		int level = (int) map.get("level");
		int days = (int) map.get("days");

		abbrView.setText(abbr);
		nameView.setText(title);
		termView.setText("获取条件：" + cond);
		// A zero level or zero days shows 无 (none); otherwise, for example, days 7 shows a
		// requirement of more than 7 consecutive login days.
		if (level == 0) {
			limitedView.setText("等级限制：无");
		} else {
			limitedView.setText("等级限制：" + level + "级");
		}
		if (days == 0) {
			requiredView.setText("登陆要求：无");
		} else {
			requiredView.setText("登陆要求：连续登陆" + days + "天以上");
		}
		tipView.setText("小提示：" + tip);
	
	}
}
