/*
 * Shows the current chat look (both avatars, background, bubble, widget and both nicknames) and
 * opens a setting screen for each when it is tapped. onViewClick starts each screen with its own
 * request code, and onActivityResult switches on that code to refresh the matching preview, store
 * nicknames in robot_talk and record achievements. onCreate also calls loadNickInfo, which shows
 * cached nicknames and asks the server for fresh ones unless both are set and were updated within
 * 15 minutes. The bubble and widget previews index their resource arrays by the stored bubble_type
 * and widget_type.
 */
package com.garsato.ui.menu;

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
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.service.AchievementService;
import com.garsato.ui.ImageSelectActivity;
import com.garsato.ui.social.NickSettingActivity;
import com.garsato.activity.WidgetSettingActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.util.AchDBOperation;
import com.garsato.util.AvatarLoader;
import com.garsato.activity.BaseActivity;
import com.garsato.util.CommonUtils;
import com.garsato.activity.HttpConfig;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;

public class ChatStyleActivity extends BaseActivity {
	/**
	 * Indexed directly by bubble_type, so it holds the same bubbles as BubbleSettingActivity's
	 * grid in reverse: type 0 is the default and type 29 is the dragon. Both arrays must keep the
	 * same length and matching order for the preview to show the chosen bubble.
	 */
	private static final int[] CHAT_BUBBLE_RES_IDS = {
            R.drawable.iv_set_bubble_default,
            R.drawable.iv_set_bubble_surfing,
            R.drawable.iv_set_bubble_lighthouse,
            R.drawable.iv_set_bubble_midautumn,
            R.drawable.iv_set_bubble_guoqin,
            R.drawable.iv_set_bubble_autumn,
            R.drawable.iv_set_bubble_kiwi,
            R.drawable.iv_set_bubble_bus,
            R.drawable.iv_set_bubble_neon,
            R.drawable.iv_set_bubble_edict,
            R.drawable.iv_set_bubble_year,
            R.drawable.iv_set_bubble_yanwenzi,
            R.drawable.iv_set_bubble_mayday,
            R.drawable.iv_set_bubble_duanwu,
            R.drawable.iv_set_bubble_liuyi,
            R.drawable.iv_set_bubble_fathersday1,
            R.drawable.iv_set_bubble_fathersday2,
            R.drawable.iv_set_bubble_shujia,
            R.drawable.iv_set_bubble_qixi,
            R.drawable.iv_set_bubble_ghost,
            R.drawable.iv_set_bubble_winter,
            R.drawable.iv_set_bubble_yuandan,
            R.drawable.iv_set_bubble_honor,
            R.drawable.iv_set_bubble_frog,
            R.drawable.iv_set_bubble_valentine,
            R.drawable.iv_set_bubble_springfs,
            R.drawable.iv_set_bubble_yh,
            R.drawable.iv_set_bubble_pig,
            R.drawable.iv_set_bubble_mom,
            R.drawable.iv_set_bubble_dragon
	};

    /**
     * Indexed directly by widget_type; a stored value outside 0..19 would make the lookup throw.
     */
    private static final int[] WIDGET_RES_IDS = {
            R.drawable.iv_set_widget_default,
            R.drawable.iv_set_widget_deer,
            R.drawable.iv_set_widget_panda,
            R.drawable.iv_set_widget_chick,
            R.drawable.iv_set_widget_christ_1,
            R.drawable.iv_set_widget_christ_2,
            R.drawable.iv_set_widget_hair,
            R.drawable.iv_set_widget_one,
            R.drawable.iv_set_widget_chickyear,
            R.drawable.iv_set_widget_redbag,
            R.drawable.iv_set_widget_lantern,
            R.drawable.iv_set_widget_mayday,
            R.drawable.iv_set_widget_fathersday,
            R.drawable.iv_set_widget_shujia,
            R.drawable.iv_set_widget_qixi,
            R.drawable.iv_set_widget_ghost,
            R.drawable.iv_set_widget_girl,
            R.drawable.iv_set_widget_boy,
            R.drawable.iv_set_widget_society,
            R.drawable.iv_set_widget_pig
    };
	
	private CircleImageView backgroundView;
	private CircleImageView npcAvatarView;
	private CircleImageView selfAvatarView;
	private CircleImageView bubbleView, widgetView;
	private SharedPreferences prefs;
	/**
	 * Separate inflated copy of this screen's layout, passed to every AvatarLoader.load call
	 * together with the target view.
	 */
	private View previewView;
	private Context context;

    /**
     * Last nicknames read from prefs or the server; the views show them.
     */
    private String selfNick, npcNick;
    private TextView selfNickView, npcNickView;
    /**
     * Achievement store, created the first time a result carries an achievement id, and then
     * reused.
     */
    private AchDBOperation itemStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadNickInfo reads prefs and writes to the nick views, so initData and initViews must
        // already have set them when this runs.
        loadNickInfo();
    }
	
	@Override
	protected void initLayout() {
        setContentView(R.layout.activity_chat_style);
    }

	@Override
	protected void initData() {
		context = this;
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
	}
	
	@Override
	protected void initViews() {
		backgroundView = (CircleImageView) findViewById(R.id.set_civ_bg);
		bubbleView = (CircleImageView) findViewById(R.id.set_civ_bubble);
        widgetView = (CircleImageView) findViewById(R.id.set_civ_widget);
        selfNickView = (TextView) findViewById(R.id.set_nick);
        npcNickView = (TextView) findViewById(R.id.set_npc_nick);
		npcAvatarView = (CircleImageView) findViewById(R.id.npc_avator);
		selfAvatarView = (CircleImageView) findViewById(R.id.self_avator);
        findViewById(R.id.button_back).setOnClickListener(this);
		npcAvatarView.setOnClickListener(this);
		selfAvatarView.setOnClickListener(this);
		backgroundView.setOnClickListener(this);
        findViewById(R.id.npc_nick_layout).setOnClickListener(this);
        findViewById(R.id.nick_layout).setOnClickListener(this);
        bubbleView.setOnClickListener(this);
        widgetView.setOnClickListener(this);
		
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		previewView = li.inflate(R.layout.activity_chat_style, null);
		AvatarLoader.load(previewView, npcAvatarView, "npc", 100);
		AvatarLoader.load(previewView, selfAvatarView, "self", 100);
		AvatarLoader.load(previewView, backgroundView, "bg", 100);

        // 设置设置界面的气泡
        int bubbleType = 0, widgetType = 0;
        // Without the flag, both previews show index 0 whatever is stored.
        Boolean isVip = prefs.getBoolean("sdpovkstmwtm", false);
        if (isVip) {
            // 该用户为VIP用户，允许设置对话气泡
            bubbleType = prefs.getInt("bubble_type", 0);
            widgetType = prefs.getInt("widget_type", 0);
        }
        bubbleView.setImageResource(CHAT_BUBBLE_RES_IDS[bubbleType]);
        widgetView.setImageResource(WIDGET_RES_IDS[widgetType]);
	}

	@Override
    protected void onViewClick(View v) {
		Intent intent = new Intent();
        // Request codes are 100 and 101 for the NPC's and the user's nickname, 200 for the bubble,
        // 201 for the widget, 300 and 301 for the NPC's and the user's avatar, and 302 for the
        // background; onActivityResult switches on the same values.
        switch (v.getId()) {
        case R.id.button_back:
        	finish();
        	break;
        case R.id.npc_avator:
        	intent.putExtra("mImgPhoto", "npc");
        	intent.setClass(context, ImageSelectActivity.class);
        	startActivityForResult(intent, 300);
        	break;
        case R.id.self_avator:
        	intent.putExtra("mImgPhoto", "self");
        	intent.setClass(context, ImageSelectActivity.class);
        	startActivityForResult(intent, 301);
        	break;
        case R.id.set_civ_bg:
        	intent.putExtra("mImgPhoto", "bg");
        	intent.setClass(context, BgSettingActivity.class);
        	startActivityForResult(intent, 302);
        	break;
        case R.id.set_civ_bubble:
        	intent.setClass(context, BubbleSettingActivity.class);
        	startActivityForResult(intent, 200);
            break;
        case R.id.set_civ_widget:
            intent.setClass(context, WidgetSettingActivity.class);
            startActivityForResult(intent, 201);
            break;
        case R.id.nick_layout:
            intent.setClass(this, NickSettingActivity.class);
            // Type 1 edits the user's own nickname; both current nicknames are passed in either
            // case.
            intent.putExtra("type", 1);
            intent.putExtra("userNick", selfNickView.getText().toString());
            intent.putExtra("npcNick", npcNickView.getText().toString());
            startActivityForResult(intent, 101);
            break;
        case R.id.npc_nick_layout:
            intent.setClass(this, NickSettingActivity.class);
            // Type 0 edits the NPC's nickname.
            intent.putExtra("type", 0);
            intent.putExtra("npcNick", npcNickView.getText().toString());
            intent.putExtra("userNick", selfNickView.getText().toString());
            startActivityForResult(intent, 100);
            break;
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
        //统计
        StatService.onPause(this);
	}

	@Override
    public void onResume() {
        super.onResume();
        //统计
        StatService.onResume(this);
        ((GarsatoApplication) getApplication()).setActivity(this);
    }

    private void loadNickInfo() {
        // Cached values show at once; the server reply below may replace them.
        selfNick = prefs.getString("self_nick", "");
        npcNick = prefs.getString("npc_nick", "");

        selfNickView.setText(selfNick);
        npcNickView.setText(npcNick);

        // 15分钟内已更新且昵称都不为空时不再从服务器刷新
        long curTime = System.currentTimeMillis() / 1000;
        long updateTime = prefs.getLong("last_update_nick", 0);
        // updateTime is 0 when nothing is stored, so the check fails and the request runs. For
        // example, an update 600 seconds ago with both nicks set gives 600 ≤ 900, and the request
        // is skipped.
        if (curTime - updateTime <= 15 * 60 && !selfNick.equals("") && !npcNick.equals("")) {
            return;
        }

        String openid = HttpConfig.getOpenid(context);
        Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        // A fixed channel id is sent with the openid and the login token.
        params.put("channelid", "2001");
        // token
        params.put("token", LoginTokenStore.loadToken());
        String url = "https://www.chat-service.example/api.php?cmd=getNick";

        HttpHelper.postForm(context, url, params, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // Save data to sp
                    SharedPreferences sp = getSharedPreferences("robot_talk", MODE_PRIVATE);
                    Editor editor = sp.edit();
                    // Each field is written only when its key is present, so missing keys leave
                    // earlier stored values intact.
                    if (json.has("nick")) {
                        selfNick = json.getString("nick");
                        selfNickView.setText(selfNick);
                        editor.putString("self_nick", selfNick);
                    }
                    if (json.has("npcnick")) {
                        npcNick = json.getString("npcnick");
                        npcNickView.setText(npcNick);
                        editor.putString("npc_nick", npcNick);
                    }
                    if (json.has("level")) {
                        editor.putInt("self_level", json.getInt("level"));
                    }
                    if (json.has("next_level")) {
                        editor.putInt("self_next_level", json.getInt("next_level"));
                    }
                    if (json.has("next_day")) {
                        editor.putInt("self_next_day", json.getInt("next_day"));
                    }
                    if (json.has("signdays")) {
                        editor.putInt("total_sign_days", json.getInt("signdays"));
                    }
                    if (json.has("lastsign")) {
                        editor.putLong("last_sign_day", json.getLong("lastsign"));
                    }
                    if (json.has("title")) {
                        editor.putString("self_title", json.getString("title"));
                    }
                    if (json.has("next_title")) {
                        editor.putString("self_next_title", json.getString("next_title"));
                    }
                    // last_update_level_info is stamped only when next_prior is in the reply.
                    if (json.has("next_prior")) {
                        editor.putString("self_prior", json.getString("next_prior"));
                        // 更新用户等级信息
                        editor.putLong("last_update_level_info", System.currentTimeMillis() / 1000);
                    }
                    editor.apply();
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// One editor is shared by the nickname cases, which apply it after their put calls.
		Editor editor = prefs.edit();
		switch (requestCode) {
			case 100:
				// Nickname results are applied whatever the resultCode; only a missing Intent is
				// skipped. Returning here also skips the super call at the end.
				if (data == null) {
					return;
				}

				String npcNick = data.getStringExtra("nick");
				npcNickView.setText(npcNick);
				editor.putString("npc_nick", npcNick);
				editor.apply();

				// An achievement is added only when getGotAch finds no row for it, so a repeat
				// unlock is ignored. The toast and popup need a positive row id from addGotAch,
				// and the badge defaults to 1.
				if (data.hasExtra("item")) {
					String achItem = data.getStringExtra("item");
					String achTitle = data.getStringExtra("title");
					String achDesc = data.getStringExtra("desc");
					int achBadge = data.getIntExtra("badge", 1);

					if (itemStore == null) {
						itemStore = new AchDBOperation(context);
					}

					Cursor cursor = itemStore.getGotAch(achItem);
					if (cursor.getCount() == 0) {
						long ok = itemStore.addGotAch(achItem, achTitle, achDesc, achBadge);
						if (ok > 0) {
							CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
							CommonUtils.showAchievement(context, this, achItem, achTitle, achDesc, achBadge);
						}
					}
					cursor.close();
				}
				break;
			case 101:
				if (data == null) {
					return;
				}

				String userNick = data.getStringExtra("nick");
				selfNickView.setText(userNick);
				editor.putString("self_nick", userNick);
				editor.apply();

				// Same achievement handling as for the NPC nickname.
				if (data.hasExtra("item")) {
					String achItem = data.getStringExtra("item");
					String achTitle = data.getStringExtra("title");
					String achDesc = data.getStringExtra("desc");
					int achBadge = data.getIntExtra("badge", 1);

					if (itemStore == null) {
						itemStore = new AchDBOperation(context);
					}

					Cursor cursor = itemStore.getGotAch(achItem);
					if (cursor.getCount() == 0) {
						long ok = itemStore.addGotAch(achItem, achTitle, achDesc, achBadge);
						if (ok > 0) {
							CommonUtils.showToast(context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
							CommonUtils.showAchievement(context, this, achItem, achTitle, achDesc, achBadge);
						}
					}
					cursor.close();
				}
				break;
			// 设置对话气泡
			case 200:
            		// BubbleSettingActivity returns RESULT_OK only after a new bubble was saved.
            		// The preview then re-reads bubble_type without checking the flag, and
            		// bubble_change is set.
            		if (resultCode == RESULT_OK)
            		{
                	int bubbleType = prefs.getInt("bubble_type", 0);
                	bubbleView.setImageResource(CHAT_BUBBLE_RES_IDS[bubbleType]);

                	// 标记聊天样式已更改
                	Editor curPrefs = prefs.edit();
                	curPrefs.putBoolean("bubble_change", true);
                	curPrefs.apply();
            		}
            		break;
            // 设置挂件
            case 201:
                // Same pattern as the bubble case, re-reading widget_type and also setting
                // bubble_change.
                if (resultCode == RESULT_OK)
                {
                    int widgetType = prefs.getInt("widget_type", 0);
                    widgetView.setImageResource(WIDGET_RES_IDS[widgetType]);

                    // 标记聊天样式已更改
                    Editor curPrefs = prefs.edit();
                    curPrefs.putBoolean("bubble_change", true);
                    curPrefs.apply();
                }
                break;
            case 300:
            	if (resultCode == RESULT_OK) {
            		// The avatar reloads on RESULT_OK before data is checked, so the preview
            		// updates even when no achievement id comes back.
            		AvatarLoader.load(previewView, npcAvatarView, "npc", 100);

            		if (data == null) {
						return;
					}

					String achItem = data.getStringExtra("achitem");
					// Only the id npchead is handled here. An id not yet in the store is handed to
					// AchievementService, unlike the nickname cases, which add it directly.
					if (achItem != null && achItem.equals("npchead")) {
						if (itemStore == null) {
							itemStore = new AchDBOperation(context);
						}

						Cursor cursor = itemStore.getGotAch(achItem);
						if (cursor.getCount() == 0) {
							Intent intentService = new Intent(context, AchievementService.class);
							intentService.putExtra("achitem", achItem);
							startService(intentService);
						}
						cursor.close();
					}
            	}
            	break;
            case 301:
            	if (resultCode == RESULT_OK) {
            		AvatarLoader.load(previewView, selfAvatarView, "self", 100);

					if (data == null) {
						return;
					}

					String achItem = data.getStringExtra("achitem");
					// Only the id head counts for the user's own avatar.
					if (achItem != null && achItem.equals("head")) {
						if (itemStore == null) {
							itemStore = new AchDBOperation(context);
						}

						Cursor cursor = itemStore.getGotAch(achItem);
						if (cursor.getCount() == 0) {
							Intent intentService = new Intent(context, AchievementService.class);
							intentService.putExtra("achitem", achItem);
							startService(intentService);
						}
						cursor.close();
					}
            	}
            	break;
            case 302:
            	if (resultCode == RESULT_OK) {
            		AvatarLoader.load(previewView, backgroundView, "bg", 100);

					if (data == null) {
						return;
					}

					String achItem = data.getStringExtra("achitem");
					// Only the id chatback counts for the background.
					if (achItem != null && achItem.equals("chatback")) {
						if (itemStore == null) {
							itemStore = new AchDBOperation(context);
						}

						Cursor cursor = itemStore.getGotAch(achItem);
						if (cursor.getCount() == 0) {
							Intent intentService = new Intent(context, AchievementService.class);
							intentService.putExtra("achitem", achItem);
							startService(intentService);
						}
						cursor.close();
					}
            	}
            	break;
        }
		// Reached only when no case returned early.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
