/*
 * Keeps a one-to-one chat with the peer (opUserId) in step with the server: it pulls message
 * history in pages, stores messages the local ChatDao lacks, and reloads the visible list when
 * anything new arrived. Both fetch paths remap the type code of peer messages and deduplicate
 * through chatDao.hasMessage. For a new peer gift message they show a marquee banner, but only
 * when its timestamp is newer than the stored one. The paging cursor clickCount and the sync_list
 * preference are shared by the two fetch methods, so each call's result changes what the next one
 * requests. Payment runs PayTask on a worker thread and posts its result to handler, and PayResult
 * parses that result string.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garsato.entity.ChatMessage;
import unnamed.HttpHelper;
import com.garsato.net.HttpHelper.StringCallback;
import com.garsato.util.CommonUtils;
import com.garsato.util.ChatDao;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.MarqueeTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SocialChatActivity extends Activity
		implements ChatMenuPopup.OnChatMenuItemClickListener, GiftPopupWindow.GiftPurchaseListener {
	Activity hostActivity;
	Context appContext;
	IndexActivity indexActivity;
	String openId;
	// Peer user id: sent as opuserid, compared with each message's userid to spot peer messages,
	// used as a key prefix for the gift preferences, and stored as an entry in sync_list.
	String opUserId;
	int pageIndex;
	// Paging cursor sent as the "next" parameter. Each successful fetch replaces it with the
	// server's "next" when present, and a value of 0 ends the syncChatDetails chain.
	int clickCount = 0;
	String nickName;
	Boolean enabled;
	// Set to 1 by both fetch methods just before they reload the list after new messages arrive.
	long lastMessageTime;
	// Peer avatar URL, replaced by a non-empty opheadshow from the server that differs from it.
	// Such a change also forces a list reload.
	String opHeadUrl;
	int chatState;
	/** 已完成的同步查询次数 */
	int messageOffset = 0;
	String chatUserId;
	SharedPreferences prefs;
	ChatDao chatDao;
	ArrayList<GridView> gridViews;
	ElasticScrollView scrollView;
	ChatClickListener clickListener;
	private MarqueeTextView giftMarquee;
	private RelativeLayout giftBanner;
	private ImageView avatarImage;
	private ActivityHandler handler;

	// Static, so every instance shares it. updateVolumeIcon reads it to choose a level image.
	private static double maxAmplitude = 0;

	/** 为 true 时礼物横幅不自动隐藏 */
	private boolean giftBannerPinned = false;

	// Timer job whose run() executes on the Timer's own thread rather than the UI thread.
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			fetchSerial();
		}
	}

	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * Splits the raw result on ';' and reads each field from a segment shaped like
		 * key={value}. A null or empty input leaves all three fields null.
		 */
		public PayResult(String rawResult) {

			if (TextUtils.isEmpty(rawResult)) {
				return;
			}

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = gatValueFromContent(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = gatValueFromContent(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = gatValueFromContent(resultParam, "memo");
				}
			}
		}

		/**
		 * Returns the text between prefix + "={" and the last '}' of the segment. For example,
		 * "memo={done}" with prefix "memo" gives indexOf 0 + 6 = 6 and lastIndexOf 10, so the
		 * result is "done".
		 */
		private String gatValueFromContent(String content, String prefix) {
			prefix = prefix + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};" + "memo={" + memo + "};result={" + result + "}";
		}
	}

	public final class ItemHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView timeText;
		public ImageView badge;
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			indexActivity.showSevenTab();
		}

	}

	// Posts openid, the fixed channel id and the given peer id to the clear-count endpoint. A
	// success response is only logged and a failure is ignored, so callers get no feedback.
	private void clearMessageCount(String opuserid) {
		Map<String, String> params = new HashMap<>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opuserid);
		HttpHelper.postForm(appContext, "https://www.social-app.example/index.php?mod=maidSocial&act=ClearMsgNum",
				params, new StringCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess(String responseInfo) {
				CommonUtils.log("clearMsgNum->" + responseInfo);
			}
		});
	}

	// Maps maxAmplitude onto fourteen images through ascending thresholds, where the first bound
	// it falls below wins. For example, 900 is not below 800 but is below 1600, so
	// record_animate_04 is shown, and anything at or above 28000 gets record_animate_14.
	private void updateVolumeIcon() {
		if (maxAmplitude < 200.0) {
			avatarImage.setImageResource(R.drawable.record_animate_01);
		} else if (maxAmplitude < 400.0) {
			avatarImage.setImageResource(R.drawable.record_animate_02);
		} else if (maxAmplitude < 800.0) {
			avatarImage.setImageResource(R.drawable.record_animate_03);
		} else if (maxAmplitude < 1600.0) {
			avatarImage.setImageResource(R.drawable.record_animate_04);
		} else if (maxAmplitude < 3200.0) {
			avatarImage.setImageResource(R.drawable.record_animate_05);
		} else if (maxAmplitude < 5000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_06);
		} else if (maxAmplitude < 7000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_07);
		} else if (maxAmplitude < 10000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_08);
		} else if (maxAmplitude < 14000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_09);
		} else if (maxAmplitude < 17000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_10);
		} else if (maxAmplitude < 20000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_11);
		} else if (maxAmplitude < 24000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_12);
		} else if (maxAmplitude < 28000.0) {
			avatarImage.setImageResource(R.drawable.record_animate_13);
		} else {
			avatarImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	public final class AudioItem {
		public String text;
		public View itemView = null;
	}

	// PayTask.pay blocks until the payment flow ends, so it runs on a new thread. The raw result
	// string is then handed to handler as message 0 with the string in obj.
	private void startPayment(String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(hostActivity);
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// Runs recordRunnable on a fresh thread each call, so repeated calls start separate threads.
	private void startBackgroundTask() {
		Thread thread = new Thread(recordRunnable);
		thread.start();
	}

	// Parses the payment result and branches on its status string. "9000" shows the success toast
	// and "8000" shows the pending toast, and both then call checkVipStatus(true) after a delay.
	// Any other status, including null from an empty result, shows the failure toast and triggers
	// no check.
	private void handlePayResult(String info) {
		PayResult payResult = new PayResult(info);
		String resultInfo = payResult.getResultStatus();
		if ("9000".equals(resultInfo)) {
			CommonUtils.showToast(appContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkVipStatus(true);
				}
			}, 3000); // 延时3秒

		} else if ("8000".equals(resultInfo)) {
			CommonUtils.showToast(appContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkVipStatus(true);
				}
			}, 5000); // 延时5秒
		} else {
			CommonUtils.showToast(appContext, "支付失败", Toast.LENGTH_LONG);
		}
	}

	class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The stored last_page decides the action: 4 calls handleBackKey, 6 calls
			// showTwentyTab, and each of those returns without writing anything.
			int lastPage = prefs.getInt("last_page", -1);
			if (lastPage == 4) {
				indexActivity.handleBackKey();
				return;
			}
			if (lastPage == 6) {
				indexActivity.showTwentyTab();
				return;
			}
			// In every other case it records last_page 5 along with the peer id and avatar URL.
			// commit() writes them synchronously, so they are persisted before showEightTab runs.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("last_page", 5);
			editor.putString("socail_profile_opuserid", opUserId);
			editor.putString("socialop_headurl", opHeadUrl);
			editor.commit();
			indexActivity.showEightTab();
		}

	}

	class ItemTag {
		public int position = 0;
		public String tag = "";
	}

	class TextHolder {
		public TextView label;
	}

	// Follow-up sync that pages through the history. Each successful response stores unseen
	// messages and then either requests the next page or reloads the list. messageOffset counts
	// completed responses and caps the chain.
	private void syncChatDetails() {
		Map<String, String> params = new HashMap<>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		params.put("next", clickCount + "");
		params.put("number", "20");
		HttpHelper.postForm(appContext,
				"https://www.social-app.example/index.php?mod=maidSocial&act=GetSocialChatDetailListV2", params,
				new StringCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess(String responseInfo) {
				CommonUtils.log("syncChatDetailList>>>" + responseInfo);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(responseInfo);
					int ret = jsonObj.getInt("ret");
					boolean needRefresh = false;
					boolean needNetSync = true;
					if (ret == 0) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						if (dataJsonObj.has("opheadshow")) {
							String opheadshow = dataJsonObj.getString("opheadshow");
							// An empty avatar from the server is ignored, so the known URL is
							// never cleared.
							if (!opheadshow.equals("") && !opheadshow.equals(opHeadUrl)) {
								needRefresh = true;
								opHeadUrl = opheadshow;
							}
						}
						// Without "next" in the response the old cursor is reused on the following
						// request.
						if (dataJsonObj.has("next"))
							clickCount = dataJsonObj.getInt("next");
						JSONArray JsonArray = dataJsonObj.getJSONArray("list");
						for (int i = 0; i < JsonArray.length(); i++) {
							JSONObject itemDataObj = JsonArray.getJSONObject(i);
							String content = itemDataObj.getString("content");
							Long timeStamp = itemDataObj.getLong("createtime");
							/** 对方头像 */
							String opheadshow = itemDataObj.getString("opheadshow");
							/** 对方昵称 */
							String opnick = itemDataObj.getString("opnick");
							/** 对方ID */
							String opuserid = itemDataObj.getString("opuserid");
							String ref = itemDataObj.getString("ref");
							int type = itemDataObj.getInt("type");
							// 对方发出的消息使用另一组类型值
							String userid = itemDataObj.getString("userid");
							// Only messages whose sender is the peer are remapped: 1→4, 2→5, 3→6,
							// 10→11. Other type values pass through unchanged.
							if (userid.equals(opUserId)) {
								if (type == 1)
									type = 4;
								else if (type == 2)
									type = 5;
								else if (type == 3)
									type = 6;
								else if (type == 10)
									type = 11;
							}
							// Deduplicates on sender, time, type, content and ref together. A
							// message differing in any of these is inserted again and marks the
							// list for a reload.
							if (!chatDao.hasMessage(userid, timeStamp, type, content, ref)) {
								needRefresh = true;
								ChatMessage message = new ChatMessage();
								message.setUserId(userid);
								message.setContent(content);
								message.setCreateTime(String.valueOf(timeStamp));
								message.setOpHeadShow(opheadshow);
								message.setOpNick(opnick);
								message.setOpUserId(opuserid);
								message.setType(type);
								message.setRef(ref);
								chatDao.insertMessage(message);
								// A peer gift's ref is split on ';'. The second-to-last segment
								// must be "type:<int>" and the last one "name:<text>". For
								// example, "x;type:7;name:Rose" stores gift id 7 and shows "Rose",
								// while a missing or empty name falls back to the default label.
								if (type == 4 && !ref.equals("")) { // 赠送礼物
									String[] refStrs = ref.split(";");
									if (refStrs.length >= 3) {
										String itemStr = refStrs[refStrs.length - 2];
										String[] typeStrs = itemStr.split(":");
										if (typeStrs.length == 2) {
											String tmpStr = typeStrs[0];
											if (tmpStr.equals("type")) {
												String typeStr = typeStrs[1];
												try {
													int typeNumber = Integer.parseInt(typeStr);
													SharedPreferences giftPrefs = getSharedPreferences(
															"social_gift_sp", MODE_PRIVATE);
													long prevTime = giftPrefs.getLong(opUserId + "_gift_show_time", 0);
													long currentTime = Long.valueOf(timeStamp);
													// The banner appears only for a gift newer than the
													// last one recorded for this peer. That stops
													// replayed or older gifts from showing it again.
													if (currentTime > prevTime) {
														SharedPreferences.Editor giftEditor = giftPrefs.edit();
														giftEditor.putInt(opUserId + "_gift_show_id", typeNumber);
														giftEditor.putLong(opUserId + "_gift_show_time", currentTime);
														giftEditor.commit();
														String giftName = "礼物";
														String tmpNameStr = refStrs[refStrs.length - 1];
														String[] nameTmps = tmpNameStr.split(":");
														if (nameTmps.length == 2) {
															if (nameTmps[0].equals("name")) {
																giftName = nameTmps[1];
																if (giftName.length() < 1)
																	giftName = "礼物";
															}
														}
														String tempNick = prefs.getString("social_nick", "你");
														giftMarquee.setText("「" + nickName + "」赠送「" + tempNick
																+ "」" + giftName + "×1~ " + "还等什么，快慷慨送礼吧！");
														giftBanner.setVisibility(View.VISIBLE);
														if (!giftBannerPinned) {
															// Hides the banner 20 seconds later unless
															// giftBannerPinned is set. Each gift schedules its
															// own hide.
															new Handler().postDelayed(new Runnable() {
																@Override
																public void run() {
																	giftBanner.setVisibility(View.GONE);
																}

															}, 20000);
														}
													}
												} catch (NumberFormatException e) {
													e.printStackTrace();
												}
											}
										}
									}
									// These flags are set for every new peer gift message with a
									// non-empty ref, even when the ref fails to parse.
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("social_is_alter", true);
									editor.putBoolean("social_is_alter_forlist", true);
									editor.commit();
								}
							}
						}
						/** 第一次查询时加入同步列表 */
						if (messageOffset == 0) {
							String syncStr = prefs.getString("sync_list", "");
							// sync_list is a '|'-separated list such as "|u1|u2". Appending '|'
							// before the lookup lets the last entry match too: "|u1|u2|" contains
							// "|u2|". A new peer is appended as "|" + id.
							if (!(syncStr + "|").contains("|" + opUserId + "|")) {
								String tempStr = syncStr + "|" + opUserId;
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("sync_list", tempStr);
								editor.commit();
							}
						}
						messageOffset++;
						// The chain stops when the server cursor is 0 or after three responses.
						// For example, starting at messageOffset 0 with the cursor staying
						// non-zero, the third response raises it to 3 and the chain ends there.
						if (clickCount == 0 || messageOffset >= 3) {
							needNetSync = false;
						}
						if (needNetSync) {
							syncChatDetails();
						} else {
							// The reload happens only at the end of the chain, so a change seen on
							// an earlier page is lost if the final page brings none.
							if (needRefresh) {
								scrollView.reset();
								// Reloads through loadMessages with the current time in seconds,
								// -1 and 10 after resetting the scroll view.
								lastMessageTime = 1;
								Long timeStamp = System.currentTimeMillis() / 1000;
								loadMessages(opUserId, timeStamp, -1, 10);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	// One-shot fetch of a single page. If the peer is not yet in sync_list it adds the peer and
	// stores every missing message from both sides. Otherwise it stores only missing messages sent
	// by the peer. Whenever something was stored or the avatar changed, it reloads the list once.
	private void fetchChatDetails() {
		Map<String, String> params = new HashMap<>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		params.put("next", clickCount + "");
		params.put("number", "20");
		HttpHelper.postForm(appContext,
				"https://www.social-app.example/index.php?mod=maidSocial&act=GetSocialChatDetailListV2", params,
				new StringCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess(String responseInfo) {
				CommonUtils.log("getChatDetailList>>>" + responseInfo);
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(responseInfo);
					int ret = jsonObj.getInt("ret");
					boolean needRefresh = false;
					boolean needNetSync = true;
					if (ret == 0) {
						String syncStr = prefs.getString("sync_list", "");
						// The first fetch for a peer takes the full-import branch, and every later
						// fetch takes the peer-only branch because the id is now listed.
						if (!(syncStr + "|").contains("|" + opUserId + "|")) {
							needNetSync = true;
							String tempStr = syncStr + "|" + opUserId;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("sync_list", tempStr);
							editor.commit();
						} else {
							needNetSync = false;
						}
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						if (dataJsonObj.has("opheadshow")) {
							String opheadshow = dataJsonObj.getString("opheadshow");
							if (!opheadshow.equals("") && !opheadshow.equals(opHeadUrl)) {
								needRefresh = true;
								opHeadUrl = opheadshow;
							}
						}
						if (dataJsonObj.has("next"))
							clickCount = dataJsonObj.getInt("next");
						JSONArray JsonArray = dataJsonObj.getJSONArray("list");
						for (int i = 0; i < JsonArray.length(); i++) {
							JSONObject itemDataObj = JsonArray.getJSONObject(i);
							String content = itemDataObj.getString("content");
							Long timeStamp = itemDataObj.getLong("createtime");
							/** 对方头像 */
							String opheadshow = itemDataObj.getString("opheadshow");
							/** 对方昵称 */
							String opnick = itemDataObj.getString("opnick");
							/** 对方ID */
							String opuserid = itemDataObj.getString("opuserid");
							String ref = itemDataObj.getString("ref");
							int type = itemDataObj.getInt("type");
							// 对方发出的消息使用另一组类型值
							String userid = itemDataObj.getString("userid");
							if (userid.equals(opUserId)) {
								if (type == 1)
									type = 4;
								else if (type == 2)
									type = 5;
								else if (type == 3)
									type = 6;
								else if (type == 10)
									type = 11;
							}
							// In the full-import branch gift messages are stored, but no banner or
							// alert flags are set.
							if (needNetSync) {
								if (!chatDao.hasMessage(userid, timeStamp, type, content, ref)) {
									CommonUtils.log("与服务端消息不同步，添加到本地>>>" + content);
									needRefresh = true;
									ChatMessage message = new ChatMessage();
									message.setUserId(userid);
									message.setContent(content);
									message.setCreateTime(String.valueOf(timeStamp));
									message.setOpHeadShow(opheadshow);
									message.setOpNick(opnick);
									message.setOpUserId(opuserid);
									message.setType(type);
									message.setRef(ref);
									chatDao.insertMessage(message);
								}
							} else {
								// In the peer-only branch, messages sent by this user are skipped
								// even when missing locally, and gift messages get the same banner
								// and flag handling as in syncChatDetails.
								if (userid.equals(opUserId)) {
									if (!chatDao.hasMessage(userid, timeStamp, type, content, ref)) {
										CommonUtils.log("与服务端消息不同步，添加到本地>>>" + content);
										needRefresh = true;
										ChatMessage message = new ChatMessage();
										message.setUserId(userid);
										message.setContent(content);
										message.setCreateTime(String.valueOf(timeStamp));
										message.setOpHeadShow(opheadshow);
										message.setOpNick(opnick);
										message.setOpUserId(opuserid);
										message.setType(type);
										message.setRef(ref);
										chatDao.insertMessage(message);
										if (type == 4 && !ref.equals("")) { // 赠送礼物
											String[] refStrs = ref.split(";");
											if (refStrs.length >= 3) {
												String itemStr = refStrs[refStrs.length - 2];
												String[] typeStrs = itemStr.split(":");
												if (typeStrs.length == 2) {
													String tmpStr = typeStrs[0];
													if (tmpStr.equals("type")) {
														String typeStr = typeStrs[1];
														try {
															int typeNumber = Integer.parseInt(typeStr);
															SharedPreferences giftPrefs = getSharedPreferences(
																	"social_gift_sp", MODE_PRIVATE);
															long prevTime = giftPrefs.getLong(opUserId + "_gift_show_time", 0);
															long currentTime = Long.valueOf(timeStamp);
															if (currentTime > prevTime) {
																SharedPreferences.Editor giftEditor = giftPrefs.edit();
																giftEditor.putInt(opUserId + "_gift_show_id", typeNumber);
																giftEditor.putLong(opUserId + "_gift_show_time", currentTime);
																giftEditor.commit();
																String giftName = "礼物";
																String tmpNameStr = refStrs[refStrs.length - 1];
																String[] nameTmps = tmpNameStr.split(":");
																if (nameTmps.length == 2) {
																	if (nameTmps[0].equals("name")) {
																		giftName = nameTmps[1];
																		if (giftName.length() < 1)
																			giftName = "礼物";
																	}
																}
																String tempNick = prefs.getString("social_nick", "你");
																giftMarquee.setText("「" + nickName + "」赠送「" + tempNick
																		+ "」" + giftName + "×1~ " + "还等什么，快慷慨送礼吧！");
																giftBanner.setVisibility(View.VISIBLE);
																if (!giftBannerPinned) {
																	new Handler().postDelayed(new Runnable() {
																		@Override
																		public void run() {
																			giftBanner.setVisibility(View.GONE);
																		}

																	}, 20000);
																}
															}
														} catch (NumberFormatException e) {
															e.printStackTrace();
														}
													}
												}
											}
											SharedPreferences.Editor editor = prefs.edit();
											editor.putBoolean("social_is_alter", true);
											editor.putBoolean("social_is_alter_forlist", true);
											editor.commit();
										}
									}
								}
							}
						}
						// Unlike syncChatDetails, this method never requests a further page, so
						// the reload follows directly from this single response.
						if (needRefresh) {
							scrollView.reset();
							lastMessageTime = 1;
							Long timeStamp = System.currentTimeMillis() / 1000;
							loadMessages(opUserId, timeStamp, -1, 10);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
