/*
 * Runs the launch splash screen. It picks the next screen and may show a full-screen ad first.
 * onCreate starts two config requests and two delayed fallback jumps, and adds a home-screen
 * shortcut once. The ad-config reply comes back from a worker thread to adHandler, which saves the
 * flags and may load a SplashAD into the container. The fields adFlag and totalFlag are shared by
 * the timers, the ad listener and onPause, so that only the first qualifying path opens the next
 * screen.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsato.util.AdverStatistics;
import com.garsato.util.HttpLoader;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.tencent.upload.UploadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint warns about adHandler, an anonymous Handler subclass that holds a reference to this
 * activity; this annotation silences that warning.
 */
@SuppressLint("HandlerLeak")
public class Welcome extends Activity{
	
	/**
	 * Delay in milliseconds for two things: the jump when no ad is shown, and how long a shown ad
	 * stays before the home screen opens.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 5000;
	/**
	 * Set to true only in onADPresent, so the 5 s timer leaves the jump to the ad's own timer.
	 */
	private boolean adFlag = false;
	/**
	 * While still true after 8 s, the fallback timer opens the home screen; an ad callback or
	 * onPause clears it.
	 */
	private boolean totalFlag = true;
	/**
	 * Ad switches from the ad-config reply. Any failure sets both to 1, so interadvStatus 1 is
	 * also the default that allows a splash ad.
	 */
	private int status,interadvStatus;
	private SharedPreferences sp,ad_sp;
	private Context context;
	private AdverStatistics statis;
	private FrameLayout container;
	private String channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.welcome);
		context = getApplicationContext();
		sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		ad_sp = getSharedPreferences("ad_sp", Context.MODE_PRIVATE);
		statis = new AdverStatistics(context);
		// The channel must be read before getAdConfig starts its thread, because that thread posts
		// the channel value.
		getChannel();
		getAdConfig();
//向云端请求服务器配置信息
		getAppConfig();

		container = (FrameLayout) this.findViewById(R.id.splashcontainer);
		
		// At 5 s a new user goes to the guide screen. A returning user goes home unless an ad has
		// been shown. If an ad is present, nothing happens here and the ad's own 5 s timer does
		// the jump.
		new Handler().postDelayed(new Runnable() {
            public void run() {
                //推送的处理
                SharedPreferences sharedPreferences = getSharedPreferences("robot_talk", MODE_PRIVATE);
                String strMsg = sharedPreferences.getString("PUSH_MSG", "");
                Log.i("content", "PUSH_MSG" + strMsg);
                //从通知栏进入
                Bundle extras = getIntent().getExtras();
                Log.i("content", "enter welcome and extras:"+extras);

                //判断是否是新用户
                SharedPreferences pref = getSharedPreferences("robot_talk", MODE_PRIVATE);
                boolean isNewComer = pref.getBoolean("IsNewComer", true);
                //新用户进入引导页；非新用户且没有开屏广告时进入首页
                if(isNewComer) {
                    Intent mainIntent = new Intent(Welcome.this, GuideActivity.class);
                    Welcome.this.startActivity(mainIntent);
                    Welcome.this.finish();

                }else if(!adFlag){
                	Log.e("TEST", "无广告5秒跳转");
                    Intent mainIntent = new Intent(Welcome.this, IndexActivity.class);
                    Welcome.this.startActivity(mainIntent);
                    Welcome.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGHT);
		
		//8秒后再判断是否执行跳转
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Starting any other screen triggers onPause, which clears totalFlag. So this
				// fires only if nothing has left this screen and no ad callback has run.
				if(totalFlag){
					Log.e("TEST", "无响应8秒后跳转");
					Intent mainIntent = new Intent(Welcome.this, IndexActivity.class);
					Welcome.this.startActivity(mainIntent);
					Welcome.this.finish();
				}
			}
		}, 8000);

		// The flag is written false before addShortcut runs, so the shortcut broadcast goes out
		// only once for this app's stored data.
		SharedPreferences pref = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		boolean isFirstIn = pref.getBoolean("shortcut", true);
		if (isFirstIn) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("shortcut", false);
            editor.commit();
			addShortcut();
		}

	}
	
	/**
	 * Created on the main thread, so this handler runs on the main looper. The worker thread in
	 * getAdConfig hands results here so the saved flags and the ad view are handled on the UI
	 * thread. What values: 0 carries the response body, -1 means a non-200 status, -2 means an
	 * exception.
	 */
	Handler adHandler = new Handler(){

        public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 0:
				String str = msg.obj.toString();
		    	Log.e("TEST", "广告配置>>>"+str);
				try {
					JSONObject result = new JSONObject(str);
					// Only ret 0 is taken as valid. Any other ret, a missing key or bad JSON falls
					// back to status 1 and interadvStatus 1.
					int ret  = result.getInt("ret");
					if(ret==0){
					
						status = result.getInt("status");
						interadvStatus = result.getInt("interadvStatus");
						
						}else{
					//网络成功，但返回的ret!=0
						status=1;
						interadvStatus=1;
						
				}
				} catch (Exception e) {
					Log.e("TEST", "json解析异常>>>"+e.toString());
					status=1;
					interadvStatus=1;
				}
	    	break;
	    	case -1:
	    		status=1;
				interadvStatus=1;
	    	break;
	    	case -2:
	    		status=1;
				interadvStatus=1;
	    	break;
			}
	    	// The flags are saved on every path, including failures, so later screens read the
	    	// same values used here.
	    	SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);		
			SharedPreferences.Editor editor3 = sp.edit();
			editor3.putInt("ad_status", status);
			editor3.putInt("ad_interadvStatus", interadvStatus);
			editor3.commit();
			
			boolean isNewComer = sp.getBoolean("IsNewComer", true);
			//判断插屏广告发出的标准：1.非新手，2.插屏广告开启状态
			// A config that arrives after the 5 s jump finds this screen finishing and loads no splash ad.
			if(!isNewComer&&interadvStatus==1&&!isFinishing()){
				// The SplashAD draws into the splashcontainer FrameLayout and reports back through
				// this listener.
				SplashAD splashAD = new SplashAD(Welcome.this, container, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
					@Override
					public void onNoAD(int arg0) {
						Log.e("TEST", "开屏:onNoAD, errorcode="+arg0);
						//进行广点通开屏打点
						statis.addupOnce("GDT_Splash_NoAd", arg0+"");
						// Clearing totalFlag stops the 8 s fallback. If this arrives before 5 s,
						// the 5 s timer still jumps because adFlag is false.
						adFlag = false;
						totalFlag = false;
					}
				
					@Override
					public void onADPresent() {
						Log.e("TEST", "开屏：onADPresent");
						// An ad that shows after the 5 s jump must not open the home screen a second time.
						if (isFinishing()) {
							return;
						}
						// Example: config at 1 s, ad shown at 2 s. The 5 s timer skips because
						// adFlag is true, the 8 s timer skips because totalFlag is false, and this
						// post opens the home screen at 7 s.
						adFlag = true;
						totalFlag = false;
						new Handler().postDelayed(new Runnable() {
					            public void run() {
					                Intent mainIntent = new Intent(Welcome.this, IndexActivity.class);
					                Welcome.this.startActivity(mainIntent);
					                Welcome.this.finish();
					            }
					        }, SPLASH_DISPLAY_LENGHT);
					}

					@Override
					public void onADDismissed() {
						Log.e("TEST", "开屏：onADDismissed");
						
					}
				
					});
				}
			}
		};
		
    @Override
	protected void onPause() {
		super.onPause();
		//检验app是否切到了后台
		totalFlag=false;
		Log.e("TEST", "welcome->onPause:"+totalFlag);
	}
	
	//获取云端配置信息
	private void getAppConfig(){
		/**   配置信息请求   **/
		SharedPreferences.Editor edit = sp.edit();
		//统计开关设置
		edit.putBoolean("if_count_adver", false);
		edit.putBoolean("alladcount", false);
		//白条活动状态与插屏广告状态默认值
		edit.putInt("whitebarstatus", 1);
		edit.putInt("interstitialad", 0);
		edit.commit();
		//控制广告标志
		SharedPreferences.Editor editor5 = ad_sp.edit();
		editor5.putBoolean("ad_change", false);
		editor5.commit();
		String geturl = "https://m.appserver.example/index.php?mod=garsato&act=appconfig&openid=" + HttpConfig.getOpenid(context);
		// The response handler reads the reply, then commits one editor for each key that is
		// present. If a later key fails to parse, the keys already read stay saved.
		HttpLoader.get(geturl, null, new JsonHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject appconfig) {
				try {
					if (appconfig.has("photosign")) {
						String sign = appconfig.getString("photosign");
						// The fresh sign is used for upload authorization at once and is also
						// cached for authorPhotoSign.
						UploadManager.authorize("YOUR_UPLOAD_APP_ID", HttpConfig.getOpenid(context), sign);

						SharedPreferences.Editor edit = sp.edit();
						edit.putString("photosign", sign);
						edit.commit();
					}
					if (appconfig.has("maidsocial")) {
						int socialstatus = appconfig.getInt("maidsocial");
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("socialstatus", socialstatus);
						edit.commit();
						Intent intent = new Intent();
						intent.setAction("socialstatus");
						intent.putExtra("socialstatus", socialstatus);
						// The socialstatus broadcast lets any registered receiver pick up the new
						// value without reading preferences.
						sendBroadcast(intent);
					}
					
					if (appconfig.has("host")) {
						JSONObject host = appconfig.getJSONObject("host");
						String ip = host.getString("onlineSvr");
						int port = host.getInt("onlineSvrPort");
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("onlineSvr", ip);
						edit.putInt("onlineSvrPort", port);
						edit.commit();
					}
					
					if(appconfig.has("ifstatistics")){
						int ifstatistics = appconfig.getInt("ifstatistics");
						SharedPreferences.Editor edit=sp.edit();
						// The server sends 0 or 1, and it is stored as a boolean. Only 1 becomes
						// true; any other number becomes false.
						if(ifstatistics==1){
							edit.putBoolean("if_count_adver", true);
					}else{
							edit.putBoolean("if_count_adver", false);
					}
						edit.commit();
				}
					if(appconfig.has("adchange")){
						int adchange = appconfig.getInt("adchange");
						SharedPreferences.Editor editor = ad_sp.edit();
						if(adchange==1){
							editor.putBoolean("ad_change", true);
						}else{
							editor.putBoolean("ad_change", false);
					}
						editor.commit();
					}
					if(appconfig.has("alladcount")){
						int alladcount = appconfig.getInt("alladcount");
						SharedPreferences.Editor editor = sp.edit();
						if(alladcount==1){
							editor.putBoolean("alladcount", true);
						}else{
							editor.putBoolean("alladcount", false);
						}
						editor.commit();
					}
					//////////白条活动推送状态//////////
					if (appconfig.has("whitebarstatus")) {
						int whitebarstatus = appconfig.getInt("whitebarstatus");
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("whitebarstatus", whitebarstatus);
						editor.commit();
					}
					//////////插屏广告推送状态//////////
					if (appconfig.has("interstitialad")) {
						int interstitialad = appconfig.getInt("interstitialad");
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("interstitialad", interstitialad);
						editor.commit();
					}

				} catch (JSONException e) {
					// On a parse error or a failed request, upload authorization falls back to the
					// sign cached from an earlier successful reply.
					authorPhotoSign();
					e.printStackTrace();
				}
			}

			@Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
				authorPhotoSign();
			}
		});
	}
	
	private void authorPhotoSign() {
		SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		String sign = sp.getString("photosign", "");
		// An empty string means no sign was ever cached, so authorization is skipped.
		if (!sign.equals("")) {
			UploadManager.authorize("YOUR_UPLOAD_APP_ID", HttpConfig.getOpenid(context), sign);
		}
	}

	private void addShortcut()
    {
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        //快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
        // Asks the launcher not to add a second icon when one with the same name already exists.
        shortcut.putExtra("duplicate", false); 
        //快捷方式图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        // Tapping the shortcut sends ACTION_MAIN to this class, so it opens the splash screen
        // again.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this, this.getClass().getName());

        //快捷方式的动作
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);
        sendBroadcast(shortcut);
    }
	
	private void getChannel() {
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo;
			appInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Manifest meta-data that looks numeric is stored as an integer, and getString returns
			// null for it. The getInt fallback turns a value such as 1001 into "1001". A missing
			// package leaves channel null.
			channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
			if (channel == null) {
				int channel_int = appInfo.metaData.getInt("BaiduMobAd_CHANNEL");
				channel = channel_int + "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void getAdConfig() {
		// Android blocks network calls on the main thread, so the blocking POST runs here. Each
		// outcome is passed to adHandler as message 0, -1 or -2.
		new Thread() {
			@Override
			public void run() {
				String url = "http://m.appserver.example/index.php?mod=adcontrol&act=index";
				HttpPost hp = new HttpPost(url);
				DefaultHttpClient dhc = new DefaultHttpClient();
				// Connect and read timeouts of 5000 ms each.
				dhc.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				dhc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						5000);
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("channel", channel));
				params2.add(new BasicNameValuePair("version", HttpConfig.getVerName(context)));
				params2.add(new BasicNameValuePair("package", "garsato"));
				try {
					hp.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
					HttpResponse hr = dhc.execute(hp);
					if (hr.getStatusLine().getStatusCode() == 200) {
						String str = EntityUtils.toString(hr.getEntity());
						Message message = adHandler.obtainMessage(0, str);
						adHandler.sendMessage(message);
					} else {
						Log.e("TEST", "HTTP错误码>>>>"+hr.getStatusLine().getStatusCode());
					// 广告配置接口访问失败显示默认设置
						adHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					Log.e("TEST", e.toString());
					adHandler.sendEmptyMessage(-2);
				} finally {
					// Every attempt gets its own client, and its connections are closed whether
					// the request succeeds or fails.
					dhc.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
	
}
