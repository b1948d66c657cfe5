/*
 * ImageView that reports its measured width and height to one registered OnMeasureListener after
 * every measure pass; the grid adapters use this to record cell size.
 */
package com.garsato.albumViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    public interface OnMeasureListener {
        public void onMeasured(int width, int height);
    }

    private OnMeasureListener listener;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Until setOnMeasureListener runs, measure passes report nothing.
        if (listener != null) {
            listener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.listener = listener;
    }
}
