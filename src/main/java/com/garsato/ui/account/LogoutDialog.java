/*
 * Asks the user to confirm logging out, with guest or regular wording chosen by a "GuestMode"
 * argument. Arguments are read and views updated in onViewCreated, after binding. A confirm tap
 * posts a "logout" event on the default EventBus for whichever subscriber handles it, and either
 * button closes the dialog.
 */
package com.garsato.ui.account;

import android.graphics.Color;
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

public class LogoutDialog extends BaseDialogFragment {

    @BindView(R.id.tv_content)
    TextView mTxtContent;

    @BindView(R.id.tv_cancle)
    TextView mTxtCancle;

    @BindView(R.id.tv_confirm)
    TextView mTxtConfirm;

    /**
     * False unless the arguments carry GuestMode set to true, so with no arguments the regular
     * wording is shown.
     */
    private boolean guestMode;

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
        updateViews();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            guestMode = args.getBoolean("GuestMode");
        }
    }

    private void updateViews() {
        mTxtConfirm.setTextColor(Color.RED);
        if (guestMode) {
            mTxtContent.setText(R.string.account_guest_logout_content);
        } else {
            mTxtContent.setText(R.string.account_logout_content);
        }
    }

    @OnClick({R.id.tv_cancle, R.id.tv_confirm})
    public void onClick(View view) {
        // Cancel does nothing here and falls through to dismiss, so both buttons close the dialog.
        // Only confirm posts the event, and it is posted before the dismissal.
        switch (view.getId()) {
            case R.id.tv_cancle:
                break;
            case R.id.tv_confirm:
                EventBus.getDefault().post(new EventMessage("logout"));
                break;
        }

        dismiss();
    }
}
