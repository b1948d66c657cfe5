package com.garsato.ui.social;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.gift.CustomGiftView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.jessyan.autosize.utils.AutoSizeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AppConfig;
import unnamed.ApiParams;
import unnamed.AudioCache;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.GameApi2;
import unnamed.HttpHelper;
import unnamed.IoScheduler;
import unnamed.LoginTokenStore;
import unnamed.MainThreadScheduler;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;

public class SocialChatActivity extends BaseSessionActivity
		implements CustomGiftView.OnGiftClickListener, ChatMorePopup.Callback {
	private static final int SDK_PAY_FLAG = 0;

	Context context;
	Activity activity;
	SharedPreferences prefs;
	Vibrator vibrator;
	ChatClickListener clickListener;
	String openId;
	String chatTargetId;
	BroadcastReceiver receiver;
	AudioCache audioCache;
	long lastTimestamp;
	String cachedText = null;
	private boolean animate = false;

	private CustomGiftView giftView;
	private RelativeLayout giftContainer;
	// Display size in pixels
	int screenWidth;
	int screenHeight;
	// Gift-sending related state
	private int pendingType; // Pending gift type
	private int pendingCount; // Pending number of gifts
	private int giftDialogType;
	// Animation related state
	private boolean animating;
	private RelativeLayout animContainer;
	private boolean wechatInstalled;
	// WeChat payment related state
	private String prepayId;
	private String orderId;
	private long createTime;
	private ActivityHandler handler;

	private void startFloatingGifts(int type) {
		if (!animating) {
			try {
				animContainer.removeAllViews();
				dotViews = new ArrayList<>();
				dragOffsets = new ArrayList<>();
				for (int i = 0; i < 20; i++) {
					addFloatingGift(type);
				}

				for (int i = 0; i < dotViews.size(); i++) {
					ObjectAnimator anim = ObjectAnimator.ofFloat(dotViews.get(i), "translationY", dragOffsets.get(i), screenHeight)
							.setDuration(2000 + new Random().nextInt(2000));
					anim.start();
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						animContainer.setVisibility(View.GONE);
						animating = false;
					}
				}, 3000);
				animContainer.setVisibility(View.VISIBLE);
				animating = true;
			} catch (Exception e) {
				ErrorLogger.log(e);
				animating = false;
			}
		}
	}

	private void addFloatingGift(int type) {
		try {
			ImageView img = new ImageView(context);
			int tag;
			// Prefer built-in emoji images, fall back to cached remote image.
			if (type <= AppConfig.GIFT_IMAGES.length) {
				img.setImageResource(AppConfig.GIFT_IMAGES[type - 1]);
			} else {
				Bitmap needImg = loadCachedBitmap("http://cdn.chat.example/assets/mImgPhoto/gift/gift_" + type + ".png");
				if (needImg == null)
					return;
				img.setImageBitmap(needImg);
			}

			int baseSize = AutoSizeUtils.dp2px(context, 20f);
			if (screenWidth >= 1080) {
				tag = 90 + new Random().nextInt(baseSize);
			} else if (screenWidth >= 720) {
				tag = 60 + new Random().nextInt(baseSize);
			} else {
				tag = 45 + new Random().nextInt(baseSize);
			}
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tag, tag);
			animContainer.addView(img, 0, rl);
			// Place randomly around and above the top of the screen.
			img.setY(-(tag + new Random().nextInt(440)));
			img.setX(20 + new Random().nextInt(screenWidth - AutoSizeUtils.dp2px(context, 30f) - 20));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				img.setZ(10 + new Random().nextInt(10));//5.0改变控件Z轴距离
			}
			dotViews.add(img);
			dragOffsets.add(img.getY());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	// Call with the network URL to read the cached SD-card image.
	private Bitmap loadCachedBitmap(String filepath) {
		if (filepath.equals(""))
			return null;

		File cacheDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory();
		}
		if (cacheDir == null) return null;
		filepath = cacheDir.toString() + "/ImgCach/" + buildCacheFileName(filepath);
		File picFile = new File(filepath);
		if (picFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(filepath, new BitmapFactory.Options());
			return bmp;
		} else {
			return null;
		}
	}

	private String buildCacheFileName(String url) {
		String[] nameSeg = url.split("/");
		String lastPath = nameSeg[nameSeg.length - 1];
		String Path = nameSeg[nameSeg.length - 2];
		lastPath = Path + "_" + lastPath;

		return lastPath + ".cach";
	}

	class MessageTag {
		public int count = 0;
		public String label = "";
	}

	public final class ChatItemHolder {
		public View itemView = null;
		public String text;
	}

	class TextHolder {
		public TextView textView;
	}

	private void loadRecordList() {
		String listStr = prefs.getString("social_record_list", "");
		if (listStr.length() > 1) {
			List<Map<String, Object>> recordList;
			try {
				JSONArray aryList = new JSONArray(listStr);
				if (aryList.length() < 1) {
					fetchReceiveRecords();
					return;
				}

				recordList = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < aryList.length(); i++) {
					JSONObject obj = aryList.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", obj.getInt("id"));
					map.put("content", obj.getString("content"));
					recordList.add(map);
				}
			} catch (JSONException e) {
				ErrorLogger.log(e);
				fetchReceiveRecords();
				return;
			}

			(new Thread(() -> removeRecords(recordList))).start();
		} else {
			fetchReceiveRecords();
		}
	}

	// Removes the given records from the stored list while the flag is set.
	private void removeRecords(List<Map<String, Object>> recordList) {
		while (animating2) {
			for (Map<String, Object> map : recordList) {
				int removeID = (int) map.get("id");
				String listStr = prefs.getString("social_record_list", "");
				try {
					JSONArray aryList = new JSONArray(listStr);
					JSONArray newList = new JSONArray();
					for (int k = 0; k < aryList.length(); k++) {
						if (removeID != aryList.getJSONObject(k).getInt("id")) {
							newList.put(aryList.getJSONObject(k));
						}
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("social_record_list", newList.toString());
					editor.apply();
				} catch (JSONException e) {
					ErrorLogger.log(e);
				}
			}
			animating2 = false;
		}
	}

	private boolean animating2 = false;
	private List<Float> dragOffsets = new ArrayList<>();
	private List<ImageView> dotViews = new ArrayList<>();

	private void fetchReceiveRecords() {
		Log.d("TEST", "->getReceiveRecord");
		long last_get_time = prefs.getLong("socail_last_get_record", 0);
		if ((System.currentTimeMillis() / 1000) - 100 <= last_get_time) {
			return;
		}
		String userid = prefs.getString("social_userid", "");
		int last_id = prefs.getInt("social_last_record_id", 0);
		DebugLog.log("userid->" + userid + ", lastID->" + last_id);
		HttpHelper.get(context, "http://api.chat.example/data/receive_record.json", new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String s) {
				DebugLog.log("getReceiveRecord->" + s);
				String giftIcons = prefs.getString("social_gift_config", "");
				try {
					JSONObject jsonObject = new JSONObject(s);
					JSONObject usersList = new JSONObject(giftIcons);

					if (jsonObject.getInt("ret") == 0) {
						JSONArray aryRecord = new JSONArray();
						JSONArray data = jsonObject.getJSONArray("imageList");
						int maxID = 0;
						int id;
						JSONObject obj;
						for (int i = 0; i < data.length(); i++) {
							obj = data.getJSONObject(i);
							id = Integer.parseInt(obj.getString("id"));
							if (last_id >= id) {
								continue;
							}
							maxID = id > maxID ? id : maxID;

							String user = obj.getString("userid");
							String targetUser = obj.getString("opuserid");
							if (user.equals(userid) || targetUser.equals(userid)) {
								continue;
							}
							String gifticonid = obj.getString("gift");
							String usernick = obj.getString("usernick");
							String targetnick = obj.getString("opusernick");
							String gift_name = "礼物";
							if (usersList.has(gifticonid)) {
								JSONObject giftobj = usersList.getJSONObject(gifticonid);
								gift_name = giftobj.getString("name");
							}
							String content = "「" + usernick + "」赠送「" + targetnick + "」" + gift_name + "×" + (new Random().nextInt(100) + 1) + "~ 还等什么，快慷慨送礼吧！";
							JSONObject record = new JSONObject();
							record.put("id", id);
							record.put("content", content);
							aryRecord.put(record);
						}
						long t = System.currentTimeMillis() / 1000;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("social_record_list", aryRecord.toString());
						if (maxID > 0)
							editor.putInt("social_last_record_id", maxID);
						editor.putLong("socail_last_get_record", t);
						editor.apply();
						Log.d("TEST", "maxID->" + maxID);
						loadRecordList();
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	private void refreshFloatingView() {
		if (ViewUtils.isVisible(giftContainer)) {
			hideGiftView();
			return;
		}
		inflateGiftView();
	}

	class ActionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			indexActivity.goBack();
		}
	}

	class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int LAST_PAGE = prefs.getInt("last_page", -1);
			if (LAST_PAGE == 4) {
				indexActivity.returnToProfile();
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("last_page", 5);
				editor.putString("socail_profile_opuserid", opUserId);
				editor.putString("socialop_headurl", opHeadUrl);
				editor.apply();
				indexActivity.openProfile();
			}
		}
	}

	private void clearMsgNum(final String opuserid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opuserid);
		params.put("token", LoginTokenStore.loadToken());

		HttpHelper.postForm(context, "http://api.chat.example/index.php?mod=maidSocial&act=ClearMsgNum", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String s) {
				DebugLog.log("clearMsgNum->" + s);
			}

			@Override
			public void onFailure() {

			}
		});
	}

	private void purchaseGift(final String userId, int price, String giftName, String giftIcon) {
		int fee = price == 0 ? 1 : price;
		GameApi2.getPayOrder(userId, fee, "聊天女仆" + giftName + "增值服务", giftIcon, 0, new GameApi2.PayOrderCallback() {
			@Override
			public void onSuccess6(String s) {
				try {
					DebugLog.log("purchaseGift->" + s);
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("ret") == 0) {
						String orderInfo = jsonObject.getString("orderInfo");
						DebugLog.toast(context, "下单成功，开始支付", 0);
						payWithAlipay(orderInfo);
					} else {
						DebugLog.toast(context, "连接失败，暂时无法支付", 0);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
					DebugLog.showError(context);
				}
			}

			@Override
			public void onFailure6() {
				DebugLog.showError(context);
			}
		});
	}

	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult) {

			if (TextUtils.isEmpty(rawResult))
				return;

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractField(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = extractField(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = extractField(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={"
					+ memo + "};result={" + result + "}";
		}

		private String extractField(String resultParam, String key) {
			String token = key + "={";
			int start = resultParam.indexOf(token) + token.length();
			int end = resultParam.lastIndexOf("}");
			return resultParam.substring(start, end);
		}

		public String getResultStatus() {
			return resultStatus;
		}

	}

	private void payWithAlipay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void handlePayResult(String message) {
		PayResult payResult = new PayResult(message);
		String resultInfo = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		switch (resultInfo) {
			case "9000":
				DebugLog.toast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
				SharedPreferences.Editor editor = prefs.edit();
				if (giftDialogType == 1) {
					loadGiftList();
					return;
				} else if (giftDialogType == 4) {
					editor.putBoolean("gif_meme_martian", true);
				} else if (giftDialogType == 5) {
					editor.putBoolean("gif_meme_pig", true);
				} else {
					editor.putBoolean("pic_meme_mushroom", true);
				}
				editor.apply();
				refreshMemeState();
				loadUserMeme();
				break;
			case "8000":
				DebugLog.toast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
				}
				editor = prefs.edit();
				if (giftDialogType == 1) {
					loadGiftList();
					return;
				} else if (giftDialogType == 4) {
					editor.putBoolean("gif_meme_martian", true);
				} else if (giftDialogType == 5) {
					editor.putBoolean("gif_meme_pig", true);
				} else {
					editor.putBoolean("pic_meme_mushroom", true);
				}
				editor.apply();
				refreshMemeState();
				loadUserMeme();
				break;
			default:
				DebugLog.toast(context, "支付未完成", Toast.LENGTH_LONG);
				break;
		}

	}

	static class ActivityHandler extends Handler {
		WeakReference<Activity> activityRef;

		public ActivityHandler(Activity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SocialChatActivity ctx = (SocialChatActivity) activityRef.get();
			if (ctx == null)
				return;
			if (msg.what == SDK_PAY_FLAG) {
				ctx.handlePayResult(msg.obj.toString());
			}
		}
	}

	private void loadGiftList() {
		if (animate) {
			onGiftSend(pendingType, pendingCount);
			return;
		}
		RetrofitFactory.getInstance().getApi()
				.getGiftList(ApiParams.create())
				.subscribeOn(IoScheduler.get())
				.observeOn(MainThreadScheduler.get())
				.subscribe(new BaseEntityObserver<SocialGiftBean>() {
					@Override
					protected void onSuccess(SocialGiftBean result) {
						giftView.updateGiftList(result.getGift());
					}
				});
	}

	private void purchaseWechat(final String userId, int price, String giftName, String giftIcon) {
		if (!wechatInstalled) {
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.apply();
			}
			DebugLog.toast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}

		int fee = price;

		GameApi2.getPayOrder(userId, fee, "聊天女仆" + giftName + "增值服务", giftIcon, 1, new GameApi2.PayOrderCallback() {

			@Override
			public void onSuccess6(String s) {
				DebugLog.log("wechat->" + s);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if (jsonObject.getInt("ret") == 0) {
						prepayId = jsonObject.getString("prepay_id");
						orderId = jsonObject.getString("orderid");
						createTime = jsonObject.getLong("createtime");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("wechat_prepay_id", prepayId);
						editor.putString("wechat_order_id", orderId);
						editor.apply();
						DebugLog.toast(context, "下单成功，开始支付", 0);
						WechatPayManager.getInstance(context).pay(prepayId, createTime);
					} else {
						DebugLog.toast(context, "连接失败，暂时无法支付", 0);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
					DebugLog.showError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			}

			@Override
			public void onFailure6() {
				DebugLog.showError(context);
				StatService.onEvent(context, "200382", "failToprePay", 1);
			}
		});
	}

}
