/*
 * Shows the membership purchase screen, with a rotating banner ad for users who are not yet
 * members, and runs payment through either Alipay or WeChat. A pay click opens a PayDialog, and
 * its choice starts a server order request for the matching channel. Alipay orders are paid on a
 * worker thread, and the result comes back to the main thread through ActivityHandler. WeChat
 * results are instead read from the "robot_talk" preferences in onResume. Either success sets
 * RESULT_OK and finishes the screen.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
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

/**
 * VIP开通（显示广告Activity）
 */
public class VIPIntroAdActivity extends BaseActivity {
	private Context context;
	private Activity activity;
	private RelativeLayout adContainer;
	private PayDialog payDialog;
	private Button payButton;
	/**
	 * Backs the "robot_talk" preferences, which hold the one-time no-WeChat stat flag, the saved
	 * WeChat prepay and order ids, and the pending WeChat pay result.
	 */
	private SharedPreferences prefs;
	private boolean wxAvailable;
	private ActivityHandler handler;
	/**
	 * Read from the "isVIP" extra, default false. When true, the ad is skipped, the button reads
	 * as a renewal, and the dialog is built in renewal mode.
	 */
	private boolean isVip;
	// 用户openId
	private String openId;
	// qq openId
	private String qqOpenId;
	// 微信支付相关
	IWXAPI wxApi;
	/**
	 * These three fields are filled only by a successful WeChat order response.
	 */
	private String prepayId;
	private String orderId;
	private long createTime;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_vip_intro_ad);
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
		isVip = getIntent().getBooleanExtra("isVIP", false);
		openId = getIntent().getStringExtra("openid");
		qqOpenId = getIntent().getStringExtra("qqOpenid");
		handler = new ActivityHandler(this);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.vipad_ib_back).setOnClickListener(this);
		adContainer = (RelativeLayout) findViewById(R.id.vipad_rl_ad);
		if (!isVip) {
			loadBannerAd();
		}
		payButton = (Button) findViewById(R.id.vipad_btn_pay);
		if (isVip) {
			payButton.setText("立 即 续 费");
		}
		payButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The WeChat API and the availability flag are set up before super.onCreate, so both exist
		// before the rest of creation runs. wxAvailable starts true and drops to false only when
		// the WeChat app is not installed.
		wxAvailable = true;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// 检测微信是否安装
		if (!wxApi.isWXAppInstalled()) {
			wxAvailable = false;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the screen with RESULT_CANCELED. Repeated key
		// events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onViewClick(View v) {
		Context ctx;
		switch (v.getId()) {
		case R.id.vipad_ib_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.vipad_btn_pay:
			// Logs a different stat event for renewals than for first purchases before opening the
			// same dialog.
			if (isVip) {
				ctx = context;
				StatService.onEvent(ctx, "200420", "buyVIP", 1);
			} else {
				ctx = context;
				StatService.onEvent(ctx, "200419", "buyVIP", 1);
			}
			showPayDialog();
			break;
		default:
			break;
		}
	}
	private void showPayDialog() {
		// A new dialog is built on each click. It takes the WeChat flag, so the dialog can reflect
		// a missing client, and the renewal flag. The dialog is dismissed right after the order
		// request starts, and the request reports its outcome through toasts.
		payDialog = new PayDialog.PayDialogBuilder(context, activity)
		.setWechatAvailable(wxAvailable)
		.setRenewal(isVip)
		.setPayListener(new PayDialog.PayListener() {
			@Override
			public void onPayRequested(View view, int money, String moeny, int type) {
				// type为0时使用支付宝，否则使用微信
				if (type == 0) {
					requestAliOrder(money, moeny);
				} else {
					requestWechatOrder(money, moeny);
				}
				payDialog.dismiss();
			}
		}).create();
		
		payDialog.show();
	}
	/**
	 * 申请微信支付订单
	 * @param total 支付金额
	 * @param content 支付内容
	 */
	private void requestWechatOrder(int total, String content) {
		// With no WeChat client, the stat event is sent only the first time. The
		// "vip_no_wechat_record" flag stays true afterwards, so later attempts only show the
		// toast.
		if (!wxAvailable) {
			// 微信客户端没有安装
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.commit();
			}
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		String body = "聊天女仆" + content + "会员增值服务";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", total + "");
		params.put("trade_body", body);
		params.put("trade_type", "APP");
		// Sends the same form fields as the Alipay order, apart from the endpoint. A JSON parse
		// error and a transport failure both show a network error and log the same failure event
		// as a nonzero ret.
		HttpHelper.postForm(context, "https://www.pay-service.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// 解析下单结果，ret为0时发起微信支付
					JSONObject jsonObject = new JSONObject(result);
					int ret = jsonObject.getInt("ret");
					// On ret 0, the prepay and order ids are committed to preferences before the
					// pay request is sent, so they persist even if the activity is gone when
					// WeChat returns.
					if (ret == 0) {
						prepayId = jsonObject.getString("prepay_id");
						orderId = jsonObject.getString("orderid");
						createTime = jsonObject.getLong("createtime");
						// 将预支付单号保存到preference中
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
	/**
	 * 发送微信支付请求
	 * @param prepayId 预支付订单号
	 * @param createTime 订单创建时间
	 */
	private void sendWechatPayRequest(final String prepayId, long createTime) {
		// The signature is computed over exactly the six fields also set on the PayReq below. Any
		// change to one value must be made in both places, or the signed values would no longer
		// match the request.
		String nonceStr = CommonUtils.getNonceStr();
		// The request timestamp is derived from the server's order creation time rather than the
		// device clock.
		String timeStamp = CommonUtils.getTimeStamp(createTime);
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", "YOUR_WECHAT_APP_ID");
		map.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
		map.put("prepayid", prepayId);
		map.put("package", "Sign=WXPay");
		map.put("noncestr", nonceStr);
		map.put("timestamp", timeStamp);
		String sign = CommonUtils.getSign(map);
		
		PayReq request = new PayReq();
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = "YOUR_WECHAT_PARTNER_ID";
		request.prepayId = prepayId;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		wxApi.sendReq(request);
	}
	/**
	 * 申请支付宝订单
	 * @param total 支付金额
	 * @param content 支付订单内容
	 */
	private void requestAliOrder(int total, String content) {
		String body = "聊天女仆" + content + "会员增值服务";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", total + "");
		params.put("trade_body", body);
		params.put("trade_type", "APP");
		HttpHelper.postForm(context, "https://www.pay-service.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// 解析下单结果，ret为0时发起支付宝支付
					JSONObject jsonObject = new JSONObject(result);
					int ret = jsonObject.getInt("ret");
					// On ret 0, the server's orderInfo string is passed unchanged to the Alipay
					// SDK. Any other ret only shows a toast, and no stat event is logged on this
					// path.
					if (ret == 0) {
						String orderInfo = jsonObject.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						payWithAlipay(orderInfo);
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
	private void payWithAlipay(final String orderInfo) {
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new thread.
        // The raw result string is posted as message what 0, which ActivityHandler routes to
        // handleAliPayResult on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                VIPIntroAdActivity.this.handler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
	/**
	 * 初始化banner广告
	 */
	private void loadBannerAd() {
		BannerView bv = new BannerView(this, ADSize.BANNER,
				"YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		// Clears the container first, so each reload replaces the previous banner instead of
		// stacking banners.
		adContainer.removeAllViews();
		adContainer.addView(bv);
		// 设置广告轮播时间
		bv.setRefresh(30);
		bv.setShowClose(true);
		bv.setADListener(new AbstractBannerADListener() {
			@Override
			public void onNoAD(int errorCode) {
			}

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
			public void onADClicked() {
				super.onADClicked();
				StatService.onEvent(context, "200388", "AlbumGDTClick");
			}

			@Override
			public void onADClosed() {
				super.onADClosed();
				// Posting through handler lets onDestroy cancel a reload that is still pending.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 广告关闭后，20s后自动进行下一次广告加载
						loadBannerAd();
					}
				}, 20000);
			}
		});
		// 调用loadAD()方法即加载一次广告
		bv.loadAD();
	}
	/**
	 * Parses the semicolon-separated raw Alipay result into its fields. When the input is null or
	 * empty, every field stays null.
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
					resultStatus = parseValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = parseValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = parseValue(resultParam, "memo");
				}
			}
		}
		
		private String parseValue(String resultParam, String key) {
			key += "={";
			// Takes the text between the key's "={" and the last "}" in the segment. For example,
			// with "memo={ok}" and key "memo", the start index is 0 + 6 and the last brace is at
			// 8, which yields "ok".
			return resultParam.substring(resultParam.indexOf(key) + key.length(), resultParam.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}
	}
	private void handleAliPayResult(String rawResult) {
		PayResult payResult = new PayResult(rawResult);
        String resultStatus = payResult.getResultStatus();
        // resultStatus为“9000”视为支付成功，“8000”视为结果确认中
        if (resultStatus.equals("9000")) {
        	CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
        	handler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			setResult(RESULT_OK);
        			finish();
        		}
        	}, 3000);
        } else if (resultStatus.equals("8000")) {
        	CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
        	handler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			setResult(RESULT_OK);
        			finish();
        		}
        	}, 5000);
        } else {
            CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
        }
	}
	/**
	 * The handler is static and holds the activity only weakly, so a message still queued from the
	 * pay thread does not keep a finished activity alive. Messages that arrive after collection
	 * are dropped.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<Activity> activityRef;
		public ActivityHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VIPIntroAdActivity activity = (VIPIntroAdActivity) activityRef.get();
			if (null != activity) {
				switch (msg.what) {
				case 0:
					// Only what 0, posted by payWithAlipay, is handled. Other message codes are
					// ignored.
					activity.handleAliPayResult(msg.obj.toString());
					break;
				}
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(context);
	}
	@Override
	protected void onDestroy() {
		// Removes every pending callback and message, including a scheduled banner reload and a
		// delayed finish after an Alipay payment.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(context);
		GarsatoApplication.getInstance().setActivity(this);
		// The value -99 means no WeChat result is waiting. Any other value is reset to -99 before
		// it is acted on, so each result is handled only once.
		int wechatPayResult = prefs.getInt("wechat_pay_result", -99);
		if (wechatPayResult != -99) {
			// 有微信支付的结果
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
			// Codes -1 and -2, and any other value apart from 0, leave the screen open. Only 0
			// finishes the screen with RESULT_OK.
			switch (wechatPayResult) {
			case -2:
			case -1:
				break;
			case 0:
				// 支付成功
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
