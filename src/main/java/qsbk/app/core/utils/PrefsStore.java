package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The live module's settings (one preferences file). */
public class PrefsStore {
    private static PrefsStore sInstance;
    private final SharedPreferences mPrefs;

    private PrefsStore() {
        mPrefs = AccountManager.getInstance().getAppContext().getSharedPreferences("qsbk_live", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore instance() {
        if (sInstance == null) sInstance = new PrefsStore();
        return sInstance;
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return mPrefs.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
