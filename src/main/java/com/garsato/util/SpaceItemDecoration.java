package com.garsato.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spacing (left, top, right, bottom px) around each of the first count - 1 items; the last item gets none below. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int count;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public SpaceItemDecoration(int count, int left, int top, int right, int bottom) {
        this.count = count;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, parent.getChildAdapterPosition(view) < count - 1 ? bottom : 0);
    }
}
