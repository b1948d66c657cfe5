/*
 * Dialog shown at the end of the jokes, offering to close, to read again, or to open a reward
 * dialog. Reading again is not handled here: the dialog posts an enter_mm_reread_jokes event for
 * any subscriber and then closes. The reward dialog is shown through the host activity's fragment
 * manager, so it is a sibling of this dialog rather than a child, and this dialog dismisses it
 * when destroyed.
 */
package com.garsato.ui.maidmode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;

public class JokesEndingDialog extends BaseDialogFragment {

    @BindView(R.id.ib_close) ImageButton mBtnClose;
    @BindView(R.id.btn_reread) Button mBtnReread;
    @BindView(R.id.btn_reward) Button mBtnReward;

    private AppCompatActivity activity;
    private RewardDialog rewardDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_mm_joke_ending_dialog, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initActivity();
    }

    private void initActivity() {
        // The cast requires the host to be an AppCompatActivity. It runs in onViewCreated, so the
        // field is set before any button can be tapped.
        activity = (AppCompatActivity) getActivity();
    }

    @OnClick({R.id.ib_close, R.id.btn_reread, R.id.btn_reward})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_reread:
                EventBus.getDefault().post(new EventMessage("enter_mm_reread_jokes"));
                dismiss();
                break;
            case R.id.btn_reward:
                showRewardDialog();
                break;
            default:
                break;
        }
    }

    private void showRewardDialog() {
        rewardDialog = new RewardDialog();
        rewardDialog.show(activity.getSupportFragmentManager(), "RewardDialog");
    }

    @Override
    public void onDestroy() {
        if (rewardDialog != null) {
            // Allowing state loss lets the dismiss go through even after the host has saved its
            // state, where a plain dismiss would throw.
            rewardDialog.dismissAllowingStateLoss();
        }

        super.onDestroy();
    }
}
