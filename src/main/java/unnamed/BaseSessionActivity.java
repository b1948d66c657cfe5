/*
 * Base activity that reacts to a login-expired event by showing one confirm dialog while it is
 * resumed. On confirm it clears stored chat messages and the talking view history, finishes the
 * index activity and itself, and opens the login screen in a new task. It also drops a second
 * start of the same target within 500 ms, for starts that reach startActivityForResult. Subclasses
 * must return true from usesEventBus to receive the expiry event at all.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.garsato.GarsatoApplication;
import com.garsato.ui.account.LoginExpiredDialog;
import com.garsato.ui.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("Registered")
public class BaseSessionActivity extends AppCompatActivity {
    /**
     * Set in onResume and cleared in onPause. An expiry event that arrives while the activity is
     * paused is dropped, not queued.
     */
    private boolean resumed;
    private LoginExpiredDialog expiredDialog;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (usesEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginExpiredEvent(LoginExpiredEvent event) {
        if(resumed){
            // Once created, the dialog field is never reset in this class, so each activity
            // instance shows at most one expiry dialog.
            if(expiredDialog == null){
                expiredDialog = new LoginExpiredDialog();
                expiredDialog.show(getSupportFragmentManager(),"LoginExpiredDialog");
                expiredDialog.setConfirmListener(this::logoutToLogin);
            }
        }
    }

    private void logoutToLogin(){
        // When clearToken returns true the method returns at once and the dialog stays open; the
        // cleanup below runs only when it returns false.
        if (LoginTokenStore.clearToken()) {
            return;
        }

        expiredDialog.dismissAllowingStateLoss();

        ChatMessageDao dao = new ChatMessageDao(getApplicationContext());
        dao.deleteAll();

        GarsatoApplication mApplication = (GarsatoApplication) getApplication();
        mApplication.getTalkingView().clearHistory();
        mApplication.getIndexActivity().finish();
        Intent intent = new Intent(mApplication, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (shouldStart(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }


    /**
     * These fields belong to each instance, unlike the dialog throttle, so different activities do
     * not block each other's starts.
     */
    private String lastTarget;
    private long lastTime;

    // Ignores a second start of the same target within 500 ms.
    protected boolean shouldStart(Intent intent) {
        String target;
        if (intent.getComponent() != null) {
            target = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            target = intent.getAction();
        } else {
            // An intent with neither a component nor an action is never throttled and does not
            // update the last target.
            return true;
        }

        // Example: two starts of the same class at 2000 and 2300 ms: lastTime 2000 is not below
        // 2300 - 500 = 1800, so the second start is dropped. A different target always passes.
        boolean shouldStart = !target.equals(lastTarget) ||
                lastTime < SystemClock.uptimeMillis() - 500;

        lastTarget = target;
        lastTime = SystemClock.uptimeMillis();
        return shouldStart;
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the activity
        // state has been saved.
        if (expiredDialog != null) {
            expiredDialog.dismissAllowingStateLoss();
        }
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean usesEventBus() {
        return false;
    }

}
