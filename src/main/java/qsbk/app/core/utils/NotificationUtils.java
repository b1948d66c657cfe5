package qsbk.app.core.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
