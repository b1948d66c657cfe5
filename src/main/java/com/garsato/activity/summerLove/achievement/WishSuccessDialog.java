/*
 * Dialog shown after a winning wish. It displays the prize for the resultCode argument and
 * collects delivery details to claim it. onViewCreated binds the views, caches the dialog and the
 * activity, then reads the argument. Submitting validates the fields and posts a
 * "summerlove.exchange_gift" request whose gift id is that same resultCode, answered by
 * ExchangeCallback2. The address block is made visible only for code 2, and its visibility decides
 * whether an address is required.
 */
package com.garsato.activity.summerLove.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.love.LoveWriteInfoReq;
import com.garsato.util.CommonUtils;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

public class WishSuccessDialog extends BaseDialogFragment {

    @BindView(R.id.tv_result)
    TextView mTxtResult;
    @BindView(R.id.et_name)
    EditText mEdtName;
    @BindView(R.id.et_address)
    EditText mEdtAddress;
    @BindView(R.id.et_phone)
    EditText mEdtPhone;
    @BindView(R.id.et_qq)
    EditText mEdtQQ;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.ll_address)
    LinearLayout mLayoutAddress;

    Dialog mDialog;
    Activity mActivity;

    /**
     * Stays 0 until showResultText reads the argument, and is then sent unchanged as the gift id.
     */
    private int mResultCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summer_love_wish_success_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        initFields();
        showResultText();
    }

    private void initFields() {
        // The dialog is cached here, once the view exists, so the close button can dismiss it.
        mDialog = getDialog();
        mActivity = getActivity();
        mResultCode = 0;
    }

    private void showResultText() {
        // Codes outside 1 to 5, including the 0 returned when the key is absent, match no case and
        // leave the result text as the layout set it.
        mResultCode = getArguments().getInt("resultCode");

        switch (mResultCode) {
            case 1:
                mTxtResult.setText(R.string.summer_love_wish_result_cash);
                break;
            case 2:
                mTxtResult.setText(R.string.summer_love_wish_result_doll);
                mLayoutAddress.setVisibility(View.VISIBLE);
                break;
            case 3:
                mTxtResult.setText(R.string.summer_love_wish_result_flow);
                break;
            case 4:
                mTxtResult.setText(R.string.summer_love_wish_result_qcoin);
                break;
            case 5:
                mTxtResult.setText(R.string.summer_love_wish_result_vip);
                break;
        }
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.summer_love_achievement_dialog_ib_close:
                mDialog.dismiss();
                break;
            case R.id.btn_submit:
                submitExchange();
                break;
        }
    }

    /**
     * Checks run in the order phone, name, address and stop at the first blank field with a toast.
     * Blank means empty after trim, but the sent values keep their spaces. Example: a phone of "
     * 12" passes and is sent as "  12", while a name of " " fails with the name toast.
     */
    private void submitExchange() {
        String phone = mEdtPhone.getText().toString();
        String name = mEdtName.getText().toString();
        String qq = mEdtQQ.getText().toString();
        String location = mEdtAddress.getText().toString();

        // 手机号码不能为空
        if ("".equals(phone.trim())) {
            CommonUtils.showToast(mActivity, "手机号不能为空！", Toast.LENGTH_SHORT);
            return;
        }
        // 收货人姓名不能为空
        if ("".equals(name.trim())) {
            CommonUtils.showToast(mActivity, "姓名不能为空！", Toast.LENGTH_SHORT);
            return;
        }
        // 获得实物奖时，收货地址不能为空
        if (mLayoutAddress.getVisibility() == View.VISIBLE && "".equals(location.trim())) {
            CommonUtils.showToast(mActivity, "地址不能为空！", Toast.LENGTH_SHORT);
            return;
        }
        // QQ号可以为空，为空时以“无”替换
        if ("".equals(qq.trim())) {
            qq = "无";
        }
        // 地址可以为空，为空时以“无”替换
        if ("".equals(location.trim())) {
            location = "无";
        }

        String openId = HttpConfig.getOpenid(mActivity);

        LoveWriteInfoReq loveWriteInfoReq = new LoveWriteInfoReq();
        LoveWriteInfoReq.ParamsBean paramsBean = new LoveWriteInfoReq.ParamsBean();
        paramsBean.setOpenid(openId);
        paramsBean.setChannelid("2001");
        paramsBean.setLocation(location);
        paramsBean.setReceiver(name);
        paramsBean.setPhone(phone);
        paramsBean.setQq(qq);
        paramsBean.setGiftid(mResultCode);
        loveWriteInfoReq.setMethod("summerlove.exchange_gift");
        loveWriteInfoReq.setParams(paramsBean);

        Gson gson = new Gson();
        String params = gson.toJson(loveWriteInfoReq);
        // The dialog stays open when the request goes out, and ExchangeCallback2 receives this
        // dialog.
        ApiClient.post(mActivity, params, new ExchangeCallback2(this));
    }
}
