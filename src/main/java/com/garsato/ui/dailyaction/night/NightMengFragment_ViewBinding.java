/*
 * Binds NightMengFragment's views and clicks to its layout. Each required view is looked up by id
 * and type-checked, and the four buttons get debouncing listeners that forward to the fragment's
 * onClick. unbind clears the fragment's view fields and removes the listeners; it can run only
 * once.
 */
package com.garsato.ui.dailyaction.night;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NightMengFragment_ViewBinding implements Unbinder {
    private NightMengFragment target;

    /**
     * The button views are kept so unbind can remove their listeners.
     */
    private View receiveView;
    private View addCoinView;
    private View sendGiftView;
    private View interactView;

    public NightMengFragment_ViewBinding(final NightMengFragment target, View source) {
        this.target = target;

        View view;
        target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
        target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.cl_main, "field 'mLayoutMain'", ConstraintLayout.class);
        target.mImgMengmeng = Utils.findRequiredViewAsType(source, R.id.iv_mengmeng, "field 'mImgMengmeng'", ImageView.class);
        // findRequiredView throws when the id is missing from the layout, so a layout without one
        // of these views fails at binding time rather than at first use.
        view = Utils.findRequiredView(source, R.id.ib_receive, "field 'mBtnReceive' and method 'onClick'");
        target.mBtnReceive = Utils.castView(view, R.id.ib_receive, "field 'mBtnReceive'", ImageButton.class);
        receiveView = view;
        // DebouncingOnClickListener drops clicks that arrive right after one has been handled, so
        // a quick double tap reaches onClick once.
        receiveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
        target.mTxtCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_coin_count, "field 'mTxtCoinCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ib_add_coin, "field 'mBtnAddCoin' and method 'onClick'");
        target.mBtnAddCoin = Utils.castView(view, R.id.ib_add_coin, "field 'mBtnAddCoin'", ImageButton.class);
        addCoinView = view;
        addCoinView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_send_gift, "field 'mBtnSendGift' and method 'onClick'");
        target.mBtnSendGift = Utils.castView(view, R.id.ib_send_gift, "field 'mBtnSendGift'", ImageButton.class);
        sendGiftView = view;
        sendGiftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_interact, "field 'mImgInteract' and method 'onClick'");
        target.mImgInteract = Utils.castView(view, R.id.ib_interact, "field 'mImgInteract'", ImageButton.class);
        interactView = view;
        interactView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClick(source);
            }
        });
    }

    @Override
    public void unbind() {
        NightMengFragment target = this.target;
        // target is set to null before anything else is cleared, so a second call to unbind throws
        // instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPbLoading = null;
        target.mLayoutMain = null;
        target.mImgMengmeng = null;
        target.mBtnReceive = null;
        target.mTxtCoinCount = null;
        target.mBtnAddCoin = null;
        target.mBtnSendGift = null;
        target.mImgInteract = null;

        receiveView.setOnClickListener(null);
        receiveView = null;
        addCoinView.setOnClickListener(null);
        addCoinView = null;
        sendGiftView.setOnClickListener(null);
        sendGiftView = null;
        interactView.setOnClickListener(null);
        interactView = null;
    }
}
