package qsbk.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AccountManager.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "WiFi", the mobile subtype name (e.g. "LTE"), or null with no network. */
    public String getNetworkDetailType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) return null;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : info.getSubtypeName();
    }
}
