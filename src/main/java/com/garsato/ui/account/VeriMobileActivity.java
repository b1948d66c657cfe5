/*
 * Verifies the current mobile number, passed in as the "mobile" intent extra, with a verification
 * code. Tapping get-code requests a code and starts a 60-second countdown that keeps the text
 * disabled. Tapping next sends the typed code together with the stored login token. On success the
 * returned phone token goes to BindMobileActivity and this screen finishes. onDestroy cancels any
 * running countdown.
 */
package com.garsato.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.account.VerifyOriginalMoblieBean;
import com.garsato.bean.login.GetVeriCodeBean;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import io.reactivex.schedulers.Schedulers;
import unnamed.KeyboardUtil;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

public class VeriMobileActivity extends BaseSessionActivity {
    /**
     * Read once in onCreate. If the extra is absent it is null: the mobile text shows nothing and
     * null is passed to ApiParams.veriCodeParams.
     */
    private String mobile;

    @BindView(R.id.ib_back)
    ImageButton mBtnBack;

    @BindView(R.id.tv_title)
    TextView mTxtTitle;

    @BindView(R.id.tv_mobile)
    TextView mTxtMobile;

    @BindView(R.id.et_veri_code)
    EditText mEdtVeriCode;

    @BindView(R.id.tv_get_code)
    TextView mTxtGetCode;

    @BindView(R.id.btn_next)
    Button mBtnNext;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veri_mobile);
        ButterKnife.bind(this);

        initFields();
        initViews();
    }

    private void initFields() {
        mobile = getIntent().getStringExtra("mobile");
    }

    private void initViews() {
        mTxtTitle.setText("验证手机号");
        mTxtMobile.setText(mobile);
    }

    @OnClick({R.id.ib_back, R.id.tv_get_code, R.id.btn_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_get_code:
                requestVeriCode();
                break;
            case R.id.btn_next:
                verifyCode();
                break;
        }
    }

    private void requestVeriCode() {
        // Disabling the text before the request, and keeping it disabled until onFinish, prevents
        // a second request and an overlapping timer. The countdown runs even if the request fails,
        // so a retry waits the full period.
        mTxtGetCode.setEnabled(false);
        startCountDown();

        RetrofitFactory.getInstance().getApi()
                .getVeriCode(ApiParams.veriCodeParams(mobile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<GetVeriCodeBean>() {
                    @Override
                    protected void onSuccess(GetVeriCodeBean bean) {
                        ToastUtils.showToast("验证码已发送");
                    }
                });
    }

    private void startCountDown() {
        // The extra 200 ms makes the first tick report 60: roughly 60200 ms remaining gives 60200
        // / 1000 = 60 by integer division. A 60000 ms start could show 59 once a few milliseconds
        // have passed.
        countDownTimer = new CountDownTimer(60200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int wait_time = (int) (millisUntilFinished / 1000);
                String content = String.format(getString(R.string.login_get_veri_code_wait_time), wait_time);
                mTxtGetCode.setText(content);
                mTxtGetCode.setTextColor(Color.parseColor("#999999"));
            }

            @Override
            public void onFinish() {
                mTxtGetCode.setTextColor(Color.parseColor("#4e3325"));
                mTxtGetCode.setText(getString(R.string.login_get_veri_code));
                mTxtGetCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void verifyCode() {
        // isEmpty checks the Editable directly, so only a zero-length field is rejected;
        // whitespace passes and is sent.
        if (TextUtils.isEmpty(mEdtVeriCode.getText())) {
            ToastUtils.showToast("验证码不能为空");
            return;
        }

        String code = mEdtVeriCode.getText().toString();

        RetrofitFactory.getInstance().getApi()
                .verifyOriginalMobile(ApiParams.verifyMobileParams(LoginTokenStore.loadToken(), code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<VerifyOriginalMoblieBean>() {
                    @Override
                    protected void onSuccess(VerifyOriginalMoblieBean bean) {
                        KeyboardUtil.hideKeyboard(VeriMobileActivity.this);
                        Intent intent = new Intent(VeriMobileActivity.this, BindMobileActivity.class);
                        intent.putExtra("phoneToken", bean.getPhoneToken());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        // Finishing removes this screen, so pressing back on the bind screen does
                        // not return here.
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onTick and onFinish from touching views after the activity is gone. The
        // timer is null if no code was ever requested.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
