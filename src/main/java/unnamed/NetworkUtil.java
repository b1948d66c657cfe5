/*
 * Reports whether the active network, looked up through the application-wide context, is
 * connected; it returns false when there is no connectivity service or no active network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsato.GarsatoApplication;

public class NetworkUtil {
    public  static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) GarsatoApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        return ni != null && ni.isConnected();
    }
}
