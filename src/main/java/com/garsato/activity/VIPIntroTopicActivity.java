/*
 * Shows the VIP introduction screen and takes a member through buying or renewing VIP with either
 * WeChat Pay or Alipay. A pay dialog picks the fee, term and method. The chosen path posts an
 * order form to the server, then hands the order data it returns to the payment library. Alipay's
 * blocking call runs on a worker thread and reports back through PayResultHandler, which also
 * carries the delayed finish and the banner reload. The WeChat outcome is read in onResume from a
 * shared-preferences key, and a successful or pending payment ends the screen with RESULT_OK.
 * Non-VIP users also see a rotating banner ad.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
 * Expects the intent extras isVIP, openid and qqOpenid, and returns RESULT_OK after a payment or
 * RESULT_CANCELED when the user backs out.
 */
public class VIPIntroTopicActivity extends BaseActivity
{
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private RelativeLayout adContainer;
	private Button payButton;
	private boolean isVip;
	private PayDialog payDialog;
	private Context context;
	private Activity activity;
	private String openId;
	private String qqOpenId;
	private boolean wechatInstalled;
	private SharedPreferences prefs;
	/**
	 * Kept from the last successful WeChat order and also written to preferences under
	 * wechat_prepay_id and wechat_order_id.
	 */
	private String prepayId, orderId;
	private long createTime;
	IWXAPI wxApi;
	/**
	 * Bound to the looper of the thread that builds it in initData, so Alipay results, delayed
	 * finishes and ad reloads posted from elsewhere all run there.
	 */
	private PayResultHandler payHandler;

	@Override
	protected void initLayout()
	{
		setContentView(R.layout.activity_vip_intro_topic);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 获取微信支付api实例
		wechatInstalled = true;
		// wechatInstalled is settled here, before super.onCreate, and later decides both the
		// dialog's WeChat option and whether payWithWechat contacts the server at all.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(APP_ID);
		// 检查微信是否安装
		if (!wxApi.isWXAppInstalled())
			wechatInstalled = false;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onViewClick(View v)
	{
		switch (v.getId())
		{
			case R.id.vipad_ib_back:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.vipad_btn_pay:
				// 用户点击购买按钮
				StatService.onEvent(isVip ? context : context, isVip ? "200420" : "200419", "buyVIP", 1);
				showPayDialog();
				break;
		}
	}

	/**
	 * 启用微信支付
	 */
	private void payWithWechat(int feeInCent, String chargeInMonth)
	{
		// Without WeChat no order is created, and the stat event fires only once per install
		// because the vip_no_wechat_record flag is then stored as true.
		if (!wechatInstalled)
		{
			if (!prefs.getBoolean("vip_no_wechat_record", false))
			{
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.commit();
			}
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
		} else
		{
			String trade_body = "聊天女仆" + chargeInMonth + "会员增值服务";
			Map<String, String> params = new HashMap<String, String>();
			params.put("openid", openId);
			params.put("channelid", "2001");
			params.put("platformid", qqOpenId);
			// The fee travels in cents as a decimal string, so feeInCent 600 is sent as "600".
			params.put("total_fee", feeInCent + "");
			params.put("trade_body", trade_body);
			params.put("trade_type", "APP");
			HttpHelper.postForm(context, "https://api.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback()
			{
				@Override
				public void onSuccess(String result)
				{
					try
					{
						JSONObject json = new JSONObject(result);
						int r = json.getInt("ret");
						// Any ret other than 0, a malformed reply or a network failure all end in
						// a toast and the same failToprePay event, with no retry.
						if (r == 0)
						{
							// 下单成功
							prepayId = json.getString("prepay_id");
							orderId = json.getString("orderid");
							createTime = json.getLong("createtime");
							Editor editor = prefs.edit();
							editor.putString("wechat_prepay_id", prepayId);
							editor.putString("wechat_order_id", orderId);
							editor.commit();
							CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
							// The prepay id is saved before the request is sent, so it is still in
							// preferences when the WeChat app hands control back.
							sendWechatPayRequest(prepayId, createTime);
						} else
						{
							// 下单失败
							CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
							StatService.onEvent(context, "200382", "failToprePay", 1);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						CommonUtils.showNetworkError(context);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				}

				@Override
				public void onFailure()
				{
					CommonUtils.showNetworkError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			});
		}
	}

	/**
	 * The six values are signed together, and the same six are copied into PayReq, so a value
	 * changed in one place must change in the other or the signature will not match.
	 */
	private void sendWechatPayRequest(String prepayId, long createTime)
	{
		// 如果服务器有返回prepay_id说明下单成功，接下来调用支付
		// 得到prepay_id后还有几个参数也需要，分别是appId，partnerId，timeStamp，nonceStr，package，sign
		// appid为手机应用id
		// partnerId为商户id
		// package为固定值扩展字段
		String partnerId = "YOUR_PARTNER_ID";
		String packageValue = "Sign=WXPay";
		// 随机字符串
		String nonceStr = CommonUtils.getNonceStr();
		// The timestamp is derived from the server's createtime rather than the device clock.
		String timeStamp = CommonUtils.getTimeStamp(createTime);
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("appid", APP_ID);
		signMap.put("partnerid", partnerId);
		signMap.put("prepayid", prepayId);
		signMap.put("package", packageValue);
		signMap.put("noncestr", nonceStr);
		signMap.put("timestamp", timeStamp);
		// 生成签名
		String sign = CommonUtils.getSign(signMap);
		// 向微信发送支付请求
		PayReq request = new PayReq();
		request.appId = APP_ID;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.packageValue = packageValue;
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		wxApi.sendReq(request);
	}

	/**
	 * 启用支付宝支付
	 */
	private void payWithAlipay(int feeInCent, String chargeInMonth)
	{
		// Builds the same order form as the WeChat path but posts it to the AliOrder action; the
		// reply's orderInfo string is passed to the SDK unchanged.
		String trade_body = "聊天女仆" + chargeInMonth + "会员增值服务";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", feeInCent + "");
		params.put("trade_body", trade_body);
		params.put("trade_type", "APP");
		HttpHelper.postForm(context, "https://api.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					int r = json.getInt("ret");
					if (r == 0)
					{
						// 下单成功
						String chargeInfo = json.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startAlipayPay(chargeInfo);
					} else
					{
						// 下单失败
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					CommonUtils.showNetworkError(context);
				}
			}

			@Override
			public void onFailure()
			{
				CommonUtils.showNetworkError(context);
			}
		});
	}

	private void startAlipayPay(final String chargeInfo)
	{
		// 构造PayTask 对象
		// 调用支付接口
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(chargeInfo, true);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		}).start();
	}

	private void showPayDialog()
	{
		payDialog = new PayDialog.PayDialogBuilder(context, activity).setWechatAvailable(wechatInstalled).setRenewal(isVip)
				.setPayListener(new PayDialog.PayListener()
				{
					@Override
					public void onPayRequested(View v, int feeInCent, String chargeInMonth, int payType)
					{
						// 用户点击了支付，0为支付宝，其他为微信
						if (payType == 0)
							payWithAlipay(feeInCent, chargeInMonth);
						else
							payWithWechat(feeInCent, chargeInMonth);
						// The order request is asynchronous, so the dialog closes before the
						// server has answered.
						payDialog.dismiss();
					}
				}).create();
		payDialog.show();
	}

	@Override
	protected void initData()
	{
		context = this;
		activity = this;
		// The same robot_talk preferences carry the no-WeChat flag, the saved WeChat order and the
		// WeChat pay result.
		prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
		isVip = getIntent().getBooleanExtra("isVIP", false);
		openId = getIntent().getStringExtra("openid");
		qqOpenId = getIntent().getStringExtra("qqOpenid");
		payHandler = new PayResultHandler(this);
	}

	@Override
	protected void initViews()
	{
		findViewById(R.id.vipad_ib_back).setOnClickListener(this);
		// 获取广点通广告布局
		adContainer = (RelativeLayout) findViewById(R.id.vipad_rl_ad);
		// 载入广告
		if (!isVip)
			loadBannerAd();
		// 设定支付按钮
		payButton = (Button) findViewById(R.id.vipad_btn_pay);
		// VIP members get renewal text and no ad; everyone else sees the banner loaded above.
		if (isVip)
			payButton.setText("立 即 续 费");
		payButton.setOnClickListener(this);
	}

	private void loadBannerAd()
	{
		// 创建BannerView对象
		BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		// 设置广告轮播时间，单位为s
		bv.setRefresh(30);
		// The close button matters because closing the banner schedules a fresh one 20 seconds
		// later through payHandler.
		bv.setShowClose(true);
		// 设置广告监听器
		bv.setADListener(new AbstractBannerADListener()
		{
			@Override
			public void onNoAD(int errorCode)
			{
			}

			@Override
			public void onADReceiv()
			{
				StatService.onEvent(context, "200386", "AlbumGDTReceiv");
			}

			@Override
			public void onADExposure()
			{
				super.onADExposure();
				StatService.onEvent(context, "200387", "AlbumGDTExposure");
			}

			@Override
			public void onADClicked()
			{
				super.onADClicked();
				StatService.onEvent(context, "200388", "AlbumGDTClick");
			}

			@Override
			public void onADClosed()
			{
				super.onADClosed();
				// Posting through payHandler lets onDestroy cancel a pending reload along with the
				// other queued work.
				payHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadBannerAd();
					}
				}, 20 * 1000);// 20秒后重新加载广告
			}
		});
		// 将BannerView加到容器
		adContainer.removeAllViews();
		adContainer.addView(bv);
		// 载入广告
		bv.loadAD();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back key event is consumed; held-key repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(context);
	}

	@Override
	protected void onDestroy()
	{
		// Drops queued Alipay results, delayed finishes and ad reloads so none runs after the
		// screen is gone.
		payHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(context);
		GarsatoApplication.getInstance().setActivity(this);
		// 判断是否从微信支付回来
		int wxPayResult = prefs.getInt("wechat_pay_result", -99);
		// The value -99 means no WeChat result is stored; it is written back at once so a later
		// resume does not act on the same result twice.
		if (wxPayResult != -99)
		{
			// 从微信支付回来了，要立即清空错误码
			Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
			switch (wxPayResult)
			{
				// Only 0 closes the screen as paid; -1, -2 and any other code leave the user on it
				// to try again.
				case 0:
					// 支付成功
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case -1:
				case -2:
				default:
					// 支付失败
					break;
			}
		}
	}

	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity alive,
	 * and messages that arrive after it is collected are ignored.
	 */
	static class PayResultHandler extends Handler
	{
		WeakReference<Activity> activityRef;

		public PayResultHandler(Activity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			VIPIntroTopicActivity currentActivity = (VIPIntroTopicActivity) activityRef.get();
			if (currentActivity != null)
			{
				switch (msg.what)
				{
					case 0:
						// Only what 0, as sent by startAlipayPay, is handled; any other code is
						// ignored.
						currentActivity.handleAlipayResult(msg.obj.toString());
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 处理支付宝支付的结果
	 */
	private void handleAlipayResult(String resultInfo)
	{
		PayResult payResult = new PayResult(resultInfo);
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功
		if (resultStatus.equals("9000"))
		{
			// 支付成功
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			// A confirmed payment closes after 3000 ms, while the 8000 pending case below waits
			// 5000 ms, and any other status returns early and leaves the screen open.
			finishDelayed(3000);
		} else
		{
			// “8000”代表支付结果还在等待确认
			if (resultStatus.equals("8000"))
			{
				// 支付结果确认中
				CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			} else
			{
				// 其他值就判断为支付失败
				CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
				return;
			}
			finishDelayed(5000);
		}
	}

	private void finishDelayed(long delayMillis)
	{
		payHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}, delayMillis);
	}

	/**
	 * Parses a result string of the form key={value};key={value}; if the input is null or empty,
	 * every field stays null.
	 */
	class PayResult
	{
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult)
		{
			if (TextUtils.isEmpty(rawResult))
				return;
			// Each piece separated by a semicolon is matched by its leading key name, and the
			// order of the pieces does not matter.
			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams)
			{
				if (resultParam.startsWith("resultStatus"))
				{
					resultStatus = gatValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result"))
				{
					result = gatValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo"))
				{
					memo = gatValue(resultParam, "memo");
				}
			}
		}

		private String gatValue(String content, String key)
		{
			String prefix = key + "={";
			// Takes the text between the key's "={" and the last closing brace, so
			// gatValue("memo={ok}", "memo") uses a prefix of length 6 and returns "ok".
			return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
		}

		public String getResultStatus()
		{
			return resultStatus;
		}

		@Override
		public String toString()
		{
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}

	}
}
