/*
 * Shows the login tip layout as a dialog whose close button records in shared preferences that the
 * tip was seen and then dismisses the dialog.
 */
package com.garsato.ui.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.content.Context;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import unnamed.BaseDialogFragment;

public class TipDialog extends BaseDialogFragment {
    @BindView(R.id.ib_close)
    ImageButton mBtnClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_tip_dialog, container, false);
        // Binding wires mBtnClose and sends its taps to onClick.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.ib_close)
    public void onClick(View view) {
        if(view.getId() == R.id.ib_close) {
            this.markTipShownAndDismiss();
        }

    }

    /**
     * The flag is written only while the dialog is attached to an activity, but the dialog is
     * dismissed in every case, so a detached dialog closes without marking the tip as shown.
     */
    private void markTipShownAndDismiss() {
        Activity activity = this.getActivity();
        if(activity != null) {
            // apply() writes in the background, so dismissal does not wait on disk.
            SharedPreferences prefs = activity.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("login_tip_shown", true);
            editor.apply();
        }

        this.dismiss();
    }
}
