package com.garsato.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/**
 * Subclasses supply the layout, data and views and register this as the click listener. Every
 * click is forwarded to onViewClick. Also the base the code names BaseNoBackActivity,
 * unnamed.BaseActivity, com.garsato.base.BaseActivity and BaseTemplateActivity; a hook a screen
 * does not supply does nothing.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected void initLayout() {}
    protected void onViewClick(View v) {}
    protected void initData() {}
    protected void initViews() {}
    /** A screen that returns true is registered on the default EventBus while it exists. */
    protected boolean useEventBus() { return false; }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initLayout, because requesting a window feature after
        // setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initLayout();
        // initData runs before initViews so that the listeners and adapters built there can use
        // the fields it sets.
        initData();
        initViews();
        if (useEventBus()) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (useEventBus()) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the activity. Repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A tab of the main screen (the BaseNoBackActivity screens) leaves back to its host.
            if (getParent() != null) {
                return getParent().onKeyDown(keyCode, event);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
