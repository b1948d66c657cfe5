package com.garsato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Chat message column. Child 0 of the inner column is the pull-down header, so messages start at
 * index 1. Releasing a pull-down while at the top asks the RefreshListener for older messages
 * unless noMoreData is set; finishRefresh hides the header again.
 */
public class ElasticScrollView extends ScrollView {
    private static final int PULL_DISTANCE = 80;
    public boolean noMoreData;
    private final LinearLayout column;
    private final TextView header;
    private RefreshListener refreshListener;
    private boolean refreshing;
    private float startY;

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("正在加载更多消息…");
        header.setVisibility(GONE);
        column.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public void setonRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void addItem(View item) {
        column.addView(item);
    }

    /** position -1 appends; 1 puts the item above every message, just under the header. */
    public void addItem(View item, int position) {
        column.addView(item, position);
    }

    public void removeItem(View item) {
        column.removeView(item);
    }

    /** Removes every message (the header stays) and lets older messages load again. */
    public void clearItems() {
        column.removeViews(1, column.getChildCount() - 1);
        noMoreData = false;
    }

    public View getFirstChild() {
        return column.getChildAt(1);
    }

    public View getSecondChild() {
        return column.getChildAt(2);
    }

    public int getScrollHeight() {
        return column.getHeight();
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && getScrollY() == 0 && !refreshing && !noMoreData
                && refreshListener != null && ev.getY() - startY > PULL_DISTANCE) {
            refreshing = true;
            header.setVisibility(VISIBLE);
            refreshListener.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }
}
