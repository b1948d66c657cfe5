/*
 * Dialog for buying several of one gift with coins. setData supplies the coin balance and the gift
 * before the view is created. onViewCreated resets the count to 1 and fills in the image, name,
 * balance and a one-gift total. The plus and minus buttons change the count, recompute the total
 * as count times the gift price and toggle the buy button against the balance. Buying sends the
 * gift id and count through the shared Retrofit API. The buy-coin link closes the dialog and posts
 * a "payCoin" event instead.
 */
package com.garsato.activity.night;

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

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;
import com.garsato.bean.night.NightInfoBean;

import org.greenrobot.eventbus.EventBus;

import unnamed.GiftImages;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.PurchaseRequest;
import unnamed.VoiceEvent;

public class PurchaseGiftDialog extends BaseDialogFragment {
    Context context;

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

    /**
     * coinCount is the balance from setData. count is how many gifts are being bought, and the
     * minus button never takes it below 1.
     */
    private int coinCount, count;
    private NightInfoBean.GiftsBean gift;

    public void setData(int coinCount, NightInfoBean.GiftsBean gift) {
        this.coinCount = coinCount;
        this.gift = gift;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.night_purchase_gift_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initState();
        updateViews();
    }

    @OnClick({R.id.ib_close, R.id.btn_count_decrease, R.id.btn_count_increase, R.id.btn_buy_gift, R.id.tv_buy_coin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                dismiss();
                break;
            case R.id.btn_count_decrease:
                decreaseCount();
                break;
            case R.id.btn_count_increase:
                increaseCount();
                break;
            case R.id.btn_buy_gift:
                buyGift();
                break;
            case R.id.tv_buy_coin:
                dismiss();
                EventBus.getDefault().post(new VoiceEvent("payCoin"));
        }
    }

    private void initState() {
        context = getActivity();
        count = 1;
    }

    private void updateViews() {
        if (gift == null)
            return;
        // Gift ids start at 1 while the image array starts at 0, so id 1 shows RESOURCES[0].
        mImgGift.setImageResource(GiftImages.RESOURCES[gift.getGiftid() - 1]);
        mTxtName.setText(gift.getName());
        // Shows the price of a single gift, because count was just reset to 1.
        mTxtTotal.setText(String.valueOf(gift.getCoins()));
        mTxtCoinCount.setText(String.valueOf(coinCount));
        if (coinCount < gift.getCoins())
            mBtnBuyGift.setEnabled(false);
    }

    private void decreaseCount() {
        if (count < 2)
            return;
        count--;
        mTxtPurchaceCount.setText(String.valueOf(count));
        // Example: with a balance of 100 and a price of 30, going from 4 (total 120) down to 3
        // gives 90, which the balance covers, so buying is enabled again.
        int total = count * gift.getCoins();
        mTxtTotal.setText(String.valueOf(total));
        if (coinCount >= total)
            mBtnBuyGift.setEnabled(true);
    }

    private void increaseCount() {
        count++;
        mTxtPurchaceCount.setText(String.valueOf(count));
        int total = count * gift.getCoins();
        mTxtTotal.setText(String.valueOf(total));
        // There is no upper limit. The count may grow past what the balance covers, and the button
        // stays disabled until the total falls back within it.
        if (coinCount < total)
            mBtnBuyGift.setEnabled(false);
    }

    private void buyGift() {
        // Runs the request on an io thread and delivers the result on the main thread to a
        // PurchaseSubscriber given this dialog and its context.
        RetrofitFactory.getInstance()
                .getApi()
                .buyGift(PurchaseRequest.create(context, gift.getGiftid(), count))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PurchaseSubscriber(this, context));
    }
}
