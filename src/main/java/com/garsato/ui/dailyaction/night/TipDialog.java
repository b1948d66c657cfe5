/*
 * Tip dialog whose content depends on the integer "type" in its arguments. Type 0 lists received
 * packages, each as name×amount, taken from the list passed through setPackages before the view is
 * created. Type 1 shows an unlock block with the "spentChip" count, and type 2 shows two fixed
 * strings. Any other value shows only the close button, which dismisses the dialog and then sets
 * the host window up again.
 */
package com.garsato.ui.dailyaction.night;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.dailyaction.night.ReceivedPackageBean;

import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.WindowUtils;

public class TipDialog extends BaseDialogFragment {

    @BindView(R.id.rl_body)
    RelativeLayout mLayoutBody;
    @BindView(R.id.ib_close)
    ImageButton mBtnClose;
    @BindView(R.id.rl_txt)
    RelativeLayout mLayoutTxt;
    @BindView(R.id.tv_content1)
    TextView mTxtContent1;
    @BindView(R.id.tv_content2)
    TextView mTxtContent2;
    @BindView(R.id.rl_unlock)
    RelativeLayout mLayoutUnlock;
    @BindView(R.id.tv_spend_count)
    TextView mTxtSpendCount;

    private Activity activity;
    /**
     * Set by setPackages and read only when the type is 0; it may stay null.
     */
    private List<ReceivedPackageBean.PackageDetailBean> packages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_tip_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        initContent();
    }

    private void initContent() {
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so arguments without "type" show the package
        // layout; getArguments itself must return a non-null Bundle.
        int type = bundle.getInt("type");

        switch(type) {
            case 0:
                mLayoutBody.setBackgroundResource(R.drawable.night_receive_gift_dialog_bg);
                mLayoutTxt.setVisibility(View.VISIBLE);
                mTxtContent1.setText(R.string.night_tip_dialog_txt_receive_gift);
                String content = "";
                // The null check sits in the loop condition, so a null list means zero passes
                // rather than an exception.
                for(int i = 0; packages != null && i < packages.size(); i++) {
                    ReceivedPackageBean.PackageDetailBean p = packages.get(i);
                    content += (p.getName() + "×" + p.getAmount() + "  ");
                }
                // Drops the trailing two-space separator, so "A×2  B×1  " becomes "A×2  B×1".
                // Unset or empty packages leave the content empty.
                if (!content.isEmpty()) content = content.substring(0, content.length() - 2);
                mTxtContent2.setText(content);
                break;
            case 1:
                // A missing "spentChip" key shows 0.
                int chips = bundle.getInt("spentChip");
                mLayoutUnlock.setVisibility(View.VISIBLE);
                mTxtSpendCount.setText(String.valueOf(chips));
                break;
            case 2:
                mLayoutTxt.setVisibility(View.VISIBLE);
                mTxtContent1.setText(R.string.night_tip_dialog_txt_unlock_album_fail_1);
                mTxtContent2.setText(R.string.night_tip_dialog_txt_unlock_album_fail_2);
                break;
        }

        // The listener is attached after the switch, so the close button works for every type.
        mBtnClose.setOnClickListener(view -> onCloseClick(view));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setPackages(List<ReceivedPackageBean.PackageDetailBean> packages) {
        this.packages = packages;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on the activity captured in onViewCreated.
        WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
    }

}
