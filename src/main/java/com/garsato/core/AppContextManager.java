package com.garsato.core;

import android.content.Context;

/**
 * Holds the application context, set once when the application starts.
 */
public class AppContextManager {
    private static final AppContextManager INSTANCE = new AppContextManager();
    private Context context;

    public static AppContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
