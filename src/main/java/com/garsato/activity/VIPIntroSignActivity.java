/*
 * Shows the VIP purchase or renewal screen, lets the user pick a plan in a PayDialog, and places
 * an order with the payment server for either Alipay or WeChat Pay. For Alipay, the server returns
 * order info, a background thread runs the SDK PayTask, and PayHandler brings the result back to
 * the main thread, where the activity finishes with RESULT_OK after a short delay. For WeChat, the
 * server returns a prepay id, the app signs and sends a PayReq, and the outcome is picked up later
 * in onResume as an int stored in preferences under "wechat_pay_result". Users who are not VIP
 * also get a banner ad, which is reloaded 20 seconds after they close it.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import com.garsato.widget.PayDialog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPIntroSignActivity extends BaseActivity {

	private Context context;
	private Activity activity;
	private SharedPreferences prefs;

	private boolean isVip;
	private String openId;
	private String qqOpenId;

	/**
	 * Starts true and is cleared in onCreate once the WeChat API reports the app missing; the pay
	 * dialog and requestWechatPrepay both read it.
	 */
	private boolean wechatInstalled = true;
	IWXAPI wxApi;
	private String prepayId;
	private String orderId;
	private long createTime;	//下单接口返回的订单创建时间

	/**
	 * Created in initData; it carries Alipay results from the pay thread and also runs the delayed
	 * finish and banner-reload runnables, all of which onDestroy clears.
	 */
	private PayHandler handler;
	private RelativeLayout bannerContainer;
	private Button payButton;
	private PayDialog payDialog;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_vip_intro_sign);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.vipad_ib_back :
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.vipad_btn_pay :
				// Renewals and first purchases are reported under separate analytics event ids
				// before the same pay dialog opens.
				if (isVip) {
					StatService.onEvent(context, "200420", "buyVIP", 1);
				} else {
					StatService.onEvent(context, "200419", "buyVIP", 1);
				}
				showPayDialog();
				break;

			default:
				break;
		}
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		// The same preferences file holds the pending WeChat result code, the one-time no-WeChat
		// flag and the last prepay and order ids.
		prefs = getSharedPreferences("robot_talk", 0);

		Intent intent = getIntent();
		isVip = intent.getBooleanExtra("isVIP", false);
		openId = intent.getStringExtra("openid");
		qqOpenId = intent.getStringExtra("qqOpenid");

		handler = new PayHandler(this);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.vipad_ib_back).setOnClickListener(this);

		bannerContainer = (RelativeLayout) findViewById(R.id.vipad_rl_ad);
		if (!isVip) {
			loadBannerAd();
		}

		payButton = (Button) findViewById(R.id.vipad_btn_pay);
		// An existing VIP sees a renewal label on the pay button; other users keep the layout's
		// default text.
		if (isVip) {
			payButton.setText("立 即 续 费");

		}
		payButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so wechatInstalled is already set before the base class's
		// setup runs.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if (!wxApi.isWXAppInstalled()) {
			wechatInstalled = false;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, and it cancels exactly like the back
		// button; held-key repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Drops queued Alipay results and pending delayed runnables so that none of them run
		// finish or loadBannerAd on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		GarsatoApplication.getInstance().setActivity(this);

		// -99 表示没有待处理的微信支付结果
		int code = prefs.getInt("wechat_pay_result", -99);
		// The stored code is reset to -99 before it is acted on, so each result is handled once: a
		// stored 0 finishes with RESULT_OK on the next resume, and any later resume reads -99 and
		// returns early.
		if (code == -99) return;
		else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
		}

		// Only code 0 closes the screen; -1, -2 and other codes leave it open so the user can try
		// again.
		switch (code) {
			case 0 :
				setResult(RESULT_OK);
				finish();
				break;

			case -1 :

				break;

			case -2 :

				break;

			default:
				break;
		}
	}

	private void requestWechatPrepay(final int price, final String duration) {
		if (!wechatInstalled) {
			// The missing-WeChat analytics event is sent at most once, because the flag stays set
			// in preferences across launches.
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.commit();
			}
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}

		StringBuilder bodyBuilder = new StringBuilder();
		bodyBuilder.append("聊天女仆").append(duration).append("会员增值服务");
		String body = bodyBuilder.toString();

		// These form fields match the ones in requestAlipayOrder; only the endpoint differs. The
		// price goes out as a decimal string, so 1500 becomes "1500".
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", price +"");
		params.put("trade_body", body);
		params.put("trade_type", "APP");

		HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					// A ret of 0 means the order was created; the prepay and order ids are saved
					// to preferences before the pay request is sent, and any other ret only shows
					// a toast.
					if (ret == 0) {
						prepayId = result.getString("prepay_id");
						orderId = result.getString("orderid");
						createTime = result.getLong("createtime");

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("wechat_prepay_id", prepayId);
						editor.putString("wechat_order_id", orderId);
						editor.commit();

						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						sendWechatPayRequest(prepayId, createTime);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			}

			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
				StatService.onEvent(context, "200382", "failToprePay", 1);
			}
		});
	}

	//支付宝支付流程：
	private void startAlipay(final String orderInfo) {
		// PayTask.pay is called on a new thread, and its result string reaches the main thread as
		// a message with what 0 handled by PayHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);	// 构造PayTask 对象
				String result = alipay.pay(orderInfo, true);	// 调用支付接口，获取支付结果
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);	// 在子线程中调用支付接口
		payThread.start();
	}

	/**
	 * Static, and it holds the activity only through a weak reference, so a message still in the
	 * queue does not keep a finished activity alive.
	 */
	static class PayHandler extends Handler {
		WeakReference<Activity> activityRef;

		public PayHandler(Activity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VIPIntroSignActivity activity = (VIPIntroSignActivity) activityRef.get();
			// If the activity has already been collected, the payment result is dropped without
			// any UI update.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 0 :
					activity.handleAlipayResult(msg.obj.toString());
					break;

				default:
					break;
			}
		}	
	}

	/**
	 * Status 9000 shows success and closes the screen after 3000 ms, 8000 shows a pending notice
	 * and closes after 5000 ms, and any other status shows a failure toast and leaves the screen
	 * open.
	 */
	private void handleAlipayResult(String result) {
		PayResult payResult = new PayResult(result);
		String resultInfo = payResult.getResultStatus();
		int mills;
		// 判断resultStatus 为9000则代表支付成功
		if (resultInfo.equals("9000")) {
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			mills = 3000;
		} else if (resultInfo.equals("8000")){
			CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			mills = 5000;
		} else {
			CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
			return;
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, mills);
	}

	/**
	 * 支付宝支付结果
	 *	格式为 resultStatus={...};memo={...};result={...}
	 */
	class PayResult {
		private String result;
		private String memo;
		private String resultStatus;

		/**
		 * An empty input leaves every field null. Otherwise the raw string is split on ';' and
		 * each piece is matched to a field by its prefix.
		 */
		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult)) return;

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = parseField(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = parseField(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = parseField(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={"+resultStatus+"};"
					+"memo={"+memo+"};result={"+result+"}";
		}

		/**
		 * Returns the text between "name={" and the last '}'; for example, "memo={ok}" gives begin
		 * 6 and end 8, which yields "ok".
		 */
		private String parseField(String fieldString, String fieldName) {
			String key = fieldName + "={";
			int begin = fieldString.indexOf(key) + key.length();
			int end = fieldString.lastIndexOf("}");
			return fieldString.substring(begin, end);
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}


	/**
	 * The nonce and timestamp are generated once and used both in the signed map and in the
	 * PayReq, so the signature covers exactly the values that are sent; the timestamp comes from
	 * the server's order creation time.
	 */
	private void sendWechatPayRequest(String prepayId, long createTime) {
		String nonceStr = CommonUtils.getNonceStr();
		String timeStamp = CommonUtils.getTimeStamp(createTime);

		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
		params.put("prepayid", prepayId);
		params.put("package", "Sign=WXPay");
		params.put("noncestr", nonceStr);
		params.put("timestamp", timeStamp);
		// The signature covers the six fields in the map above.
		String sign = CommonUtils.getSign(params);

		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";	// 应用ID
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";	// 商户号
		req.prepayId = prepayId;	// 预支付交易会话ID
		req.packageValue = "Sign=WXPay";	// 扩展字段
		req.nonceStr = nonceStr;	// 随机字符串
		req.timeStamp = timeStamp;	// 时间戳
		req.sign = sign;	// 签名
		wxApi.sendReq(req);
	}

	/**
	 * Unlike the WeChat path, this path has no app-installed check; the server's orderInfo string
	 * is passed straight to startAlipay.
	 */
	private void requestAlipayOrder(final int price, final String duration) {
		StringBuilder bodyBuilder = new StringBuilder();
		bodyBuilder.append("聊天女仆").append(duration).append("会员增值服务");
		String body = bodyBuilder.toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", price +"");
		params.put("trade_body", body);
		params.put("trade_type", "APP");

		HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					int ret = result.getInt("ret");
					if (ret == 0) {
						String orderInfo = result.getString("orderInfo");

						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startAlipay(orderInfo);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(context);
				}
			}

			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}
		});
	}

	private void loadBannerAd() {
		BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		// Any earlier banner is removed first, so a reload after a close replaces the old view
		// instead of stacking a second one.
		bannerContainer.removeAllViews();
		bannerContainer.addView(bv);
		bv.setRefresh(30);
		bv.setShowClose(true);
		bv.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(int arg0) {}

			@Override
			public void onADReceiv() {
				StatService.onEvent(context, "200386", "AlbumGDTReceiv");
			}

			@Override
			public void onADExposure() {
				super.onADExposure();
				StatService.onEvent(context, "200387", "AlbumGDTExposure");
			}

			@Override
			public void onADClosed() {
				super.onADClosed();

				// The reload is posted through the handler, so onDestroy cancels it if the screen
				// closes within the 20 000 ms delay.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadBannerAd();
					}
				}, 20 * 1000);
			}

			@Override
			public void onADClicked() {
				super.onADClicked();
				StatService.onEvent(context, "200388", "AlbumGDTClick");
			}
		});
		bv.loadAD();
	}

	private void showPayDialog() {
		payDialog = new PayDialog.PayDialogBuilder(context, activity)
				.setWechatAvailable(wechatInstalled)
				.setRenewal(isVip)
				.setPayListener(new PayDialog.PayListener() {

					@Override
					public void onPayRequested(View view, int price, String time, int sel) {
						// A selection of 0 goes to Alipay and any other value goes to WeChat; the
						// dialog is dismissed as soon as the order request starts, before the
						// server responds.
						if (sel == 0) {
							requestAlipayOrder(price, time);
						} else {
							requestWechatPrepay(price, time);
						}
						payDialog.dismiss();
					}
				}).create();
		payDialog.show();
	}
}
