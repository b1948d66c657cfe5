/*
 * Stand-in for Tencent XG push: the receiver base. A broadcast ACTION_PUSH_MESSAGE (extras content,
 * custom_content) is a pass-through message; ACTION_FEEDBACK with extra feedback "showed" or
 * "clicked" (action_type 0 clicked, 2 cleared; activity = the class the notification opens, else
 * the launcher) reports a notification.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent));
        } else if (ACTION_FEEDBACK.equals(intent.getAction()) && "showed".equals(intent.getStringExtra("feedback"))) {
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
        } else if (ACTION_FEEDBACK.equals(intent.getAction()) && "clicked".equals(intent.getStringExtra("feedback"))) {
            XGPushClickedResult result = new XGPushClickedResult(intent);
            onNotifactionClickedResult(context, result);
            if (result.getActionType() == 0L) {
                String activity = intent.getStringExtra("activity");
                Intent open = activity != null ? new Intent().setClassName(context, activity)
                        : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
