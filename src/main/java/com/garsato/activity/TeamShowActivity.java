/*
 * Shows a team web page in a full-screen WebView and feeds it local values. init reads "deviceId"
 * and "my_addr" from the "robot_talk" preferences, wires the back and apply buttons, and loads the
 * show page. After each page finishes, including the apply page and pages reached by going back,
 * the client defines the JS globals openid and addr and calls getData(). Back, from the on-screen
 * button or the hardware key, steps through WebView history first and leaves only when none
 * remains. StatService receives resume and pause events.
 */
package com.garsato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class TeamShowActivity extends Activity {
	WebView wv;
	ImageView btn_back;
	ImageView btn_apply;
	SharedPreferences sp; 
	
	public String openid;
	public String addr;
	
	private String teamshow = "http://www.robotapp.example/webapp/team/teamshow.html";
	private String teamapply = "http://www.robotapp.example/webapp/team/teamapply.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teamshow);
		
		init();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);  
    } 
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void init() {
    	sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE); 
        // These defaults apply only when the key has never been stored.
        openid = sp.getString("deviceId", "10086");
        addr = sp.getString("my_addr", "未知");
        
    	btn_back = (ImageView)findViewById(R.id.teamshow_btn_back);
    	btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(wv.canGoBack()){
					wv.goBack();
				}else{
					finish();
				}
			}
    	});
    	btn_apply = (ImageView)findViewById(R.id.teamshow_btn_apply);
    	btn_apply.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The apply page loads into the same WebView, so back returns to the team page.
				wv.loadUrl(teamapply);
			}
    	});
    	
    	wv = (WebView)findViewById(R.id.teamshow_wv_show);
        // JavaScript must be on because onPageFinished injects javascript: URLs. LOAD_NO_CACHE
        // makes each load fetch from the network.
        wv.getSettings().setJavaScriptEnabled(true);
    	wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	
    	wv.setWebViewClient(new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Returning false lets this WebView load every link itself instead of handing it
                // to another app.
                return false;  
            }  
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	// 把本地数据作为已转义的字符串传给页面
            	view.loadUrl("javascript:var openid = "+JSONObject.quote(openid)+";");  
            	// For example, an address a"b becomes "a\"b", so the injected line stays a single
            	// string assignment.
            	view.loadUrl("javascript:var addr = "+JSONObject.quote(addr)+";");  
            	// The three loads are issued in order, so openid and addr exist before getData()
            	// runs on each finished page.
            	view.loadUrl("javascript:getData();");
                super.onPageFinished(view, url);
            } 
            
        });  
    	
    	wv.setWebChromeClient(new WebChromeClient() {  
    		@Override  
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
            {  
	    			// The default alert is replaced with a non-cancelable dialog. result.confirm
	    			// is called only from the button, so the page's alert() stays blocked until it
	    			// is tapped.
	    			AlertDialog.Builder builder = new AlertDialog.Builder(TeamShowActivity.this).setTitle("温馨提示：").setMessage(message)  
	                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {  
	                        @Override  
	                        public void onClick(DialogInterface dialog, int which)  
	                        {  
	                            result.confirm();  
	                        }  
	                    });  
	              // A cancelable dialog could be closed with back without answering the JsResult.
	              builder.setCancelable(false);  
	              builder.create();  
	              builder.show();  
              // Returning true tells the WebView that this code handled the alert.
              return true;  
            }  
        });    
    	
    	wv.loadUrl(this.teamshow);

        // ADJUST_RESIZE shrinks the window while the keyboard is open. STATE_HIDDEN keeps the
        // keyboard closed when the activity opens.
        TeamShowActivity.this
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
	}

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The key is consumed while history exists. Otherwise the default handling finishes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {  
        	wv.goBack();  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }
	
}
