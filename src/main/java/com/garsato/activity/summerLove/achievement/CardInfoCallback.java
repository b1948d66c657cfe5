package com.garsato.activity.summerLove.achievement;

import com.google.gson.Gson;
import com.garsato.bean.love.LoveCardInfo;

import unnamed.ApiCallback;

/**
 * Reply of the card page: the first load fills the panel and the pager; after an exchange the star
 * count and the exchanged card's page are refreshed.
 */
class CardInfoCallback implements ApiCallback {
    private final CardFragment fragment;
    private final boolean isExchange;

    CardInfoCallback(CardFragment fragment, boolean isExchange) {
        this.fragment = fragment;
        this.isExchange = isExchange;
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onSuccess(String response) {
        LoveCardInfo.ResultBean result = new Gson().fromJson(response, LoveCardInfo.class).getResult();
        if (result == null || result.getWish_card() == null || fragment.mLayoutRoot == null) {
            return;
        }
        fragment.cardInfo = result;
        fragment.wishCard = result.getWish_card();
        if (isExchange) {
            fragment.mTxtStarCount.setText(String.valueOf(result.getStar()));
            fragment.mBtnExchange.setText("已兑换");
            fragment.pagerAdapter.notifyDataSetChanged();
        } else {
            fragment.updateCardView();
            fragment.initAdapter();
        }
    }
}
