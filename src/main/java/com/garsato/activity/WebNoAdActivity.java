/*
 * Hosts a WebView page whose script can buy a VIP membership through Alipay or WeChat, then asks
 * the payment server whether the membership is active. The page calls payInfo.payWithAlipay or
 * payInfo.payWithWechat, which post to the main thread, request an order from the server, and pass
 * the returned order data to the matching payment SDK. The Alipay result comes back from a worker
 * thread through ActivityHandler into handleAlipayResult, which waits a few seconds and then runs
 * queryVipInfo. The WeChat outcome is read in onResume from the "wechat_pay_result" preference.
 * The static targetUrl must be set before the activity starts, because its host decides which
 * links stay inside the WebView.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebNoAdActivity extends Activity {

	private Context context;
	private Activity activity;
	private SharedPreferences prefs;
	/**
	 * Receives the Alipay result message from the payment thread and runs handleAlipayResult on
	 * the main thread.
	 */
	private ActivityHandler payHandler;
	/**
	 * Main-thread handler that the JavaScript bridge uses to move page calls onto the UI thread
	 * before touching preferences or starting requests.
	 */
	private Handler handler;
	private WebView webView;

	/**
	 * Static, so one value is shared by every instance. When it is null or empty, nothing is
	 * loaded and isTargetHost returns false for every link.
	 */
	public static String targetUrl;

	IWXAPI wxApi;

	/**
	 * Checked once in onCreate, so an app installed while this screen is open is not seen until
	 * the screen is recreated.
	 */
	private boolean wxInstalled;

	/**
	 * Sent as "openid", and qqOpenId as "platformid", in every order and VIP request.
	 */
	private String openId;
	private String qqOpenId;

	/**
	 * Filled from the WeChat order reply before the payment request is built.
	 */
	private long createTime;
	private String prepayId;
	private String orderId;

	/**
	 * Swaps the button image on press and release; on release it steps back in the WebView
	 * history, or closes the screen when there is none. It returns true for every event, so no
	 * other touch handling runs.
	 */
	public void setupBackButton() {
		findViewById(R.id.button_back).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.back_press));
						return true;
					case MotionEvent.ACTION_UP:
						((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.back));
                        if(webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
						return true;
				}
				return true;
			}
		});
	}

	/**
	 * Holds the activity weakly, so a queued payment message does not keep a closed screen alive.
	 * It casts to WebNoAdActivity, so it must only be built with that activity.
	 */
	static class ActivityHandler extends Handler {

		WeakReference<Activity> activityRef;

		public ActivityHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// If the activity has already been collected, the message is dropped without effect.
			final WebNoAdActivity nativeActivity = (WebNoAdActivity) activityRef.get();
			if (nativeActivity != null) {
				switch (msg.what) {
					// what 0 carries the raw Alipay result string built in startAlipayPay.
					case 0:
						nativeActivity.handleAlipayResult(msg.obj.toString());
						break;
				}
			}
		}
	}

	/**
	 * Compares only hosts, ignoring case, scheme and path. For example, a link whose host differs
	 * from targetUrl's host only in letter case counts as the target host.
	 */
	private boolean isTargetHost(String url) {
		if (targetUrl == null || url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(targetUrl).getHost());
	}

	/**
	 * The WeChat API is registered before super.onCreate, so wxApi exists before any payment call
	 * can reach it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		wxInstalled = true;
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		//是否安装了微信
		if(!wxApi.isWXAppInstalled()) {
			wxInstalled = false;
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		context = this;
		activity = this;
		// This preferences file holds the WeChat result flag, the VIP fields and the one-time
		// purchase statistics flags used below.
		prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
		qqOpenId = prefs.getString("account_qq_openid", "");

		// Created before the page loads, so an Alipay result always has a handler to reach.
		payHandler = new ActivityHandler(this);

		setupBackButton();
		handler = new Handler();

		final TextView titleView = (TextView) findViewById(R.id.web_title);

		webView = (WebView) findViewById(R.id.webview);
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		};

		webView.setWebChromeClient(webChromeClient);
		WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
				titleView.setText(view.getTitle());
            }

            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host links reload inside this WebView; any other link goes to an external
                // app. If no app can open it, the exception is logged and the link is ignored.
                // Returning true means the WebView never navigates by itself.
                if (isTargetHost(url)) {
                    webView.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
			}
		};
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
		// Exposes the bridge to page script as window.payInfo, so only pages loaded in this
		// WebView can start a payment.
		webView.addJavascriptInterface(new JavaScriptInterface(), "payInfo");
		if (targetUrl != null && targetUrl.length() > 0) {
			webView.loadUrl(targetUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only the first press closes the screen; held-down
        // repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// StatService pause and resume calls are paired with the activity lifecycle.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		GarsatoApplication.getInstance().setActivity(this);
		findViewById(R.id.image_viewer_top).setVisibility(View.VISIBLE);
		findViewById(R.id.button_more).setVisibility(View.GONE);
		StatService.onResume(this);

		//处理微信支付的返回
		int PayResult = prefs.getInt("wechat_pay_result", -99);
		// -99 is the sentinel for "no pending result". It is written back before handling, so a
		// later resume does not process the same result twice. Only code 0 triggers a VIP check;
		// any other code is cleared silently.
		if(PayResult != -99) {
			//该次支付结果已收到，清空标识的返回码，防止重复处理该次返回（初始值有效）
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();

			//针对不同的返回码进行分别处理
			switch(PayResult) {
				case 0:
					//支付成功，查询会员信息来确认是否真的成功开通会员
					queryVipInfo();

					break;
			}
		}

		ToastUtil.onActivityResume(context, activity);
	}

	/*
     * 查询会员信息，判断是否为VIP
     */
	private void queryVipInfo() {
		// Asks the server for the membership window. On ret 0, the membership counts as active
		// only when endtime is later than servertime, so the server clock decides and not the
		// device clock. Example: endtime 1000 and servertime 900 stores the dates and opens
		// VipGiftActivity if recharge_gift is 1. A reply without any of these fields throws
		// JSONException and shows a network error. A nonzero ret stores nothing.
		Map<String, String> queryVipInfoMap = new HashMap<String, String>();
		queryVipInfoMap.put("platformid", qqOpenId);
		queryVipInfoMap.put("openid", openId);
		queryVipInfoMap.put("channelid", "2001");
		HttpHelper.postForm(context, "http://pay.example/index.php?mod=maidpayment&act=getVIPInfo", queryVipInfoMap, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getInt("ret") == 0) {
						long startTimeLong = obj.getLong("starttime");
						long endTimeLong = obj.getLong("endtime");
						long serverTimeLong = obj.getLong("servertime");
                        int vip_recharge_gift = obj.getInt("recharge_gift");
						//首先判断是否开通会员
						if (endTimeLong > serverTimeLong) {
							CommonUtils.setVipState(context, true);
							//更新用户信息
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", true);
							editor.putLong("jsfaiukaekq", endTimeLong);
							editor.putLong("dasdasdfda", startTimeLong);
                            editor.putInt("vip_recharge", vip_recharge_gift);
							editor.commit();
                            if (vip_recharge_gift == 1) {
                                Intent intent =  new Intent(context,VipGiftActivity.class);
                                startActivity(intent);
                            }
						} else {
							// An expired membership clears the flag and zeroes both stored times.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", false);
							editor.putLong("jsfaiukaekq", 0L);
							editor.putLong("dasdasdfda", 0L);
							editor.commit();
						}
					}
					CommonUtils.setVipState(context, false);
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

	/**
	 * PayTask.pay blocks until the user finishes, so it runs on a new thread. Its result string is
	 * sent as message 0 to payHandler.
	 */
	private void startAlipayPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/*
     * 处理微信支付
     */
	private void startWechatPay(String prepayId, long createTime) {
		// 随机数
		String nonceStr = CommonUtils.getNonceStr();
		// The nonce and timestamp are generated once and used both in the signed map and in
		// PayReq, so the signature matches the fields actually sent.
		String timeStamp = CommonUtils.getTimeStamp(createTime);
		Map<String, String> payParam = new HashMap<String, String>();
		payParam.put("appid", "YOUR_WECHAT_APP_ID");
		payParam.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
		payParam.put("prepayid", prepayId);
		payParam.put("package", "Sign=WXPay");
		payParam.put("noncestr", nonceStr);
		payParam.put("timestamp", timeStamp);

		// The map keys are the names the signature covers; any change to a PayReq field must also
		// be made here.
		String sign = CommonUtils.getSign(payParam);

		PayReq payReq = new PayReq();
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
		payReq.prepayId = prepayId;
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = nonceStr;
		payReq.timeStamp = timeStamp;
		payReq.sign = sign;
		// sendReq returns at once. This class reads the outcome only from "wechat_pay_result" in
		// onResume.
		wxApi.sendReq(payReq);
	}

	/**
	 * The trade body embeds the period text from the page, and totalFee is sent as a decimal
	 * string. On ret 0, orderInfo is passed unchanged to the Alipay SDK.
	 */
	private void requestAlipayOrder(final int totalFee, final String type) {
		String tradeBody = "聊天女仆" + type + "会员增值服务";

		Map<String, String> alipayOrderParam = new HashMap<String, String>();
		alipayOrderParam.put("openid", openId);
		alipayOrderParam.put("channelid", "2001");
		alipayOrderParam.put("platformid", qqOpenId);
		alipayOrderParam.put("total_fee", "" + totalFee);
		alipayOrderParam.put("trade_body", tradeBody);
		alipayOrderParam.put("trade_type", "APP");

		HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=AliOrder", alipayOrderParam, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}

			@Override
			public void onSuccess(String response) {
				Log.e("TEST", "alipay->" + response);
				try {
					JSONObject object = new JSONObject(response);
					int resultCode = object.getInt("ret");
					if (resultCode == 0) {
						final String preOrderId = object.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startAlipayPay(preOrderId);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(context);
				}
			}
		});
	}

	/**
	 * Without WeChat installed, only a toast is shown and no order is requested.
	 */
	private void requestWechatOrder(final int totalFee, final String type) {
		//判断是否安装了微信
		if(!wxInstalled) {
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
		} else {
			String tradeBody = "聊天女仆" + type + "会员增值服务";

			Map<String, String> alipayOrderParam = new HashMap<String, String>();
			alipayOrderParam.put("openid", openId);
			alipayOrderParam.put("channelid", "2001");
			alipayOrderParam.put("platformid", qqOpenId);
			alipayOrderParam.put("total_fee", "" + totalFee);
			alipayOrderParam.put("trade_body", tradeBody);
			alipayOrderParam.put("trade_type", "APP");

			// 获取订单号
			HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=WxOrder", alipayOrderParam, new HttpHelper.StringCallback() {

				@Override
				public void onFailure() {
					CommonUtils.showNetworkError(context);
					//统计失败
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}

				@Override
				//处理微信支付
				public void onSuccess(String response) {
					try {
						JSONObject object = new JSONObject(response);
						int resultCode = object.getInt("ret");
						if (resultCode == 0) {
							// Kept in fields and also saved to preferences, so the order ids
							// remain available after this screen is gone.
							prepayId = object.getString("prepay_id");
							orderId = object.getString("orderid");
							createTime = object.getLong("createtime");

							// 保存信息
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("wechat_prepay_id", prepayId);
							editor.putString("wechat_order_id", orderId);
							editor.commit();

							//展开微信支付
							CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
							startWechatPay(prepayId, createTime);
						} else {
							CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
							//统计失败

							StatService.onEvent(context, "200382", "failToprePay", 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showNetworkError(context);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				}
			});
		}
	}

	/**
	 * Status "9000" waits 3000 ms and "8000" waits 5000 ms before querying VIP state, which gives
	 * the server time to record the payment. Any other status shows a failure toast and skips the
	 * query.
	 */
	private void handleAlipayResult(String rawResult) {
		PayResult payResult = new PayResult(rawResult);
		final String resultStatus = payResult.getResultStatus();
		long waitTime;
		if (resultStatus.equals("9000")) {
			waitTime = 3 * 1000;
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
		} else if (resultStatus.equals("8000")) {
			waitTime = 5 * 1000;
			CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
		} else {
			CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
			return;
		}

		// 等待服务器处理支付结果后再查询会员信息
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryVipInfo();
			}
		}, waitTime);
	}

	/**
	 * Splits the raw result on ";" and pulls each value from inside its braces. Example:
	 * "resultStatus={9000};memo={};result={ok}" gives resultStatus "9000" and memo "". An empty
	 * input leaves every field null.
	 */
	class PayResult {
		private String resultStatus;

		private String memo;

		private String result;

		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult))
				return;

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = getInfoFromRawString(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = getInfoFromRawString(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = getInfoFromRawString(resultParam, "memo");
				}
			}
		}

		/**
		 * Takes the text after the first "key={" up to the last "}" in the segment, so a value
		 * that contains braces is kept whole.
		 */
		private String getInfoFromRawString(String rawString, String key) {
			String valueString = rawString.substring(rawString.indexOf(key + "={") + (key + "={").length(),
					rawString.lastIndexOf("}"));
			return valueString;
		}

		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}
	}

	/**
	 * Page script calls these methods on a WebView thread, not the main thread, so each one posts
	 * its work to handler.
	 */
	public class JavaScriptInterface {

		JavaScriptInterface() {
		}

		/**
		 * "一年" counts as one year; any other period is counted as two years for statistics. Each
		 * statistics event fires once per install, guarded by a preference flag. fee must be a
		 * plain integer string, or parseInt throws on the main thread.
		 */
		@JavascriptInterface
		public void payWithAlipay(final String period, final String fee) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (period.equals("一年")) {
						if (!prefs.getBoolean("vip_oneyear_web", false)) {
							StatService.onEvent(context, "200441",
									"buyVIPWeb1", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_oneyear_web", true);
							editor.commit();
						}
					} else {
						if (!prefs.getBoolean("vip_twoyear_web", false)) {
							StatService.onEvent(context, "200442",
									"buyVIPWeb2", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_twoyear_web", true);
							editor.commit();
						}
					}
					final int totalFee = Integer.parseInt(fee);
					requestAlipayOrder(totalFee, period);
				}
			});
		}

		/**
		 * Same flow as payWithAlipay, ending in a WeChat order instead.
		 */
		@JavascriptInterface
		public void payWithWechat(final String period, final String fee) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (period.equals("一年")) {
						if (!prefs.getBoolean("vip_oneyear_web", false)) {
							StatService.onEvent(context, "200441",
									"buyVIPWeb1", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_oneyear_web", true);
							editor.commit();
						}
					} else {
						if (!prefs.getBoolean("vip_twoyear_web", false)) {
							StatService.onEvent(context, "200442",
									"buyVIPWeb2", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_twoyear_web", true);
							editor.commit();
						}
					}
					final int totalFee = Integer.parseInt(fee);
					requestWechatOrder(totalFee, period);
				}
			});
		}
	}
}
