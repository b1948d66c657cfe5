/*
 * A vertical LinearLayoutManager whose smooth scrolls end with the target item centred in the
 * RecyclerView rather than at an edge, at a speed set by speedFactor. Each smoothScrollToPosition
 * call builds a new CenterSmoothScroller, which reads speedFactor from the enclosing manager, so a
 * changed factor applies from the next scroll on.
 */
package com.garsato.activity.qixi;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 自定义线性布局管理器
 */
public class CustomLinearLayoutManger extends LinearLayoutManager {

    /**
     * Milliseconds per pixel: with 0.2, a 1000 px scroll takes about 200 ms.
     */
    private float speedFactor = 0.2f;


    /**
     * 设置平滑滚动时每像素的滚动耗时
     *
     * @param speedFactor SpeedFactor
     */
    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    public CustomLinearLayoutManger(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);

    }

    private class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // -1 is the value of LinearSmoothScroller.SNAP_TO_START.
            return -1;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // While the target is not laid out yet, the direction toward it comes from
            // LinearLayoutManager.
            return CustomLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);

        }

        @Override
        //将目标子项滚动到容器的中心位置
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the offset that puts the view's centre on the box's centre. Example: box
            // 0..1000 and view 1200..1400 give 500 - 1300 = -800, moving the view up 800 px.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);

        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            //每像素的滚动耗时由 speedFactor 决定
            return speedFactor;
        }
    }
}
