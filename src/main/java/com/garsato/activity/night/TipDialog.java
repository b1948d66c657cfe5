/*
 * Tip dialog whose content depends on the integer "type" argument: 0 lists received package items,
 * 1 shows a spent-chip count, and 2 shows a fixed unlock-failure text. The caller sets the
 * arguments before the view is created, plus the package list via setPackageDetails for type 0.
 * onViewCreated then fills the views once and wires the close button.
 */
package com.garsato.activity.night;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.night.ReceivedPackageBean;

import java.util.List;

public class TipDialog extends BaseDialogFragment {
    /**
     * Read only for type 0, and may stay null.
     */
    private List<ReceivedPackageBean.PackageDetailBean> packageDetails;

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

    public void setPackageDetails(List<ReceivedPackageBean.PackageDetailBean> packageDetails) {
        this.packageDetails = packageDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_tip_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindContent();
    }

    private void bindContent() {
        Bundle args = getArguments();
        // getArguments must be non-null here. A missing "type" key reads as 0 and shows the
        // package content.
        int type = args.getInt("type");
        String str;
        switch (type) {
            // For type 0, unset or empty package details leave the content empty.
            case 0:
                mLayoutBody.setBackgroundResource(R.drawable.night_receive_gift_dialog_bg);
                mLayoutTxt.setVisibility(View.VISIBLE);
                mTxtContent1.setText(R.string.night_tip_dialog_txt_receive_gift);
                str = "";
                for (int i = 0; packageDetails != null && i < packageDetails.size(); i++) {
                    ReceivedPackageBean.PackageDetailBean detailBean = packageDetails.get(i);
                    // Each item appends its name, "×", its amount and two spaces; for example,
                    // items A×2 and B×1 build "A×2  B×1  ".
                    str = str + detailBean.getName() + "×" + detailBean.getAmount() + "  ";
                }
                // Cuts the trailing two spaces, giving "A×2  B×1". The empty check keeps substring
                // from getting a negative end index.
                if (!str.isEmpty()) str = str.substring(0, str.length() - 2);
                mTxtContent2.setText(str);
                break;
            case 1:
                // A missing "spentChip" key reads as 0.
                int chip = args.getInt("spentChip");
                mLayoutUnlock.setVisibility(View.VISIBLE);
                str = String.valueOf(chip);
                mTxtSpendCount.setText(str);
                break;
            case 2:
                mLayoutTxt.setVisibility(View.VISIBLE);
                mTxtContent1.setText(R.string.night_tip_dialog_txt_unlock_album_fail_1);
                mTxtContent2.setText(R.string.night_tip_dialog_txt_unlock_album_fail_2);
                break;
        }
        // Wired for every type, including values outside 0 to 2, which leave the optional sections
        // as the layout defines them.
        mBtnClose.setOnClickListener(v -> dismiss());
    }
}
