/*
 * Shows a small result dialog for a wish submission and picks its message from the resultStatus
 * argument. onCreateDialog keeps the dialog, clears its window background and blocks cancelling by
 * an outside touch. onViewCreated binds the text and close button and fills in the message, and
 * onStart then sizes the window to 80% of the screen width. The close button dismisses the dialog
 * kept in onCreateDialog.
 */
package com.garsato.activity.summerLove.achievement;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.activity.R;

/**
 * 愿望提交失败
 */

public class WishFailedDialog extends DialogFragment {

    private Dialog dialog;

    @BindView(R.id.tv_failed)
    TextView mTxtFailed;

    @OnClick(R.id.summer_love_achievement_dialog_ib_close)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.summer_love_achievement_dialog_ib_close:
                dialog.dismiss();
                break;
        }
    }

    public WishFailedDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.summer_love_wish_failed_dialog,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        showResultText();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards the sizing for the case where no dialog window exists.
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // E.g. a 1080-pixel-wide display gives an 864-pixel-wide dialog, with its height
            // following the content.
            int dialogWidth = (int) (metrics.widthPixels *0.8);
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialog = super.onCreateDialog(savedInstanceState);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 显示愿望提交结果
     */
    private void showResultText(){
        // Arguments must be set before the dialog is shown, otherwise this call fails; any status
        // other than 0 or 1 leaves the layout's text unchanged.
        int resultStatus = getArguments().getInt("resultStatus");
        if (resultStatus == 0){
            // Status 0 also sets the text size to 14dp, while status 1 keeps the size from the
            // layout.
            mTxtFailed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            mTxtFailed.setText(R.string.summer_love_wish_no_result);
        } else if(resultStatus == 1){
            mTxtFailed.setText(getString(R.string.summer_love_wish_info_submitted));
        }
    }
}
