package com.garsato.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import unnamed.BaseDialogFragment;

/**
 * Reminds a guest to bind a phone, QQ or WeChat; confirm opens the account page.
 */
public class RemindBindDialog extends BaseDialogFragment {

    @BindView(R.id.tv_cancle)
    TextView mTxtCancle;

    @BindView(R.id.tv_confirm)
    TextView mTxtConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_remind_bind_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.tv_cancle, R.id.tv_confirm})
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            startActivity(new Intent(getActivity(), AccountActivity.class));
        }
        dismiss();
    }
}
