package com.garsato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/**
 * Subclasses supply the layout, data and views and register this as the click listener. Every
 * click is forwarded to onViewClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected abstract void initLayout();
    protected abstract void onViewClick(View v);
    protected abstract void initData();
    protected abstract void initViews();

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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the activity. Repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
