/*
 * Defines four broadcast action names and three callback interfaces for login and message events.
 * onReceive compares the incoming action with these names, but it stores nothing and calls no
 * callback.
 */
package com.garsato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BottleChatReceiver extends BroadcastReceiver {

	public static final String LOGINFO = "loginfo";
	public static final String WECHARTMSG = "wechart_msg";
	public static final String BOTTLEMAINMSG = "bottlemain_msg";
	public static final String BOTTLECHATMSG = "bottlechat_msg";

	@Override
	public void onReceive(Context context, Intent intent) {

		// An intent without an action makes getAction() return null, and this comparison then
		// throws NullPointerException.
		if (!intent.getAction().equals(LOGINFO)
				&& !intent.getAction().equals(WECHARTMSG)
				&& !intent.getAction().equals(BOTTLEMAINMSG)) {
			intent.getAction().equals(BOTTLECHATMSG);
		}

	}

	/*
	 * 登录回调接口
	 */
	public interface onLoginCallback {

		public void onLogin(String isSuc);

	}

	/*
	 * 首页回调接口
	 */
	public interface onMessageWechart {

		public void onMessage(String isSuc);

	}

	/*
	 * 瓶子首页回调接口
	 */
	public interface onMessageBottleMain {

		public void onMessage(String isSuc);

	}
}
