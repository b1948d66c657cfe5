/*
 * Handles push-service callbacks by logging them and writing shared state into the "robot_talk"
 * preferences. A shown notification whose custom content has cmd "hotspring" either broadcasts
 * "hotsp_sync" or stores PUSH_CMD. A click stores the message, URL, action, key and page, and
 * reports a stats event. A successful registration may upload the token to the server. Tag results
 * record VIP and level tag names.
 */
package com.garsato.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.garsato.ui.IndexActivity;
import com.garsato.GarsatoApplication;
import com.garsato.ui.homepage.HomepageActivity;
import com.garsato.activity.HttpConfig;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {

	/**
	 * If no current activity is known, the command is dropped. When the home page is on screen
	 * inside IndexActivity it gets a live broadcast; otherwise PUSH_CMD is saved for later.
	 */
	private void handleHotspringPush(Context context) {
		Activity currActivity = GarsatoApplication.getInstance().getActivity();
		SharedPreferences settings = context.getSharedPreferences(
				"robot_talk", Context.MODE_PRIVATE);
		if (currActivity == null) {
			return;
		}
		if (currActivity instanceof IndexActivity
				&& ((IndexActivity) currActivity).getCurrentActivity() instanceof HomepageActivity) {
			Intent intent = new Intent();
			intent.setAction("hotsp_sync");
			context.sendBroadcast(intent);
		} else {
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("PUSH_CMD", "hotspring");
			edit.commit();
		}
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiction) {
		if (context == null || notifiction == null) {
			return;
		}
		String notifactionShowedRlt = "通知被展示,title:" + notifiction.getTitle()
				+ ",content:" + notifiction.getContent() + ",custom_content:"
				+ notifiction.getCustomContent();

		CommonUtils.log(notifactionShowedRlt);
		// 自定义字段处理
		String json = notifiction.getCustomContent();
		if (json != null && json.length() > 0) {
			try {
				JSONObject obj = new JSONObject(json);
				// Malformed JSON only prints a stack trace; the notification is otherwise ignored.
				if (obj.has("cmd") && obj.getString("cmd").equals("hotspring")) {
					handleHotspringPush(context);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = null;
		// Action type 0 is a click and 2 is a clear. Any other type leaves text null.
		if (message.getActionType() == 0L) {
			// 通知被点击
			text = "通知被点击 :" + message;
			String content = message.getContent();
			SharedPreferences settings = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("PUSH_MSG", content);
			edit.commit();

			String customContent = message.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);
					if (obj.has("url")) {
						String url = obj.getString("url");
						// save a configuration
						edit.putString("PUSH_URL", url);
						// Putting null removes PUSH_MSG, so a pushed URL replaces the plain
						// message.
						edit.putString("PUSH_MSG", null);
						edit.commit();
					}
					if (obj.has("action")) {
						String action = obj.getString("action");
						// Empty values are skipped, so a blank field never overwrites an earlier
						// stored action.
						if (!action.equals("")) {
							edit.putString("PUSH_ACTION", action);
							edit.commit();
						}
					}
					if (obj.has("key")) {
						String key = obj.getString("key");
						if (!key.equals("")) {
							edit.putString("PUSH_KEY", key);
							edit.commit();
						}
					}
					if (obj.has("page")) {
						String pageName = obj.getString("page");
						if (!pageName.equals("")) {
							edit.putString("PUSH_PAGE", pageName);
							edit.commit();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}

		// This second pass runs for every action type, clears included.
		String customContent = message.getCustomContent();
		CommonUtils.log(customContent);

		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// isNull is true for a missing key or a JSON null. Any other page, even an empty
				// one, overwrites PUSH_PAGE and marks the bottle list as changed.
				if (!obj.isNull("page")) {
					String page = obj.getString("page");
					// 获取自定义key-value
					SharedPreferences settings = context
							.getSharedPreferences(
									"robot_talk", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("PUSH_PAGE", page);
					edit.putBoolean("bottlelist_is_changed", true);
					edit.commit();
				}
				// Both the event id and the label are needed; the event is counted once.
				if ((obj.has("eventid")) && obj.has("eventlabel")) {
					String eventid = obj.getString("eventid");
					String eventlabel = obj.getString("eventlabel");
					StatService.onEvent(context, eventid, eventlabel, 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CommonUtils.log(text);
	}
	
	/**
	 * Uploads when no id is saved, the saved id differs from the new token or contains "xiaomi_",
	 * or the last upload is over 5
	 * days old: 5*24*60*60*1000 = 432,000,000 ms. A missing update time defaults to 0, so it
	 * counts as stale.
	 */
	private void getPushIdFromServerIfClientidChange(Context context, XGPushRegisterResult result) {
		SharedPreferences settings = context.getSharedPreferences(
				"robot_talk", Context.MODE_PRIVATE);
		String pushid = result.getToken();

		final String version = HttpConfig.getVerName(context);
		final String customContent = "信鸽注册成功：" + pushid + ",time：" + System.currentTimeMillis();
		CommonUtils.log(customContent);
		String savedPushid = settings.getString("pushid", null);
		long savedPushidUpdateTime = settings
				.getLong("pushid_updatetime", 0L);
		long nowTime = System.currentTimeMillis();

		// 每过5天重新上传一次pushid到服务器

		if (savedPushid == null || !savedPushid.equals(pushid) || (savedPushid != null
				&& savedPushid.contains("xiaomi_"))||(nowTime - savedPushidUpdateTime) > 5 * 24 * 60 * 60 * 1000L) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("openid", HttpConfig.getOpenid(context));
			params.put("pushid", pushid);
			params.put("version", version);
			params.put("channelid", "2001");

			// Final copies let the async callback reach the preferences and the exact token that
			// was sent.
			final SharedPreferences prefrence = settings;
			final String pid = pushid;
			HttpHelper.postForm(context,
					"https://m.app-api.example/api.php?cmd=updateUserPushInfo",
					params, new HttpHelper.StringCallback() {

						@Override
						public void onSuccess(String response) {
							CommonUtils.log("信鸽pushid登记成功:" + response);
							try {
								JSONObject data = new JSONObject(response);
								// The token and its time are saved only when ret is 0. A failed or
								// rejected upload leaves the old values, so the next registration
								// tries again.
								if (data.has("ret")
										&& data.getInt("ret") == 0) {
									Log.e("TEST", "上传pushid成功");
									SharedPreferences.Editor prefEdit = prefrence.edit();
									prefEdit.putString("pushid", pid);
									prefEdit.putLong("pushid_updatetime",
											System.currentTimeMillis());
									prefEdit.commit();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure() {
							CommonUtils.log("信鸽pushid登记失败");
						}
					});
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only error code 0 counts as success and can trigger the upload.
		if (errorCode == 0) {
			text = message + "注册成功";
			getPushIdFromServerIfClientidChange(context, message);
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		CommonUtils.log(text);

	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// The custom "key" value is only logged; nothing is stored.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					CommonUtils.log("get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CommonUtils.log(text);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		CommonUtils.log(text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
			// VipTag is checked first, so a name containing both VipTag and LevelTag is saved only
			// as tag_vip. Mode 0 is MODE_PRIVATE.
			if (tagName.contains("VipTag")) {
				SharedPreferences settings = context
						.getSharedPreferences(
								"robot_talk", 0);
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("tag_vip", tagName);
				edit.commit();
			} else if (tagName.contains("LevelTag")) {
				SharedPreferences settings = context
						.getSharedPreferences(
								"robot_talk", 0);
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("tag_LEVEL", tagName);
				edit.commit();
			}
		} else {
			text = "\"" + tagName + "\"设置失败，错误码" + errorCode;
		}
		CommonUtils.log(text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		// Delete results are only logged.
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败，错误码" + errorCode;
		}
		CommonUtils.log(text);
	}

}
