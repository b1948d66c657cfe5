/*
 * Shows a ban notice built from the fragment arguments and handles its confirm button. The layout
 * is inflated and its views bound in onCreateView, and showBanInfo fills the text only later in
 * onViewCreated, so the bound TextViews exist when it uses them. The day count picks one of three
 * texts, and an isBanned flag can replace that text with a fixed notice. Confirming dismisses the
 * dialog and, only when isBanned is set, asks the hosting IndexActivity to handle a back key.
 */
package com.garsato.ui.homepage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.ui.IndexActivity;

import unnamed.BaseDialogFragment;
import unnamed.TimeFormatUtils;

public class BannedDialog extends BaseDialogFragment {

    @BindView(R.id.tv_content)
    TextView mTxtContent;
    @BindView(R.id.tv_confirm)
    TextView mTxtConfirm;

    IndexActivity mParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banned_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBanInfo();
    }

    private void showBanInfo() {
        // Without arguments the method returns before any click listener is attached, so the
        // confirm button then does nothing.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // A missing key reads as 0, which falls through to the dated text in the last branch.
        int days = arguments.getInt("banned_days");

        // The values -1 and -2 each select a fixed string resource; any other value is shown as a
        // day count together with the formatted unlock time.
        if (days == -1) {
            mTxtContent.setText(R.string.banned_dialog_txt_ban_forever);
        } else if (days == -2) {
            mTxtContent.setText(R.string.banned_dialog_txt_banned__content_compat);
        } else {
            long timestamp = arguments.getLong("unlock_time");
            String time = TimeFormatUtils.formatTimestamp(timestamp, "yyyy年MM月dd日 HH:mm:ss");
            String content = String.format(getString(R.string.banned_dialog_txt_banned_content),
                    days, time);
            SpannableString spannableString = new SpannableString(content);
            String dayText = String.valueOf(days);
            // The first span covers the first occurrence of the day digits, and the second runs
            // from the last occurrence of the formatted time to the end of the text. For example,
            // days 3 colours the first "3" in the text red. A span whose text is not found is
            // skipped.
            int dayStart = content.indexOf(dayText);
            int timeStart = content.lastIndexOf(time);
            if (dayStart >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), dayStart, dayStart + dayText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (timeStart >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), timeStart, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mTxtContent.setText(spannableString);
        }

        boolean isBanned = arguments.getBoolean("isBanned");
        // When set, this fixed text replaces whatever the day branches produced, and characters 1
        // to 19 are drawn at 1.1 times the normal size.
        if (isBanned) {
            SpannableString spannableString = new SpannableString("\n该用户发布涉嫌违规信息\n已被封号处理\n\n提醒：如果您发现他人通过平台发布及传播违规的内容，请进行举报。");
            spannableString.setSpan(new RelativeSizeSpan(1.1f), 1, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTxtContent.setText(spannableString);
        }

        mTxtConfirm.setOnClickListener(v -> onConfirm(isBanned, v));
    }

    private void onConfirm(boolean isBanned, View view) {
        dismiss();
        if (isBanned) {
            // The parent is looked up on first use and cached. It is the parent of the activity
            // hosting this dialog, cast to IndexActivity.
            if (mParent == null) {
                mParent = (IndexActivity) getActivity().getParent();
            }
            mParent.handleBackKey();
        }
    }
}
