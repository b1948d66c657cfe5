/*
 * Shows a web page in a WebView under a custom title bar and lets the page's script start a VIP
 * purchase through Alipay or WeChat Pay. The static startUrl, pageType and showTopBar must be set
 * before the activity is created and resumed. onCreate loads startUrl and records it as
 * currentUrl, and the script bridge compares the shown page's host against that value. A script
 * payment call is posted to the UI thread, logs a stats event for the chosen period, asks the shop
 * server for an order and hands the result to the payment SDK. Alipay results return through
 * PayHandler and WeChat results through the "wechat_pay_result" preference read in onResume; both
 * success paths end in loadVipInfo, which stores the membership period in preferences.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import com.garsato.GarsatoApplication;
import android.annotation.SuppressLint;
import android.app.Activity;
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
public class WebActivity extends Activity {

	/**
	 * Static, so the launching code sets it before the activity starts; onCreate loads it only
	 * when it is non-null and non-empty.
	 */
	public static String startUrl;
	/**
	 * Read with equals in the back button, onKeyDown and onResume, so it must be non-null by then.
	 * "talk", "activepre" and "push" make back switch the parent IndexActivity's tab instead of
	 * finishing, and "tieba" changes the user agent.
	 */
	public static String pageType;
	public static boolean showTopBar = true;   // 是否显示页面的标题栏
	private Context context;
	private Activity activity;
	private WebView webView;
	/**
	 * Set only from startUrl in onCreate; later navigation never updates it, so isTrustedPage
	 * always compares against the first page's host.
	 */
	private String currentUrl;
	private String orderId;
	private String openId;
	private String platformId;
	private String prepayId;
	/**
	 * The server's createtime for the last WeChat order, turned into the timestamp of the payment
	 * request.
	 */
	private long createTime;
	/**
	 * Cleared in onCreate when the WeChat app is missing; requestWechatOrder then shows a toast
	 * and sends nothing to the server.
	 */
	private boolean wxInstalled;
	private SharedPreferences prefs;
	private PayHandler payHandler;
	private Handler handler;
	IWXAPI wxApi;

	/**
	 * Swaps the button image on press and release, and on release behaves like the hardware back
	 * key in onKeyDown: step back in WebView history if possible, otherwise leave the page.
	 */
	public void initBackButton() {
		View v = findViewById(R.id.button_back);
		v.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.back_press));
					break;
				case MotionEvent.ACTION_UP:
					((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.back));
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						if (pageType.equals("talk") || pageType.equals("activepre") || pageType.equals("push")) {
							// 说明是被切换的Activity，还原成原始状态
							((IndexActivity)getParent()).selectWechatTab();
						} else {
							finish();
						}
					}
					break;
				}
				// Returning true consumes every touch event, so the view's own click handling
				// never runs and the back action lives only in ACTION_UP.
				return true;
			}
		});
	}

	/**
	 * Returns true only when both URLs are known and the shown page has the same host as
	 * currentUrl. For example, a start URL on a.example with the page now on b.example gives
	 * false, and the payment call is dropped.
	 */
	private boolean isTrustedPage() {
		String pageUrl = webView.getUrl();
		if (pageUrl == null || currentUrl == null) {
			return false;
		}
		String host = Uri.parse(pageUrl).getHost();
		return host != null && host.equals(Uri.parse(currentUrl).getHost());
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive. It is
	 * created in onCreate on the main thread, so its messages are handled on that thread.
	 */
	private static class PayHandler extends Handler {
		WeakReference<Activity> activityRef;
				
		public PayHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WebActivity activity = (WebActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			
			// what 0 carries the Alipay result string sent from the payment thread in startAlipay.
			switch (msg.what) {
			case 0:   // alipay
				activity.handleAlipayResult(msg.obj.toString());
				break;
			}
		}
		
	}

	/**
	 * Registered as "payInfo", so page script calls payInfo.payWithAlipay(period, fee) or
	 * payWithWechat with fee as a decimal integer string.
	 */
	public class JavaScriptInterface {
		JavaScriptInterface() {
		}

		@JavascriptInterface
		public void payWithAlipay(final String period, final String fee) {
			// 因为交互事件可能在另外的线程里面被调用，所以需要用Handler来结合其他线程和UI线程
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The check runs inside the posted Runnable because WebView.getUrl must be
					// called on the UI thread.
					if (!isTrustedPage()) {
						return;
					}
					// Only the exact string "一年" selects the first event; every other period value
					// counts as the second. The preference flag keeps each event to one report
					// while it stays set.
					if (period.equals("一年")) {
						if (!prefs.getBoolean("vip_oneyear_web", false)) {
							StatService.onEvent(context, "200441", "buyVIPWeb1", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_oneyear_web", true);
							editor.commit();
						}
					} else {
						if (!prefs.getBoolean("vip_twoyear_web", false)) {
							StatService.onEvent(context, "200442", "buyVIPWeb2", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_twoyear_web", true);
							editor.commit();
						}
					}

					// A fee that is not a plain integer throws NumberFormatException here on the
					// UI thread; the parsed value is sent unchanged as total_fee.
					int intFee = Integer.parseInt(fee);
					requestAlipayOrder(intFee, period);
				}
			});
		}

		/**
		 * Same flow as payWithAlipay, but it ends in requestWechatOrder.
		 */
		@JavascriptInterface
		public void payWithWechat(final String period, final String fee) {
			// 因为交互事件可能在另外的线程里面被调用，所以需要用Handler来结合其他线程和UI线程
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!isTrustedPage()) {
						return;
					}
					if (period.equals("一年")) {
						if (!prefs.getBoolean("vip_oneyear_web", false)) {
							StatService.onEvent(context, "200441", "buyVIPWeb1", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_oneyear_web", true);
							editor.commit();
						}
					} else {
						if (!prefs.getBoolean("vip_twoyear_web", false)) {
							StatService.onEvent(context, "200442", "buyVIPWeb2", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_twoyear_web", true);
							editor.commit();
						}
					}
					
					int intFee = Integer.parseInt(fee);
					requestWechatOrder(intFee, period);
				}
			});
		}
	}
	
	/**
	 * Posts the order form to the shop server. On ret 0 it keeps prepay id and order id in fields
	 * and in preferences, then opens WeChat. Any other ret, a JSON error or a network failure
	 * shows a message and logs the failToprePay event.
	 */
	private void requestWechatOrder(int totalFee, final String period) {
		if (!wxInstalled) {
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		
		String tradeBody = "聊天女仆" + period + "会员增值服务";
		
		Map <String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", platformId);
		// The fee is sent as text, e.g. 1200 becomes "1200".
		params.put("total_fee", totalFee + "");
		params.put("trade_body", tradeBody);
		params.put("trade_type", "APP");
		HttpHelper.postForm(context, "https://www.shop.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int ret = jsonObj.getInt("ret");
					if (ret == 0) {
						prepayId = jsonObj.getString("prepay_id");
						orderId = jsonObj.getString("orderid");
						createTime = jsonObj.getLong("createtime");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("wechat_prepay_id", prepayId);
						editor.putString("wechat_order_id", orderId);
						editor.commit();
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						launchWechatPay(prepayId, createTime);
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

	/**
	 * PayTask.pay blocks, so it runs on a new thread; its result goes back as a what-0 message to
	 * payHandler, which calls handleAlipayResult on the main thread.
	 */
	private void startAlipay(final String orderInfo) {
		final Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The same six values go into both the signed map and the PayReq fields, so a change to one
	 * must be made in both places or the signature will not match the request.
	 */
	private void launchWechatPay(String prepayId, long createTime) {
		String appId = "YOUR_WECHAT_APP_ID";
		String partnerId = "YOUR_WECHAT_PARTNER_ID";
		String packageValue = "Sign=WXPay";
		String nonceString = CommonUtils.getNonceStr();
		// The timestamp comes from the server's order time, not the device clock.
		String timeStamp = CommonUtils.getTimeStamp(createTime);

		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", appId);
		params.put("partnerid", partnerId);
		params.put("prepayid", prepayId);
		params.put("package", packageValue);
		params.put("noncestr", nonceString);
		params.put("timestamp", timeStamp);
		
		String sign = CommonUtils.getSign(params);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceString;
		req.timeStamp = timeStamp;
		req.sign = sign;
		
		// sendReq only opens WeChat and returns no outcome here; onResume picks up the result from
		// the "wechat_pay_result" preference.
		wxApi.sendReq(req);
		// 引导用户到支付界面
	}

	/**
	 * Asks the server for the membership period of openId and platformId. When ret is 0 and
	 * endtime is after servertime, it stores start, end and gift flag, and opens VipGiftActivity
	 * when recharge_gift is 1; otherwise it stores false and zero times. The expiry test uses
	 * server time, not the device clock.
	 */
	private void loadVipInfo() {
		Map <String, String> params = new HashMap<String, String>();
		params.put("platformid", platformId);
		params.put("openid", openId);
		params.put("channelid", "2001");
		HttpHelper.postForm(context, "http://www.shop.example/index.php?mod=maidpayment&act=getVIPInfo", params, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int ret = jsonObj.getInt("ret");
					if (ret == 0) {
						// 返回必要的VIP信息
						long startTime = jsonObj.getLong("starttime");
						long endTime = jsonObj.getLong("endtime");    // 到期时间
						long servertime = jsonObj.getLong("servertime");
						int recharge = jsonObj.getInt("recharge_gift");
						if (endTime > servertime) {
							CommonUtils.setVipState(context, true);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", true);
							editor.putLong("jsfaiukaekq", endTime);
							editor.putLong("dasdasdfda", startTime);
							editor.putInt("vip_recharge", recharge);
							editor.commit();
							if (recharge == 1) {
								// 跳去VIP礼物界面
								Intent intent = new Intent(context, VipGiftActivity.class);
								startActivity(intent);
							}
						} else {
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
	 * Sends the same form fields as the WeChat order but has no install check; on ret 0 it passes
	 * the server's orderInfo string unchanged to startAlipay.
	 */
	private void requestAlipayOrder(int totalFee, final String period) {
		String tradeBody = "聊天女仆" + period + "会员增值服务";

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", platformId);
		params.put("total_fee", totalFee + "");
		params.put("trade_body", tradeBody);
		params.put("trade_type", "APP");
		HttpHelper.postForm(context, "https://www.shop.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String result) {
				Log.e("TEST", "alipay->" + result);
				try {
					JSONObject jsonObj = new JSONObject(result);
					int ret = jsonObj.getInt("ret");
					if (ret == 0) {
						String info = jsonObj.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startAlipay(info);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付" , Toast.LENGTH_SHORT);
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

	/**
	 * Status "9000" waits 3000 ms and "8000" waits 5000 ms before loadVipInfo; any other status
	 * shows a failure toast and skips the refresh.
	 */
	private void handleAlipayResult(String result) {
		AlipayResult payResult = new AlipayResult(result);
		String resultStatus = payResult.getResultStatus();
		long sleepTime = 0L;
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (resultStatus.equals("9000")) {
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			sleepTime = 3000L;
		} else if (resultStatus.equals("8000")) {
			CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			sleepTime = 5000L;
		} else {
			CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
			return;
		}

		// payHandler's looper is the main thread, so loadVipInfo runs there after the delay.
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadVipInfo();
			}
		}, sleepTime);
	}

	/**
	 * Parses the Alipay result string of ";"-separated fields shaped key={value}.
	 */
	class AlipayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public AlipayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult))
				return;
			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractValue(resultParam, "resultStatus");
				}
				// "resultStatus" also starts with "result", so result first takes the status value
				// and is overwritten only if a later "result=" field follows.
				if (resultParam.startsWith("result")) {
					result = extractValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = extractValue(resultParam, "memo");
				}
			}
		}

		private String extractValue(String field, String value) {
			String key = value + "={";
			// Takes the text between "key={" and the field's last "}"; for "memo={ok}" the key
			// "memo={" has length 6, giving substring(6, 8) = "ok".
			return field.substring(field.indexOf(key) + key.length(), field.lastIndexOf("}"));
		}

		/**
		 * get the result status.
		 * 
		 */
		public String getResultStatus() {
			return resultStatus;
		}

		/**
		 * 获取description of the result.
		 * 
		 */
		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}
	}

	/**
	 * The WeChat API is created and registered before super.onCreate; wxInstalled starts true and
	 * is cleared only if the app is missing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		wxInstalled = true;
		wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
        	wxInstalled = false;
        }
        
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		context = this;
		activity = this;
		prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);

		String account = prefs.getString("account_qq_openid", "");
		// An empty string when no account is stored; openId and platformId are sent with all three
		// server requests.
		platformId = account;
		
		payHandler = new PayHandler(this);
		
		initBackButton();
		// Created on the main thread, so Runnables posted from the JavaScript bridge run on the UI
		// thread.
		handler = new Handler();
		
		final TextView title = (TextView)findViewById(R.id.web_title);

		webView = (WebView)findViewById(R.id.webview);
		// The title is set both when the chrome client reports it and again in onPageFinished.
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title_str) {
				super.onReceivedTitle(view, title_str);
				Log.e("TEST", "TITLE=" + title_str);
				title.setText(title_str);
			}
		};
		webView.setWebChromeClient(wvcc);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// html加载完成之后，获取html的title
				title.setText(view.getTitle());
			}

			// Loads every navigated URL in this WebView instead of handing it to another app;
			// returning true marks the load as handled.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

		});  //通过webViewClient的设置，使得页面跳转在该WebView中完成

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);  //支持进行放大缩小操作
		webView.getSettings().setBuiltInZoomControls(true);

		if ("tieba".equals(pageType)) {
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36");
		}
		
		// An injected object is visible only to pages loaded after this call, so it has to come
		// before loadUrl.
		webView.addJavascriptInterface(new JavaScriptInterface(), "payInfo");

		if (startUrl != null && startUrl.length() > 0) {
			webView.loadUrl(startUrl);
			currentUrl = startUrl;
		}
	}

	/**
	 * Back first steps through WebView history. Only a first press (repeat count 0) leaves the
	 * page, so holding the key does not finish the activity or switch tabs repeatedly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// 按下返回键且不是重复按键事件时，关闭页面或切回原始页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (pageType.equals("talk") || pageType.equals("activepre") || pageType.equals("push")) {
				// 说明是被切换的Activity，还原成原始状态
				((IndexActivity)getParent()).selectWechatTab();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		GarsatoApplication.getInstance().setActivity(this);
		if (showTopBar) {
			findViewById(R.id.image_viewer_top).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.image_viewer_top).setVisibility(View.GONE);
		}
		
		// The refresh button is shown only for pageType "talk".
		View refreshButton = findViewById(R.id.button_more);
		if (pageType.equals("talk")) {
			refreshButton.setVisibility(View.VISIBLE);
		} else {
			refreshButton.setVisibility(View.GONE);
		}
		StatService.onResume(this);
		
		// -99 means no pending WeChat result. The value is reset before acting so each result is
		// handled only once; only 0 triggers loadVipInfo, and other codes are discarded.
		int payResult = prefs.getInt("wechat_pay_result", -99);
		if (payResult != -99) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
			switch (payResult) {
			case 0:   // 支付成功
				loadVipInfo();
				break;
			}
		}
		
		ToastUtil.handleResume(context, activity);
	}

}
