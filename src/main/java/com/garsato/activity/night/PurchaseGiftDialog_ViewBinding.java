package com.garsato.activity.night;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import unnamed.ViewFinder;

/**
 * Binds the dialog's views by id. The five clickable views are first found untyped, then cast into
 * their fields. The raw references are kept and each one gets its own listener object built from
 * this binding and the target.
 */
public class PurchaseGiftDialog_ViewBinding implements Unbinder {
    private PurchaseGiftDialog target;
    private View viewClose, viewIncrease, viewDecrease, viewBuyGift, viewBuyCoin;

    public PurchaseGiftDialog_ViewBinding(PurchaseGiftDialog target, View source) {
        this.target = target;
        // The label names both the field and the onClick method, so the message covers either
        // binding.
        View ibClose = ViewFinder.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = ViewFinder.castView(ibClose, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        viewClose = ibClose;
        ibClose.setOnClickListener(new PurchaseGiftCloseListener(this, target));
        target.mImgGift = ViewFinder.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
        target.mTxtName = ViewFinder.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
        View btnCountIncrease = ViewFinder.findRequiredView(source, R.id.btn_count_increase, "field 'mBtnIncrease' and method 'onClick'");
        target.mBtnIncrease = ViewFinder.castView(btnCountIncrease, R.id.btn_count_increase, "field 'mBtnIncrease'", ImageButton.class);
        viewIncrease = btnCountIncrease;
        btnCountIncrease.setOnClickListener(new PurchaseGiftIncreaseListener(this, target));
        View btnCountDecrease = ViewFinder.findRequiredView(source, R.id.btn_count_decrease, "field 'mBtnDecrease' and method 'onClick'");
        target.mBtnDecrease = ViewFinder.castView(btnCountDecrease, R.id.btn_count_decrease, "field 'mBtnDecrease'", ImageButton.class);
        viewDecrease = btnCountDecrease;
        btnCountDecrease.setOnClickListener(new PurchaseGiftDecreaseListener(this, target));
        target.mTxtPurchaceCount = ViewFinder.findRequiredViewAsType(source, R.id.tv_purchase_count, "field 'mTxtPurchaceCount'", TextView.class);
        target.mTxtTotal = ViewFinder.findRequiredViewAsType(source, R.id.tv_total, "field 'mTxtTotal'", TextView.class);
        View btnBuyGift = ViewFinder.findRequiredView(source, R.id.btn_buy_gift, "field 'mBtnBuyGift' and method 'onClick'");
        target.mBtnBuyGift = ViewFinder.castView(btnBuyGift, R.id.btn_buy_gift, "field 'mBtnBuyGift'", Button.class);
        viewBuyGift = btnBuyGift;
        btnBuyGift.setOnClickListener(new PurchaseGiftBuyListener(this, target));
        target.mTxtCoinCount = ViewFinder.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTxtCoinCount'", TextView.class);
        View tvBuyCoin = ViewFinder.findRequiredView(source, R.id.tv_buy_coin, "field 'mTxtBuyCoin' and method 'onClick'");
        target.mTxtBuyCoin = ViewFinder.castView(tvBuyCoin, R.id.tv_buy_coin, "field 'mTxtBuyCoin'", TextView.class);
        viewBuyCoin = tvBuyCoin;
        tvBuyCoin.setOnClickListener(new PurchaseGiftBuyCoinListener(this, target));
    }

}
