/*
 * Draws a ring with a full background circle as the track and an arc over it whose sweep is
 * proportional to progress, starting at mStartAngle. With rotation enabled, showing the view
 * starts a runnable that advances the start angle by 5 degrees every 12 ms and redraws, so the arc
 * spins. The loop ends through continueRefresh once progress reaches the maximum, the view is
 * hidden, or it is detached. setProgress clamps values into the min–max range and redraws directly
 * only when the loop is not doing so.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.live.R;

/**
 * 带圈的进度条
 */
public class CircleProgressView extends View {
    /**
     * Delay in milliseconds between rotation steps; at 5 degrees per step one full turn takes 72
     * steps, about 864 ms.
     */
    private static final int REFRESH_INTERNAL = 12;
    // 进度条范围(minProgress,maxProgress)
    private int mMinProgress = 5;
    private int mMaxProgress = 100;
    // 进度条颜色
    private int mCircleColor = Color.WHITE;
    // 空闲部分颜色
    private int mBackgroundColor = Color.GRAY;
    // 进度条宽度
    private float mCircleWidth = 12;
    // 是否动态刷新
    private boolean mRotateEnable = true;

    private Paint mCirclePaint;
    private Paint mBackgroundPaint;
    // 进度
    private long mProgress = mMinProgress;
    private RectF oval = new RectF();
    // 如果动态刷新,{mStartAngle}会定时变化
    private float mStartAngle = 270;

    private Handler mHandler = new Handler();
    /**
     * Shared by the refresh loop, setProgress and the visibility and detach callbacks; once false,
     * the loop stops reposting itself.
     */
    private volatile boolean continueRefresh = true;
    private Runnable mRefreshRunable = new Runnable() {
        @Override
        public void run() {
            setStartAngle();
            postInvalidate();
            if (continueRefresh) {
                // At the maximum the flag is cleared but one more step is still posted, so the
                // full arc gets one final redraw before the loop ends.
                if (mProgress >= mMaxProgress) {
                    continueRefresh = false;
                }
                postDelayed(mRefreshRunable, REFRESH_INTERNAL);
            }
        }
    };

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyle, 0);
        mMinProgress = array.getInt(R.styleable.CircleProgressView_minProgress, mMinProgress);
        mMaxProgress = array.getInt(R.styleable.CircleProgressView_maxProgress, mMaxProgress);
        mCircleColor = array.getColor(R.styleable.CircleProgressView_circleColor, mCircleColor);
        mBackgroundColor = array.getColor(R.styleable.CircleProgressView_backgroundColor, mBackgroundColor);
        mCircleWidth = array.getDimension(R.styleable.CircleProgressView_circleWidth, mCircleWidth);
        mRotateEnable = array.getBoolean(R.styleable.CircleProgressView_rotateEnable, mRotateEnable);
        array.recycle();

        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStrokeWidth(mCircleWidth);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStrokeWidth(mCircleWidth);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int center = getWidth() / 2;
        // The radius is pulled in by half the stroke so the stroke stays inside the view: width
        // 100 and stroke 12 give center 50 and radius 44, so the stroke spans 38 to 50. Only the
        // width is used to size the ring.
        final int radius = (int) (center - mCircleWidth / 2);
        oval.set(center - radius, center - radius, center + radius, center + radius);
        canvas.drawCircle(center, center, radius, mBackgroundPaint);

        // The sweep uses long integer division: progress 50 of 100 gives 180 degrees, and 33 of
        // 100 gives 118 rather than 118.8.
        canvas.drawArc(oval, mStartAngle, 360 * mProgress / mMaxProgress, false, mCirclePaint);
    }

    public synchronized boolean setProgress(long progress) {
        // Out-of-range values are clamped, so with the default bounds 0 becomes 5 and 150 becomes
        // 100. The method returns false without redrawing when the clamped value equals the
        // current one.
        progress = constrain(progress, mMinProgress, mMaxProgress);
        if (progress == mProgress) return false;
        mProgress = progress;
        // While the refresh loop runs it redraws; a static ring, or one whose loop has stopped,
        // needs an explicit invalidate.
        if (!mRotateEnable || !continueRefresh) {
            postInvalidate();
        }
        return true;
    }

    public long getProgress() {
        return mProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Takes effect at the next draw and the next setProgress clamp; the current progress is
        // not clamped again.
        mMaxProgress = maxProgress;
    }

    private long constrain(long amount, long low, long high) {
        return amount < low ? low : (amount > high ? high : amount);
    }

    private void setStartAngle() {
        if (mRotateEnable) {
            // The modulo keeps the angle between 0 and 355, so 355 + 5 wraps to 0.
            mStartAngle = (mStartAngle + 5) % 360;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            continueRefresh = true;
            if (mRotateEnable) {
                // Each time the view becomes visible with rotation on, a new step is posted, and
                // the flag set just above lets it keep reposting.
                mHandler.postDelayed(mRefreshRunable, REFRESH_INTERNAL);
            }
        } else {
            continueRefresh = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop from reposting after detach; a step that is already posted still runs
        // once.
        continueRefresh = false;
    }

}
