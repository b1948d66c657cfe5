package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A row of page dots; the selected one uses the selected drawable. */
public class DotView extends LinearLayout {
    private int mNormalRes, mSelectedRes, mLeftMargin, mDotHeight, mDotWide;
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotNormal(int res) {
        mNormalRes = res;
    }

    public void setDotSelected(int res) {
        mSelectedRes = res;
    }

    public void setLeftMargin(int margin) {
        mLeftMargin = margin;
    }

    public void setDotHeight(int height) {
        mDotHeight = height;
    }

    public void setDotWide(int wide) {
        mDotWide = wide;
    }

    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lp = new LayoutParams(mDotWide > 0 ? mDotWide : LayoutParams.WRAP_CONTENT, mDotHeight > 0 ? mDotHeight : LayoutParams.WRAP_CONTENT);
            lp.leftMargin = i > 0 ? mLeftMargin : 0;
            addView(dot, lp);
        }
        setSelectedDot(Math.min(mSelected, Math.max(count - 1, 0)));
    }

    public void setSelectedDot(int index) {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index ? mSelectedRes : mNormalRes);
        }
    }
}
