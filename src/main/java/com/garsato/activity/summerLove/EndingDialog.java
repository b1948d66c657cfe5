/*
 * Dialog fragment that shows one of three endings chosen at random when its view is created, and
 * lets the user close it or request an ending lottery. onCreateView inflates and binds the layout,
 * and onViewCreated draws the random value and sets the image, title and text. onStart sizes the
 * window with a width ratio of 0.77. The receive button posts summerlove.ending_lottery and hands
 * the reply to LotteryCallback.
 */
package com.garsato.activity.summerLove;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.request.BaseInfoReq;
import unnamed.WindowUtils;

import com.garsato.activity.HttpConfig;
import unnamed.ApiClient;

public class EndingDialog extends BaseDialogFragment {

    @BindView(R.id.ib_close)
    ImageButton mBtnClose;
    @BindView(R.id.btn_receive)
    Button mBtnReceive;

    @BindView(R.id.iv_bg)
    ImageView mImgBg;
    @BindView(R.id.tv_title)
    TextView mTxtTitle;
    @BindView(R.id.tv_content)
    TextView mTxtContent;

    Activity activity;
    /**
     * Lies in [0, 1) because it comes from Math.random. It is drawn again each time the view is
     * created, so a recreated view may show a different ending.
     */
    private float randomValue;

    @Override
    public void onStart() {
        super.onStart();
        // drawLottery reads this field, so the lottery request depends on onStart having already
        // run.
        activity = getActivity();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final float widthRatio = 0.77f;
            WindowUtils.setDialogWidth(getActivity(), dialog, widthRatio);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.summer_love_ending_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pickRandomValue();
        showEndingContent();
    }

    private void pickRandomValue() {
        randomValue = (float) Math.random();
    }

    private void showEndingContent() {
        // The thresholds split [0, 1): 0.5 or more gives the forever ending (about half of all
        // draws), 0.2 to below 0.5 the temporary one (about 30%), and below 0.2 separation (about
        // 20%). For example, 0.37 shows the temporary ending.
        if (randomValue >= 0.5f) {
            mImgBg.setImageResource(R.drawable.summer_love_ending_bg_forever);
            mTxtTitle.setText(R.string.summer_love_ending_title_forever);
            mTxtContent.setText(R.string.summer_love_ending_content_forever);
        } else if (randomValue >= 0.2 && randomValue < 0.5) {
            mImgBg.setImageResource(R.drawable.summer_love_ending_bg_temp);
            mTxtTitle.setText(R.string.summer_love_ending_title_temp);
            mTxtContent.setText(R.string.summer_love_ending_content_temp);
        } else {
            mImgBg.setImageResource(R.drawable.summer_love_ending_bg_separation);
            mTxtTitle.setText(R.string.summer_love_ending_title_separation);
            mTxtContent.setText(R.string.summer_love_ending_content_separation);
        }
    }

    @OnClick({R.id.ib_close, R.id.btn_receive})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_receive:
                drawLottery();
                break;
        }
    }

    private void drawLottery() {
        // The request carries only the stored openid and the fixed channel id.
        final String openId = HttpConfig.getOpenid(activity);
        final BaseInfoReq req = new BaseInfoReq();
        final BaseInfoReq.ParamsBean paramsBean = new BaseInfoReq.ParamsBean();
        paramsBean.setOpenid(openId);
        paramsBean.setChannelid("2001");
        req.setMethod("summerlove.ending_lottery");
        req.setParams(paramsBean);
        final String json = new Gson().toJson(req);
        ApiClient.post(activity, json, new LotteryCallback(this));
    }
}
