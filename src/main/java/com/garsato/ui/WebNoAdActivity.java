/*
 * Shows a web page in a WebView and lets that page's JavaScript start VIP purchases through WeChat
 * or Alipay, then refreshes the stored VIP state. onCreate sets up the WebView, loads the static
 * startUrl and exposes PayJsInterface to the page. Its methods post to the main handler, log a
 * stat event once, and call requestWechatOrder or requestAlipayOrder, which post an order form to
 * the payment server. The Alipay path runs PayTask on a worker thread and returns its raw result
 * through ActivityHandler to handlePayResult. The WeChat path hands the prepay id to
 * WechatPayManager and reads the outcome from prefs in onResume; both paths end in refreshVipInfo.
 */
package com.garsato.ui;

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
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.pub.VipInfoBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.HttpConfig;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.KeyboardUtil;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("SetJavaScriptEnabled")
public class WebNoAdActivity extends Activity {
	/**
	 * Both this field and activity hold this instance, assigned in onCreate, so anonymous
	 * callbacks and the Alipay worker thread can reach it.
	 */
	private Context context;
	private Activity activity;

	private WebView webView;
	/**
	 * Main-thread handler created in onCreate; JavascriptInterface methods are called on a WebView
	 * background thread, so PayJsInterface posts its work here before touching prefs or starting
	 * requests.
	 */
	private Handler handler;
	private SharedPreferences prefs;

	// 微信支付信息
	IWXAPI wxApi;
	/**
	 * Set once at creation from isWXAppInstalled and read only by requestWechatOrder, so
	 * installing WeChat while this screen is open is not noticed.
	 */
	private boolean wxAppInstalled;
	/**
	 * Filled from a successful WeChat order response; prepayId and orderId are also written to
	 * prefs.
	 */
	private String prepayId;
	private String orderId;
	private long createTime;
	/**
	 * Read once in onCreate and sent as "openid" with every order request.
	 */
	private String openId;
	
	/**
	 * Static and read in onCreate, so it must be assigned before the activity starts; its host
	 * also decides which links stay inside the WebView, and nothing loads when it is null or
	 * empty.
	 */
	public static String startUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Starts as true and is cleared only when the registered API reports that WeChat is
		// missing.
		wxAppInstalled = true;
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if (!wxApi.isWXAppInstalled()) {
			wxAppInstalled = false;
		}
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);
		this.context = this;
		activity = this;
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);

		// Created before any pay flow can run, since payByAlipay and handlePayResult both post to
		// it.
		payHandler = new ActivityHandler(this);

		setupBackButton();

		handler = new Handler();
		final TextView titleView = (TextView) findViewById(R.id.web_title);
		webView = (WebView) findViewById(R.id.webview);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		};
		webView.setWebChromeClient(wvcc);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the start host load in this WebView; any other link goes to an external
				// ACTION_VIEW intent, and returning true means the WebView never loads it by
				// itself. If no app can open the link, the error is only logged.
				if (isStartHost(url)) {
					webView.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						ErrorLogger.log(e);
					}
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				titleView.setText(view.getTitle());
			}
		};
		webView.setWebViewClient(wvc);
		webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		webView.getSettings().setLoadWithOverviewMode(true); // 缩放以适应屏幕大小
		webView.getSettings().setUseWideViewPort(true); // 使用宽视口
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 设置内置缩放控件
		// The page reaches these methods as payInfo.payWithWechat(title, value) and
		// payInfo.payWithAlipay(title, value).
		webView.addJavascriptInterface(new PayJsInterface(), "payInfo");
		if (startUrl != null && startUrl.length() > 0) {
			webView.loadUrl(startUrl);
		}
	}

	private boolean isStartHost(String url) {
		if (startUrl == null || url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(startUrl).getHost());
	}

	public void setupBackButton() {
		View backbtn = this.findViewById(R.id.button_back);
		// The listener shows the pressed image on down and acts on up; it returns true for every
		// event, so it consumes the whole touch stream.
		backbtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(R.drawable.back_press));
					return true;

				case MotionEvent.ACTION_UP:
					((ImageButton) v).setImageDrawable(getResources()
							.getDrawable(R.drawable.back));

					// Steps back through WebView history first and closes the screen only when no
					// history is left, the same order onKeyDown uses.
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
						return true;
					}
					return true;
				}
				return true;
			}
		});

	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		((GarsatoApplication) getApplication()).setActivity(this);

		View view = findViewById(R.id.image_viewer_top);
		view.setVisibility(View.VISIBLE);
		
		View btnMore = findViewById(R.id.button_more);
		btnMore.setVisibility(View.GONE);
		
		StatService.onResume(this);

		// -99 is the "nothing pending" marker. It is written back before acting so that a WeChat
		// result is handled only once; only 0 triggers a VIP refresh, and any other value is
		// simply cleared.
		int payResult = prefs.getInt("wechat_pay_result", -99);
		if (payResult != -99) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("wechat_pay_result", -99);
			edit.apply();

			switch (payResult) {
			case 0:
				refreshVipInfo();
				break;
			}
		}
		KeyboardUtil.hideKeyboard(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the WebView history first. When no history is left, only a first press
		// (repeat count 0) finishes the activity; auto-repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * value is sent as total_fee in decimal text, and title is wrapped into trade_body; for
	 * example, value 1800 with title "一年" gives total_fee "1800" and trade_body "聊天女仆一年会员增值服务".
	 */
	private void requestWechatOrder(int value, String title) {
		if (!wxAppInstalled) {
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}

		String subjectTitle = "聊天女仆" + title + "会员增值服务";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", this.openId);
		params.put("channelid", "2001");
		params.put("platformid", "");
		params.put("total_fee", value + "");
		params.put("trade_body", subjectTitle);
		params.put("trade_type", "APP");
		params.put("token", LoginTokenStore.loadToken());
		HttpHelper.postForm(context, "https://www.payment.example/index.php?mod=maidpayment&act=WxOrder", params,
				new HttpHelper.StringCallback() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// ret 0 means the order was created. A missing prepay_id, orderid or
							// createtime key throws JSONException and lands in the catch, which
							// shows a network error and logs the stat event.
							if (json.getInt("ret") == 0) {
								prepayId = json.getString("prepay_id");
								orderId = json.getString("orderid");
								createTime = json.getLong("createtime");

								// The ids are saved before paying, so they remain in prefs after
								// the app leaves for WeChat.
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString(
										"wechat_prepay_id",
										prepayId);
								edit.putString("wechat_order_id",
										orderId);
								edit.apply();

								CommonUtils.showToast(context, "下单成功，开始支付",
										Toast.LENGTH_SHORT);
								// The result is not returned here; onResume picks it up later from
								// the "wechat_pay_result" pref.
								WechatPayManager.getInstance(context).pay(
										prepayId, createTime);
							} else {
								CommonUtils.showToast(context, "连接失败，暂时无法支付",
										Toast.LENGTH_SHORT);
								StatService.onEvent(context,
										"200382", "failToprePay",
										1);
							}
						} catch (JSONException e) {
							ErrorLogger.log(e);
							CommonUtils.showNetworkError(context);
							StatService.onEvent(context,
									"200382", "failToprePay",
									1);
						}
					}

					@Override
					public void onFailure() {
						CommonUtils.showNetworkError(context);
						StatService.onEvent(context,
								"200382", "failToprePay",
								1);
					}
				});
	}


	/**
	 * Sends the same form as requestWechatOrder but to the AliOrder action, and skips the
	 * WeChat-installed check.
	 */
	private void requestAlipayOrder(int value, String title) {
		String subjectTitle = "聊天女仆" + title + "会员增值服务";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", this.openId);
		params.put("channelid", "2001");
		params.put("platformid", "");
		params.put("total_fee", value + "");
		params.put("trade_body", subjectTitle);
		params.put("trade_type", "APP");
		params.put("token", LoginTokenStore.loadToken());
		HttpHelper.postForm(context, "https://www.payment.example/index.php?mod=maidpayment&act=AliOrder", params,
				new HttpHelper.StringCallback() {
					@Override
					public void onSuccess(String result) {
						Log.d("TEST", "alipay->" + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("ret") == 0) {
								// The server-signed orderInfo string is passed to PayTask
								// unchanged.
								String orderInfo = json.getString("orderInfo");

								CommonUtils.showToast(context, "下单成功，开始支付",
										Toast.LENGTH_SHORT);
								payByAlipay(orderInfo);
							} else {
								CommonUtils.showToast(context, "连接失败，暂时无法支付",
										Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							ErrorLogger.log(e);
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
	 * PayTask.pay blocks until the user finishes, so it runs on a new thread. Its raw result
	 * string goes back to the main thread through payHandler as message what 0.
	 */
	private void payByAlipay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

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
	 * Status 9000 refreshes the VIP info after 3000 ms, and 8000 (still confirming) after 5000 ms,
	 * giving the server time to record the payment; any other status only shows a failure toast.
	 */
	private void handlePayResult(String result) {
		PayResult payResult = new PayResult(result);
		String resultInfo = payResult.getResultStatus();
		if (resultInfo.equals("9000")) {
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			payHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshVipInfo();
				}
			}, 3000);
		} else if (resultInfo.equals("8000")) {
			CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			payHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshVipInfo();
				}
			}, 5000);
		} else {
			CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
		}
	}

	private ActivityHandler payHandler;

	/**
	 * Parses the semicolon-separated pay result, where each segment has the form key={value},
	 * keeping resultStatus, result and memo.
	 */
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
					resultStatus = gatValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = gatValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = gatValue(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * Returns the text between "key={" and the last "}" of the segment; for example, content
		 * "memo={ok}" with key "memo" gives "ok".
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix)
					+ prefix.length(), content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished screen alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<Activity> mActivity;

		public ActivityHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			WebNoAdActivity activity = (WebNoAdActivity) mActivity.get();
			if (activity != null) {
				if (msg.what == 0) {
					activity.handlePayResult(msg.obj.toString());
				}
			}
		}
	}
	
	/**
	 * Fetches VIP info on the io scheduler and handles it on the main thread. When isvip is 1, it
	 * stores the true flag and the end time; otherwise it stores false with end time 0, and it
	 * updates CommonUtils in both cases.
	 */
	private void refreshVipInfo() {
		RetrofitFactory.getInstance().getApi().getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(), ""))
		.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseEntityObserver<VipInfoBean>() {
			
			@Override
			protected void onSuccess(VipInfoBean bean) {
				long vip_endtime = bean.getVip_endtime();
				if (bean.getIsvip() == 1) {
					CommonUtils.setVipState(context, true);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("sdpovkstmwtm", true);
					edit.putLong("jsfaiukaekq", vip_endtime);
					edit.apply();
				} else {
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("sdpovkstmwtm", false);
					edit.putLong("jsfaiukaekq", 0);
					edit.apply();
					CommonUtils.setVipState(context, false);
				}
			}
		});
	}

	@SuppressWarnings("unused")
	public class PayJsInterface {

		PayJsInterface() {

		}

		/**
		 * Title "一年" counts as a one-year purchase and any other title as two-year; each stat
		 * event is sent only until its prefs flag is set. value must parse as an int, because it
		 * becomes total_fee.
		 */
		@JavascriptInterface
		public void payWithWechat(final String title, final String value) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (title.equals("一年")) {
						if (!prefs.getBoolean("vip_oneyear_web", false)) {
							StatService.onEvent(context, "200441", "buyVIPWeb1", 1);
							
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("vip_oneyear_web", true);
							edit.apply();
						}
					} else {
						if (!prefs.getBoolean("vip_twoyear_web", false)) {
							StatService.onEvent(context, "200442", "buyVIPWeb2", 1);
							
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("vip_twoyear_web", true);
							edit.apply();
						}
					}
					
					int moneyValue = Integer.parseInt(value);
					requestWechatOrder(moneyValue, title);
				}
			});
		}

		/**
		 * Same steps as payWithWechat, except that it ends in an Alipay order, which needs no
		 * installed-app check.
		 */
		@JavascriptInterface
		public void payWithAlipay(final String title, final String value) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (title.equals("一年")) {
						if (!prefs.getBoolean("vip_oneyear_web", false)) {
							StatService.onEvent(context, "200441", "buyVIPWeb1", 1);
							
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("vip_oneyear_web", true);
							edit.apply();
						}
					} else {
						if (!prefs.getBoolean("vip_twoyear_web", false)) {
							StatService.onEvent(context, "200442", "buyVIPWeb2", 1);
							
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("vip_twoyear_web", true);
							edit.apply();
						}
					}
					
					int moneyValue = Integer.parseInt(value);
					requestAlipayOrder(moneyValue, title);
				}
			});
		}
	}

}
