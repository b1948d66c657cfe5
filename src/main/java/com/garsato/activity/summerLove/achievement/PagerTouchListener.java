package com.garsato.activity.summerLove.achievement;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the card pager stay with the pager (the dialog does not take the swipe). */
class PagerTouchListener implements View.OnTouchListener {
    private final CardFragment fragment;

    PagerTouchListener(CardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.mPagerCard.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
