package qsbk.app.core.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.stat.StatService;

import java.util.Properties;

import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.DisplayUtils;

/** Base of the live module's screens: onCreate sets getLayoutId() as content, then runs initView and initData. */
public abstract class BaseActivity extends FragmentActivity {
    protected boolean isOnResume;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mSavingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AccountManager.getInstance().init(this);
        super.onCreate(savedInstanceState);
        if (isStatusBarTransparent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isNeedImmersiveNavigationBar()) {
            DisplayUtils.setTransparentNavigationBar(this);
        }
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public Activity getActivity() {
        return this;
    }

    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeDelayed(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /** Height of the navigation bar that the content lies under (0 when it has its own space). */
    public int getNavigationHideHeight() {
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        return insets != null && isNeedImmersiveNavigationBar() ? insets.getStableInsetBottom() : 0;
    }

    /** Reports an event that lasted duration ms, with its label and extra values. */
    public void statEventDuration(String event, String label, long duration, String... values) {
        Properties properties = new Properties();
        properties.setProperty("label", label);
        properties.setProperty("duration", String.valueOf(duration));
        for (int i = 0; i < values.length; i++) properties.setProperty("value" + i, values[i]);
        StatService.trackCustomKVEvent(this, event, properties);
    }

    public void showSavingDialog(int messageId) {
        hideSavingDialog();
        mSavingDialog = ProgressDialog.show(this, null, getString(messageId), true, false);
    }

    public void hideSavingDialog() {
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
        }
        mSavingDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSavingDialog();
        mHandler.removeCallbacksAndMessages(null);
    }
}
