/*
 * Hosts a full-screen WebView that opens a statically set start URL and lets page script buy a
 * membership period through WeChat Pay or Alipay. Script calls the "payInfo" bridge, whose methods
 * move to the main thread, check the page host against the start URL, record a one-time statistics
 * event per period, and post an order to a payment server. A WeChat order goes to
 * WechatPayManager, and its outcome is picked up from the "wechat_pay_result" preference in
 * onResume. An Alipay order runs PayTask on a worker thread and returns through PayHandler. Both
 * paths end in refreshVipStatus, which writes the server's membership state into the same
 * preferences file.
 */
package com.garsato.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import unnamed.ApiParams;
import com.garsato.activity.HttpConfig;
import unnamed.BaseEntityObserver;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import io.reactivex.schedulers.Schedulers;
import unnamed.KeyboardUtil;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.WechatPayManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {

	/**
	 * Read only in onCreate; a null or empty value leaves the WebView blank and currentUrl null.
	 */
	public static String startUrl = null;
	/**
	 * Dereferenced without a null check in onResume, onKeyDown and the back-button handler, so it
	 * must be non-null while this activity is shown; "tieba" also switches the user agent in
	 * onCreate.
	 */
	public static String pageType = null;
	public static boolean showTopBar = true;
	private WebView webView;
	private Activity activity;
	private Context context;
	private Handler handler;
	/**
	 * Holds the start URL and never changes after onCreate, so isTrustedPage compares every page
	 * against the host of the first URL.
	 */
	private String currentUrl;
	IWXAPI wxApi;
	/**
	 * Checked before a WeChat order is placed so that no server order is created when the app is
	 * absent.
	 */
	private boolean wechatInstalled;
	private SharedPreferences prefs;
	private String openId;
	private PayHandler payHandler;
	
	private String prepayId;
	private String orderId;
	private long createTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The WXAPI is built and registered before super.onCreate, so wechatInstalled is already
		// final for this instance when the bridge can first be called.
		wechatInstalled = true;
		wxApi = WXAPIFactory.createWXAPI(this, null);
    	wxApi.registerApp("WECHAT_APP_ID");
    	if(!wxApi.isWXAppInstalled()){
    		wechatInstalled = false;
    	}
    	
		super.onCreate(savedInstanceState);    
    	
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
		setContentView(R.layout.web);

		this.context = this;
		this.activity = this;
		prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
		payHandler = new PayHandler(this);
		
		initBackButton();				
		
		handler = new Handler();
			
		// Final so the chrome and view clients below can update it whenever a title arrives or a
		// page finishes.
		final TextView titleView = (TextView)findViewById(R.id.web_title);
		
		webView = (WebView)findViewById(R.id.webview);
				
		WebChromeClient wcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("TEST", "TITLE=" + title);
				titleView.setText(title);
			}

		};
		webView.setWebChromeClient(wcc);

		webView.setWebViewClient(new WebViewClient() {

			// Loads every navigation in this same WebView and returns true, so links never leave
			// the activity and canGoBack keeps the history used by the back handlers.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				
				return true;
			}

			@Override
		    public void onPageFinished(WebView view, String url) {
				titleView.setText(view.getTitle());
		    }
					
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		if("tieba".equals(pageType)){
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.80 Safari/537.36");
		}
		
		// Exposes the PayBridge methods marked @JavascriptInterface to page script under the name
		// payInfo.
		webView.addJavascriptInterface(new PayBridge(), "payInfo");
		
		if(startUrl != null && startUrl.length() > 0){
			webView.loadUrl(startUrl);
			currentUrl = startUrl;
		}
	}
	
	public void initBackButton() {
		View backButton = findViewById(R.id.button_back);
		backButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN only swaps the pressed image; UP restores it and either steps back in web
				// history or closes the activity, since both pageType branches end in finish.
				switch (event.getAction()) {  
		        case MotionEvent.ACTION_DOWN:  
		        	((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.back_press));
		        	break;
		        case MotionEvent.ACTION_UP:       
		        	((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.back));
		        	if(webView.canGoBack()) {
		        		webView.goBack();
		        	}else{	        		
		        		if(pageType.equals("talk") || pageType.equals("activepre") || pageType.equals("push")){
		        			finish();
		        		}else{
		        			finish();
		        		}
		        	}
		            break;  
		        }
				return true;
			}
			
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		StatService.onPause(this); // 百度统计时长
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((GarsatoApplication)getApplication()).setActivity(this);
		
		// Applied on every resume, so a change to the static flag shows up the next time the
		// activity returns to the foreground.
		if(showTopBar){
			findViewById(R.id.image_viewer_top).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.image_viewer_top).setVisibility(View.GONE);
		}
		
		View button = findViewById(R.id.button_more);
		if (pageType.equals("talk")) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
		
		StatService.onResume(this); // 百度统计时长
		
		// -99 is the "nothing pending" sentinel. Any other value is reset to -99 before it is
		// handled, so a later resume cannot reprocess it. Only 0 triggers a membership refresh;
		// other codes are consumed silently.
		int wechatPayResult = prefs.getInt("wechat_pay_result", -99);
		
		if(wechatPayResult != -99){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.apply();
			switch(wechatPayResult){
				case 0:
				{
					refreshVipStatus();
					break;
				}
			}
		}
		KeyboardUtil.hideKeyboard(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first walks the WebView history; only once it is exhausted does a non-repeated
	    // press finish the activity, and repeated presses fall through to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	if(pageType.equals("talk") || pageType.equals("activepre")){
				finish();
			}else{
				finish();
			}

            return true;
        }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true only when both URLs exist and the host of the page now shown equals the host of
	 * currentUrl. For example, a start URL on a.com that later shows b.com returns false.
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
	 * Bridge methods run on a WebView thread rather than the UI thread, so each one posts its work
	 * to handler, created on the main thread in onCreate, before reading the WebView URL or the
	 * preferences.
	 */
	public class PayBridge{
		PayBridge(){
			
		}
		
		@JavascriptInterface
		public void payWithWechat(final String period, final String money){
			handler.post(new Runnable(){

				@Override
				public void run() {
					if (!isTrustedPage()) {
						return;
					}
					// Any period other than the literal one-year value is counted as the two-year
					// option. Each flag is set after its first event, so each event fires at most
					// once per install.
					if(period.equals("一年")){
						if(!prefs.getBoolean("vip_oneyear_web", false)){
							StatService.onEvent(context, "200441", "buyVIPWeb1", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_oneyear_web", true);
							editor.apply();
							
						}
					}else{
						if(!prefs.getBoolean("vip_twoyear_web", false)){
							StatService.onEvent(context, "200442", "buyVIPWeb2", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_twoyear_web", true);
							editor.apply();
							
						}
					}
					// money must be a decimal integer string; it is sent unchanged as total_fee.
					int price = Integer.parseInt(money);
					startWechatPay(price, period);
				}
				
			});
			
		}
		
		@JavascriptInterface
		public void payWithAlipay(final String period, final String money){
			handler.post(new Runnable(){

				@Override
				public void run() {
					if (!isTrustedPage()) {
						return;
					}
					if(period.equals("一年")){
						if(!prefs.getBoolean("vip_oneyear_web", false)){
							StatService.onEvent(context, "200441", "buyVIPWeb1", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_oneyear_web", true);
							editor.apply();
							
						}
					}else{
						if(!prefs.getBoolean("vip_twoyear_web", false)){
							StatService.onEvent(context, "200442", "buyVIPWeb2", 1);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("vip_twoyear_web", true);
							editor.apply();
							
						}
					}
					int price = Integer.parseInt(money);
					startAlipayPay(price, period);
				}
				
			});
		}
	}
	
	/**
	 * Builds a form with the login token and a body made of fixed text around period, then posts
	 * it. Only ret == 0 with prepay_id, orderid and createtime starts payment. A bad ret,
	 * malformed JSON or a network failure shows an error and records the same failure event.
	 */
	private void startWechatPay(int price, String period){
		if(!wechatInstalled){
			CommonUtils.showToast(context, "\u6CA1\u6709\u5B89\u88C5\u5FAE\u4FE1\uFF0C\u65E0\u6CD5\u5B8C\u6210\u652F\u4ED8", Toast.LENGTH_LONG);
			return;
		}
		
		final String type = "APP";
		final String uu = "2001";
		final String pid = "";
		StringBuilder sb = new StringBuilder();
	    sb.append("\u804A\u5929\u5973\u4EC6");
	    sb.append(period);
	    sb.append("\u4F1A\u5458\u589E\u503C\u670D\u52A1");    
	    final String body = sb.toString();
		
	    Map<String, String> paramList = new HashMap<String, String>();
	    paramList.put("openid", openId);
	    paramList.put("channelid", uu);
	    paramList.put("platformid", pid);
	    paramList.put("total_fee", price + "");
	    paramList.put("trade_body", body);
	    paramList.put("trade_type", type);
	    
	    String token = LoginTokenStore.loadToken();
		paramList.put("token", token);
	    
	    HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=WxOrder", paramList, new HttpHelper.StringCallback() {
			
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
				StatService.onEvent(context, "200382", "failToprePay", 1);
			}
			
			@Override
			public void onSuccess(String resposeString) {
				try{
					JSONObject root = new JSONObject(resposeString);
					int responseCode = root.getInt("ret");
					if(responseCode == 0){
						// Kept in fields and in preferences so the order can still be identified
						// after the activity is recreated.
						prepayId = root.getString("prepay_id");
						orderId = root.getString("orderid");
						createTime = root.getLong("createtime");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("wechat_prepay_id", prepayId);
						editor.putString("wechat_order_id", orderId);
						editor.apply();
						CommonUtils.showToast(context, "\u4E0B\u5355\u6210\u529F\uFF0C\u5F00\u59CB\u652F\u4ED8", Toast.LENGTH_SHORT);
						WechatPayManager manager = WechatPayManager.getInstance(context);
						manager.pay(prepayId, createTime);
					}
					else{
						CommonUtils.showToast(context, "\u8FDE\u63A5\u5931\u8D25\uFF0C\u6682\u65F6\u65E0\u6CD5\u652F\u4ED8", Toast.LENGTH_SHORT);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				}catch(JSONException e){
					ErrorLogger.log(e);
					CommonUtils.showNetworkError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			}
		});
	}
	
	/**
	 * Same request shape as startWechatPay, but it needs no installed-app check. A successful
	 * reply must carry orderInfo, which is passed directly to the Alipay SDK.
	 */
	private void startAlipayPay(int price, String period){
		final String type = "APP";
		final String uu = "2001";
		final String pid = "";
		StringBuilder sb = new StringBuilder();
	    sb.append("\u804A\u5929\u5973\u4EC6");
	    sb.append(period);
	    sb.append("\u4F1A\u5458\u589E\u503C\u670D\u52A1");    
	    final String body = sb.toString();
		
	    Map<String, String> paramList = new HashMap<String, String>();
	    paramList.put("openid", openId);
	    paramList.put("channelid", uu);
	    paramList.put("platformid", pid);
	    paramList.put("total_fee", price + "");
	    paramList.put("trade_body", body);
	    paramList.put("trade_type", type);
	    
	    String token = LoginTokenStore.loadToken();
		paramList.put("token", token);
	    
	    HttpHelper.postForm(context, "https://pay.example/index.php?mod=maidpayment&act=AliOrder", paramList, new HttpHelper.StringCallback() {
			
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}
			
			@Override
			public void onSuccess(String resposeString) {
				Log.d("TEST", "alipay->" + resposeString);
				try{
					JSONObject root = new JSONObject(resposeString);
					int responseCode = root.getInt("ret");
					if(responseCode == 0){
						String orderInfo = root.getString("orderInfo");
						CommonUtils.showToast(context, "\u4E0B\u5355\u6210\u529F\uFF0C\u5F00\u59CB\u652F\u4ED8", Toast.LENGTH_SHORT);
						startAlipay(orderInfo);
					}
					else{
						CommonUtils.showToast(context, "\u8FDE\u63A5\u5931\u8D25\uFF0C\u6682\u65F6\u65E0\u6CD5\u652F\u4ED8", Toast.LENGTH_SHORT);
					}
				}catch(JSONException e){
					ErrorLogger.log(e);
					CommonUtils.showNetworkError(context);
				}
			}
		});
	}
	
	/**
	 * PayTask.pay blocks until the user leaves the payment screen, so it runs on a new thread. The
	 * raw result string returns to the main thread as message what == 0.
	 */
	private void startAlipay(final String orderInfo){
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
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
	 * Holds the activity only weakly so queued messages or the delayed refreshes posted to it do
	 * not keep a finished activity in memory; messages arriving after collection are dropped.
	 */
	static class PayHandler extends Handler { 
        
        WeakReference <Activity> activityRef;
        
        public PayHandler(Activity activity) {       
            activityRef = new WeakReference<Activity>(activity);        
        }       
 
        @Override         
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            WebActivity activity = (WebActivity)activityRef.get();
            
            if (activity == null) {
                return;
            }
            
            switch(msg.what) {  
	            
	            case 0: {  
	            	activity.handlePayResult(msg.obj.toString());
	            	
	                break;
	            }
	        }
        }
    };
    
    /**
     * 9000 schedules a refresh after 3000 ms and 8000 after 5000 ms, both as Runnables on
     * payHandler. Any other status only shows a failure toast.
     */
    private void handlePayResult(String rawResult){
    	PayResultParser pay = new PayResultParser(rawResult);
    	String code = pay.getResultStatus();
		
    	if(code.equals("9000")){
    		CommonUtils.showToast(context, "\u652F\u4ED8\u6210\u529F\uFF0C\u8BF7\u8010\u5FC3\u7B49\u5F85\u5904\u7406\u7ED3\u679C", Toast.LENGTH_LONG);
    		payHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshVipStatus();
				}
			}, 3000);
    	}
    	else if(code.equals("8000")){
    		CommonUtils.showToast(context, "\u652F\u4ED8\u7ED3\u679C\u786E\u8BA4\u4E2D\uFF0C\u8BF7\u8010\u5FC3\u7B49\u5F85\u5904\u7406\u7ED3\u679C", Toast.LENGTH_LONG);
    		payHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshVipStatus();
				}
			}, 5000);
    	}
    	else{
    		CommonUtils.showToast(context, "\u652F\u4ED8\u5931\u8D25", Toast.LENGTH_LONG);
    	}
    }
    
    /**
     * Splits the raw Alipay result on ';' and takes each field's value from between "key={" and
     * the last '}'.
     */
    class PayResultParser{
    	private String resultStatus;
    	private String result;
    	private String memo;
    	
    	public PayResultParser(String raw) {
    		if (TextUtils.isEmpty(raw)){
                return;
            }
			
			String[] resultParams = raw.split(";");
			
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
    		return "resultStatus={"+resultStatus+"};memo={"+memo+"};result={"+result+"}";
    	}
    	
    	private String parseField(String content, String key) {
			String prefix = key + "={";
			// For "resultStatus={9000}" the prefix ends at index 14 and the last '}' is at 18,
			// giving "9000".
			return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
		}
    	
    	public String getResultStatus(){
    		return resultStatus;
    	}
    }
    
    /**
     * Fetches membership info on the io scheduler and handles it on the main thread. Only the
     * success path is overridden here, so a failed request leaves the stored state unchanged.
     */
    private void refreshVipStatus(){
		RetrofitFactory.getInstance()
				.getApi().getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken() ,
				""))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<VipInfoBean>() {
					@Override
					protected void onSuccess(VipInfoBean vipInfoBean) {
						long endTime = vipInfoBean.getVip_endtime();
						// isvip == 1 stores true with the server end time; any other value stores
						// false with end time 0, so the flag and time are always written together.
						if(vipInfoBean.getIsvip() == 1){
							CommonUtils.setVipState(context, true);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", true);
							editor.putLong("jsfaiukaekq", endTime);
							editor.apply();
						}
						else{
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", false);
							editor.putLong("jsfaiukaekq", 0);
							editor.apply();
							CommonUtils.setVipState(context, false);
						}
					}
				});

    }
}
