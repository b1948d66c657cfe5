/*
 * Dialog for buying a chosen number of one gift with coins. The caller passes the coin balance and
 * the gift through setGiftInfo before the view exists. onViewCreated then resets the count to 1
 * and fills in the icon, name, unit price and balance. The plus and minus buttons change the
 * count, recompute count times unit price and toggle the buy button against the balance. Buying
 * sends the gift id and count to the server; on success it posts a "buyNightGift" event, shows a
 * toast and closes, while the buy-coin link closes and posts "payCoin".
 */
package com.garsato.ui.dailyaction.night;

import android.app.Activity;
import android.content.Context;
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

import com.garsato.R;
import com.garsato.bean.dailyaction.night.NightInfoBean;
import com.garsato.bean.dailyaction.night.NightPurchaseGiftBean;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.EventMessage;
import unnamed.GiftResources;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.WindowUtils;

public class PurchaseGiftDialog extends BaseDialogFragment {

    @BindView(R.id.ib_close)
    ImageButton mBtnClose;
    @BindView(R.id.iv_gift)
    ImageView mImgGift;
    @BindView(R.id.tv_name)
    TextView mTxtName;
    @BindView(R.id.btn_count_increase)
    ImageButton mBtnIncrease;
    @BindView(R.id.btn_count_decrease)
    ImageButton mBtnDecrease;
    @BindView(R.id.tv_purchase_count)
    TextView mTxtPurchaceCount;
    @BindView(R.id.tv_total)
    TextView mTxtTotal;
    @BindView(R.id.btn_buy_gift)
    Button mBtnBuyGift;
    @BindView(R.id.tv_coin)
    TextView mTxtCoinCount;
    @BindView(R.id.tv_buy_coin)
    TextView mTxtBuyCoin;

    private Activity activity;
    private Context appContext;
    private NightInfoBean.GiftsBean gift;
    /**
     * Number of gifts to buy; it starts at 1 and never drops below 1.
     */
    private int purchaseCount;
    /**
     * Coins the user holds, set only through setGiftInfo.
     */
    private int coinBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_purchase_gift_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // State is reset before drawing, so the count starts at 1 each time the view is created.
        initState();
        refreshViews();
    }

    private void initState() {
        activity = getActivity();
        if(activity != null) {
            appContext = activity.getApplicationContext();
        }
        purchaseCount = 1;
    }

    private void refreshViews() {
        if(gift == null) {
            return;
        }
        // Gift ids are 1-based indexes into the icon table: id 3 shows giftIcons[2].
        mImgGift.setImageResource(GiftResources.giftIcons[gift.getGiftid() - 1]);
        mTxtName.setText(gift.getName());
        // With a count of 1 the total equals the unit price.
        mTxtTotal.setText(String.valueOf(gift.getCoins()));
        mTxtCoinCount.setText(String.valueOf(coinBalance));
        // This only ever disables the button, so it keeps its layout state when the balance covers
        // one gift.
        if(coinBalance < gift.getCoins()) {
            mBtnBuyGift.setEnabled(false);
        }
    }

    /**
     * Must be called before the dialog's view is created, because refreshViews reads these values
     * once in onViewCreated and fills in nothing while gift is still null.
     */
    public void setGiftInfo(int coinBalance, NightInfoBean.GiftsBean gift) {
        this.coinBalance = coinBalance;
        this.gift = gift;
    }

    @OnClick({R.id.ib_close, R.id.btn_count_increase, R.id.btn_count_decrease, R.id.tv_buy_coin, R.id.btn_buy_gift})
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_count_increase:
                increaseCount();
                break;
            case R.id.btn_count_decrease:
                decreaseCount();
                break;
            case R.id.tv_buy_coin:
                dismiss();
                // The dialog closes first, then control passes to whichever subscriber handles
                // "payCoin".
                EventBus.getDefault().post(new EventMessage("payCoin"));
                break;
            case R.id.btn_buy_gift:
                buyGift();
                break;
        }
    }

    private void buyGift() {
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // onSuccess can update views and dismiss directly.
        RetrofitFactory.getInstance().getApi().buyNightGift(ApiParams.buyGiftParams(gift.getGiftid(), purchaseCount))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<NightPurchaseGiftBean>() {
                    @Override
                    protected void onSuccess(NightPurchaseGiftBean bean) {
                        EventBus.getDefault().post(new EventMessage("buyNightGift"));
                        // The toast shows the coin count the server reports, not the locally
                        // computed total.
                        ToastUtils.showToast("购买成功，消耗" + bean.getCoins() + "个乐币");
                        PurchaseGiftDialog.this.dismiss();
                    }
                });
    }

    private void decreaseCount() {
        // A count of 1 is the floor, so clicks at 1 change nothing.
        if(purchaseCount < 2) {
            return;
        }
        purchaseCount--;
        mTxtPurchaceCount.setText(String.valueOf(purchaseCount));
        int total = purchaseCount * gift.getCoins();
        mTxtTotal.setText(String.valueOf(total));
        // Lowering the count can only reduce the total, so this branch only re-enables the button:
        // with a balance of 250 and a price of 100, going down to count 2 gives 200, which enables
        // it.
        if(coinBalance >= total) {
            mBtnBuyGift.setEnabled(true);
        }
    }

    private void increaseCount() {
        purchaseCount++;
        mTxtPurchaceCount.setText(String.valueOf(purchaseCount));
        int total = purchaseCount * gift.getCoins();
        mTxtTotal.setText(String.valueOf(total));
        // Raising the count can only push the total up, so this branch only disables the button:
        // with a balance of 250 and a price of 100, going from 2 to 3 gives 300, which disables
        // it.
        if(coinBalance < total) {
            mBtnBuyGift.setEnabled(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on the activity captured in initState; after closing, the host window is set up
        // again through WindowUtils.
        WindowUtils.setupWindow(activity.getApplicationContext(), activity.getWindow());
    }

}
