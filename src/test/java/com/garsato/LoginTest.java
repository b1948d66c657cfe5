package com.garsato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.garsato.bean.pub.VipInfoBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.account.AccountActivity;
import com.garsato.ui.account.BindMobileActivity;
import com.garsato.ui.account.VeriMobileActivity;
import com.garsato.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.LoginTokenStore;
import unnamed.RetrofitFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (guest, SMS code), refused input, an expired session and the account page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class LoginTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    /** Activities a test opened; destroyed after it, so none stays registered on the event bus. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The tab host, left for the next screen as Android leaves it: paused and stopped. */
    private static void indexBehind() {
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        opened.add(index);
        index.pause().stop();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeAll() {
        for (ActivityController<?> controller : opened) {
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException ignored) {
                    // that step was already done (the tab host behind is paused and stopped)
                }
            }
        }
        opened.clear();
    }

    @Before
    public void tipAlreadySeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("robot_talk", Context.MODE_PRIVATE)
                .edit().putBoolean("login_tip_shown", true).putBoolean("IsNewComer", false).commit();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap; the main looper then runs, so ButterKnife's one-click-at-a-time guard lets the next tap through. */
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Logs in by SMS code on the login screen, the code read from the stand-in. */
    private static LoginActivity smsLogin(String mobile) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class);
        shadowOf(login).clearNextStartedActivities();
        click(login.findViewById(R.id.ib_phone));
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        assertTrue(login.findViewById(R.id.btn_get_code).isEnabled());
        ShadowToast.reset();
        click(login.findViewById(R.id.btn_get_code));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_veri_code)).setText(standin.StandInServer.smsCode(mobile));
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> started(login) != null);
        return login;
    }

    @Test
    public void withNoTokenTheTabHostSendsToLogin() {
        LoginTokenStore.clearToken();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), started(index));
        assertTrue(index.isFinishing());
    }

    @Test
    public void guestLoginStoresATokenAndOpensTheIndex() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        shadowOf(login).clearNextStartedActivities();
        click(login.findViewById(R.id.ib_guest));
        waitFor(() -> started(login) != null);
        assertTrue(LoginTokenStore.loadToken().startsWith("guest"));
        assertEquals(IndexActivity.class.getName(), started(login));
    }

    @Test
    public void smsCodeLoginStoresATokenAndOpensTheIndex() throws Exception {
        LoginActivity login = smsLogin("13800138001");
        assertFalse(LoginTokenStore.loadToken().isEmpty());
        // A new number signs up: nickname and sex come first, then the index.
        assertEquals("com.garsato.ui.login.EditProfileActivity", started(login));
        LoginTokenStore.clearToken();
        LoginActivity again = smsLogin("13800138001");
        assertFalse(LoginTokenStore.loadToken().isEmpty());
        assertEquals(IndexActivity.class.getName(), started(again));
    }

    @Test
    public void aWrongPhoneAndAnEmptyCodeAreRefused() {
        LoginTokenStore.clearToken();
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.ib_phone));
        ((EditText) login.findViewById(R.id.et_mobile)).setText("12345");
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());
        click(login.findViewById(R.id.btn_login));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800138002");
        click(login.findViewById(R.id.btn_login));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertEquals("", LoginTokenStore.loadToken());
    }

    @Test
    public void anExpiredSessionShowsTheDialogAndReturnsToLogin() throws Exception {
        LoginTokenStore.saveToken(RetrofitFactory.getInstance().getApi().login(ApiParams.guestParams())
                .blockingFirst().getResult().getData().getToken());
        indexBehind();
        AppCompatActivity account = open(AccountActivity.class);
        shadowOf(account).clearNextStartedActivities();
        // The server no longer knows this token, so it answers result code 2.
        RetrofitFactory.getInstance().getApi().getVipInfo(ApiParams.vipInfoParams("user_0_expired", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<VipInfoBean>() {
                    @Override
                    protected void onSuccess(VipInfoBean data) {
                    }
                });
        waitFor(() -> account.getSupportFragmentManager().findFragmentByTag("LoginExpiredDialog") != null
                && ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("LoginExpiredDialog")).getDialog() != null);
        DialogFragment expired = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("LoginExpiredDialog");
        assertNotNull(expired);
        click(expired.getDialog().findViewById(R.id.tv_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(account));
        assertEquals("", LoginTokenStore.loadToken());
    }

    @Test
    public void theAccountPageShowsTheBindStateAndLogsOut() throws Exception {
        smsLogin("13800138003");
        indexBehind();
        AppCompatActivity account = open(AccountActivity.class);
        TextView mobile = (TextView) account.findViewById(R.id.tv_mobile);
        waitFor(() -> "13800138003".contentEquals(mobile.getText()));
        assertEquals("13800138003", mobile.getText().toString());
        assertEquals("未绑定", ((TextView) account.findViewById(R.id.tv_qq)).getText().toString());
        assertEquals("未绑定", ((TextView) account.findViewById(R.id.tv_wechat)).getText().toString());
        assertEquals("退出登录", ((TextView) account.findViewById(R.id.btn_logout)).getText().toString());

        shadowOf(account).clearNextStartedActivities();
        click(account.findViewById(R.id.btn_logout));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        click(confirm.getDialog().findViewById(R.id.tv_confirm));
        waitFor(() -> started(account) != null);
        assertEquals(LoginActivity.class.getName(), started(account));
        assertEquals("", LoginTokenStore.loadToken());
    }

    @Test
    public void theBoundMobileIsVerifiedWithTheCodeFromTheSmsOnly() throws Exception {
        smsLogin("13800138004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VeriMobileActivity.class).putExtra("mobile", "13800138004");
        ActivityController<VeriMobileActivity> controller = Robolectric.buildActivity(VeriMobileActivity.class, intent).setup();
        opened.add(controller);
        VeriMobileActivity verify = controller.get();
        ShadowToast.reset();
        click(verify.findViewById(R.id.tv_get_code));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        EditText code = (EditText) verify.findViewById(R.id.et_veri_code);
        assertEquals("", code.getText().toString());
        code.setText(standin.StandInServer.smsCode("13800138004"));
        shadowOf(verify).clearNextStartedActivities();
        click(verify.findViewById(R.id.btn_next));
        waitFor(() -> started(verify) != null);
        assertEquals(BindMobileActivity.class.getName(), started(verify));
    }

    @Test
    public void leavingTheLoginScreenWithTheFirstRunTipOpenDoesNotCrash() {
        RuntimeEnvironment.getApplication().getSharedPreferences("robot_talk", Context.MODE_PRIVATE)
                .edit().putBoolean("login_tip_shown", false).commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("ResultDialog"));
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void leavingTheAccountPageWithTheLogoutDialogOpenDoesNotCrash() throws Exception {
        LoginTokenStore.saveToken(RetrofitFactory.getInstance().getApi().login(ApiParams.guestParams())
                .blockingFirst().getResult().getData().getToken());
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        click(controller.get().findViewById(R.id.btn_logout));
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("LogoutDialog"));
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
