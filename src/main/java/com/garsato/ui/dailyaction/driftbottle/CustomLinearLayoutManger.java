/*
 * A vertical LinearLayoutManager whose smooth scrolls use an inner LinearSmoothScroller, which
 * brings the target item to the middle of the list at the per-pixel speed set through
 * setScrollSpeed.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLinearLayoutManger extends LinearLayoutManager {

  private float scrollSpeed = 0.2f;

  public CustomLinearLayoutManger(Context context) {
    super(context, VERTICAL, false);
  }

  /**
   * Replaces the default scroller, so every smoothScrollToPosition call on this manager centers
   * its target.
   */
  @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
      int position) {
    CenterSmoothScroller centerSmoothScroller =
        new CenterSmoothScroller(recyclerView.getContext());
    centerSmoothScroller.setTargetPosition(position);
    startSmoothScroll(centerSmoothScroller);
  }

  /**
   * 设置平滑滚动的速度系数，默认0.2
   */
  public void setScrollSpeed(float speed) {
    this.scrollSpeed = speed;
  }

  private class CenterSmoothScroller extends LinearSmoothScroller {

    CenterSmoothScroller(Context context) {
      super(context);
    }

    @Override public PointF computeScrollVectorForPosition(int targetPosition) {
      return CustomLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
    }

    /**
     * Returns the offset that puts the view's midpoint on the box's midpoint, ignoring
     * snapPreference. For example, a box 0..1000 and a view 1200..1400 give 500 - 1300 = -800.
     */
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
        int snapPreference) {
      //让目标项滚动到列表中间
      return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    /**
     * The value is milliseconds per pixel and ignores screen density, so larger values scroll
     * slower.
     */
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      return scrollSpeed;
    }

    @Override protected int getVerticalSnapPreference() {
      return SNAP_TO_START;
    }
  }
}
