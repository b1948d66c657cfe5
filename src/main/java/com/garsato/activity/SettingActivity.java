/*
 * Settings screen for the self and npc nicknames, the two avatars, the chat background, the bubble
 * style and the widget style. Nicknames are shown from shared preferences at once and refreshed
 * from the server when they are stale or empty; that response also stores level and sign-in
 * fields. Each tappable item starts a child activity under its own request code, and
 * onActivityResult switches on that code to redraw the item, save nicknames and record or request
 * achievements. The stored bubble and widget choices are shown only while a membership flag and
 * expiry time in preferences are valid; otherwise index 0 is shown.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsato.util.AchievementDb;
import com.garsato.util.AvatarLoader;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	// 资源
	private static final int[] bubbleResIds = new int[] { R.drawable.iv_set_bubble_default,
		R.drawable.iv_set_bubble_surfing, R.drawable.iv_set_bubble_lighthouse,
		R.drawable.iv_set_bubble_midautumn, R.drawable.iv_set_bubble_guoqin,
		R.drawable.iv_set_bubble_autumn, R.drawable.iv_set_bubble_kiwi,
		R.drawable.iv_set_bubble_bus, R.drawable.iv_set_bubble_neon,
		R.drawable.iv_set_bubble_edict, R.drawable.iv_set_bubble_year,
		R.drawable.iv_set_bubble_yanwenzi, R.drawable.iv_set_bubble_mayday,
		R.drawable.iv_set_bubble_duanwu, R.drawable.iv_set_bubble_liuyi,
		R.drawable.iv_set_bubble_fathersday1, R.drawable.iv_set_bubble_fathersday2,
		R.drawable.iv_set_bubble_shujia, R.drawable.iv_set_bubble_qixi,
		R.drawable.iv_set_bubble_ghost, R.drawable.iv_set_bubble_winter,
		R.drawable.iv_set_bubble_yuandan, R.drawable.iv_set_bubble_honor,
		R.drawable.iv_set_bubble_frog, R.drawable.iv_set_bubble_valentine,
		R.drawable.iv_set_bubble_springfs, R.drawable.iv_set_bubble_yh,
		R.drawable.iv_set_bubble_pig, R.drawable.iv_set_bubble_mom,
		R.drawable.iv_set_bubble_dragon };
	/**
	 * Indexed directly by the stored widget_type and holding 20 entries, so valid types are 0 to
	 * 19, with 0 as the default. bubbleResIds works the same way for bubble_type, with 30 entries
	 * for types 0 to 29.
	 */
	private static final int[] widgetDrawables = new int[] { R.drawable.iv_set_widget_default,
			R.drawable.iv_set_widget_deer, R.drawable.iv_set_widget_panda,
			R.drawable.iv_set_widget_chick, R.drawable.iv_set_widget_christ_1,
			R.drawable.iv_set_widget_christ_2, R.drawable.iv_set_widget_hair,
			R.drawable.iv_set_widget_one, R.drawable.iv_set_widget_chickyear,
			R.drawable.iv_set_widget_redbag, R.drawable.iv_set_widget_lantern,
			R.drawable.iv_set_widget_mayday, R.drawable.iv_set_widget_fathersday,
			R.drawable.iv_set_widget_shujia, R.drawable.iv_set_widget_qixi,
			R.drawable.iv_set_widget_ghost, R.drawable.iv_set_widget_girl, 
			R.drawable.iv_set_widget_boy, R.drawable.iv_set_widget_society,R.drawable.iv_set_widget_pig };

	// context
	private Context context;
	private String npcNick, selfNick;
	/**
	 * A separately inflated copy of activity_setting, not attached to the window, passed to
	 * AvatarLoader along with the visible image views.
	 */
	private View settingView;
	/**
	 * Created on first use by whichever result case needs it, then reused.
	 */
	private AchievementDb achievementDb;
	private SharedPreferences prefs;

	// view
	private CircleImageView npcAvatar, selfAvatar, bubbleView, bgView, widgetView;
	private TextView npcNickView, selfNickView;

	/**
	 * Nicks from prefs are displayed before any request, so the screen is filled even without a
	 * network. A request is sent when more than 900 seconds (15 * 60) have passed since
	 * last_update_nick, counted in seconds, or when either nick is empty. With last 1000 and now
	 * 1901, the gap of 901 triggers it, and the default of 0 makes it trigger whenever the key is
	 * absent.
	 */
	private void loadNicks() {
		selfNick = prefs.getString("self_nick", "");
		npcNick = prefs.getString("npc_nick", "");
		selfNickView.setText(selfNick);
		npcNickView.setText(npcNick);
		long lastNickTime = prefs.getLong("last_update_nick", 0);
		if (System.currentTimeMillis() / 1000 - lastNickTime > 15 * 60 || selfNick.equals("") || npcNick.equals("")) {
			String openId = HttpConfig.getOpenid(context);
			Map<String, String> params = new HashMap<String, String>();
			params.put("openid", openId);
			params.put("channelid", "2001");
			HttpHelper.postForm(context, "https://www.robotapi.example/api.php?cmd=getNick", params, new HttpHelper.StringCallback() {

				// Every field is optional, and only those present are written, so absent ones keep
				// their stored values; all are saved in one commit. On a JSON error, text views
				// already updated keep the new nick, but commit is never reached, so nothing from
				// that response is stored.
				@Override
				public void onSuccess(String respString) {
					try {
						JSONObject jsonRoot = new JSONObject(respString);
						SharedPreferences prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
						Editor editor = prefs.edit();
						if (jsonRoot.has("nick")) {
							selfNick = jsonRoot.getString("nick");
							selfNickView.setText(selfNick);
							editor.putString("self_nick", selfNick);
						}
						if (jsonRoot.has("npcnick")) {
							npcNick = jsonRoot.getString("npcnick");
							npcNickView.setText(npcNick);
							editor.putString("npc_nick", npcNick);
						}
						if (jsonRoot.has("level")) {
							editor.putInt("self_level", jsonRoot.getInt("level"));
						}
						if (jsonRoot.has("next_level")) {
							editor.putInt("self_next_level", jsonRoot.getInt("next_level"));
						}
						if (jsonRoot.has("next_day")) {
							editor.putInt("self_next_day", jsonRoot.getInt("next_day"));
						}
						if (jsonRoot.has("signdays")) {
							editor.putInt("total_sign_days", jsonRoot.getInt("signdays"));
						}
						if (jsonRoot.has("lastsign")) {
							editor.putLong("last_sign_day", jsonRoot.getLong("lastsign"));
						}
						if (jsonRoot.has("title")) {
							editor.putString("self_title", jsonRoot.getString("title"));
						}
						if (jsonRoot.has("next_title")) {
							editor.putString("self_next_title", jsonRoot.getString("next_title"));
						}
						// last_update_level_info is stamped, in seconds, only when next_prior is
						// present, not when only the other level fields arrive.
						if (jsonRoot.has("next_prior")) {
							editor.putString("self_prior", jsonRoot.getString("next_prior"));
							editor.putLong("last_update_level_info", System.currentTimeMillis() / 1000);
						}
						editor.commit();
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}

				// Failure is ignored, leaving the nicks from prefs on screen.
				@Override
				public void onFailure() {
				}

			});
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_setting);
	}

	/**
	 * The request codes are 100 for the npc nick and 101 for the self nick (type 0 and 1 in the
	 * extra, with the current text), 300, 301 and 302 for the npc avatar, self avatar and
	 * background, 200 for the bubble and 201 for the widget. Back and unknown ids return before
	 * startActivityForResult, so an intent with no target class is never started.
	 */
	@Override
	protected void onViewClick(View view) {
		Intent intent = new Intent();
		int requestCode = 0;
		switch (view.getId()) {
		case R.id.nick_layout:
			intent.setClass(this, NickSettingActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("nick", selfNickView.getText().toString());
			requestCode = 101;
			break;
		case R.id.npc_nick_layout:
			intent.setClass(this, NickSettingActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("nick", npcNickView.getText().toString());
			requestCode = 100;
			break;
		case R.id.npc_avator:
			intent.putExtra("img", "npc");
			intent.setClass(context, ImageSelectActivity.class);
			requestCode = 300;
			break;
		case R.id.self_avator:
			intent.putExtra("img", "self");
			intent.setClass(context, ImageSelectActivity.class);
			requestCode = 301;
			break;
		case R.id.set_civ_bg:
			intent.putExtra("img", "bg");
			intent.setClass(context, BgSettingActivity.class);
			requestCode = 302;
			break;
		case R.id.set_civ_bubble:
			intent.setClass(context, BubbleSettingActivity.class);
			requestCode = 200;
			break;
		case R.id.set_civ_widget:
			intent.setClass(context, WidgetSettingActivity.class);
			requestCode = 201;
			break;
		case R.id.button_back:
			finish();
			return;
		default:
			return;
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void initData() {
		context = this;
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
	}

	@Override
	protected void initViews() {
		// find
		bgView = (CircleImageView) findViewById(R.id.set_civ_bg);
		bubbleView = (CircleImageView) findViewById(R.id.set_civ_bubble);
		widgetView = (CircleImageView) findViewById(R.id.set_civ_widget);
		selfNickView = (TextView) findViewById(R.id.set_nick);
		npcNickView = (TextView) findViewById(R.id.set_npc_nick);
		npcAvatar = (CircleImageView) findViewById(R.id.npc_avator);
		selfAvatar = (CircleImageView) findViewById(R.id.self_avator);

		// event
		findViewById(R.id.button_back).setOnClickListener(SettingActivity.this);
		npcAvatar.setOnClickListener(this);
		selfAvatar.setOnClickListener(this);
		bgView.setOnClickListener(this);
		findViewById(R.id.npc_nick_layout).setOnClickListener(this);
		findViewById(R.id.nick_layout).setOnClickListener(SettingActivity.this);
		bubbleView.setOnClickListener(this);
		widgetView.setOnClickListener(this);

		// avatar
		settingView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_setting, null);
		AvatarLoader.loadImage(settingView, npcAvatar, "npc", 100);
		AvatarLoader.loadImage(settingView, selfAvatar, "self", 100);
		AvatarLoader.loadImage(settingView, bgView, "bg", 100);

		// The expiry is compared in seconds with the current time in seconds. A missing flag, or
		// an expiry of 0, keeps both types at 0 whatever was stored.
		boolean isMember = prefs.getBoolean("sdpovkstmwtm", false);
		long expire_time = prefs.getLong("jsfaiukaekq", 0);
		long now_time = System.currentTimeMillis() / 1000;
		int bubbleType = 0;
		int widgetType = 0;
		if (isMember && expire_time > now_time) {
			bubbleType = prefs.getInt("bubble_type", 0);
			widgetType = prefs.getInt("widget_type", 0);
		}

		bubbleView.setImageResource(bubbleResIds[bubbleType]);
		widgetView.setImageResource(widgetDrawables[widgetType]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// One editor is made up front. Cases 200 and 201 replace it with a new one, while 100 and
		// 101 write through this first one.
		Editor editor = prefs.edit();
		switch (requestCode) {
		// Bubble and widget results re-read the chosen type from preferences, not from the result
		// intent. Both set bubble_change, the widget case included.
		case 200:
			if (resultCode == RESULT_OK) {
				int bubbleType = prefs.getInt("bubble_type", 0);
				bubbleView.setImageResource(bubbleResIds[bubbleType]);
				editor = prefs.edit();
				editor.putBoolean("bubble_change", true);
				editor.commit();
			}
			break;
		case 201:
			if (resultCode == RESULT_OK) {
				int widgetType = prefs.getInt("widget_type", 0);
				widgetView.setImageResource(widgetDrawables[widgetType]);
				editor = prefs.edit();
				editor.putBoolean("bubble_change", true);
				editor.commit();
			}
			break;
		// Nick results are applied whenever data is non-null, whatever the resultCode. A null data
		// returns early and so also skips super.onActivityResult at the end.
		case 100:
			if (data == null) {
				return;
			}
			String npcNewNick = data.getStringExtra("nick");
			npcNickView.setText(npcNewNick);
			editor.putString("npc_nick", npcNewNick);
			editor.commit();
			// An achievement counts as new when querying its item returns no rows. Only a positive
			// insert result shows the unlock toast and the achievement view, so a failed insert
			// shows nothing. The badge defaults to 1 when the extra is absent.
			if (data.hasExtra("item")) {
				String item = data.getStringExtra("item");
				String title = data.getStringExtra("title");
				String desc = data.getStringExtra("desc");
				int badge = data.getIntExtra("badge", 1);
				if (achievementDb == null) {
					achievementDb = new AchievementDb(context);
				}
				Cursor cursor = achievementDb.query(item);
				boolean isNew = cursor.getCount() == 0;
				cursor.close();
				if (isNew) {
					if (achievementDb.insert(item, title, desc, badge) > 0) {
						CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
						CommonUtils.showAchievement(context, SettingActivity.this, item, title, desc, badge);
					}
				}
			}
			break;
		case 101:
			if (data == null) {
				return;
			}
			String selfNewNick = data.getStringExtra("nick");
			selfNickView.setText(selfNewNick);
			editor.putString("self_nick", selfNewNick);
			editor.commit();
			if (data.hasExtra("item")) {
				String item = data.getStringExtra("item");
				String title = data.getStringExtra("title");
				String desc = data.getStringExtra("desc");
				int badge = data.getIntExtra("badge", 1);
				if (achievementDb == null) {
					achievementDb = new AchievementDb(context);
				}
				Cursor cursor = achievementDb.query(item);
				boolean isNew = cursor.getCount() == 0;
				cursor.close();
				if (isNew) {
					if (achievementDb.insert(item, title, desc, badge) > 0) {
						CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
						CommonUtils.showAchievement(context, SettingActivity.this, item, title, desc, badge);
					}
				}
			}
			break;
		// Image results redraw their item only on RESULT_OK. AchievementService is then started
		// only for the one item name that matches this slot (npchead, head or chatback) and only
		// if achievementDb has no row for it yet.
		case 300:
			if (resultCode == RESULT_OK) {
				AvatarLoader.loadImage(settingView, npcAvatar, "npc", 100);
				if (data == null) {
					return;
				}
				String item = data.getStringExtra("achitem");
				if (item != null && item.equals("npchead")) {
					if (achievementDb == null) {
						achievementDb = new AchievementDb(context);
					}
					Cursor cursor = achievementDb.query(item);
					boolean isNew = cursor.getCount() == 0;
					cursor.close();
					if (isNew) {
						Intent achItent = new Intent(context, AchievementService.class);
						achItent.putExtra("achitem", item);
						startService(achItent);
					}
				}
			}
			break;
		case 301:
			if (resultCode == RESULT_OK) {
				AvatarLoader.loadImage(settingView, selfAvatar, "self", 100);
				if (data == null) {
					return;
				}
				String item = data.getStringExtra("achitem");
				if (item != null && item.equals("head")) {
					if (achievementDb == null) {
						achievementDb = new AchievementDb(context);
					}
					Cursor cursor = achievementDb.query(item);
					boolean isNew = cursor.getCount() == 0;
					cursor.close();
					if (isNew) {
						Intent achItent = new Intent(context, AchievementService.class);
						achItent.putExtra("achitem", item);
						startService(achItent);
					}
				}
			}
			break;
		case 302:
			if (resultCode == RESULT_OK) {
				AvatarLoader.loadImage(settingView, bgView, "bg", 100);
				if (data == null) {
					return;
				}
				String item = data.getStringExtra("achitem");
				if (item != null && item.equals("chatback")) {
					if (achievementDb == null) {
						achievementDb = new AchievementDb(context);
					}
					Cursor cursor = achievementDb.query(item);
					boolean isNew = cursor.getCount() == 0;
					cursor.close();
					if (isNew) {
						Intent achItent = new Intent(context, AchievementService.class);
						achItent.putExtra("achitem", item);
						startService(achItent);
					}
				}
			}
			break;
		}
		// Reached by every case except the early returns on null data.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadNicks runs after the base onCreate because it needs prefs and the nick views, which
		// only initData and initViews assign.
		super.onCreate(savedInstanceState);
		loadNicks();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause, and the application object is told this is the current
		// activity on each resume.
		StatService.onResume(this);
		GarsatoApplication.getInstance().setActivity(this);
	}
}
