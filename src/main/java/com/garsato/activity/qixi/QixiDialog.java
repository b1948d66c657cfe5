/*
 * Shows an event dialog with three entry buttons. Each button posts an EventMessage naming a
 * screen on the default EventBus and then dismisses, so the subscriber decides what to open; the
 * close icon only dismisses. The detail text has a style applied to its final four characters.
 */
package com.garsato.activity.qixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.EventMessage;

public class QixiDialog extends DialogFragment implements View.OnClickListener {

    @BindView(R.id.btn_first_activity)
    Button mBtnFirst;

    @BindView(R.id.btn_second_activity)
    Button mBtnSecond;

    @BindView(R.id.btn_third_activity)
    Button mBtnThird;

    @BindView(R.id.iv_close)
    ImageView mImgClose;

    private Activity activity;
    private AlertDialog alertDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // activity is stored here because initViews needs it for the string, the span style and
        // the inflater.
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.qixi_dialog, null);
        ButterKnife.bind(this, view);
        initViews(view);
        builder.setView(view);
        //点击外部不能消失
        alertDialog = builder.create();
        // Touching outside does not close the dialog, so it closes through a button, the close
        // icon or the system back action.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        return alertDialog;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so that only the inflated layout shows, without
        // the default dialog frame.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    private void initViews(View view) {
        TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);
        SpannableString spannableString = new SpannableString(activity.getString(R.string.qixi_detail));
        TextAppearanceSpan span = new TextAppearanceSpan(activity, R.style.qiXiDetailTextStyle);
        // Styles the last four characters, from length minus 4 up to length. The qixi_detail
        // string has to be at least four characters long, or setSpan throws on the negative start.
        spannableString.setSpan(span, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDetail.setText(spannableString, TextView.BufferType.SPANNABLE);

        mBtnFirst.setOnClickListener(this);
        mBtnSecond.setOnClickListener(this);
        mBtnThird.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The posted names are matched as strings by whatever subscribes to EventMessage, so
        // changing them here means changing the receiver too.
        switch (v.getId()) {
            case R.id.btn_first_activity:
                EventBus.getDefault().post(new EventMessage("FirstActDialog", null));
                alertDialog.dismiss();
                break;
            case R.id.btn_second_activity:
                EventBus.getDefault().post(new EventMessage("QixiSecondActActivity", null));
                alertDialog.dismiss();
                break;
            case R.id.btn_third_activity:
                EventBus.getDefault().post(new EventMessage("LoverModeDialog", null));
                alertDialog.dismiss();
                break;
            case R.id.iv_close:
                alertDialog.dismiss();
                break;
            case R.id.v_detail:
                return;
        }
    }

}
