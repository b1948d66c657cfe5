/*
 * Shows a dialog where the user types a bottle message while a live character count updates.
 * Non-blank text is sent to the server. On success, it posts "sendBottleSuccess" on the EventBus
 * and closes itself. The host activity lowers its send count when it receives that event. The
 * keyboard is shown on resume and hidden on pause, using the activity captured in onViewCreated.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.KeyboardUtil;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WriteDialog extends BaseDialogFragment {

    @BindView(R.id.et_content)
    EditText mEdtContent;

    @BindView(R.id.tv_count)
    TextView mTxtCount;

    @BindView(R.id.btn_send)
    Button mBtnSend;

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spring_festival_bottle_write_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is captured here, before onResume, so the keyboard calls always receive it.
        initActivity();
        initEditText();
    }

    private void initActivity() {
        activity = getActivity();
    }

    private void initEditText() {
        mEdtContent.addTextChangedListener(textWatcher);
        mEdtContent.setFocusable(true);
        mEdtContent.setFocusableInTouchMode(true);
        mEdtContent.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtil.showKeyboard(activity, mEdtContent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding is posted to run after the pause completes, rather than running inside onPause.
        new Handler().post(this::hideKeyboard);
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(activity);
    }

    /**
     * onTextChanged records the new length, and afterTextChanged displays it. For example, typing
     * a third character shows 3.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private int textLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            mTxtCount.setText(String.valueOf(textLength));
        }
    };


    //广播
    private void sendBottle() {
        String words = mEdtContent.getText().toString();
        // Text that is only whitespace is rejected locally, but text that passes is sent
        // untrimmed.
        if (words.trim().isEmpty()) {
            ToastUtils.showToast("不能发布空广播");
            return;
        }
        RetrofitFactory.getInstance().getApi().sendSpringBottle(ApiParams.buildSendBottleParams(words))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity emptyEntity) {
                        ToastUtils.showToast("发布成功");
                        // This event makes SpringBottleActivity lower its send count by one. The
                        // dialog closes only after the server accepts the message.
                        EventBus.getDefault().post(new EventMessage("sendBottleSuccess"));
                        dismissAllowingStateLoss();
                    }
                });
    }


    @OnClick({R.id.ib_close, R.id.btn_send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_send:
                sendBottle();
                break;
            default:
                break;
        }
    }


}
