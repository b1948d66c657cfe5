/*
 * Shows which phone, QQ and WeChat accounts are linked to the current login, and lets the user
 * link them, unlink them or log out. Bind info from the server is stored in phone, qq and wechat,
 * where the string "0" means not linked, and refreshBindStatus draws it. Linking QQ runs the
 * Tencent login and then the user-info callbacks, which end in bindAccount. Linking WeChat sends
 * an auth request whose code comes back later as a WechatAuthEvent. Unlinking and logout are
 * confirmed in dialogs and carried out in EventBus handlers. A successful QQ or WeChat link or
 * unlink saves the returned token through LoginTokenStore and then fetches bind info again.
 */
package com.garsato.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.account.BindInfoBean;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.login.CommonTokenBean;
import com.garsato.ui.login.LoginActivity;
import com.garsato.widget.LoadingView;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.WechatAuthEvent;
import unnamed.BaseEntityObserver;
import unnamed.GameApi;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.TencentSdkPatcher;
import unnamed.LoginTokenStore;
import unnamed.ChatMessageDao;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

public class AccountActivity extends BaseSessionActivity {

    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.tv_title)
    TextView mTxtTitle;
    @BindView(R.id.rl_mobile)
    RelativeLayout mLayoutMobile;
    @BindView(R.id.rl_qq)
    RelativeLayout mLayoutQQ;
    @BindView(R.id.rl_wechat)
    RelativeLayout mLayoutWechat;
    @BindView(R.id.tv_mobile)
    TextView mTxtMobile;
    @BindView(R.id.tv_qq)
    TextView mTxtQQ;
    @BindView(R.id.tv_wechat)
    TextView mTxtWechat;
    @BindView(R.id.btn_logout)
    Button mBtnLogout;
    @BindView(R.id.rl_main)
    RelativeLayout mLayoutMain;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    /**
     * Static, so the Tencent instance is created on the first QQ link attempt and reused by later
     * instances of this screen.
     */
    private static Tencent tencent;
    /**
     * Rebuilt on each QQ link attempt and also passed to onActivityResultData, so the result of
     * the QQ login screen reaches the same callbacks that were given to login. It is null until
     * the QQ row is first tapped for linking.
     */
    private IUiListener qqListener;

    /**
     * Server values for each account type: "0" means not linked, and any other value is shown as
     * it is. They stay null until the first bind info response sets them.
     */
    private String phone;
    private String qq;
    private String wechat;
    /**
     * Set from the QQ login response and sent with nickname when binding QQ.
     */
    private String openId;
    /**
     * Filled from the QQ user info response; it keeps its previous value if that response lacks a
     * nickname.
     */
    private String nickname;
    /**
     * Authorization code from the last WechatAuthEvent; bindAccount(3) sends it to the server.
     */
    private String wechatCode;

    private UnbindAccountDialog unbindDialog;
    private LogoutDialog logoutDialog;
    /**
     * Records which account the open unbind dialog is for ("phone", "qq" or "wechat").
     * onUnbindAccountEvent reads it when the confirmation arrives and sends it to the server as
     * the unbind target.
     */
    private String unbindType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        ButterKnife.bind(this);

        // initViews sets the title and shows the loading view. The view stays up until
        // refreshBindStatus hides it once bind info arrives.
        initViews();
        loadBindInfo();
    }

    private void initViews() {
        initTitle();
        showLoading();
    }

    private void initTitle() {
        mTxtTitle.setText("账号与绑定");
    }

    /**
     * Sends the login.bind_info request on an IO thread and handles the reply on the main thread.
     * On success it copies the three fields and redraws the rows. The bind and unbind success
     * paths and the updateBindInfo handler call it again to refresh the screen.
     */
    private void loadBindInfo() {
        GameApi api = RetrofitFactory.getInstance().getApi();

        RequestBody requestBody = ApiParams.build("login.bind_info");
        api.fetchBindInfo(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<BindInfoBean>() {
                    @Override
                    protected void onSuccess(BindInfoBean bean) {
                        phone = bean.getPhone();
                        qq = bean.getQq();
                        wechat = bean.getWechat();

                        refreshBindStatus();
                    }
                });
    }

    /**
     * Shows each linked value, or the shared default string when the value is "0", and picks the
     * logout label by guest status. It then reveals the main layout and hides loading. For
     * example, phone "0" and qq "12345" put the default text in the mobile row and 12345 in the QQ
     * row.
     */
    private void refreshBindStatus() {
        if (LoginTokenStore.isGuest()) {
            mBtnLogout.setText("退出游客模式");
        } else {
            mBtnLogout.setText("退出登录");
        }

        String defaultBindStatus = getString(R.string.account_bind_status);

        if (!"0".equals(phone)) {
            mTxtMobile.setText(phone);
        } else {
            mTxtMobile.setText(defaultBindStatus);
        }

        if (!qq.equals("0")) {
            mTxtQQ.setText(qq);
        } else {
            mTxtQQ.setText(defaultBindStatus);
        }

        if (!wechat.equals("0")) {
            mTxtWechat.setText(wechat);
        } else {
            mTxtWechat.setText(defaultBindStatus);
        }

        mLayoutMain.setVisibility(View.VISIBLE);
        hideLoading();
    }

    /**
     * ButterKnife's generated binding sends clicks on all five views here. The row handlers choose
     * between unlinking and linking from the current field values.
     */
    @OnClick({R.id.ib_back, R.id.rl_mobile, R.id.rl_qq, R.id.rl_wechat, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.rl_mobile:
                onMobileRowClick();
                break;
            case R.id.rl_qq:
                onQqRowClick();
                break;
            case R.id.rl_wechat:
                onWechatRowClick();
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A linked phone opens the unbind dialog with type 1. Otherwise BindMobileActivity starts
     * without a phoneToken extra; it posts updateBindInfo after a successful bind, which makes
     * this screen reload.
     */
    private void onMobileRowClick() {
        if (!"0".equals(phone)) {
            unbindType = "phone";
            showUnbindDialog(1);
        } else {
            Intent intent = new Intent(this, BindMobileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A linked QQ opens the unbind dialog with type 2. Otherwise the QQ login starts with scope
     * "all". Any valid session is logged out first, so both branches run a fresh authorization.
     */
    private void onQqRowClick() {
        if (!qq.equals("0")) {
            unbindType = "qq";
            showUnbindDialog(2);
        } else {
            showLoading();

            String qqAppId = "YOUR_QQ_APP_ID";
            if (tencent == null) {
                tencent = Tencent.createInstance(qqAppId, getApplicationContext());
            }

            if (!tencent.isQQInstalled(getApplicationContext())) {
                TencentSdkPatcher.injectSdkVersion(tencent);
            }

            // The listener is built before login so the same instance goes to login and, through
            // onActivityResult, to onActivityResultData.
            createQqListener();

            if (!tencent.isSessionValid()) {
                tencent.login(this, "all", qqListener);
            } else {
                tencent.logout(getApplicationContext());
                tencent.login(this, "all", qqListener);
            }
        }
    }

    /**
     * A non-empty response has its token saved and leads to the user info request. Error and
     * cancel only end the loading state.
     */
    private void createQqListener() {
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // A null or empty response only hides loading.
                if (o == null) {
                    hideLoading();
                    return;
                }
                JSONObject jsonResponse = (JSONObject) o;
                if (jsonResponse.length() == 0) {
                    hideLoading();
                    return;
                }
                // saveQqToken runs first because fetchQqUserInfo continues only when the session
                // is valid, and that depends on the token just set.
                saveQqToken(jsonResponse);
                fetchQqUserInfo();
            }

            @Override
            public void onError(UiError e) {
                Log.e("AccountActivity", "QQ onError errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail);
                ToastUtils.showToast("QQ授权出错");
                hideLoading();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        };
    }

    /**
     * The SDK receives the token and openid only when all three fields are non-empty. A missing
     * key throws JSONException, which is shown and hides loading. openId is assigned before
     * expires_in is read, so it keeps the new value even if expires_in is missing.
     */
    private void saveQqToken(JSONObject jsonResponse) {
        try {
            String accessToken = jsonResponse.getString("access_token");
            openId = jsonResponse.getString("openid");
            String expires_in = jsonResponse.getString("expires_in");

            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expires_in);
                tencent.setOpenId(openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast("QQ授权出错");
            hideLoading();
        }
    }

    /**
     * Reads the QQ profile with the saved token, then calls bindAccount(2). A failed nickname read
     * is only printed, so the bind still runs with the previous nickname, which is null if none
     * was read before.
     */
    private void fetchQqUserInfo() {
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject userInfo = (JSONObject) o;
                    Log.e("AccountActivity", "qq userInfo = " + userInfo);
                    try {
                        nickname = userInfo.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bindAccount(2);
                }

                @Override
                public void onError(UiError uiError) {
                    ToastUtils.showToast("授权失败，请重试");
                    hideLoading();
                }

                @Override
                public void onCancel() {
                    hideLoading();
                }
            };
            UserInfo info = new UserInfo(getApplicationContext(), tencent.getQQToken());
            info.getUserInfo(listener);
        }
    }

    /**
     * A linked WeChat opens the unbind dialog with type 3. Otherwise an auth request with scope
     * snsapi_userinfo is sent. The install check comes before showLoading, so a missing app leaves
     * no spinner.
     */
    private void onWechatRowClick() {
        if (!wechat.equals("0")) {
            unbindType = "wechat";
            showUnbindDialog(3);
        } else {
            IWXAPI api = WechatPayManager.getInstance(getApplicationContext()).getApi();
            if (!api.isWXAppInstalled()) {
                ToastUtils.showToast("请安装微信APP");
                return;
            }

            showLoading();

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            // The reply arrives later as a WechatAuthEvent, handled by onWechatAuthEvent, so
            // loading stays on until then.
            api.sendReq(req);
        }
    }

    // type 2 binds QQ, type 3 binds WeChat
    private void bindAccount(final int type) {
        // Builds the request for the given type with the stored login token. On success it saves
        // the returned token and reloads bind info; both failure callbacks hide loading after the
        // base handling. For a type other than 2 or 3 the body stays null and is passed on as it
        // is.
        GameApi api = RetrofitFactory.getInstance().getApi();

        RequestBody requestBody = null;
        switch (type) {
            case 2:
                requestBody = ApiParams.bindQqParams(LoginTokenStore.loadToken(), openId, nickname);
                break;
            case 3:
                requestBody = ApiParams.bindWechatParams(LoginTokenStore.loadToken(), wechatCode);
                break;
        }

        api.fetchCommonToken(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<CommonTokenBean>() {
                    @Override
                    protected void onSuccess(CommonTokenBean bean) {
                        // a true result is treated as failure
                        boolean failed = LoginTokenStore.saveToken(bean.getToken());
                        if (failed) {
                            ToastUtils.showToast("未知错误，请重试");
                            hideLoading();
                            return;
                        }

                        // The reload hides loading through refreshBindStatus, so the success path
                        // does not hide it here.
                        loadBindInfo();
                        ToastUtils.showToast("绑定成功");
                    }

                    @Override
                    protected void onFailWithData(CommonTokenBean bean, String msg) {
                        super.onFailWithData(bean, msg);
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        hideLoading();
                    }
                });

    }

    /**
     * Passes the numeric type (1 phone, 2 QQ, 3 WeChat) and the current phone value to the dialog
     * for every type. The dialog is kept in a field so onDestroy can dismiss it.
     */
    private void showUnbindDialog(int type) {
        unbindDialog = new UnbindAccountDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("unbindType", type);
        bundle.putString("mobile", phone);

        unbindDialog.setArguments(bundle);
        unbindDialog.show(getSupportFragmentManager(), "UnbindAccountDialog");
    }

    /**
     * Tells the dialog whether the user is a guest. The dialog is kept in a field so onDestroy can
     * dismiss it.
     */
    private void showLogoutDialog() {
        logoutDialog = new LogoutDialog();

        Bundle bundle = new Bundle();
        bundle.putBoolean("GuestMode", LoginTokenStore.isGuest());

        logoutDialog.setArguments(bundle);
        logoutDialog.show(getSupportFragmentManager(), "LogoutDialog");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnbindAccountEvent(EventMessage event) {
        if (!"UnbindAccount".equals(event.getMessage())) {
            return;
        }

        if ("phone".equals(unbindType)) {
            Intent intent = new Intent(this, VeriMobileActivity.class);
            intent.putExtra("mobile", phone);
            startActivity(intent);
        } else {
            GameApi api = RetrofitFactory.getInstance().getApi();

            RequestBody requestBody = ApiParams.unbindParams(LoginTokenStore.loadToken(), unbindType);
            api.refreshCommonToken(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<CommonTokenBean>() {
                        @Override
                        protected void onSuccess(CommonTokenBean bean) {
                            // a true result is treated as failure
                            boolean failed = LoginTokenStore.saveToken(bean.getToken());
                            if (failed) {
                                ToastUtils.showToast("未知错误，请重试");
                                hideLoading();
                                return;
                            }

                            loadBindInfo();
                            ToastUtils.showToast("解绑成功");
                        }

                        @Override
                        protected void onFailWithData(CommonTokenBean bean, String msg) {
                            super.onFailWithData(bean, msg);
                            hideLoading();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            hideLoading();
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(EventMessage event) {
        if (!"logout".equals(event.getMessage())) {
            return;
        }

        showLoading();

        GameApi api = RetrofitFactory.getInstance().getApi();

        RequestBody requestBody = ApiParams.build("login.logout");
        api.submitRequest(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity entity) {
                        // a true result is treated as failure
                        boolean failed = LoginTokenStore.clearToken();
                        if (failed) {
                            hideLoading();
                            return;
                        }

                        // This cleanup runs only after clearToken reports success. When clearToken
                        // returns true, the chat history and app views are left untouched and the
                        // user stays on this screen.
                        new ChatMessageDao(getApplicationContext()).deleteAll();

                        GarsatoApplication application = (GarsatoApplication) getApplication();
                        application.getTalkingView().reset();
                        application.getIndexActivity().finish();

                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    protected void onFailWithData(EmptyEntity entity, String msg) {
                        super.onFailWithData(entity, msg);
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        hideLoading();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatAuthEvent(WechatAuthEvent event) {
        wechatCode = event.getCode();
        if (!TextUtils.isEmpty(wechatCode)) {
            bindAccount(3);
        } else {
            hideLoading();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBindInfo(EventMessage event) {
        if (!"updateBindInfo".equals(event.getMessage())) {
            return;
        }

        showLoading();
        loadBindInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes used by the QQ SDK
        if (requestCode == 11101 || requestCode == 10102) {
            // Passes the QQ login screen's result to the listener built in createQqListener. Other
            // request codes go only to super.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * showLoading and hideLoading each change the view's visibility and its start or stop state
     * together.
     */
    private void showLoading() {
        ViewUtils.show(mLoadingView);
        mLoadingView.start();
    }

    private void hideLoading() {
        ViewUtils.hide(mLoadingView);
        mLoadingView.stop();
    }

    @Override
    protected void onDestroy() {
        if (unbindDialog != null) {
            unbindDialog.dismissAllowingStateLoss();
        }
        if (logoutDialog != null) {
            logoutDialog.dismissAllowingStateLoss();
        }

        super.onDestroy();
    }
}
