/*
 * Binds a mobile number to the account in two steps. First it sends a verification code to the
 * entered number, then it submits the number and code to the server. The get-code view is disabled
 * while the code request or the countdown runs, and it is enabled again on failure or when the
 * countdown ends. On a successful bind the returned token is written to the "request_token"
 * preference and an "updateBindInfo" message is posted so AccountActivity reloads; then the screen
 * closes.
 */
package com.garsato.ui.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.content.Context;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.login.CommonTokenBean;
import com.garsato.widget.LoadingView;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.GameApi;
import unnamed.RetrofitFactory;
import unnamed.KeyboardUtil;
import unnamed.PhoneUtils;
import unnamed.LoginTokenStore;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

public class BindMobileActivity extends BaseSessionActivity {

    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.tv_title)
    TextView mTxtTitle;
    @BindView(R.id.et_mobile)
    EditText mEdtMobile;
    @BindView(R.id.et_veri_code)
    EditText mEdtVeriCode;
    @BindView(R.id.tv_get_code)
    TextView mTxtGetCode;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    /**
     * Private "robot_talk" preferences; the token from the bind response is written here under
     * "request_token".
     */
    private SharedPreferences prefs;
    /**
     * Read from the launch intent and sent with the code request. AccountActivity starts this
     * screen without the extra, so on that path it is null.
     */
    private String phoneToken;

    /**
     * Kept so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        ButterKnife.bind(this);

        initFields();
        initTitle();
    }

    private void initFields() {
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        phoneToken = intent.getStringExtra("phoneToken");
    }

    private void initTitle() {
        mTxtTitle.setText("修改手机号");
    }

    @OnClick({R.id.ib_back, R.id.tv_get_code, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_get_code:
                sendVeriCode();
                break;
            case R.id.btn_confirm:
                bindMobile();
            default:
                break;
        }
    }

    /**
     * Rejects numbers that PhoneUtils.isMobile refuses, then disables the get-code view before the
     * request so repeated taps cannot send again. Success starts the countdown, which enables the
     * view again when it ends; both failure callbacks enable it at once.
     */
    private void sendVeriCode() {
        String mobile = mEdtMobile.getText().toString();
        if (!PhoneUtils.isMobile(mobile)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }

        mTxtGetCode.setEnabled(false);

        GameApi api = RetrofitFactory.getInstance().getApi();

        RequestBody requestBody = ApiParams.sendVeriCodeParams(LoginTokenStore.loadToken(), phoneToken, mobile);
        api.submitRequest(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity entity) {
                        ToastUtils.showToast("验证码已发送");
                        startCountdown();
                    }

                    @Override
                    protected void onFailWithData(EmptyEntity entity, String msg) {
                        super.onFailWithData(entity, msg);
                        mTxtGetCode.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        mTxtGetCode.setEnabled(true);
                    }
                });
    }

    /**
     * Checks the number and a non-empty code before hiding the keyboard and showing loading. On
     * success it saves the token, posts updateBindInfo and finishes whether or not the commit
     * worked; only the toast differs. Failures hide loading and keep the screen open.
     */
    private void bindMobile() {
        String mobile = mEdtMobile.getText().toString();
        if (!PhoneUtils.isMobile(mobile)) {
            ToastUtils.showToast("请输入正确的手机号");
            return;
        }
        String veriCode = mEdtVeriCode.getText().toString();
        if (TextUtils.isEmpty(veriCode)) {
            ToastUtils.showToast("验证码不能为空");
            return;
        }

        KeyboardUtil.hideKeyboard(this);
        showLoading();

        GameApi api = RetrofitFactory.getInstance().getApi();

        RequestBody requestBody = ApiParams.bindMobileParams(LoginTokenStore.loadToken(), mobile, veriCode);
        api.fetchCommonToken(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<CommonTokenBean>() {
                    @Override
                    protected void onSuccess(CommonTokenBean bean) {
                        String token = bean.getToken();

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("request_token", token);
                        // commit writes synchronously and returns whether the write succeeded, and
                        // that result picks the toast.
                        boolean success = editor.commit();
                        if (!success) {
                            ToastUtils.showToast("未知错误，请重试");
                        } else {
                            ToastUtils.showToast("手机号修改成功");
                        }

                        // AccountActivity subscribes to this message and reloads its bind info.
                        EventBus.getDefault().post(new EventMessage("updateBindInfo"));

                        finish();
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
     * Counts down 60200 ms in 1000 ms steps. The first tick shows 60200 / 1000 = 60 by integer
     * division and the next shows 59, so the extra 200 ms makes the label start at 60. Ticks set a
     * waiting color, and onFinish restores the text, the other color and the enabled state.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(60200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (millisUntilFinished / 1000);
                String text = String.format(getString(R.string.login_get_veri_code_wait_time), time);
                mTxtGetCode.setText(text);
                mTxtGetCode.setTextColor(Color.parseColor("#999999"));
            }

            @Override
            public void onFinish() {
                mTxtGetCode.setTextColor(Color.parseColor("#4e3325"));
                mTxtGetCode.setText(getString(R.string.login_get_veri_code));
                mTxtGetCode.setEnabled(true);
            }
        }.start();
    }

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
        super.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        hideLoading();
    }
}
