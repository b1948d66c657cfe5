/*
 * Shows the result of an exploration, all taken from the fragment arguments: a content message, an
 * experience line with part of it highlighted, and up to five lit stars. onViewCreated binds the
 * views, reads the arguments and then displays them, in that order. The back key is swallowed, so
 * the dialog closes through the confirm button or a dismiss call. Every dismiss posts a
 * closeStageDialog event-bus message.
 */
package com.garsato.ui.dailyaction.winterlove.explore;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;

/**
 * 探险结果提示对话框
 */

public class ExploreResultDialog extends BaseDialogFragment {
    @BindView(R.id.tv_result)
    TextView mTxtResult;

    @BindView(R.id.tv_content)
    TextView mTxtContent;

    @BindView(R.id.iv_star1)
    ImageView mImgStar1;

    @BindView(R.id.iv_star2)
    ImageView mImgStar2;

    @BindView(R.id.iv_star3)
    ImageView mImgStar3;

    @BindView(R.id.iv_star4)
    ImageView mImgStar4;

    @BindView(R.id.iv_star5)
    ImageView mImgStar5;

    /**
     * Filled from the content, exp and star arguments. Without arguments they keep their defaults
     * of null and 0.
     */
    private String content;
    private int exp;
    private int star;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_explore_result_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The arguments must be read before showResult uses them.
        readArguments();
        showResult();
    }

    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
            exp = bundle.getInt("exp");
            star = bundle.getInt("star");
        } else {
            // Dismissing here doesn't stop onViewCreated, so showResult still runs with the
            // default values.
            dismiss();
        }
    }

    private void showResult() {
        // getDialog is called here, so this must run after the dialog exists, as it does in
        // onViewCreated.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        mTxtContent.setText(content);
        SpannableString spannableString;
        // Zero counts as a decrease and takes the second string.
        if (exp > 0) {
            String resultStr = String.format(getString(R.string.winter_love_explore_result_exp_increase), exp);
            spannableString = new SpannableString(resultStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#a20b19"));
            // Offsets 6 and length minus 4 expect the formatted string to have a six-character
            // prefix and a four-character suffix around the highlighted part. Editing the string
            // resource means updating these numbers.
            spannableString.setSpan(foregroundColorSpan, 6, spannableString.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String resultStr = String.format(getString(R.string.winter_love_explore_result_exp_decrease), exp);
            spannableString = new SpannableString(resultStr);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#a20b19"));
            // In the decrease text the highlight runs from offset 4 to the end.
            spannableString.setSpan(foregroundColorSpan, 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTxtResult.setText(spannableString);
        showStars();
    }

    private void showStars() {
        // Lights stars 1 through star: for star 3, stars 1 to 3 get the enabled image. Values
        // outside 1 to 5 leave every star as the layout has it.
        switch (star) {
            case 1:
                mImgStar1.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                break;
            case 2:
                mImgStar1.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar2.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                break;
            case 3:
                mImgStar1.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar2.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar3.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                break;
            case 4:
                mImgStar1.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar2.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar3.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar4.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                break;
            case 5:
                mImgStar1.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar2.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar3.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar4.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                mImgStar5.setImageResource(R.drawable.winter_love_stage_ic_star_enable);
                break;
            default:
                break;
        }
    }

    @OnClick({
            R.id.btn_confirm
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Posted before dismissing, on every path that dismisses, including the missing-arguments
        // case.
        EventBus.getDefault().post(new EventMessage("closeStageDialog"));
        super.dismiss();
    }

    // 拦截返回键，防止对话框被返回键关闭
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for the back key consumes both its down and its up events. Other keys go
        // on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
