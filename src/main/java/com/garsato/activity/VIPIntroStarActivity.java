/*
 * Shows a VIP membership page where the user can buy or renew through Alipay or WeChat Pay, and
 * shows a rotating banner ad to users who are not VIP. The pay button opens a PayDialog. Its
 * listener posts an order form to the payment server, and a successful reply starts the matching
 * payment SDK. Alipay runs on a worker thread, and its result comes back to the main thread
 * through PayHandler for parsing. The WeChat outcome does not come back here directly: onResume
 * reads it from the "robot_talk" preferences and then resets it.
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
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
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

public class VIPIntroStarActivity extends BaseActivity {

	/**
	 * Both point to this instance and are set in initData. context is used for stats and toasts,
	 * and activity is used for PayDialog and PayTask.
	 */
	private Activity activity;
	
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Read from the "isVIP" extra, default false. It chooses the renew button text, skips the
	 * banner ad, picks the stat event id and is passed to the dialog as the renewal flag.
	 */
	private boolean isVip;
	/**
	 * openId and qqOpenId are sent as "openid" and "platformid" in both order requests, and stay
	 * null if the extras are absent.
	 */
	private String openId;
	private String qqOpenId;
	
	//更新不支持微信支付情况
	private boolean wechatInstalled;
	//微信相关
	IWXAPI wxApi;
	/**
	 * These three fields are filled from a successful WeChat order response.
	 */
	private String prepayId; //微信统一下单返回的结果
	private String orderId;
	private long createTime;

	private RelativeLayout bannerContainer;
	/**
	 * Schedules banner reloads after an ad is closed; onDestroy clears it.
	 */
	private Handler adHandler = new Handler();
	private Button payButton;
	private PayDialog payDialog;
	@Override
	protected void onCreate(Bundle arg0) {
		//验证是否支持微信支付
		wechatInstalled = true;
		// If WeChat is not installed, wechatInstalled becomes false, the dialog gets that flag,
		// and requestWechatOrder stops before any network call.
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WX_APP_ID"); //将该app注册到微信
		if(!wxApi.isWXAppInstalled()){           //判断是否安装微信
			wechatInstalled = false;
		}
		// Called last so wechatInstalled is already set for any work the superclass does during
		// creation.
		super.onCreate(arg0);
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_vip_intro_star);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.vipad_ib_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.vipad_btn_pay:
			//统计
			if(isVip){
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
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		isVip = getIntent().getBooleanExtra("isVIP", false);
		openId = getIntent().getStringExtra("openid");
		qqOpenId = getIntent().getStringExtra("qqOpenid");
		// startAlipayPay and finishDelayed post to this handler, so they depend on initData having
		// run first.
		payHandler = new PayHandler(this);
	}
	
	@Override
	protected void initViews() {
		findViewById(R.id.vipad_ib_back).setOnClickListener(this);
		bannerContainer = (RelativeLayout) findViewById(R.id.vipad_rl_ad);
		if(!isVip){
			loadBannerAd();
		}
		payButton = (Button)findViewById(R.id.vipad_btn_pay);
		if(isVip){
			payButton.setText("立 即 续 费");
		}
		payButton.setOnClickListener(this);
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // A repeat count of 0 limits this to the first key-down of a held back key; the caller
        // receives RESULT_CANCELED, as it does with the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) {  
        	setResult(RESULT_CANCELED);
            finish();  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(context);
	}
	
	@Override
	protected void onDestroy() {
		// Drops a pending 20-second banner reload so it cannot run after the activity is gone.
		adHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(context);
		GarsatoApplication.getInstance().setActivity(this);
		//更新微信支付结果
		int wechat_pay_result = prefs.getInt("wechat_pay_result", -99);
		// -99 marks that no WeChat result is pending. Any other stored value is the result left
		// after returning from WeChat.
		if(wechat_pay_result != -99){
			//先清除掉
			SharedPreferences.Editor editor = prefs.edit();
			// Reset before acting, so the same result is not handled again on a later resume.
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
			//支付结果正常，关闭该页面
			switch(wechat_pay_result){
			// 0 closes with RESULT_OK. -1 and -2 keep the page open so the user can pay again.
			// Other values are cleared and ignored.
			case 0: //支付成功
				setResult(RESULT_OK);
				finish();
				break;
			case -2:  //用户取消
			case -1: { //支付遇到错误
				//保持该页面，可重新支付
				
			}
				break;
			}
		}
	}
	
	//加载Banner广告
	private void loadBannerAd(){
		// Each call builds a new BannerView and empties the container first, so repeated reloads
		// replace the ad instead of stacking views.
		BannerView bv = new BannerView(VIPIntroStarActivity.this, ADSize.BANNER, 
				"YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		bannerContainer.removeAllViews();
		bannerContainer.addView(bv);
		bv.setRefresh(30);
		bv.setShowClose(true);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(int arg0) {
			}

			@Override
			public void onADReceiv() {
				//统计
				StatService.onEvent(context, "200386", "AlbumGDTReceiv");
			}

			@Override
			public void onADExposure() {
				super.onADExposure();
				//统计
				StatService.onEvent(context, "200387", "AlbumGDTExposure");
			}

			@Override
			public void onADClicked() {
				super.onADClicked();
				//统计
				StatService.onEvent(context, "200388", "AlbumGDTClick");
			}

			@Override
			public void onADClosed() {
				super.onADClosed();
				//20秒之后再次显示
				adHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						loadBannerAd();
					}
					
				}, 20000);
			}

		});
		bv.loadAD();
	}
	
	//显示支付方式
	private void showPayDialog(){
		payDialog = new PayDialog.PayDialogBuilder(context, activity)
		.setWechatAvailable(wechatInstalled)
		.setRenewal(isVip) //是否续费
		.setPayListener(new PayDialog.PayListener(){
			@Override
			public void onPayRequested(View view, int idType, String id, int payType) {
				// payType 0 selects Alipay; any other value selects WeChat.
				if(payType == 0){
					requestAlipayOrder(idType, id);
				} else {
					requestWechatOrder(idType, id);
				}
				// The dialog is dismissed as soon as the order request is sent, without waiting
				// for the server reply.
				payDialog.dismiss();
			}
		})
		.create();
		payDialog.show();
	}
	
	//支付宝支付相关
	private static final int TO_ALIPAY = 0;
	private PayHandler payHandler;
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it reachable; if
	 * it has been collected, the message is dropped.
	 */
	static class PayHandler extends Handler{
		WeakReference<Activity> activityRef;
	    public PayHandler(Activity activity) {
	    	activityRef = new WeakReference<Activity>(activity);
	    }
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		     VIPIntroStarActivity activity = (VIPIntroStarActivity)activityRef.get();
		     if(activity != null){
		        switch (msg.what) {
				case TO_ALIPAY: {
					activity.handleAlipayResult(msg.obj.toString());
				}
					break;

				}
		     }
		}
	}
	
	//发送支付宝支付订单请求
	private void requestAlipayOrder(int idType, String id){
		// id goes only into the trade description text. idType is sent as total_fee in decimal,
		// for example 30 becomes "30".
		String bodyString = "聊天女仆" + id + "会员增值服务";
		Map<String,String> params = new HashMap<String,String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", idType+"");
		
		params.put("trade_body", bodyString);
		params.put("trade_type", "APP");
		// The reply must be JSON with an int "ret". When ret is 0, "orderInfo" goes to the SDK;
		// other codes show a toast. A JSON error is reported like a network failure.
		HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=AliOrder", 		
		params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if(ret == 0){
						String orderInfo = json.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startAlipayPay(orderInfo);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(context);
				}
			}});
	}
	
	//开始支付宝支付
	private void startAlipayPay(final String orderString){
		// PayTask.pay blocks until payment ends, so it runs on a new thread. Its result string is
		// handed to payHandler so handleAlipayResult runs on the handler's thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderString, true);
				Message msg = new Message();
				msg.what = TO_ALIPAY;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	//延迟关闭页面
	private void finishDelayed(long delayMillis) {
		// Posted on payHandler so the delayed finish runs on the handler's thread after the toast
		// has had time to show.
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, delayMillis);
	}

	//处理支付宝支付结果
	private void handleAlipayResult(String resultStr){
		// "9000" closes the page after 3 s and "8000" (still being confirmed) closes it after 5 s;
		// in both cases the caller gets RESULT_OK. Other statuses only show a failure toast and
		// the page stays open.
		AlipayResult alipayResult = new AlipayResult(resultStr);
		String resultStatus = alipayResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功
		if (resultStatus.equals("9000")) {
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			finishDelayed(3000);
		} else {
			// 判断resultStatus 为非"9000"则代表可能支付失败
			// "8000"代表支付结果还在等待确认
			if (resultStatus.equals("8000")) {
				// 支付结果确认中
				CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
				finishDelayed(5000);
			} else {
				CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
			}
		}
	}
	
    //封装支付宝结果。
	class AlipayResult {
		private String resultStatus;
		private String result;
		private String memo;
		
		public AlipayResult(String rawResult){
			if (TextUtils.isEmpty(rawResult))
				return;
			// The raw result is split on ";" and each segment is checked against the three key
			// prefixes.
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

		private String gatValue(String content, String key) {
			// Returns the text between "key={" and the last "}". For "resultStatus={9000}", the
			// prefix is 14 characters long and the last "}" is at index 18, so the result is
			// substring(14, 18), which is "9000".
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}
	
	//微信支付相关
	private void requestWechatOrder(int idType, String id){
		// Without WeChat, stat event "200370" is logged only once per install, tracked by the
		// "vip_no_wechat_record" flag. A toast is then shown and no order is placed.
		if(!wechatInstalled){
			//还没记录过
			if(!prefs.getBoolean("vip_no_wechat_record", false)){
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.commit();
			}
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		// Uses the same form fields as the Alipay order but a different endpoint.
		String bodyString = "聊天女仆" + id + "会员增值服务";
		Map<String,String> params = new HashMap<String,String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", qqOpenId);
		params.put("total_fee", idType+"");
		
		params.put("trade_body", bodyString);
		params.put("trade_type", "APP");
		HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=WxOrder", 		
		params, new HttpHelper.StringCallback() {

			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
				StatService.onEvent(context, "200382", "failToprePay", 1);
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if(ret == 0){
						prepayId = json.getString("prepay_id");
						orderId = json.getString("orderid");
						createTime = json.getLong("createtime");
						//记录在SharedPreferences
						SharedPreferences.Editor ed = prefs.edit();
						ed.putString("wechat_prepay_id", prepayId);
						ed.putString("wechat_order_id", orderId);
						ed.commit();
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						sendWechatRequest(prepayId, createTime);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
						// Each failure path on this request logs event "200382", including a
						// network failure, a nonzero ret and bad JSON.
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}	
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			}});
	}
	
	private void sendWechatRequest(String prepayId, long createTime) {
		// The same nonce and timestamp go into both signParams and the PayReq, because the sign
		// must be computed over exactly the fields that are sent. The timestamp comes from the
		// server's createtime.
		String randStr = CommonUtils.getNonceStr();
		String timestamp = CommonUtils.getTimeStamp(createTime);
		
	    Map<String, String> signParams = new HashMap<String, String>();
		signParams.put("appid", "YOUR_WX_APP_ID");
		signParams.put("partnerid", "YOUR_WX_PARTNER_ID");
		signParams.put("prepayid", prepayId);
		signParams.put("package", "Sign=WXPay");
		signParams.put("noncestr", randStr);
		signParams.put("timestamp", timestamp);
	      
		String sign = CommonUtils.getSign(signParams);
		
    PayReq request = new PayReq();
			request.appId = "YOUR_WX_APP_ID";
			request.partnerId = "YOUR_WX_PARTNER_ID";
			request.prepayId = prepayId;
			request.packageValue = "Sign=WXPay";
			request.nonceStr = randStr;
			request.timeStamp = timestamp;
			request.sign=sign;
			// Hands the request to WeChat; the outcome is picked up later from preferences in
			// onResume.
			wxApi.sendReq(request);
	}
}
