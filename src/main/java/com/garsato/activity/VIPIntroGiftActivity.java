/*
 * Shows a VIP membership page with a plan table, a grid of VIP-only gifts and an optional banner
 * ad, and runs membership purchases through WeChat or Alipay. initData reads the intent and
 * preferences and builds the handler; initViews then wires the views, loads the gift config from a
 * local cache or the server, and fills both grids. The pay button opens PayDialog, whose choice
 * starts an order request to the server, followed by the matching payment SDK call. Alipay results
 * return through PayResultHandler to handlePayResult. WeChat results are picked up in onResume
 * from a shared preference flag; either success path finishes with RESULT_OK.
 */
package com.garsato.activity;

import unnamed.GiftResources;
import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.NoScrollGridView;
import com.garsato.widget.PayDialog;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPIntroGiftActivity extends BaseActivity {
	
	private Context context;
	private Activity activity;

	/**
	 * Sixteen table cells, read in groups of four; IntroAdapter gives the first group (positions
	 * 0-3) the heading background.
	 */
	private String[] introTexts = {
			"会员类型","会员套餐","每月可送玫瑰","每月可送鸡腿","包月会员","6元/月;10元/2月","4朵","6个",
			"年费会员x1.5倍","54元/年","6朵","9个","超级会员x2倍","100元/2年","8朵","12个" };
	
	private PayDialog payDialog;
	private SharedPreferences prefs;
	private ImageView pullDownView;
	private boolean pulledDown;
	private List<Map<String,Object>> giftList;
	private NoScrollGridView introGrid;
	private GridView giftGrid;
	private RelativeLayout adContainer;
	private Button payButton;
	
	private String openId;
	private String qqOpenId;
	
	/**
	 * Comes from the "isVIP" intent extra; when true the ad is skipped and the button and dialog
	 * switch to renewal.
	 */
	private boolean isVip;
	
	/**
	 * prepayId, orderId and createTime are filled only after a successful WeChat order reply; the
	 * first two are also stored in prefs.
	 */
	private String prepayId;
	private String orderId;
	private long createTime;
	
	private PayResultHandler resultHandler;
	
	IWXAPI wxApi;
	private boolean wechatInstalled;
	
	/**
	 * Without WeChat installed, no request is sent; the analytics event fires only the first time,
	 * guarded by the "vip_no_wechat_record" flag.
	 */
	private void payWechat(int money, final String selected){
		if(!wechatInstalled){
			if(!prefs.getBoolean("vip_no_wechat_record", false)){
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				Editor edit = prefs.edit();
				edit.putBoolean("vip_no_wechat_record", true);
				edit.commit();
			}
			
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		
		String tradeInfo = "聊天女仆" + selected + "会员增值服务";
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("openid", openId);
		requestParams.put("channelid", "2001");
		requestParams.put("platformid", qqOpenId);
		// The amount goes to the server as the plain decimal string of money, with no unit
		// conversion here.
		requestParams.put("total_fee", "" + money);
		requestParams.put("trade_body", tradeInfo);
		requestParams.put("trade_type", "APP");
		
		HttpHelper.postForm(context, "https://api.example/index.php?mod=maidpayment&act=WxOrder", requestParams, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jso = new JSONObject(result);
					int retCode = jso.getInt("ret");
					// Only ret == 0 counts as an order; any other code, bad JSON or a network
					// failure shows an error and logs the same event.
					if(retCode ==0){
						prepayId = jso.getString("prepay_id");
						orderId = jso.getString("orderid");
						createTime = jso.getLong("createtime");
						Editor edit = prefs.edit();
						edit.putString("wechat_prepay_id", prepayId);
						edit.putString("wechat_order_id", orderId);
						edit.commit();
						
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						sendWechatPayRequest(prepayId, createTime);
					}else{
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
	 * Rebuilds giftList from scratch from the config object, keeping only entries whose "vip"
	 * field is 1, then attaches a fresh adapter. A JSON error stops the rebuild partway, and no
	 * adapter is set in that case.
	 */
	private void loadGifts(String giftConfigJson){
		try {
			JSONObject jso = new JSONObject(giftConfigJson);
			Iterator<String> itor = jso.keys();
			giftList = new ArrayList<Map<String,Object>>();
			String key;
			while(itor.hasNext()){
				key = itor.next();
				if(jso.getJSONObject(key).getInt("vip") == 1){
					Map<String,Object> gift = new HashMap<String, Object>();
					gift.put("id", key);
					// Config keys are expected to be numeric gift ids; Integer.parseInt throws a
					// NumberFormatException on any other key, and this method does not catch it.
					int id = Integer.parseInt(key);
					// bundled gifts use local drawables, the rest are loaded from the server
					if(id <= GiftResources.ICONS.length){
						// "from" tells GiftAdapter how to read "res": 0 means an Integer drawable
						// id, 1 means a URL String.
						gift.put("from", 0);
						gift.put("res", GiftResources.ICONS[id - 1]);
					}else{
						gift.put("from", 1);
						gift.put("res", "http://cdn.example/img/gift/gift_" + key + ".png");
					}
					
					giftList.add(gift);
				}
			}
			
			GiftAdapter giftAdapter = new GiftAdapter();
			giftGrid.setAdapter(giftAdapter);
			// The grid starts at one row of four, so the expand toggle only appears when a fifth
			// gift would be hidden.
			if(giftList.size()>4){
				pullDownView.setVisibility(View.VISIBLE);
			}else{
				pullDownView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The nonce and timestamp go into both the signed map and the PayReq, so the signature covers
	 * exactly the values sent. Generating either one a second time would make them disagree.
	 */
	private void sendWechatPayRequest(String prepayId, long createTime){
		String nonceStr = CommonUtils.getNonceStr();
		String timestamp = CommonUtils.getTimeStamp(createTime);
		Map<String,String> params = new HashMap<String, String>();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
		params.put("prepayid", prepayId);
		params.put("package", "Sign=WXPay");
		params.put("noncestr", nonceStr);
		params.put("timestamp", timestamp);
		
		// The map keys are the lowercase forms of the PayReq fields set below, and
		// CommonUtils.getSign computes the signature from this map.
		String sign = CommonUtils.getSign(params);
		
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;
		wxApi.sendReq(req);
	}
	
	/**
	 * Mirrors payWechat, except that it never checks whether an app is installed and logs no
	 * analytics events on failure.
	 */
	private void payAlipay(int money, String selected){
		String tradeBody;
		
		tradeBody = "聊天女仆" + selected + "会员增值服务";
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("openid", openId);
		requestParams.put("channelid", "2001");
		requestParams.put("platformid", qqOpenId);
		requestParams.put("total_fee", "" + money);
		requestParams.put("trade_body", tradeBody);
		requestParams.put("trade_type", "APP");
		
		HttpHelper.postForm(context, "https://api.example/index.php?mod=maidpayment&act=AliOrder", requestParams, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jso = new JSONObject(result);
					int retCode = jso.getInt("ret");
					if(retCode ==0){
						String orderInfo = jso.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						runAlipay(orderInfo);
					}else{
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
	
	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread. Its result
	 * string is handed to the UI thread as a what == 0 message on resultHandler.
	 */
	private void runAlipay(final String orderInfo){
		
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * Status "9000" closes with RESULT_OK after 3 s, "8000" does the same after 5 s, and any other
	 * value only shows a failure toast. The delay goes through resultHandler, so onDestroy can
	 * cancel it.
	 */
	private void handlePayResult(String resultStr){
		PayResult payResult = new PayResult(resultStr);
		String resultStatus = payResult.getResultStatus();
		
		if(resultStatus.equals("9000")){
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			resultHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 3000);
		}else if(resultStatus.equals("8000")){
			CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			resultHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 5000);
		}else{
			CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Used only when no cached config exists. On retCode 0 it caches the check time (epoch
	 * seconds), the availability object and the config in "social_sp", so later visits load the
	 * gifts without a request. Other codes and network failures are ignored silently.
	 */
	private void fetchSocialGiftConfig() {

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("openid", openId);
		requestParams.put("channelid", "2001");
		
		HttpHelper.postForm(context, "http://api.example/index.php?mod=garsato&act=checkReceive", requestParams, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jso = new JSONObject(result);
					int retCode = jso.getInt("retCode");
					switch(retCode){
					case 0:
						JSONObject jsoAvable = jso.getJSONObject("available");
						JSONObject jsoConfig = jso.getJSONObject("giftConfig");
						
						long timestamp = System.currentTimeMillis()/1000;
						Editor edit = getSharedPreferences("social_sp", MODE_PRIVATE).edit();
						edit.putLong("social_gift_check_time", timestamp);
						edit.putString("social_gift_available", jsoAvable.toString());
						edit.putString("social_gift_config", jsoConfig.toString());
						edit.commit();
						
						loadGifts(jsoConfig.toString());
						break;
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
	 * Replaces any previous banner in adContainer. Closing a banner schedules a fresh one 20 s
	 * later on resultHandler, and onDestroy drops that pending reload.
	 */
	private void loadBannerAd() {
		BannerView bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		adContainer.removeAllViews();
		adContainer.addView(bv);
		bv.setRefresh(30);
		bv.setShowClose(true);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onADReceiv() {
				StatService.onEvent(context, "200386", "AlbumGDTReceiv");
			}

			@Override
			public void onNoAD(int errorCode) {
			}
			
			@Override
			public void onADClosed() {
				super.onADClosed();
				resultHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadBannerAd();
					}
				}, 20000);
			}
			
			@Override
			public void onADClicked() {
				super.onADClicked();
				StatService.onEvent(context, "200388", "AlbumGDTClick");
				
			}
			
			@Override
			public void onADExposure() {
				super.onADExposure();
				StatService.onEvent(context, "200387", "AlbumGDTExposure");
			}
		});
		bv.loadAD();
	}
	
	/**
	 * A new dialog is built on every click. payWay 0 selects Alipay, and any other value selects
	 * WeChat.
	 */
	private void showPayDialog(){
		payDialog = new PayDialog.PayDialogBuilder(context, activity)
				.setWechatAvailable(wechatInstalled)
				.setRenewal(isVip)
				.setPayListener(new PayDialog.PayListener(){
					@Override
					public void onPayRequested(View v, int money, String description, int payWay){
						if(payWay == 0){
							payAlipay(money, description);
						}else{
							payWechat(money, description);
						}
						// The dialog is dismissed right after the order request starts; the
						// request's outcome arrives later through toasts.
						payDialog.dismiss();
					}
				}).create();
		payDialog.show();
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_vip_intro_gift);
	}

	@Override
	protected void onViewClick(View v) {
		switch(v.getId()){
		case R.id.vipgift_btn_pay:
			// Logs the first-purchase analytics event once per install, using the
			// "vip_gift_to_buy" preference as the guard.
			if(!prefs.getBoolean("vip_gift_to_buy", false)){
				StatService.onEvent(context, "200438", "firstGiftBuy", 1);
				
				Editor edit = prefs.edit();
				edit.putBoolean("vip_gift_to_buy", true);
				edit.commit();
			}
			
			showPayDialog();
			break;
		case R.id.vipgift_iv_pulldown:
			// Toggles the gift grid between one row (79 dp) and its full height.
			if(!pulledDown){
				pullDownView.setImageResource(R.drawable.iv_gift_pullup);
				LayoutParams lp = giftGrid.getLayoutParams();
				int normalHeight = CommonUtils.dpToPx(context, 79);
				int divide = CommonUtils.dpToPx(context, 10);
				int giftCount = giftList.size();
				// expand to show every row, 4 gifts per row
				int gridHeight = giftCount%4 == 0 ? (giftCount / 4) * normalHeight + (giftCount / 4 - 1) * divide : (1 + giftCount / 4) * normalHeight + (giftCount / 4) * divide;

				lp.height = gridHeight;
				giftGrid.setLayoutParams(lp);
				pulledDown = true;
			}else{
				pullDownView.setImageResource(R.drawable.iv_gift_pulldown);
				LayoutParams lp = giftGrid.getLayoutParams();
				lp.height = CommonUtils.dpToPx(context, 79);
				giftGrid.setLayoutParams(lp);
				pulledDown = false;
			}
			break;
		case R.id.vipgift_ib_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void initData() {
		// context and activity both point at this instance, so the inner listeners and the Alipay
		// thread can use them.
		context = this;
		activity = this;
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		isVip = getIntent().getBooleanExtra("isVIP", false);
		openId = getIntent().getStringExtra("openid");
		qqOpenId = getIntent().getStringExtra("qqOpenid");
		// new Handler() binds to the Looper of the thread that constructs it, so messages and
		// posted runnables run on that thread.
		resultHandler = new PayResultHandler(this);
		
		pulledDown = false;
	}

	@Override
	protected void initViews() {
		giftGrid = (GridView) findViewById(R.id.vipgift_gv_gift);
		pullDownView = (ImageView) findViewById(R.id.vipgift_iv_pulldown);
		findViewById(R.id.vipgift_ib_back).setOnClickListener(this);
		adContainer = (RelativeLayout) findViewById(R.id.vipgift_rl_ad);
		
		if(!isVip){
			loadBannerAd();
		}
		payButton = (Button) findViewById(R.id.vipgift_btn_pay);
		payButton.setOnClickListener(this);
		if(isVip){
			payButton.setText("立 即 续 费");
		}
		
		introGrid = (NoScrollGridView) findViewById(R.id.gv_gift_tbl);
		

		// This local shadows the "robot_talk" prefs field and reads the separate "social_sp" file
		// written by fetchSocialGiftConfig.
		SharedPreferences prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
		String giftConfigJson = prefs.getString("social_gift_config", "");
		// The empty default marks "never cached": it triggers a server fetch, and any stored value
		// is parsed directly.
		if(giftConfigJson.equals("")){
			fetchSocialGiftConfig();
		}else{
			loadGifts(giftConfigJson);
		}
		
		IntroAdapter introAdapter = new IntroAdapter();
		introGrid.setAdapter(introAdapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// wxApi and wechatInstalled are set before super.onCreate, so any setup the superclass
		// runs from there already sees them.
		wechatInstalled = true;
		
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if(!wxApi.isWXAppInstalled()){
			wechatInstalled = false;
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDownProceeded = false;
		
		// Only the first key-down of a back press cancels and closes the page; repeat events go to
		// the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			setResult(RESULT_CANCELED);
			finish();
			
			isKeyDownProceeded = true;
		}else {
			isKeyDownProceeded = super.onKeyDown(keyCode, event);
		}
		
		return isKeyDownProceeded;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(context);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the delayed finish runnables, the pending banner reload and any queued Alipay
		// result for this activity.
		resultHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(context);
		GarsatoApplication.getInstance().setActivity(this);
		
		// -99 is the "nothing pending" sentinel. A pending value is cleared before it is acted on,
		// so it is handled at most once. Only 0 finishes with RESULT_OK; other values are just
		// cleared.
		int wechatPayResult = prefs.getInt("wechat_pay_result", -99);
		if(wechatPayResult != -99){
			Editor edit = prefs.edit();
			edit.putInt("wechat_pay_result", -99);
			edit.commit();
			switch(wechatPayResult){
			case 0:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
	
	/**
	 * Static, holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity reachable. Only what == 0 is handled, and it is passed on as a result string.
	 */
	static class PayResultHandler extends Handler{
		
		WeakReference<Activity> activityRef;
		
		public PayResultHandler(Activity activitiy){
			activityRef = new WeakReference<Activity>(activitiy);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Activity thisActivity = activityRef.get();
			if(thisActivity != null){
				switch(msg.what){
				case 0:
					((VIPIntroGiftActivity)thisActivity).handlePayResult(msg.obj.toString());
					break;
				}
			}
		}
		
	}
	
	/**
	 * Parses a semicolon-separated reply of key={value} parts. For
	 * "resultStatus={9000};memo={};result={x}", resultStatus becomes "9000". Empty input leaves
	 * every field null.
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

		/**
		 * Returns the text between "key={" and the last "}" of that single part; each part is
		 * passed in separately after the split.
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}

		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}
	}
	
	public final class ImageHolder{
		public ImageView image;
	}
	
	public final class TextHolder{
		public TextView content;
	}

	/**
	 * Serves introTexts cell by cell, reusing each row view's TextHolder through its tag.
	 */
	class IntroAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return introTexts.length;
		}

		@Override
		public Object getItem(int position) {
			return introTexts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.griditem_vip_intros, null);
				holder = new TextHolder();
				holder.content = (TextView) convertView.findViewById(R.id.gvi_content);
				convertView.setTag(holder);
			}else{
				holder = (TextHolder) convertView.getTag();
			}
			
			// Positions 0-3 are the column headings and get the off-white #fbfbfb background;
			// every other cell is plain white.
			if(position < 4){
				holder.content.setBackgroundColor(Color.parseColor("#fbfbfb"));
			}else {
				holder.content.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			holder.content.setText(introTexts[position]);
			return convertView;
		}
	}
	
	/**
	 * Reads giftList directly, so a list rebuilt by loadGifts reaches the grid only through the
	 * new adapter set there.
	 */
	class GiftAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return giftList.size();
		}

		@Override
		public Object getItem(int position) {
			return giftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.griditem_vip_intro_gift, null);
				holder = new ImageHolder();
				
				holder.image = (ImageView) convertView.findViewById(R.id.gi_vip_gift_iv);
				convertView.setTag(holder);
			}else{
				holder = (ImageHolder) convertView.getTag();
			}
			
			Map<String,Object> gift = giftList.get(position);
			// Bundled icons are set as drawables. Remote URLs go through Picasso, which falls back
			// to iv_cover_none if loading fails.
			if((Integer) gift.get("from") == 0){
				int res = (Integer) gift.get("res");
				holder.image.setImageResource(res);
			}else{
				String res = (String) gift.get("res");
				Picasso.with(context).load(res).error(R.drawable.iv_cover_none).into(holder.image);
			}
			return convertView;
		}
		
	}

}
