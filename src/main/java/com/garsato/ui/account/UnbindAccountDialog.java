/*
 * Confirms either changing the bound mobile number or unbinding a third-party login, picking the
 * text from the "unbindType" and "mobile" arguments. onViewCreated reads those arguments after
 * binding and then fills the content. A confirm tap posts an "UnbindAccount" event on the default
 * EventBus, and either button dismisses the dialog.
 */
package com.garsato.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;

public class UnbindAccountDialog extends BaseDialogFragment {

    @BindView(R.id.tv_content)
    TextView mTxtContent;

    @BindView(R.id.tv_cancle)
    TextView mTxtCancle;

    @BindView(R.id.tv_confirm)
    TextView mTxtConfirm;

    /**
     * A value of 1 selects the mobile wording. A value of 2, and every other value, selects the
     * third-party wording; this includes the default 0 when no arguments are given.
     */
    private int unbindType;
    private String mobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_common_confirm_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadArguments();
        updateContent();
    }

    private void loadArguments() {
        if (getArguments() != null) {
            unbindType = getArguments().getInt("unbindType");
            mobile = getArguments().getString("mobile");
        }
    }

    /**
     * Example: unbindType 1 with a mobile set formats that number into the modify text and
     * relabels the confirm button. unbindType 0 falls through to the last branch. Only the first
     * branch changes the button label; the other two keep the layout's label and differ only in
     * the name passed to the shared format string.
     */
    private void updateContent() {
        String content;
        if (unbindType == 1) {
            content = String.format(getString(R.string.account_modify_mobile_content), mobile);
            mTxtConfirm.setText("修改绑定");
        } else if (unbindType == 2) {
            content = String.format(getString(R.string.account_unbind_third_party_content), "QQ");
        } else {
            content = String.format(getString(R.string.account_unbind_third_party_content), "微信");
        }
        mTxtContent.setText(content);
    }

    @OnClick({R.id.tv_cancle, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                break;
            case R.id.tv_confirm:
                EventBus.getDefault().post(new EventMessage("UnbindAccount"));
                break;
        }

        dismiss();
    }
}
