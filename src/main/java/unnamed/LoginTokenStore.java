/*
 * Keeps the login token as the request_token string in the private robot_talk preferences, read
 * and written through the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsato.GarsatoApplication;

public class LoginTokenStore {
    public static boolean saveToken(String token) {
        Context context = GarsatoApplication.getAppContext();
        SharedPreferences pref = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("request_token", token);
        return !editor.commit();
    }

    /**
     * Returns an empty string when nothing is stored, so isGuest is then false.
     */
    public static String loadToken() {
        SharedPreferences pref = GarsatoApplication.getAppContext().getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        return pref.getString("request_token", "");
    }

    public static boolean clearToken() {
        SharedPreferences pref = GarsatoApplication.getAppContext().getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("request_token");
        return !editor.commit();
    }

    /**
     * Decides guest mode only from the token starting with "guest".
     */
    public static boolean isGuest() {
        return loadToken().startsWith("guest");
    }
}
