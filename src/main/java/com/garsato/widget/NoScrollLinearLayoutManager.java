/*
 * Linear layout manager for RecyclerView whose scrolling on both axes can be turned off at run
 * time through setScrollEnabled, which starts enabled.
 */
package com.garsato.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 禁止RecyclerView滚动的LinearLayoutManager
 */
public class NoScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public NoScrollLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * 设置是否可以滚动
     *
     * @param flag can scroll
     * @see #canScrollVertically()
     */
    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag is ANDed with the base answer, so enabling never allows scrolling on an axis
        // the orientation forbids.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
