/*
 * Reports an ad error to a remote statistics endpoint, but only when the "if_count_adver" flag in
 * the "robot_talk" preferences is true. Each report is posted to a Handler tied to the
 * constructing thread, which starts a new thread for the HTTP GET through NetworkTools.getContent.
 * The response is only logged.
 */
package com.garsato.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garsato.activity.NetworkTools;

import java.net.URLEncoder;

/**
 * 《广告》机器人的广告错误统计管理类
 *
 */
public class AdverStatistics {

	private Context context;										//context对象
	private Handler adHandler = null;								//handler对象
	/**
	 * Read once in the constructor, so later changes to the preference do not reach this instance.
	 */
	private Boolean ifCountAdver = false;							//是否统计广告

	/**构造函数:主要是从配置文件中获取是否统计广告设置*/
	public AdverStatistics(Context context) {
		this.context = context;
		// new Handler() binds to the current thread's Looper, so the constructor must run on a
		// thread that has one, such as the main thread.
		adHandler = new Handler();

		ifCountAdver = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getBoolean("if_count_adver", false);
	}

	/**
	 * 统计广告错误的具体信息
	 * 参数：AdTypeMsg==广告类型
	 * 		AdStatusMsg==广告错误详细信息
	 * */
	public void addupOnce(final String AdTypeMsg, final String AdStatusMsg){
		if(ifCountAdver) {

			// The request is scheduled 100 ms later through the Handler and then runs on a
			// background thread.
			adHandler.postDelayed(new Runnable()    {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
					try{
						// Only the status text is URL-encoded; the type string is appended exactly
						// as passed in.
						String url = "http://www.adstats.example/index.php?mod=cmsadmin&act=maidAdErr&type=" + AdTypeMsg + "&status=" + URLEncoder.encode(AdStatusMsg, "utf-8");
						String result = NetworkTools.getContent(url);

						Log.e("TEST", "广告错误统计反馈："+result);

					}catch(Exception e){
						// Any failure, network or encoding, is swallowed here and nothing is
						// retried.
						Log.e("testadRunnable", "false");
					}
						}
					}).start();
				}
			}, 100L);
		}
	}
}
