package com.garsato.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Buys answer-match count cards: one card (1 yuan, as the fun quiz's "1张次数卡") by Alipay or
 * WeChat. The listener gets the amount in fen, the product name and 0 (Alipay) or 1 (WeChat).
 */
public class CardDialog extends EventDialog {
    private static final String PRODUCT = "1张次数卡";
    private final OnPayItemClickListener listener;

    public CardDialog(Context context, OnPayItemClickListener listener) {
        super(context, "购买次数卡", PRODUCT + "  ￥1元", "支付宝支付", "微信支付", "取消");
        this.listener = listener;
    }

    @Override
    protected void onButton(int index) {
        if (index == 2 || listener == null) {
            dismiss();
        } else {
            listener.onPayItemClick(findViewById(android.R.id.content), 100, PRODUCT, index);
        }
    }

    public interface OnPayItemClickListener {
        void onPayItemClick(View v, int amount, String productName, int payMethod);
    }

    public static class Builder {
        private final Context context;
        private OnPayItemClickListener listener;

        public Builder(Context context, Activity activity) {
            this.context = context;
        }

        /** The caller itself refuses WeChat pay when it is not installed. */
        public Builder setWechatInstalled(boolean installed) {
            return this;
        }

        public Builder setOnPayItemClickListener(OnPayItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CardDialog create() {
            return new CardDialog(context, listener);
        }
    }
}
