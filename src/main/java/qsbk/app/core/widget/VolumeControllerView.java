/*
 * Paints a two-colour volume bar in place of the SeekBar's normal drawing, and shows it only
 * briefly after each volume change. setVolume stores the level and direction, cancels any pending
 * refresh or fade, and posts refreshRunnable. That runnable sizes the bar and draws it, then snaps
 * both bars to the target width 300 ms later. hideRunnable runs 1 s after the last setVolume call
 * and fades the view out over 1 s before setting it GONE.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.SeekBar;

import qsbk.app.live.R;

public class VolumeControllerView extends SeekBar{
	private int foregroundColor = 0xFFFFFFFF;
	private int backgroundColor = 0xFF888888;
	private int currentVolume;
	private int maxVolume;
	/**
	 * Width is read once from layout and cached; zero means not yet measured.
	 */
	private int width;
	private int finalWidth;
	private int currentForeWidth;
	private int currentBackWidth;
	private Paint foregroundPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	/**
	 * A value of 1 makes the foreground the growing bar; any other value swaps the roles of the
	 * two paints.
	 */
	private int direction;
	public VolumeControllerView(Context context) {
		this(context, null);
	}
	public VolumeControllerView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public VolumeControllerView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VolumeControllerView, defStyleAttr, 0);
		foregroundColor = array.getColor(R.styleable.VolumeControllerView_firstColor, foregroundColor);
		backgroundColor = array.getColor(R.styleable.VolumeControllerView_secondColor, backgroundColor);
		array.recycle();
		foregroundPaint.setColor(foregroundColor);
		foregroundPaint.setStyle(Style.FILL);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Style.FILL);
		setVisibility(GONE);
	}
	@Override
	public void draw(Canvas canvas){
		// The bar is drawn over finalWidth only, so the area past the current volume stays
		// unpainted.
		if(direction == 1){
			canvas.drawRoundRect(new RectF(0, 0, finalWidth, getHeight()), 2, 2, backgroundPaint);
			canvas.drawRoundRect(new RectF(0, 0, currentForeWidth, getHeight()), 2, 2, foregroundPaint);
		}else{
			canvas.drawRoundRect(new RectF(0, 0, finalWidth, getHeight()), 2, 2, foregroundPaint);
			canvas.drawRoundRect(new RectF(0, 0, currentBackWidth, getHeight()), 2, 2, backgroundPaint);
		}
	}
	// On first layout, start the animated bar one step behind the target volume
	private void setVolumeWidth(){
		// Only the first refresh seeds the one-step offset. Later calls animate from whatever
		// width the previous snap left.
		if(width == 0){
			width = getWidth();
			if(direction == 1){
				// With volume 5 of 10 and width 200, the bar starts at 80 and snaps to 100.
				currentForeWidth = (int) ((float)((currentVolume - 1) >= 0 ? (currentVolume - 1):0)/maxVolume *width);
			}else{
				currentBackWidth = (int) ((float)((currentVolume + 1) <= maxVolume ? (currentVolume + 1):maxVolume)/maxVolume * width);
			}
		}
		finalWidth = (int) ((float)currentVolume/maxVolume * width);
	}
	public void setVolume(int cv,int max,int direction){
		setVisibility(View.VISIBLE);
		this.currentVolume = cv;
		this.maxVolume = max;
		this.direction = direction;
		Animation anim = getAnimation();
		if(anim != null){
			anim.cancel();
		}
		clearAnimation();
		// The listener is dropped so that a fade already under way cannot set the view GONE after
		// it has been shown again.
		if(mHideAnim != null){
			mHideAnim.setAnimationListener(null);
			setAnimation(null);
		}
		removeCallbacks(refreshRunnable);
		removeCallbacks(hideRunnable);
		post(refreshRunnable);
		// Each call pushes the hide back, so the bar stays visible while changes keep coming.
		postDelayed(hideRunnable, 1000);
	}
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			setVolumeWidth();
			postInvalidate();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// This is the snap to the target width that finishes the step animation.
					currentForeWidth = currentBackWidth = finalWidth;
					postInvalidate();
				}
			}, 300);
		}
	};
	private AlphaAnimation mHideAnim;
	private Runnable hideRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mHideAnim == null){
				mHideAnim = new AlphaAnimation(1f, 0f);
				mHideAnim.setDuration(1000);
				// Fill-after keeps the view transparent until GONE takes effect.
				mHideAnim.setFillAfter(true);
			}
			startAnimation(mHideAnim);
			mHideAnim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
                    // Nothing to do
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
                    // Nothing to do
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(GONE);
				}
			});
		}
	};
	
}
