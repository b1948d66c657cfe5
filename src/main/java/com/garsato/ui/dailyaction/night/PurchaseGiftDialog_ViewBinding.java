/*
 * Connects a PurchaseGiftDialog to the views of its inflated layout and later undoes that link.
 * The constructor looks up each view by id, casts it to the field's type and stores it on the
 * dialog. For the five clickable views it also keeps its own reference and installs a listener
 * that forwards the click to the dialog's onClick. unbind clears the dialog's fields and those
 * listeners, and it can run only once.
 */
package com.garsato.ui.dailyaction.night;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PurchaseGiftDialog_ViewBinding implements Unbinder {
    /**
     * The dialog being bound; unbind sets it to null, which marks the binding as cleared.
     */
    private PurchaseGiftDialog target;

    /**
     * The five view fields are kept only so that unbind can remove the click listeners installed
     * here.
     */
    private View closeView;

    private View increaseView;

    private View decreaseView;

    private View buyGiftView;

    private View buyCoinView;

    public PurchaseGiftDialog_ViewBinding(final PurchaseGiftDialog target, View source) {
        this.target = target;

        View view;
        // The message names the field and the method, for the error raised when the layout lacks
        // this id.
        view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        closeView = view;
        // ButterKnife's debouncing listener drops a click that arrives while another is still
        // being dispatched, then passes the view to onClick, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click handling are found and cast in a single call.
        target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_count_increase, "field 'mBtnIncrease' and method 'onClick'");
        target.mBtnIncrease = Utils.castView(view, R.id.btn_count_increase, "field 'mBtnIncrease'", ImageButton.class);
        increaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_count_decrease, "field 'mBtnDecrease' and method 'onClick'");
        target.mBtnDecrease = Utils.castView(view, R.id.btn_count_decrease, "field 'mBtnDecrease'", ImageButton.class);
        decreaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTxtPurchaceCount = Utils.findRequiredViewAsType(source, R.id.tv_purchase_count, "field 'mTxtPurchaceCount'", TextView.class);
        target.mTxtTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTxtTotal'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_buy_gift, "field 'mBtnBuyGift' and method 'onClick'");
        target.mBtnBuyGift = Utils.castView(view, R.id.btn_buy_gift, "field 'mBtnBuyGift'", Button.class);
        buyGiftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTxtCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTxtCoinCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_buy_coin, "field 'mTxtBuyCoin' and method 'onClick'");
        target.mTxtBuyCoin = Utils.castView(view, R.id.tv_buy_coin, "field 'mTxtBuyCoin'", TextView.class);
        buyCoinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        PurchaseGiftDialog target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before anything else, so the check above catches any repeat call.
        this.target = null;

        target.mBtnClose = null;
        target.mImgGift = null;
        target.mTxtName = null;
        target.mBtnIncrease = null;
        target.mBtnDecrease = null;
        target.mTxtPurchaceCount = null;
        target.mTxtTotal = null;
        target.mBtnBuyGift = null;
        target.mTxtCoinCount = null;
        target.mTxtBuyCoin = null;

        // Removing the listeners drops their captured reference to the dialog, so these views
        // cannot call back into it after unbinding.
        closeView.setOnClickListener(null);
        closeView = null;
        increaseView.setOnClickListener(null);
        increaseView = null;
        decreaseView.setOnClickListener(null);
        decreaseView = null;
        buyGiftView.setOnClickListener(null);
        buyGiftView = null;
        buyCoinView.setOnClickListener(null);
        buyCoinView = null;
    }
}
