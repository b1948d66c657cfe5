/*
 * Shows a one-button dialog whose confirm text forwards a tap to an optional caller-supplied
 * listener. The layout is inflated and bound in onCreateView, and the click handler is attached in
 * onViewCreated, after binding has filled mTxtConfirm.
 */
package com.garsato.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;

import unnamed.BaseDialogFragment;

public class LoginExpiredDialog extends BaseDialogFragment {

    /**
     * Stays null unless setConfirmListener is called, and in that case a tap on confirm does
     * nothing.
     */
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onClick();
    }

    @BindView(R.id.tv_confirm)
    TextView mTxtConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_login_expired_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTxtConfirm.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Does not call dismiss, so closing the dialog is left to the listener or the caller.
     */
    private void onConfirmClicked(View view) {
        if (confirmListener != null)
            confirmListener.onClick();
    }
}
