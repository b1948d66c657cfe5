/*
 * ListView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent and never needs to scroll itself.
 */
package com.garsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 禁止ListView滚动的自定义ListView类
 */
public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with this very large bound, still within the MeasureSpec size bits, lets
        // ListView measure every row and take their total height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
