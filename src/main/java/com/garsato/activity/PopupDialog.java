/*
 * Builds a popup dialog showing the user's level. It first shows the level and title cached in the
 * "robot_talk" preferences, then refreshes them from a server response. Builder.create inflates
 * the layout, fills in the cached values, wires the close image to the positive listener and calls
 * getContent. getContent posts the openid to the server on a worker thread and hands the JSON body
 * to a Handler, which updates the views in the shared layout field. create must therefore be
 * called on a thread with a Looper, such as the UI thread, because the Handler is built there.
 */
package com.garsato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupDialog extends Dialog {

	public PopupDialog(Context context, int theme) {
		super(context, theme);
		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				theme == 0 ? R.style.Theme_dialog : theme);
	}

	public PopupDialog(Context context) {
		super(context);
	}

	/**等级弹窗构建器*/
	public static class Builder {
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * Set by either setPositiveButton overload and invoked from the close image in create;
		 * when it is null, the close image gets no click listener.
		 */
		OnClickListener positiveButtonClickListener;
		Context context;
		/**
		 * Inflated by create and read later by the Handler in getContent, so getContent must run
		 * only after layout is assigned.
		 */
		RelativeLayout layout;
		Handler handler;
		
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {

			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// The int overloads resolve a string resource through the builder's context; the cast
			// to String assumes the resource has no styling spans.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			return this;
		}
		
		/**加载等级标题和升级提示**/
		private void getContent(){
			 // The handler is assigned before the worker thread starts, so the field is never null
			 // when the thread posts to it.
			 handler=new Handler(){
				public void handleMessage(Message msg){
					String str_result=(String)msg.obj;
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(str_result);
				    	// Each view is updated only when its keys are present, and missing keys
				    	// leave the cached text in place. For example, {"level":3,"title":"T"}
				    	// sets the current level to "Lv.3  T".
				    	if(jsonobj.has("level") && jsonobj.has("title")){
				    		TextView level = (TextView) layout.findViewById(R.id.current_level);
				    		String level_txt="Lv."+jsonobj.get("level").toString()+"  "+jsonobj.get("title").toString();
							level.setText(level_txt);
				    	}
				    	if(jsonobj.has("next_day")){
				    		TextView next_day = (TextView) layout.findViewById(R.id.next_day);
							next_day.setText(jsonobj.get("next_day").toString());
				    	}
				    	if(jsonobj.has("next_level") && jsonobj.has("next_title")){
				    		TextView next_level = (TextView) layout.findViewById(R.id.next_level);
				    		String next_level_txt="Lv."+jsonobj.get("next_level").toString()+"  "+jsonobj.get("next_title").toString();
							next_level.setText(next_level_txt);
				    	}
				    	if(jsonobj.has("next_prior")){
				    		TextView next_prior = (TextView) layout.findViewById(R.id.next_prior);
							next_prior.setText(jsonobj.get("next_prior").toString());
				    	}
					} catch (JSONException e) {
						e.printStackTrace();
					}			
				}
			};
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					// The request sends the openid from HttpConfig and the fixed channel id "2001"
					// as a UTF-8 form body.
					String imei = HttpConfig.getOpenid(context);
					String url = "http://api.example/api.php?cmd=getNick";
					HttpPost httpPost = new HttpPost(url);
					
					DefaultHttpClient hc = new DefaultHttpClient(); // 创建httpClient对象
					hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("openid", imei));
					params1.add(new BasicNameValuePair("channelid", "2001"));
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
						HttpResponse httpResponse = hc.execute(httpPost);
						// Only a 200 response is forwarded to the handler; any other status is
						// logged and nothing changes.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String str_result = EntityUtils.toString(httpResponse.getEntity());
							Log.e("level dialog", str_result);
							//控件放到最新的一个消息队列中，并通过message封装,然后发送通知
							Message msg = handler.obtainMessage(0,str_result);
							handler.sendMessage(msg);		
							
						} else {
							Log.e("level dialog", httpResponse.getStatusLine().getStatusCode() + "");
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The client is created per call, so its connection manager is shut down
						// in finally whether the request succeeded or threw.
						hc.getConnectionManager().shutdown();
					}
				}
			});
			thread.start();	
		}
		
		public PopupDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The dialog uses the Theme_dialog style and asks for no title bar; the layout is
			// later given a fixed height of 250.
			final PopupDialog dialog = new PopupDialog(context,R.style.Theme_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.popupdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 250));
			SharedPreferences sp=context.getSharedPreferences("robot_talk",Context.MODE_PRIVATE);
			// Cached defaults: level 1 and the built-in title, shown until the server response
			// arrives.
			String title = sp.getString("title","初次相识");
			int level = sp.getInt("level",1);
			TextView lev = (TextView) layout.findViewById(R.id.current_level);
			String level_txt="Lv."+level+"  "+title;
			lev.setText(level_txt);
			// set the confirm button
			if (positiveButtonClickListener!=null) {
				ImageView comfirm = (ImageView) layout.findViewById(
						R.id.ad_close);
				comfirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(
								dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 250));
			// Started after the layout is set up, so the async response can overwrite the cached
			// text even after the dialog is shown.
			getContent();
			return dialog;
		}
		
	}
}
