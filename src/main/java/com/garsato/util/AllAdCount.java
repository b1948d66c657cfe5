/*
 * Uploads an ad type and processing stage pair to a remote log endpoint when the "alladcount"
 * preference is true. getInstance hands out a shared instance, though the public constructor also
 * allows separate ones. Each upload is delayed 100 ms through a Handler and then sent on a fresh
 * thread, and its response is discarded.
 */
package com.garsato.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.garsato.activity.NetworkTools;

public class AllAdCount {
	
	private Handler adHandler = null;								//handler对象
	/**
	 * Read once at construction from "robot_talk"; the default of false turns every upload into a
	 * no-op.
	 */
	private Boolean alladcount = false;
	
	/**
	 * Only the Context of the first getInstance call is used, and only to read the flag, which
	 * then holds for the whole process.
	 */
	private static AllAdCount instance = null;
	
	public AllAdCount(Context context) {
		// The Handler binds to the Looper of the constructing thread, so the first getInstance
		// call must come from a thread that has one.
		adHandler = new Handler();
		
		alladcount = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).getBoolean("alladcount", false);
	}
	
    /**获得AllAdCount对象的单例*/
    public static AllAdCount getInstance(Context context) {
        if (instance == null) {
            instance = new AllAdCount(context);
        }
        return instance;
    }
    
    /**上传广告类型和处理阶段的日志*/
    public void uploadLog(int type , int process) {
    	if(alladcount){
			// Copied into final locals so that the anonymous Runnables below can read them.
			final int adType = type;
			final int adProcess = process;
    		// type and process are ints, so the URL needs no encoding. The request runs 100 ms
    		// later on a background thread, and failures are only logged.
    		adHandler.postDelayed(new Runnable()    {
                @Override
                public void run() {
                	new Thread(new Runnable() {
                		@Override
                		public void run() {
                	try{
                		String url = "http://www.adstats.example/index.php?mod=cmsadmin&act=uploadLog&type=" + adType + "&process=" + adProcess;
                		// The returned content is ignored; only an exception is noticed, in the
                		// catch below.
                		NetworkTools.getContent(url);
                		
                	}catch(Exception e){
                		Log.e("AllAdCount", "失败："+e.toString());
                	}
                		}
                	}).start();
                }
            }, 100L);
    	}
    }
}
