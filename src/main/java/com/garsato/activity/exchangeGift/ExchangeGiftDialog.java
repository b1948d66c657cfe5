/*
 * Collects a receiver's name, address, phone and optional QQ for one gift, asks for confirmation
 * in an alert, and then posts the request as JSON through ApiClient. The caller sets the gift with
 * setGift before showing the dialog, and the gift id and name are also written to saved state so a
 * recreated dialog gets them back in onCreateView. The submit button runs submitForm, which checks
 * the form and stores it in four string fields. buildRequestJson reads those fields later, when
 * the confirm button fires. showSuccessDialog opens an ExchangeSuccessDialog with the gifts from a
 * result bean.
 */
package com.garsato.activity.exchangeGift;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.ExchangeGiftBean;
import com.garsato.bean.request.ExchangeGiftReq;
import com.garsato.util.CommonUtils;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

public class ExchangeGiftDialog extends BaseDialogFragment {

    /**
     * Gift chosen by setGift: giftId goes into the request and giftName into the title text.
     */
    private int giftId;
    private String giftName;

    /**
     * Host activity, captured in onViewCreated and used as the context for toasts, the alert and
     * the request, so it is null before then.
     */
    Activity activity;

    @BindView(R.id.iv_close)
    ImageView mImgClose;
    @BindView(R.id.tv_name)
    TextView mTxtGiftName;
    @BindView(R.id.et_name)
    EditText mEdtName;
    @BindView(R.id.et_phone)
    EditText mEdtPhone;
    @BindView(R.id.et_address)
    EditText mEdtAddress;
    @BindView(R.id.et_QQ)
    EditText mEdtQQ;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;

    /**
     * Copy of the form taken by submitForm and read later by buildRequestJson when the user
     * confirms.
     */
    private String receiverName;
    private String address;
    private String phone;
    private String qq;

    /**
     * Kept so onDestroy can dismiss the alert and it does not outlive the fragment.
     */
    private AlertDialog confirmDialog;

    /**
     * Must be called before the dialog is shown, because bindGiftName reads giftName in
     * onViewCreated.
     */
    public void setGift(int id, String name) {
        giftId = id;
        giftName = name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the gift after recreation, when setGift was not called again; the keys match
        // those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            giftId = savedInstanceState.getInt("giftId");
            giftName = savedInstanceState.getString("giftName");
        }
        View view = inflater.inflate(R.layout.exchange_gift_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("giftId", giftId);
        outState.putString("giftName", giftName);
    }

    /**
     * One handler serves both bound views and chooses the action by view id.
     */
    @OnClick({R.id.iv_close, R.id.btn_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_submit:
                submitForm();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActivity();
        bindGiftName();
    }

    private void initActivity() {
        activity = getActivity();
    }

    private void bindGiftName() {
        mTxtGiftName.setText(giftName);
    }

    private void submitForm() {
        receiverName = mEdtName.getText().toString();
        address = mEdtAddress.getText().toString();
        phone = mEdtPhone.getText().toString();
        qq = mEdtQQ.getText().toString();
        // Checks name, then address, then phone, and stops at the first blank one with a toast;
        // input of only spaces counts as blank. A blank QQ does not block submission and is
        // replaced by the placeholder 无. Example: a name of "  " stops at the first check even if
        // every other field is filled.
        if ("".equals(receiverName.trim())) {
            CommonUtils.showToast(activity, "姓名不能为空");
            return;
        } else if ("".equals(address.trim())) {
            CommonUtils.showToast(activity, "地址不能为空");
            return;
        } else if ("".equals(phone.trim())) {
            CommonUtils.showToast(activity, "联系电话不能为空");
            return;
        } else if ("".equals(qq.trim())) {
            qq = "无";
        }
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        // The request is built only when the positive button is pressed, so it uses the values
        // from the latest submitForm; the negative button only closes the alert.
        confirmDialog = new AlertDialog.Builder(activity)
                .setMessage("提交后不可更改，确定提交吗？")
                .setTitle("提示")
                .setPositiveButton("确定", (dialog, which) -> {
                    String requestJson = buildRequestJson();
                    // The alert dialog and this fragment are both handed to SubmitCallback along
                    // with the request.
                    ApiClient.post(activity, requestJson, new SubmitCallback(this, dialog));
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .create();
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private String buildRequestJson() {
        ExchangeGiftReq request = new ExchangeGiftReq();
        ExchangeGiftReq.ParamsBean params = new ExchangeGiftReq.ParamsBean();
        // The openid comes from HttpConfig for this activity, while the channel id and method name
        // are fixed.
        params.setOpenid(HttpConfig.getOpenid(activity));
        params.setChannelid("2001");
        params.setReceiver(receiverName);
        params.setPhone(phone);
        params.setLocation(address);
        params.setQq(qq);
        params.setGiftid(giftId);
        request.setParams(params);
        request.setMethod("social.exchange_gift");
        return new Gson().toJson(request);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Builds a new success dialog holding the result's gift list and shows it on this fragment's
     * manager under a fixed tag.
     */
    final void showSuccessDialog(ExchangeGiftBean.ResultBean result) {
        ExchangeSuccessDialog successDialog = new ExchangeSuccessDialog();
        successDialog.setGifts(result.getGift());
        successDialog.show(getFragmentManager(), "exchangeSuccessDialog");
    }
}
