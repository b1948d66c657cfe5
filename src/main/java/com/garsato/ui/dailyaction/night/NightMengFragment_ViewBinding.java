package com.garsato.ui.dailyaction.night;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ClickListener;
import unnamed.ViewFinder;

public class NightMengFragment_ViewBinding implements Unbinder {
    private NightMengFragment target;

    private View receiveView;
    private View addCoinView;
    private View sendGiftView;
    private View interactView;

    public NightMengFragment_ViewBinding(final NightMengFragment target, View source) {
        this.target = target;

        View view;
        target.mPbLoading = ViewFinder.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
        target.mLayoutMain = ViewFinder.findRequiredViewAsType(source, R.id.cl_main, "field 'mLayoutMain'", ConstraintLayout.class);
        target.mImgMengmeng = ViewFinder.findRequiredViewAsType(source, R.id.iv_mengmeng, "field 'mImgMengmeng'", ImageView.class);
        // One lookup serves both the field and the click source. The description names both, so a
        // failed lookup reports the field and the method.
        view = ViewFinder.findRequiredView(source, R.id.ib_receive, "field 'mBtnReceive' and method 'onClick'");
        target.mBtnReceive = ViewFinder.castView(view, R.id.ib_receive, "field 'mBtnReceive'", ImageButton.class);
        receiveView = view;
        // Every listener forwards to the single onClick, which switches on the view id.
        receiveView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
        target.mTxtCoinCount = ViewFinder.findRequiredViewAsType(source, R.id.tv_coin_count, "field 'mTxtCoinCount'", TextView.class);
        view = ViewFinder.findRequiredView(source, R.id.ib_add_coin, "field 'mBtnAddCoin' and method 'onClick'");
        target.mBtnAddCoin = ViewFinder.castView(view, R.id.ib_add_coin, "field 'mBtnAddCoin'", ImageButton.class);
        addCoinView = view;
        addCoinView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.ib_send_gift, "field 'mBtnSendGift' and method 'onClick'");
        target.mBtnSendGift = ViewFinder.castView(view, R.id.ib_send_gift, "field 'mBtnSendGift'", ImageButton.class);
        sendGiftView = view;
        sendGiftView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.ib_interact, "field 'mImgInteract' and method 'onClick'");
        target.mImgInteract = ViewFinder.castView(view, R.id.ib_interact, "field 'mImgInteract'", ImageButton.class);
        interactView = view;
        interactView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
    }
}
