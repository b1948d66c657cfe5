/*
 * Runs sign-in by mobile verification code, QQ, WeChat or guest, then opens either the profile
 * editor for new sign-ups or IndexActivity. Each entry point sets loginType and collects its
 * credential. The code flow reads the two text fields, and QQ goes through the SDK login listener
 * and then a user-info fetch. WeChat gets its auth code either from a WechatAuthEvent or from
 * SharedPreferences when the activity resumes. All paths end in doLogin, which builds the request
 * for the given type, sends it on the IO thread and handles the result on the main thread.
 */
package com.garsato.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.login.LoginBean;
import com.garsato.ui.IndexActivity;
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
import unnamed.WechatAuthEvent;
import unnamed.BaseEntityObserver;
import unnamed.GameApi;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.KeyboardUtil;
import unnamed.ErrorLogger;
import unnamed.TencentSdkPatcher;
import unnamed.PhoneUtils;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import unnamed.DeviceUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

/**
 * 登录页面
 */
public class LoginActivity extends BaseSessionActivity {

    @BindView(R.id.tv_tip) TextView mTxtTip;
    @BindView(R.id.et_mobile) EditText mEdtMobile;
    @BindView(R.id.et_veri_code) EditText mEdtVeriCode;
    @BindView(R.id.btn_get_code) Button mBtnGetVeriCode;
    @BindView(R.id.btn_login) Button mBtnLogin;
    @BindView(R.id.ib_wechat) ImageButton mBtnWechat;
    @BindView(R.id.ib_qq) ImageButton mBtnQQ;
    @BindView(R.id.ib_guest) ImageButton mBtnGuest;
    @BindView(R.id.loading_view) LoadingView mLoadingView;
    @BindView(R.id.ll_guest) LinearLayout mLayoutGuest;
    @BindView(R.id.ll_login_way) LinearLayout mLayoutLoginWay;
    @BindView(R.id.ll_mobile_vericode) LinearLayout mLayoutMobileCode;

    /**
     * Static, so the SDK instance created on the first QQ login is reused for the rest of the
     * process.
     */
    private static Tencent qqApi;
    private SharedPreferences prefs;
    /**
     * False from a code request until the countdown finishes; mobileWatcher checks it before
     * enabling the code button.
     */
    private boolean canGetCode;
    private IUiListener qqListener;
    /**
     * 0 is mobile code, 1 QQ, 2 WeChat and 3 guest, matching the doLogin switch; onResume acts
     * only when it is 2.
     */
    private int loginType;
    private CountDownTimer countDownTimer;
    /**
     * openId and qqNickname are filled by saveQqToken and the QQ user-info callback, then read by
     * doLogin(1).
     */
    private String openId;
    private String qqNickname;
    /**
     * Set by onWechatAuthEvent or onResume just before doLogin(2) reads it.
     */
    private String wechatAuthCode;

    private TipDialog tipDialog;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        initFields();
        initView();
    }

    private void initFields() {
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        canGetCode = true;
    }

    private void initView() {
        mEdtMobile.addTextChangedListener(mobileWatcher);
        // The guest option stays visible only on the first install.
        if (!DeviceUtils.isFirstInstall()) {
            ViewUtils.hide(mLayoutGuest);
        }
        // The tip dialog is shown while the login_tip_shown flag is false; otherwise tipDialog
        // stays null, which onDestroy checks.
        boolean isTipShown = prefs.getBoolean("login_tip_shown", false);
        if (!isTipShown) {
            tipDialog = new TipDialog();
            tipDialog.show(getSupportFragmentManager(), "ResultDialog");
        }
    }

    @OnClick({R.id.btn_get_code, R.id.btn_login, R.id.ib_wechat, R.id.ib_qq, R.id.ib_phone, R.id.ib_guest, R.id.iv_phone_back, R.id.user_agreement})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                requestVeriCode();
                break;
            case R.id.btn_login:
                loginByCode();
                break;
            case R.id.ib_wechat:
                loginByWechat();
                break;
            case R.id.ib_qq:
                loginByQQ();
                break;
            case R.id.ib_guest:
                // Guest login needs no credential, so it goes straight to doLogin without showing
                // the loading view.
                loginType = 3;
                doLogin(3);
                break;
            case R.id.ib_phone:
                mLayoutMobileCode.setVisibility(View.VISIBLE);
                mLayoutLoginWay.setVisibility(View.GONE);
                break;
            case R.id.iv_phone_back:
                mLayoutMobileCode.setVisibility(View.GONE);
                mLayoutLoginWay.setVisibility(View.VISIBLE);
                break;
            case R.id.user_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
        }
    }

    private void requestVeriCode() {
        // The button is locked and the countdown started before the request is sent, so even a
        // failed send waits out the full minute.
        canGetCode = false;
        mBtnGetVeriCode.setEnabled(false);
        startCountDown();

        String mobile = mEdtMobile.getText().toString();
        RetrofitFactory.getInstance()
                .getApi()
                .submitRequest(ApiParams.veriCodeParams(mobile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity entity) {
                        ToastUtils.showToast("验证码已发送");
                    }
                });
    }

    private void startCountDown() {
        // 60200 ms instead of 60000 makes the first tick read 60: the first onTick gets about
        // 60200 ms, and 60200 / 1000 = 60, whereas 59999 / 1000 would give 59.
        countDownTimer = new CountDownTimer(60200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (millisUntilFinished / 1000);
                String tip = String.format(getString(R.string.login_get_veri_code_wait_time), time);
                mBtnGetVeriCode.setText(tip);
            }

            @Override
            public void onFinish() {
                canGetCode = true;
                String text = getString(R.string.login_get_veri_code);
                mBtnGetVeriCode.setText(text);
                String mobile = mEdtMobile.getText().toString();
                // The button is re-enabled only if the field still holds a valid number; otherwise
                // mobileWatcher enables it once one is typed.
                if (PhoneUtils.isMobile(mobile)) {
                    mBtnGetVeriCode.setEnabled(true);
                }
            }
        }.start();
    }

    private void loginByCode() {
        loginType = 0;
        String mobile = mEdtMobile.getText().toString();
        // Validation is done here rather than in doLogin, so doLogin(0) assumes both fields are
        // filled.
        if (!PhoneUtils.isMobile(mobile)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(mEdtVeriCode.getText())) {
            ToastUtils.showToast("验证码不能为空");
            return;
        }
        KeyboardUtil.hideKeyboard(this);
        doLogin(0);
    }

    private void doLogin(final int type) {

        // Stays null only when type is outside 0 to 3.
        RequestBody request = null;
        GameApi api = RetrofitFactory
                .getInstance()
                .getApi();
        switch (type) {
            case 0:
                // Only the code path shows the loading view here; QQ and WeChat showed it before
                // their SDK step, and guest login runs without it.
                showLoading();
                request = ApiParams.mobileLoginParams(mEdtMobile.getText().toString(), mEdtVeriCode.getText().toString());
                break;
            case 1:
                request = ApiParams.qqLoginParams(openId, qqNickname);
                break;
            case 2:
                request = ApiParams.wechatLoginParams(wechatAuthCode);
                break;
            case 3:
                request = ApiParams.guestParams();
                break;
        }

        api.login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<LoginBean>() {
                    @Override
                    protected void onSuccess(LoginBean bean) {
                        boolean isGood = LoginTokenStore.saveToken(bean.getToken());
                        if (isGood) {
                            ToastUtils.showToast("未知错误，请重试");
                            hideLoading();
                            return;
                        }
                        // Blanks the stored pushid before leaving this screen.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("pushid", "");
                        editor.apply();

                        String action = bean.getAction();
                        // A signup action leads to profile editing for every type except guest,
                        // with a suggested name: empty for mobile, the QQ nickname for QQ and the
                        // server's nick for WeChat. Existing accounts go straight to the index.
                        if (type != 3 && action.equals("signup")) {
                            switch (type) {
                                // The default branch covers type 0, mobile login, which has no
                                // name to suggest.
                                default:
                                    goToEditProfile("");
                                    break;
                                case 1:
                                    goToEditProfile(qqNickname);
                                    break;
                                case 2:
                                    goToEditProfile(bean.getNick());
                                    break;
                            }
                        } else {
                            goToIndex();
                        }
                    }

                    @Override
                    protected void onFailWithData(LoginBean data, String message) {
                        // The base observer handles the message first; the loading view is then
                        // hidden so the user can try again.
                        super.onFailWithData(data, message);
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                    }
                });
    }

    private void loginByQQ() {
        showLoading();
        loginType = 1;
        if (qqApi == null) {
            qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        boolean isQQInstalled = qqApi.isQQInstalled(getApplicationContext());
        // TencentSdkPatcher.injectSdkVersion is applied only when the QQ app is absent.
        if (!isQQInstalled) {
            TencentSdkPatcher.injectSdkVersion(qqApi);
        }
        // A fresh listener is built for each attempt, and onActivityResult forwards SDK results to
        // whichever one is current.
        initQQListener();
        // An existing session is logged out first, so every tap runs a new authorization.
        if (!qqApi.isSessionValid()) {
            qqApi.login(this, "all", qqListener);
        } else {
            qqApi.logout(getApplicationContext());
            qqApi.login(this, "all", qqListener);
        }
    }

    private void loginByWechat() {
        loginType = 2;
        IWXAPI api = WechatPayManager.getInstance(getApplicationContext()).getApi();
        boolean isWechatInstalled = api.isWXAppInstalled();
        // The install check comes before showLoading, so the toast case leaves no spinner on
        // screen.
        if (!isWechatInstalled) {
            ToastUtils.showToast("请安装微信APP");
            return;
        }
        showLoading();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // No result is returned here; the code arrives later through onWechatAuthEvent or the
        // preference read in onResume.
        api.sendReq(req);
    }

    private void initQQListener() {
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Nothing further happens for a null or empty response.
                if (null == response) {
                    return;
                }
                JSONObject result = (JSONObject) response;
                ErrorLogger.logInfo("LoginActivity", "QQ Login complete");
                if (result.length() == 0) {
                    return;
                }
                // Order matters: saveQqToken puts the token and open id on qqApi, and the session
                // check in fetchQqUserInfo relies on them.
                saveQqToken(result);
                fetchQqUserInfo();
            }

            @Override
            public void onError(UiError e) {
                hideLoading();
                ToastUtils.showToast("QQ授权出错");
                ErrorLogger.logError("QQ Login onError: ", "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail);
            }

            @Override
            public void onCancel() {
                hideLoading();
                ErrorLogger.logInfo("QQ Login onCancel");
            }
        };
    }

    private void saveQqToken(JSONObject result) {
        try {
            String token = result.getString("access_token");
            // openId is kept on the activity before the check below; the SDK receives the token,
            // expiry and id only when all three are non-empty.
            openId = result.getString("openid");
            String expires = result.getString("expires_in");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                qqApi.setAccessToken(token, expires);
                qqApi.setOpenId(openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchQqUserInfo() {
        // Without a valid session nothing is fetched and no login request is made.
        if (qqApi != null && qqApi.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject object = (JSONObject) response;
                    Log.e("LoginActivity", "qq userInfo = " + object);
                    try {
                        // If nickname is missing, the exception is printed and doLogin(1) still
                        // runs with the previous qqNickname, which is null on a first attempt.
                        qqNickname = object.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    doLogin(1);
                }

                @Override
                public void onError(UiError e) {
                    hideLoading();
                    ToastUtils.showToast("授权失败，请重试");
                }

                @Override
                public void onCancel() {
                    hideLoading();
                }
            };
            UserInfo info = new UserInfo(getApplicationContext(), qqApi.getQQToken());
            info.getUserInfo(listener);
        }
    }

    private void goToIndex() {
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The username extra is read back by EditProfileActivity.initFields.
     */
    private void goToEditProfile(String username) {
        Intent intent = new Intent(this, EditProfileActivity.class);
        intent.putExtra("username", username);
        startActivity(intent);
        // The slide animation is set right after startActivity so that it applies to this
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward QQ SDK results to the QQ login listener
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatAuthEvent(WechatAuthEvent event) {
        wechatAuthCode = event.getCode();
        // An empty or null code only hides the loading view.
        if (!TextUtils.isEmpty(wechatAuthCode)) {
            doLogin(2);
        } else {
            hideLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a WeChat attempt does coming back to this screen check for a cached auth
        // code.
        if (loginType != 2) {
            return;
        }
        wechatAuthCode = prefs.getString("wechat_auth_code", "");
        if (!TextUtils.isEmpty(wechatAuthCode)) {
            doLogin(2);
            // The cached code is cleared after use, so a later resume does not log in with it
            // again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("wechat_auth_code", "");
            editor.apply();
        } else {
            hideLoading();
        }
    }

    private TextWatcher mobileWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mobile = s.toString();
            // Enables the button for a valid number outside the countdown; otherwise it disables
            // the button, but only while the mobile field itself is enabled.
            if (PhoneUtils.isMobile(mobile) && canGetCode) {
                mBtnGetVeriCode.setEnabled(true);
            } else if (mEdtMobile.isEnabled()) {
                mBtnGetVeriCode.setEnabled(false);
            }
        }
    };

    /**
     * showLoading and hideLoading both toggle visibility and the LoadingView animation, so they
     * are used as a pair.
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
        if (tipDialog != null) {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss raises once the
            // activity state has been saved.
            tipDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating the button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so this activity stays in its task.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
