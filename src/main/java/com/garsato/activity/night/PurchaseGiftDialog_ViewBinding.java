/*
 * Connects PurchaseGiftDialog to its inflated layout. The constructor finds ten views by id and
 * stores them in the dialog's fields. It also gives each of the five clickable views its own
 * listener and keeps those five views in its own fields. unbind undoes both halves, nulling the
 * dialog's fields and removing the listeners, so it must run after the constructor and only once.
 */
package com.garsato.activity.night;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class PurchaseGiftDialog_ViewBinding implements Unbinder {
    private PurchaseGiftDialog target;
    /**
     * Kept only so that unbind can detach the listeners from these exact views after the dialog's
     * own fields are cleared.
     */
    private View viewClose, viewIncrease, viewDecrease, viewBuyGift, viewBuyCoin;

    public PurchaseGiftDialog_ViewBinding(PurchaseGiftDialog target, View source) {
        this.target = target;
        // Each clickable view is first found untyped and then cast. The description string names
        // both the field and the handler, so a missing or wrongly typed view reports which binding
        // failed.
        View ibClose = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = Utils.castView(ibClose, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        viewClose = ibClose;
        // Each listener receives this binding and the dialog, so the dialog stays reachable from
        // the view until unbind removes the listener.
        ibClose.setOnClickListener(new PurchaseGiftCloseListener(this, target));
        target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
        View btnCountIncrease = Utils.findRequiredView(source, R.id.btn_count_increase, "field 'mBtnIncrease' and method 'onClick'");
        target.mBtnIncrease = Utils.castView(btnCountIncrease, R.id.btn_count_increase, "field 'mBtnIncrease'", ImageButton.class);
        viewIncrease = btnCountIncrease;
        btnCountIncrease.setOnClickListener(new PurchaseGiftIncreaseListener(this, target));
        View btnCountDecrease = Utils.findRequiredView(source, R.id.btn_count_decrease, "field 'mBtnDecrease' and method 'onClick'");
        target.mBtnDecrease = Utils.castView(btnCountDecrease, R.id.btn_count_decrease, "field 'mBtnDecrease'", ImageButton.class);
        viewDecrease = btnCountDecrease;
        btnCountDecrease.setOnClickListener(new PurchaseGiftDecreaseListener(this, target));
        target.mTxtPurchaceCount = Utils.findRequiredViewAsType(source, R.id.tv_purchase_count, "field 'mTxtPurchaceCount'", TextView.class);
        target.mTxtTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTxtTotal'", TextView.class);
        View btnBuyGift = Utils.findRequiredView(source, R.id.btn_buy_gift, "field 'mBtnBuyGift' and method 'onClick'");
        target.mBtnBuyGift = Utils.castView(btnBuyGift, R.id.btn_buy_gift, "field 'mBtnBuyGift'", Button.class);
        viewBuyGift = btnBuyGift;
        btnBuyGift.setOnClickListener(new PurchaseGiftBuyListener(this, target));
        target.mTxtCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_coin, "field 'mTxtCoinCount'", TextView.class);
        View tvBuyCoin = Utils.findRequiredView(source, R.id.tv_buy_coin, "field 'mTxtBuyCoin' and method 'onClick'");
        target.mTxtBuyCoin = Utils.castView(tvBuyCoin, R.id.tv_buy_coin, "field 'mTxtBuyCoin'", TextView.class);
        viewBuyCoin = tvBuyCoin;
        tvBuyCoin.setOnClickListener(new PurchaseGiftBuyCoinListener(this, target));
    }

    @Override
    public void unbind() {
        PurchaseGiftDialog target = this.target;
        // Calling unbind a second time throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

        // Removing the listeners drops their reference to the dialog. Each view field is nulled
        // right after use, so this binding holds no views afterwards.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewIncrease.setOnClickListener(null);
        viewIncrease = null;
        viewDecrease.setOnClickListener(null);
        viewDecrease = null;
        viewBuyGift.setOnClickListener(null);
        viewBuyGift = null;
        viewBuyCoin.setOnClickListener(null);
        viewBuyCoin = null;
    }

}
