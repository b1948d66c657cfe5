/*
 * Fetches start-up data from the server on a worker thread and applies it on the handler's thread.
 * getStartMsg posts the device id and a fixed channel as a form. On HTTP 200 it passes the body
 * string to handler as msg.obj. handleMessage first stores level and title from "data" into the
 * "robot_talk" preferences and shows them on the TalkingView. It then hands the whole JSON to the
 * view only when "type" is non-zero. Other statuses and I/O or JSON errors are only logged, so the
 * view is left unchanged.
 */
package com.garsato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.ui.homepage.TalkingView;

public class StartActive {
	
	//定义上下文环境
	private Context cx;
	
	//传入父窗口（在获取启动信息时，需要更新界面的数据）
	private TalkingView tv;
	
	//Handle消息类
	final Handler handler = new Handler() { 
		// The handler is bound to the looper of the thread that constructs StartActive, so that
		// thread needs a Looper, and this method runs there rather than on the download thread.
		@Override 
		public void handleMessage(Message msg) { 
			String receivedtext = (String)msg.obj;

			Log.e("startActive","json="+receivedtext);
			
			// This runs before the type check, so level and title are saved and shown even when
			// type is 0. A parse failure there is caught inside setLevel and does not stop this
			// method.
			setLevel(receivedtext);
			
			try {
				JSONObject jobj = new JSONObject(receivedtext);
				// getInt throws when "type" is missing or not numeric, so the view then receives
				// nothing.
				int act_type = jobj.getInt("type");
				if(act_type!=0){
					//type为0时不需要调整UI，否则把返回的数据交给界面处理
					tv.onReceiveActiveData(receivedtext);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		} 
	};
	
	//初始化
	public StartActive(Context cx,TalkingView tv){
		this.cx = cx;
		this.tv = tv;
	}
	
	//设置玩家的等级以及等级描述
	private void setLevel(String json){
		try {
			JSONObject jobj = new JSONObject(json);
			// Both keys must be present under "data". A missing one throws before any write,
			// leaving preferences and the view as they were.
			int level = jobj.getJSONObject("data").getInt("level");
			String title = jobj.getJSONObject("data").getString("title");
			
			SharedPreferences sp = cx.getSharedPreferences("robot_talk", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = sp.edit();

			editor.putInt("level", level);
			editor.putString("title", title);
			// commit writes synchronously on the handler's thread.
			editor.commit();
			
			tv.setLevelDesc(level, title);
			
			Log.e("","level="+level);
			Log.e("","title="+title);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getStartMsg() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
				String imei = HttpConfig.getOpenid(cx);
				String channel = "2001";
				String actionUrl = "https://m.robotapp.example/api.php?cmd=startActive";
				HttpPost httpRequest = new HttpPost(actionUrl);
				DefaultHttpClient dhc = new DefaultHttpClient();
				// Only the connect phase is limited, to 10000 ms.
				dhc.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("imei", imei));
				params.add(new BasicNameValuePair("channel", channel));
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse httpResponse = dhc.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						
						Log.e("Setting",strResult);
						
						// The full body travels as obj with what 0, and handleMessage reads it
						// back as a String.
						Message message = handler.obtainMessage(0, strResult);
						handler.sendMessage(message);
						
					} else {
						String strResult = "" + httpResponse.getStatusLine().getStatusCode();
						Log.e("Setting", strResult);
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// This runs on every path, including after exceptions, and releases the
					// client's connections.
					dhc.getConnectionManager().shutdown();
				}

            }
        });
        thread.start();
	}
	
}
