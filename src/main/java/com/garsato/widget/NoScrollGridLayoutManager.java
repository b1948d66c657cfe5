/*
 * Grid layout manager for RecyclerView whose vertical scrolling can be turned off at run time
 * through setScrollEnabled; horizontal scrolling is left to GridLayoutManager.
 */
package com.garsato.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Scroll-disabled GridLayoutManager
 */
public class NoScrollGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public NoScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Set scroll enabled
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
        // Both must hold, so disabling always blocks vertical scrolling, while enabling still
        // defers to the base orientation check.
        return scrollEnabled && super.canScrollVertically();
    }
}
