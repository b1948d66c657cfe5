package com.garsato.activity.summerLove.achievement;

import android.support.v4.view.ViewPager;

import com.garsato.bean.love.LoveCardInfo;

/** The card shown: remembers it, enables the arrows that lead somewhere and shows its cost and state. */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final CardFragment fragment;

    PageChangeListener(CardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.cardPosition = position;
        fragment.mBtnLeft.setEnabled(position > 0);
        fragment.mBtnRight.setEnabled(position < fragment.pagerAdapter.getCount() - 1);
        LoveCardInfo.ResultBean.WishCardBean cards = fragment.wishCard;
        LoveCardInfo.ResultBean.WishCardBean.ABean card = position == 0 ? cards.getA() : position == 1
                ? cards.getB() : position == 2 ? cards.getC() : position == 3 ? cards.getD() : cards.getE();
        fragment.mTxtExchangeValue.setText(String.valueOf(card.getStar()));
        fragment.mBtnExchange.setEnabled(card.getGet() != 1);
        fragment.mBtnExchange.setText(card.getGet() == 1 ? "已兑换" : "兑换");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
