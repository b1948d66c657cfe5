package qsbk.app.core.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Half the spacing on every side of each item, so neighbours are a full spacing apart. */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int mHalf;

    public ItemSpacingDecoration(int spacing) {
        mHalf = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalf, mHalf, mHalf, mHalf);
    }
}
