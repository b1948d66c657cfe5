/*
 * Chat screen that takes WeChat payments, checks the user's VIP window, switches between the two
 * emoticon tabs, reports or pins the chat partner, fetches a photo signature and loads the
 * partner's VIP decorations. Each server call goes through HttpHelper with a callback, and the
 * JSON callbacks treat a "ret" of 0 as success. Results go to three SharedPreferences stores and
 * to fields that other methods read, such as chatState, hasVipBubble, bubbleId and the prepay and
 * order identifiers. payWithWeChat must succeed at ordering before sendWeChatPay is reached, and
 * loadOpponentVip caches the partner's state before it reloads the message list.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.GiftPopupWindow;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener {
	
	// General preferences: the no-WeChat flag, the WeChat prepay and order ids, the VIP window
	// keys, the emoticon badge flag and the last_page navigation value.
	SharedPreferences prefs;
	// Holds the newphotosign value written by fetchPhotoSign.
	SharedPreferences userPrefs;
	// Per-partner VIP cache whose keys are built from the partner id in loadOpponentVip.
	private SharedPreferences vipPrefs;
	// Both reportUser callbacks dismiss this dialog and set it back to null before they handle the
	// result.
	AlertDialog alertDialog = null;
	// 0 -> 正常，1 -> 举报
	int bubbleIndex = 0;
	Context appContext;
	// Last emoticon tab opened; switchTab stores 1 only for index 1 and 0 for any other
	// non-negative index.
	private int currentTab = 0;
	VoiceRecorder voiceRecorder;
	ViewPager emotionPager;
	LinearLayout dotContainer;
	private RelativeLayout bottomLayout;
	private RelativeLayout emoNormalLayout;
	private RelativeLayout emoCuteLayout;
	int pageIndex;
	
	String openId;
	private String platformId;
	String opUserId;
	String nickName;
	// toggleOverhead sets it to 1 after a successful pin and to 0 after a successful unpin.
	int chatState;
	// Receives the newphotosign value in fetchPhotoSign.
	private String lastText;
	// When false, toggleOverhead shows the membership dialog and sends no request.
	private boolean hasRemark;
	// Pendant value of the partner, set together with bubbleId once the partner's VIP window is
	// active.
	private int opPendant;
	
	// 是否有会员气泡
	private boolean hasVipBubble = false;
	private int bubbleId;
	Vibrator vibrator;
	
	// loadOpponentVip sets it to 1 just before it reloads the messages.
	long lastMessageTime = 0;
	// When false, payWithWeChat stops before it sends any order request.
	private boolean hasWeChat;
	// Despite the name, it holds the WeChat prepay_id from the order response.
	private String fileName;
	// Despite the name, it holds the orderid from the order response.
	private String filePath;
	private long createTime;
	
	// 主框架
	IndexActivity indexActivity;
	
	// Also attached to the VIP icon once loadOpponentVip finds an active partner VIP.
	ChatClickListener clickListener;
	ElasticScrollView scrollView;
	// Reused to hold the membership dialog built in toggleOverhead.
	ConfirmDialog loadingDialog;
	TextView titleText;
	
	private View tipView;
	
	public final class ItemHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView timeText;
		public ImageView badge;
	}
	
	// itemView stays null until code outside this class sets it.
	public final class AudioItem {
		public String text;
		public View itemView = null;
	}
	
	class TextHolder {
		public TextView label;
	}
	
	ImageButton actionButton;
	
	/**
	 * 付费接口
	 */
	private void payWithWeChat(final int price, String goodBody) {
		// Without WeChat the stat event is sent once per install, because vip_no_wechat_record is
		// set right after it, but the toast appears on every attempt.
		if (!hasWeChat) {
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("vip_no_wechat_record", true);
				e.commit();
			}
			CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		// 购买礼物 -> 2，其它 -> 1
		int payFor = 1;
		// Only an exact match with this literal gives payFor 2; any other goodBody, including a
		// near match, gives 1.
		if (goodBody.equals("购买礼物")) {
			payFor = 2;
		}
		// The body is built around goodBody; for example, "购买礼物" gives "聊天女仆购买礼物会员增值服务".
		String body = "聊天女仆" + goodBody + "会员增值服务";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", platformId);
		// The price is sent as its decimal text, e.g. 600 becomes "600"; the unit is decided by
		// the server.
		params.put("total_fee", price + "");
		params.put("trade_body", body);
		params.put("trade_type", "APP");
		params.put("payfor", payFor + "");
		HttpHelper.postForm(appContext, "https://www.api-host.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback() {
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(appContext);
				StatService.onEvent(appContext, "200382", "failToprePay", 1);
			}
			
			@Override
			public void onSuccess(String result) {
				CommonUtils.log("wechat->" + result);
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// Both ids are kept in fields and in prefs before sendWeChatPay runs, so they
					// outlast this activity.
					if (ret == 0) {
						fileName = json.getString("prepay_id");
						filePath = json.getString("orderid");
						// A missing prepay_id, orderid or createtime throws JSONException, which
						// ends up in the catch below.
						createTime = json.getLong("createtime");
						SharedPreferences.Editor e = prefs.edit();
						e.putString("wechat_prepay_id", fileName);
						e.putString("wechat_order_id", filePath);
						e.commit();
						CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
						sendWeChatPay(fileName, createTime);
					} else {
						CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
						StatService.onEvent(appContext, "200382", "failToprePay", 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(appContext);
					StatService.onEvent(appContext, "200382", "failToprePay", 1);
				}
			}
		});
	}
	
	/**
	 * 检测是否是VIP，同时获得礼物列表
	 * @param wxPay 为 true 且有充值礼物时跳转到礼物页
	 */
	private void checkVipStatus(final boolean wxPay) {
		// The request carries the user's own openid and no opuserid, so the answer describes the
		// current user.
		Map<String, String> params = new HashMap<String, String>();
		params.put("platformid", platformId);
		params.put("openid", openId);
		params.put("channelid", "2001");
		HttpHelper.postForm(appContext, "http://www.api-host.example/index.php?mod=maidpayment&act=getVIPInfo", params, new HttpHelper.StringCallback() {
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(appContext);
			}
			
			@Override
			public void onSuccess(String result) {
				CommonUtils.log("checkVIP->" + result);
				try {
					// 加载礼物列表
					loadGiftList();
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if (ret == 0) {
						long startTime = json.getLong("starttime");
						long endTime = json.getLong("endtime");
						long nowTime = json.getLong("servertime");
						int recharge = json.getInt("recharge_gift");
						// Both ends of the comparison come from the server, so the device clock
						// does not decide whether VIP is active.
						if (endTime > nowTime) {
							CommonUtils.setVipState(appContext, true);
							SharedPreferences.Editor e = prefs.edit();
							e.putBoolean("sdpovkstmwtm", true);
							e.putLong("jsfaiukaekq", endTime);
							e.putLong("dasdasdfda", startTime);
							e.putInt("vip_recharge", recharge);
							e.commit();
							// charge_gift_time is compared with the device clock in seconds; for
							// example, now 10000 and charge 7000 give 3000, which is under 3600,
							// so the toast shows.
							if (json.has("charge_gift_time")) {
								long wxPayTime = json.getLong("charge_gift_time");
								if ((System.currentTimeMillis() / 1000 - wxPayTime) < 60 * 60) {
									Toast.makeText(appContext, "支付成功", Toast.LENGTH_LONG).show();
								}
							}
							Toast.makeText(appContext, "支付成功", Toast.LENGTH_LONG).show();
							// 如果有充值礼物，则跳转
							if (wxPay && recharge == 1) {
								Intent intent = new Intent(appContext, VipGiftActivity.class);
								startActivity(intent);
							}
							// Returning here skips the setVipState(false) call at the end of the
							// try block.
							return;
						} else {
							// The stored VIP window is cleared only when the response has no
							// charge_gift_time.
							if (json.has("charge_gift_time")) {
								long wxPayTime = json.getLong("charge_gift_time");
								if ((System.currentTimeMillis() / 1000 - wxPayTime) < 60 * 60) {
									Toast.makeText(appContext, "支付成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(appContext, "支付未成功", Toast.LENGTH_LONG).show();
								}
							} else {
								SharedPreferences.Editor e = prefs.edit();
								e.putBoolean("sdpovkstmwtm", false);
								e.putLong("jsfaiukaekq", 0);
								e.putLong("dasdasdfda", 0);
								e.commit();
								Toast.makeText(appContext, "支付未成功", Toast.LENGTH_LONG).show();
							}
						}
					}
					// Reached for a non-zero ret and for an expired window, so both leave the VIP
					// state false.
					CommonUtils.setVipState(appContext, false);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(appContext);
				}
			}
		});
	}

	class ItemTag {
		public int position = 0;
		public String tag = "";
	}
	
	/**
	 * 切换表情面板
	 * 
	 * @param i
	 *            面板序号，小于 0 时只收起面板
	 */
	private void switchTab(int i) {
		// Any call hides the tip view first, even one that only collapses the panel.
		if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
			tipView.setVisibility(View.GONE);
		}
		// 如果是展开，则关闭所有面板
		if (emotionPager.getVisibility() == View.VISIBLE) {
			emotionPager.setVisibility(View.GONE);
			dotContainer.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			if (i < 0) {
				return;
			}
			// Set before the switch so that the default branch can overwrite it with 0.
			currentTab = i;
			switch (i) {
			// The selected tab is 36dp tall with #f9f9e3, and the other tab is 35dp with #fdfdef.
			case 0:
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emoNormalLayout.getLayoutParams();
				layoutParams.height = CommonUtils.dpToPx(appContext, 36);
				emoNormalLayout.setLayoutParams(layoutParams);
				emoNormalLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) emoCuteLayout.getLayoutParams();
				layoutParams2.height = CommonUtils.dpToPx(appContext, 35);
				emoCuteLayout.setLayoutParams(layoutParams2);
				emoCuteLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
				showEmojiPanel();
				break;
			case 1:
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) emoCuteLayout.getLayoutParams();
				layoutParams1.height = CommonUtils.dpToPx(appContext, 36);
				emoCuteLayout.setLayoutParams(layoutParams1);
				emoCuteLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));
				RelativeLayout.LayoutParams layoutParams13 = (RelativeLayout.LayoutParams) emoNormalLayout.getLayoutParams();
				layoutParams13.height = CommonUtils.dpToPx(appContext, 35);
				emoNormalLayout.setLayoutParams(layoutParams13);
				emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
				initEmoticonPages();
				break;
			// Any index above 1 is treated as tab 0.
			default:
				currentTab = 0;
				RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) emoNormalLayout.getLayoutParams();
				layoutParams11.height = CommonUtils.dpToPx(appContext, 36);
				emoNormalLayout.setLayoutParams(layoutParams11);
				emoNormalLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));
				RelativeLayout.LayoutParams layoutParams12 = (RelativeLayout.LayoutParams) emoCuteLayout.getLayoutParams();
				layoutParams12.height = CommonUtils.dpToPx(appContext, 35);
				emoCuteLayout.setLayoutParams(layoutParams12);
				emoCuteLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
				showEmojiPanel();
				break;
			}
			emotionPager.setVisibility(View.VISIBLE);
			dotContainer.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			// The "new" badge shows each time the panel opens while show_sc_cute_0217 is false;
			// this method never sets that flag.
			boolean showStatus = prefs.getBoolean("show_sc_cute_0217", false);
			if (!showStatus) {
				findViewById(R.id.sc_iv_cute_new).setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void reportUser(String reason) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		params.put("reason", reason);
		HttpHelper.postForm(appContext, "http://www.api-host.example/index.php?mod=maidSocial&act=Report", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
					alertDialog = null;
				}
				CommonUtils.log(">>>举报：" + result);
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					// Only a successful report sets bubbleIndex and calls addToBlacklist; every
					// other result shows the timeout toast.
					if (ret == 0) {
						CommonUtils.showToast(appContext, "举报成功", Toast.LENGTH_SHORT);
						bubbleIndex = 1;
						addToBlacklist();
					} else {
						CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailure() {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
					alertDialog = null;
				}
				CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * 置顶好友
	 * 
	 * @param type
	 *            0 -> 置顶，1 -> 取消置顶
	 */
	private void toggleOverhead(final int type) {
		if (!hasRemark) {
			// Both buttons open VipActivity; only the right one adds jumpPage 1.
			loadingDialog = new ConfirmDialog.Builder(appContext).setHeightScale(0.23f).setWidthScale(0.86f).setCancelable(false).setShowTitle(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light)
					.setMessage("包养萌萌，立享9大会员特权，即刻置顶好友！").setMessageColor(R.color.black_light).setLeftText("唤醒置顶功能").setLeftColor(R.color.black_light).setRightText("包养萌萌").setRightColor(R.color.black_light)
					.setClickListener(new ConfirmDialog.ClickListener() {
						@Override
						public void onRightClick(View view) {
							StatService.onEvent(appContext, "200417", "getWidget", 1);
							Intent intent = new Intent(appContext, VipActivity.class);
							intent.putExtra("jumpPage", 1);
							startActivity(intent);
							loadingDialog.dismiss();
						}
						
						@Override
						public void onLeftClick(View view) {
							StatService.onEvent(appContext, "200415", "getWidget", 1);
							Intent intent = new Intent(appContext, VipActivity.class);
							startActivity(intent);
							loadingDialog.dismiss();
						}
					}).build();
			loadingDialog.show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("openid", openId);
			params.put("channelid", "2001");
			params.put("opuserid", opUserId);
			// type travels as text, "0" to pin or "1" to unpin, and also picks which toast
			// appears.
			params.put("type", type + "");
			HttpHelper.postForm(appContext, "http://www.api-host.example/index.php?mod=maidpayment&act=setOverhead", params, new HttpHelper.StringCallback() {
				@Override
				public void onSuccess(String result) {
					CommonUtils.log("置顶>>>" + result);
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						if (ret == 0) {
							if (type == 0) {
								chatState = 1;
								CommonUtils.showToast(appContext, "置顶好友成功", Toast.LENGTH_SHORT);
							} else {
								chatState = 0;
								CommonUtils.showToast(appContext, "取消置顶成功", Toast.LENGTH_SHORT);
							}
						} else {
							// If the error response has no message, getString throws and the catch
							// shows the network-failure toast.
							String errorMsg = json.getString("message");
							if (type == 0) {
								CommonUtils.showToast(appContext, "置顶好友失败，" + errorMsg, Toast.LENGTH_SHORT);
							} else {
								CommonUtils.showToast(appContext, "取消置顶失败，" + errorMsg, Toast.LENGTH_SHORT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (type == 0) {
							CommonUtils.showToast(appContext, "置顶好友失败，请检查网络连接", Toast.LENGTH_SHORT);
						} else {
							CommonUtils.showToast(appContext, "取消置顶失败，请检查网络连接", Toast.LENGTH_SHORT);
						}
					}
				}
				
				@Override
				public void onFailure() {
					if (type == 0) {
						CommonUtils.showToast(appContext, "置顶好友失败，请检查网络连接", Toast.LENGTH_SHORT);
					} else {
						CommonUtils.showToast(appContext, "取消置顶失败，请检查网络连接", Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
	
	// TimerTask.run executes on the Timer's background thread, so fetchSerial is called off the UI
	// thread.
	class RefreshTask extends TimerTask {
		
		@Override
		public void run() {
			fetchSerial();
		}
	}
	
	private void fetchPhotoSign(final String fileName) {
		// The openid comes from HttpConfig and is placed in the query string.
		String getUserInfoUrl = "https://m.api-host.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig.getOpenid(appContext);
		HttpHelper.get(appContext, getUserInfoUrl, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Without newphotosign nothing is stored and no upload starts.
					if (json.has("newphotosign")) {
						lastText = json.getString("newphotosign");
						SharedPreferences.Editor e = userPrefs.edit();
						e.putString("newphotosign", lastText);
						e.commit();
						// This fileName is the parameter, which shadows the field; an empty name
						// stores the sign without uploading.
						if (!fileName.equals("")) {
							uploadPhoto(fileName);
						}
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
	 * 获取付费状态，检查是否有专属气泡
	 * 
	 * @param opuserid -> 对方id
	 */
	private void loadOpponentVip(final String opuserid) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the partner id is sent, so the answer describes the partner rather than the current
		// user.
		params.put("opuserid", opuserid);
		HttpHelper.postForm(appContext, "http://www.api-host.example/index.php?mod=maidpayment&act=getVIPInfo", params, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if (ret == 0) {
						long endTime = json.getLong("endtime");
						long nowTime = json.getLong("servertime");
						int bubble = json.getInt("bubble");
						int pendant = json.getInt("pendant");
						// An expired window or a non-zero ret leaves vipPrefs and the bubble
						// fields unchanged.
						if (endTime > nowTime) {
							// Seconds since the epoch; the same value is stored as "_last" and
							// passed to loadMessages.
							Long l = System.currentTimeMillis() / 1000;
							SharedPreferences.Editor e = vipPrefs.edit();
							// Keys grow from the partner id; for example, id "123" gives "123",
							// "123_end", "123_last", "123_bubble" and "123_pendant".
							e.putBoolean(opuserid, true);
							e.putLong(opuserid + "_end", endTime);
							e.putLong(opuserid + "_last", l);
							e.putInt(opuserid + "_bubble", bubble);
							e.putInt(opuserid + "_pendant", pendant);
							e.commit();
							hasVipBubble = true;
							bubbleId = bubble;
							opPendant = pendant;
							ImageView vipIcon = (ImageView) findViewById(R.id.sc_iv_vip);
							vipIcon.setVisibility(View.VISIBLE);
							vipIcon.setOnClickListener(clickListener);
							titleText.setTextColor(Color.parseColor("#ff0000"));
							// The scroll view is reset and lastMessageTime is set before
							// loadMessages, so the list is rebuilt with the new bubble state.
							scrollView.reset();
							// 刷新消息列表
							lastMessageTime = 1;
							loadMessages(opuserid, l, -1, 10);
						}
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
	
	class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// last_page decides the action: 4 goes back, 6 opens showTwentyTab, and any other
			// value, including the default -1, opens the profile.
			int lastPosition = prefs.getInt("last_page", -1);
			if (lastPosition == 4) {
				indexActivity.handleBackKey();
			} else if (lastPosition == 6) {
				indexActivity.showTwentyTab();
			} else {
				SharedPreferences.Editor e = prefs.edit();
				// The partner id and head URL are saved under these exact keys before the tab
				// switch, together with last_page 5.
				e.putInt("last_page", 5);
				e.putString("socail_profile_opuserid", opUserId);
				e.putString("socialop_headurl", opHeadUrl);
				e.commit();
				indexActivity.showEightTab();
			}
		}
		
	}
}
