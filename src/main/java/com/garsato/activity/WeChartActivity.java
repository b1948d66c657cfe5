/*
 * Main chat screen, which hosts a TalkingView and wires it to network fetches, broadcasts and the
 * shared "robot_talk" preferences. onCreate seeds the cached game list from assets, builds the
 * view and registers two receivers. It also schedules delayed work on the main thread: refreshing
 * the game list, checking for updates, fetching nick data and showing the VIP reminder;
 * network-dependent steps are skipped when no connection is seen at start. The preferences act as
 * a mailbox: other code sets flags and push payloads, and onResume consumes and clears them.
 * onResume also starts a background poller that asks the view for automatic messages while isStart
 * is true, and onPause clears that flag.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.garsato.connect.MessageHolder;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ConfirmDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChartActivity extends Activity {

	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread after
	 * onCreate returns.
	 */
	Handler handler;
	TalkingView mv;
	private BroadcastReceiver myreceiver;
	private Vibrator vibrator;
	private VipStatusReceiver vipstatusreceiver;
	private Context context;
	private AudioManager audioManager;
	private ConfirmDialog remindDialog;
	/**
	 * Set to false in onCreate when no usable network is found; then the update check and the nick
	 * fetch are never scheduled.
	 */
	private boolean isConnected = true;
	/**
	 * Kept so the exit dialog can remove the pending update check before it fires.
	 */
	private Runnable updateCheckRunnable = null;
	private boolean quitting = false;
	/**
	 * Seconds, used twice: as the delay before the poller thread starts (35 * 1000 = 35000 ms) and
	 * as the freshness window compared against "stored_time" inside the poller.
	 */
	public int updatetime = 35;
	/**
	 * Loop flag for UpdatePoller: onResume sets it, and onPause or the poller itself clears it, so
	 * a running poller stops after its current sleep.
	 */
	private boolean isStart = false;

	/**
	 * 读取assets目录下的文本文件
	 */
	private String getFromAssets(String fname) {

		// Stays null if the asset cannot be opened or read, and that null is what gets returned.
		String result = null;
		try {
			// 文件一般放在assets目录中
			InputStreamReader inputReader = new InputStreamReader(getAssets()
					.open(fname), "UTF-8"); // 以流的形式读取
			BufferedReader bufReader = new BufferedReader(inputReader);
			StringBuilder totalStr = new StringBuilder();
			String line = "";
			// Lines are joined with no separator, so line breaks are dropped.
			while ((line = bufReader.readLine()) != null)
				totalStr.append(line);
			bufReader.close();
			inputReader.close();
			result = totalStr.toString();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Posts an empty form and caches the reply under "AVGGAMELIST". If a cached value exists, it
	 * is replaced only when the new reply has a newer positive "updatetime": cached 100 and new
	 * 120 replaces it, while new 100 or a reply without the field keeps the old copy.
	 */
	private void getAvgGameList() {

		Map<String, String> param = new HashMap<String, String>();
		String url = "http://www.apihost.example/cms/php/avgGame.php?ver=2";
		HttpHelper.postForm(context, url, param,
				new HttpHelper.StringCallback() {

					@Override
					public void onSuccess(String response) {

						SharedPreferences settings = getSharedPreferences(
								"robot_talk", Context.MODE_PRIVATE); // 存入数据
						String preValue = settings.getString("AVGGAMELIST", "");

						// An empty stored string means nothing usable is cached, so the reply is
						// stored without a version check in the else branch.
						if (!preValue.equals("")) {

							int preTime = 0;
							int newTime = 0;

							try {
								JSONObject preObj = new JSONObject(preValue);

								if (preObj.has("updatetime")) {
									preTime = preObj.getInt("updatetime");
								}

								JSONObject obj = new JSONObject(response);
								if (obj.has("updatetime")) {
									newTime = obj.getInt("updatetime");
								}

							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							// If either JSON failed to parse, the times keep whatever was read
							// before the error, usually 0, so a reply that cannot be parsed is
							// never stored here.
							if (newTime > preTime && newTime > 0) {
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("AVGGAMELIST", response);
								editor.commit();

								JSONObject j = null;
								try {
									j = new JSONObject(response);
									JSONObject x = j
											.getJSONObject("if_show_new");
									// A positive count under this key shows the new-notice icon on
									// the view and anything else hides it; a missing "if_show_new"
									// object throws and leaves the icon untouched.
									if (x.getInt("加号") > 0) {
										mv.newNoticeIcon
												.setVisibility(View.VISIBLE);
									} else {
										mv.newNoticeIcon.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						} else {

							// First cached value: stored as-is, then the notice icon is set the
							// same way as in the versioned branch.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("AVGGAMELIST", response);
							editor.commit();

							JSONObject j = null;
							try {
								j = new JSONObject(response);
								JSONObject x = j.getJSONObject("if_show_new");
								if (x.getInt("加号") > 0) {
									mv.newNoticeIcon.setVisibility(View.VISIBLE);
								} else {
									mv.newNoticeIcon.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public void onFailure() {

					}
				});

	}

	/**
	 * Shows at most three VIP prompts over time. The first qualifying call only records count 1
	 * and the time. Count 1 shows a prompt once a day (86400 s) has passed. Counts 2 and 3 need
	 * ten days (864000 s). From count 4 on it does nothing.
	 */
	private void checkVipRemind() {

		final SharedPreferences settings = getSharedPreferences("robot_talk", 0); // 存入数据
		// When this flag is true the reminder is skipped entirely.
		boolean skipRemind = settings.getBoolean("sdpovkstmwtm", false);
		if (skipRemind == true) {
			return;
		}

		// Reminders run only when "remind_old_remind" is exactly 1; the default 0 disables them.
		if (settings.getInt("remind_old_remind", 0) != 1) {
			return;
		}

		runOnUiThread(new Runnable() {
			public void run() {

				// Read inside the UI runnable so the count and the dialog stay on one thread.
				int vip_reminder_times = settings.getInt("vip_remind_times", 0);
				if (vip_reminder_times >= 4) {
					return;
				}

				long nowTime = System.currentTimeMillis() / 1000;
				// The first pass shows nothing; it only starts the clock so the next prompt waits
				// a full day.
				if (vip_reminder_times == 0) {

					int times = settings.getInt("vip_remind_times", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("vip_remind_times", times + 1);
					editor.putLong("vip_remind_last_time", nowTime);
					editor.commit();
				} else {

					// Example: last prompt at 1000 and count 2 means no prompt until now reaches
					// 865000.
					long last_remind_date = settings
							.getLong("vip_remind_last_time", 0);
					// 第二次提醒间隔一天，之后间隔十天
					if ((vip_reminder_times == 1 && nowTime
							- last_remind_date < 86400)) {
						return;
					} else if (vip_reminder_times > 1
							&& nowTime - last_remind_date < 864000) {
						return;
					}

					// Captured as final so the button listeners can tell the first prompt apart
					// for the stat events.
					final int times = vip_reminder_times;

					String msg = "";
					if (vip_reminder_times == 1) {
						msg = "主人主人，萌萌给你送优惠啦！快到右上角点击 了解会员特权 9大特权领回家，更可以去除所有广告哦！";
					} else if (vip_reminder_times == 2) {
						msg = "主人~买一瓶饮料的钱钱就可以获得9大VIP特权啦，还能去广告！快试试右上角的 了解会员特权";
					} else {
						msg = "主人，快帮我消灭广告吧！快去右上角 了解会员特权 ，立享9大特权啦~";
					}

					// Built on the parent activity, so this activity must run embedded in a
					// parent.
					remindDialog = new ConfirmDialog.Builder(getParent())
							.setHeightRatio(0.23f).setWidthRatio(0.84f)
							.setCancelable(false).setTitleVisible(true)
							.setTitle("萌萌有话说").setTitleColor(R.color.black_light)
							.setMessage(msg).setMessageColor(R.color.black_light)
							.setLeftButtonText("去除广告").setLeftButtonColor(R.color.black_light)
							.setRightButtonText("包养萌萌")
							.setRightButtonColor(R.color.black_light)
							.setClickListener(new ConfirmDialog.ClickListener() {

								@Override
								public void onLeftClick(View view) {
									// 第一次显示，点击去除广告
									if (times == 1) {
										StatService
												.onEvent(
														WeChartActivity.this,
														"200369",
														"doCare", 1);
									}
									Intent intent = new Intent(
											WeChartActivity.this,
											VipActivity.class);
									startActivity(intent);
									remindDialog.dismiss();

								}

								@Override
								public void onRightClick(View view) {

									if (times == 1) {
										StatService
												.onEvent(
														WeChartActivity.this,
														"200368",
														"donotCare",
														1);
									}
									Intent intent = new Intent(
											WeChartActivity.this,
											VipActivity.class);
									intent.putExtra("jumpPage", 2);
									startActivity(intent);

									remindDialog.dismiss();
								}

							}).build();
					remindDialog.show();

					// The count advances when the dialog is shown, not when a button is tapped, so
					// every prompt counts even if ignored.
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("vip_remind_times", times + 1);
					editor.putLong("vip_remind_last_time", nowTime);
					editor.commit();
				}
			}
		});

	}

	/**
	 * 退出确认
	 */
	protected void showExitDialog() {
		// The positive button does not finish the activity here; it marks quitting, cancels the
		// pending update check and broadcasts "close_connect" for whoever listens.
		AlertDialog.Builder dialog = new AlertDialog.Builder(WeChartActivity.this); // 提示框建立
		dialog.setMessage("主人记得回来哟");
		dialog.setTitle("提示");
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {

				di.dismiss();
				// Set before removing the callback so an update check already running in a posted
				// runnable still sees the flag and skips the checker.
				quitting = true;
				if (updateCheckRunnable != null) {
					handler.removeCallbacks(updateCheckRunnable);
				}

				Intent intent = new Intent();
				intent.setAction("close_connect");
				sendBroadcast(intent);

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.create().show();
	}

	/**
	 * Fetches nick and level data only when either nick is still missing from preferences; once
	 * both are cached, no request is sent.
	 */
	public void fetchNickInfo() {
		SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		String self_nick = sp.getString("self_nick", "");
		String npc_nick = sp.getString("npc_nick", "");

		if (!self_nick.equals("") && !npc_nick.equals("")) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", HttpConfig.getOpenid(context));
		// Fixed channel id sent with every nick request.
		params.put("channelid", "2001");
		String url = "http://www.apihost.example/api.php?cmd=getNick";
		HttpHelper.postForm(context, url, params, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String response) {

				CommonUtils.log("getNick>>>" + response);
				SharedPreferences settings = getSharedPreferences("robot_talk",
						Context.MODE_PRIVATE); // 存入数据
				SharedPreferences.Editor editor = settings.edit();
				// Each field is written only if present. A JSONException partway through still
				// reaches the commit below, so fields read before the error are saved.
				try {
					JSONObject obj = new JSONObject(response);

					if (obj.has("nick")) {
						editor.putString("self_nick", obj.getString("nick"));
					}
					if (obj.has("npcnick")) {
						editor.putString("npc_nick", obj.getString("npcnick"));
					}
					if (obj.has("level")) {
						editor.putInt("self_level", obj.getInt("level"));
					}
					if (obj.has("next_level")) {
						editor.putInt("self_next_level",
								obj.getInt("next_level"));
					}
					if (obj.has("next_day")) {
						editor.putInt("self_next_day", obj.getInt("next_day"));
					}
					if (obj.has("signdays")) {
						editor.putInt("total_sign_days",
								obj.getInt("signdays"));
					}
					if (obj.has("lastsign")) {
						editor.putLong("last_sign_day",
								obj.getLong("lastsign"));
					}
					if (obj.has("title")) {
						editor.putString("self_title", obj.getString("title"));
					}
					if (obj.has("next_title")) {
						editor.putString("self_next_title",
								obj.getString("next_title"));
					}
					// The level-info timestamp, in epoch seconds, is recorded only when
					// "next_prior" is present.
					if (obj.has("next_prior")) {
						editor.putString("self_prior",
								obj.getString("next_prior"));
						editor.putLong("last_update_level_info",
								System.currentTimeMillis() / 1000);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				editor.commit();
			}

			@Override
			public void onFailure() {

			}
		});

	}

	public void refreshTalkingView() {
		mv.dismissVipGuide();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Looked up before the orientation checks. The top bar is shown in portrait and hidden in
		// landscape; any other orientation leaves it unchanged.
		View rl_top = (View) findViewById(R.id.rl_top);

		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏

			rl_top.setVisibility(View.VISIBLE);

		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			rl_top.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// StrictMode here only logs disk and network use on the main thread; the try keeps a
		// failure from stopping creation.
		super.onCreate(savedInstanceState);
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		SharedPreferences settings = getSharedPreferences("robot_talk", Context.MODE_PRIVATE); // 存入数据
	
		// Seeds the game list from assets on first run so getAvgGameList and the UI have a
		// baseline; an existing value, even an empty string, is kept.
		if (settings.getString("AVGGAMELIST", null) == null) {
			String post_json = getFromAssets("avglist.json");
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("AVGGAMELIST", post_json);

			editor.commit();
		}
	

		// Connectivity is checked once, at creation; isConnected is not updated if the network
		// changes later.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {

			Toast.makeText(this, "您网络不可用", Toast.LENGTH_LONG).show();
			isConnected = false; // 不启动检测更新
		}

		// Must be assigned before the delayed tasks below, which pass it to HttpHelper.
		context = getApplicationContext();

		// The 500 ms delay runs the fetch after onCreate returns, so mv exists before the reply
		// callback touches its notice icon.
		new android.os.Handler().postDelayed(new Runnable() {
			public void run() {
				getAvgGameList();
			}
		}, 500);

		Log.e("", "network:" + isConnected);
		handler = new Handler();

		// Update check runs 5 s after creation, and only if the exit dialog has not set quitting
		// by then.
		if (isConnected) {
			updateCheckRunnable = new Runnable() {

				@Override
				public void run() {
					if (!quitting) {
						UpdateChecker updateChecker = new UpdateChecker(
								WeChartActivity.this, WeChartActivity.this);
						updateChecker.check();
					}
				}
			};

			handler.postDelayed(updateCheckRunnable, 5000);
		}

		// Nick fetch is delayed 1 s and skipped entirely when offline at start.
		if (isConnected) {

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					fetchNickInfo();
				}
			}, 1000);
		}

		// Must come before setContentView below; Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mv = new TalkingView(WeChartActivity.this, WeChartActivity.this);

		SharedPreferences sp = getSharedPreferences("robot_talk",
				Context.MODE_PRIVATE);
		// A pending push text is wrapped as a type-1 server reply and fed to the view, then
		// cleared so it is shown once; onResume repeats the same check.
		String push_msg = sp.getString("PUSH_MSG", null);
		if (push_msg != null) {

			String test_msg = "{\"openid\":\"123456\",\"ref\":\"\",\"ret_message\":\""
					+ push_msg + "\",\"type\":1}";
			mv.handleServerReply(test_msg);
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putString("PUSH_MSG", null);
			sp_editor.commit();
		}



		// The init task gets the view before it is attached as content.
		new ChatInitTask(WeChartActivity.this, mv).start();
		setContentView(mv);
		
		// Both receivers are registered here and unregistered in onDestroy, and each works through
		// mv.
		vipstatusreceiver = new VipStatusReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("vipstatus");
		registerReceiver(vipstatusreceiver, filter2);
		myreceiver = new WechartReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wechart_message");
		registerReceiver(myreceiver, filter);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 开始隐藏输入法

		// The keyboard layout is found in the parent activity's window, not this one; a null
		// parent would throw here.
		KeyboardLayout layout = (KeyboardLayout) this.getParent().findViewById(
				R.id.keyboardLayout);
		layout.setOnkbdStateListener(new KeyboardLayout.KeyboardStateListener() {

			@Override
			public void onStateChanged(int state) {

				// Only state -3 is handled, and it scrolls the chat to the bottom; other states
				// are ignored.
				switch (state) {

				case -3:

					mv.scrollToBottom();
					break;

				}

			}
		});


		// The VIP reminder check starts 5 s after creation; its own timing rules decide whether
		// anything shows.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				checkVipRemind();

			}
		}, 5000);
		
		ShareSDK.initSDK(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Null checks guard against onCreate having failed before the receivers were registered.
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
		if (vipstatusreceiver != null) {

			unregisterReceiver(vipstatusreceiver);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, so a held key does not open several dialogs. Back
		// closes an open page picker before it offers to exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			Log.e("", "back back back");
			if (findViewById(R.id.viewpager).getVisibility() == View.VISIBLE) {
				findViewById(R.id.viewpager).setVisibility(View.GONE);
				findViewById(R.id.page_select).setVisibility(View.GONE);
			} else {
				showExitDialog();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			// Volume keys are consumed and always adjust the music stream, showing the volume UI
			// and playing the feedback sound.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
							| AudioManager.FLAG_PLAY_SOUND);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
							| AudioManager.FLAG_PLAY_SOUND);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu is swallowed so no options menu opens.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Only stores the new intent; nothing here reads it.
		setIntent(intent);
	}

	@Override
	public void onPause() {
		// Audio is paused before super.onPause and the stat calls.
		mv.pauseAudio();
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Stops the poller loop; a poller thread sees this after its current 10 s sleep.
		isStart = false;
		
		// While manual chat is active, the view is told it is no longer in the foreground;
		// onResume sets it back and refetches.
		if (mv != null && mv.isManualChatActive()) {
			mv.setForegroundFlag(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registers this view with the application each time the screen returns.
		GarsatoApplication.getInstance().setTalkingView(mv);

		// Resets the last-page markers in "social_sp" to -1 each time this screen resumes.
		SharedPreferences page_settings = getSharedPreferences("social_sp", Context.MODE_PRIVATE); // 存入数据
		SharedPreferences.Editor page_editor = page_settings.edit();
		page_editor.putInt("last_page", -1);
		page_editor.putInt("last_last_page", -1);
		page_editor.commit();

		SharedPreferences sp = getSharedPreferences("robot_talk",
				Context.MODE_PRIVATE);

		// The clear-history request is consumed once: history is cleared and the flag reset.
		if (Boolean.valueOf(sp.getBoolean("is_clear_history", false))) {

			mv.clearChatHistory();
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putBoolean("is_clear_history", false);
			sp_editor.commit();
		}

		// A header-image change and a bubble change both rebuild the messages. The first also
		// resets the bubble flag, so messages are cleared only once when both are set.
		if (Boolean.valueOf(sp.getBoolean("is_set_header_img", false))) {
			Log.e("", "maidResume");
			mv.clearMessages();
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putBoolean("is_set_header_img", false);
			sp_editor.putBoolean("bubble_change", false);
			sp_editor.commit();
		} else if (sp.getBoolean("bubble_change", false)) {

			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putBoolean("bubble_change", false);
			sp_editor.commit();
			mv.clearMessages();
		}

		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);

		// Same one-shot push handling as in onCreate, for pushes stored while the screen was in
		// the background.
		String push_msg = sp.getString("PUSH_MSG", null);
		if (push_msg != null) {

			String test_msg = "{\"openid\":\"123456\",\"ref\":\"\",\"ret_message\":\""
					+ push_msg + "\",\"type\":1}";
			mv.handleServerReply(test_msg);
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putString("PUSH_MSG", null);
			sp_editor.commit();
		}

		// Broadcasts that page 1 is now shown.
		Intent intent = new Intent();
		intent.setAction("update_page");
		intent.putExtra("page", 1);
		sendBroadcast(intent);
		mv.scrollToBottom();
		

		isStart = true;
		// Every resume schedules a new poller thread after 35 s; if the screen was paused by then,
		// isStart is false and the thread exits at once.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Thread pollingThread = new Thread(new UpdatePoller());
				pollingThread.start();

			}
		}, updatetime * 1000);

		
		// Manual chat takes priority. Otherwise an "unlock_skill" push with a non-empty key is
		// sent as chat text, and both push keys are cleared on every such resume.
		if (mv!=null&&mv.isManualChatActive()) {
			mv.setForegroundFlag(true);
			mv.getManuelChat();
		} else {

			String push_action = sp.getString("PUSH_ACTION", "");
			String push_key = sp.getString("PUSH_KEY", "");

			if (push_action.equals("unlock_skill") && !push_key.equals("")) {
				mv.sendText(push_key);

			}

			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putString("PUSH_ACTION", "");
			sp_editor.putString("PUSH_KEY", "");
			sp_editor.commit();
		}	
	}

	/**
	 * Background loop that runs until isStart goes false or today's automatic-message date has
	 * been reached, checking every 10 s.
	 */
	class UpdatePoller implements Runnable {

		@Override
		public void run() {
			SharedPreferences settings = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
			// isStart is read on this thread while the main thread changes it.
			while (isStart) {

				// Once the stored date equals today, the poller stops for good by clearing
				// isStart.
				String w_date = settings.getString("wea_active_update_date", "");
				String today = CommonUtils.getDate();
				if (today.equals(w_date)) {
					isStart = false;
					return;
				}

				// Seconds since the epoch, compared with the stored time minus the updatetime
				// window.
				long stored_time = settings.getLong("stored_time", 0);
				long currentTime = System.currentTimeMillis() / 1000;

				// Requests only when stored_time is at least updatetime seconds old. Example with
				// stored_time 1000: now 1030 gives 995 < 1000 and skips, while now 1040 gives 1005
				// and requests.
				if ((currentTime - updatetime) < stored_time) {
				} else {

					// The view is touched only on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							mv.requestAutoMessage();

						}
					});
				}

				// 休息10s钟
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Applies VIP status and fee from a "vipstatus" broadcast to the view; missing extras read as
	 * 0.
	 */
	class VipStatusReceiver extends BroadcastReceiver {// 后台返回的状态

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("vipstatus")) {
				int vipstatus = intent.getIntExtra("vipstatus", 0);
				int vipfee = intent.getIntExtra("vipfee", 0);
				mv.setLevelStyle(vipstatus, vipfee);
			}
		}

	}

	/**
	 * Handles "wechart_message" broadcasts that carry a serialized MessageHolder. It dispatches on
	 * the holder's command to update preferences, the new-message icon, vibration and a
	 * notification.
	 */
	public class WechartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("WechartActivity", "action = " + intent.getAction());

			if (intent.getAction().equals("wechart_message")) {
				// A missing bundle, holder or command throws inside the try below and is only
				// logged, so one bad broadcast cannot crash the receiver.
				Bundle bundle = intent.getBundleExtra("holder");

				try {
					MessageHolder holder = (MessageHolder) bundle
							.getSerializable("message");
					String jsondata = holder.getJson();

					Log.e("TEST", ">后台接收到的消息>>>" + jsondata);
					String cmd = holder.getCmd();

					// A forwarded bottle message marks the bottle list as changed for other
					// screens and shows the new-message icon.
					if (cmd.equals("AdminBottleForward")) {

						SharedPreferences settings = getSharedPreferences(
								"robot_talk", Context.MODE_PRIVATE); // 存入数据

						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("bottlelist_is_changed", true);
						editor.commit();

						((ImageView) findViewById(R.id.ml_new_message))
								.setVisibility(View.VISIBLE);
					} else if (cmd.equals("Login")) {
						// A login reply stores the bottle name, sex and icon. A missing field
						// throws before the commit, so none of the three are saved.
						JSONObject obj;
						try {
							obj = new JSONObject(jsondata);

							String s_icon = obj.getString("botticon");
							String s_name = obj.getString("name");
							int s_sex = obj.getInt("sex");

							SharedPreferences settings = getSharedPreferences(
									"robot_talk", Context.MODE_PRIVATE); // 存入数据

							SharedPreferences.Editor editor = settings.edit();
							editor.putString("BottleName", s_name);
							editor.putInt("BottleSex", s_sex);
							editor.putString("BottleIcon", s_icon);
							editor.commit();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (cmd.equals("AdminSocialForward")) {

						((ImageView) findViewById(R.id.ml_new_message))
								.setVisibility(View.VISIBLE);

						// Kept in the field so onPause can cancel a vibration still running.
						vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

						// Per Vibrator.vibrate: wait 100 ms, buzz 400 ms, pause 100 ms, buzz 400
						// ms; the -1 below plays it once.
						long[] pattern = { 100, 400, 100, 400 };

						SharedPreferences settings = getSharedPreferences(
								"robot_talk", Context.MODE_PRIVATE);
						boolean vibratorIsOn = settings.getBoolean("vibrator",
								true);

						// Vibration is on unless the "vibrator" setting was explicitly set to
						// false.
						if (vibratorIsOn) {
							vibrator.vibrate(pattern, -1);
						}

						try {
							JSONObject obj = new JSONObject(jsondata);
							String text = obj.getString("content");
							String username = obj.getString("opname");
							int msgtype = obj.getInt("type");

							// The notification text depends on type: 1 keeps the content unless
							// "refer" is non-empty, which gives a gift text; 2 and 3 use voice and
							// image placeholders; other types keep the content.
							switch (msgtype) {

							case 1:
								if (!obj.getString("refer").equals("")) {
									text = "给您赠送了一个礼物，赶紧点击查看吧！";
								}
								break;
							case 2:
								text = "[语音]";
								break;

							case 3:
								text = "[图片]";
								break;

							}

							// The same text is passed as both the message and the ticker, with the
							// sender name and the raw JSON.
							HttpConfig.Notity(getBaseContext(), text,
									username, text, jsondata);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Logged only when no exception was thrown above.
					Log.i("WechartActivity", "jsondata = " + jsondata);
				} catch (Exception e) {
					Log.e("TEST", "receiver接收消息异常>>>" + e.toString());
				}

			}

		}
	}

}
