/*
 * Builds a small arrow overlay for a pull-to-refresh view and animates it. The constructor picks
 * slide-in and slide-out animations and a background by pull direction, and turns the arrow upside
 * down for pulls from the end. show() and hide() slide the whole frame, and the animation
 * callbacks switch its visibility. rotateUp() and rotateDown() turn only the arrow.
 */
package com.garsato.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.garsato.activity.R;
import com.garsato.pulltorefresh.library.PullToRefreshBase.Mode;

@SuppressLint("ViewConstructor")
public class IndicatorLayout extends FrameLayout implements AnimationListener {

	private Animation hideAnimation;
	private ImageView arrowView;

	private Animation showAnimation;

	/**
	 * Built once in the constructor and reused by every rotateUp() and rotateDown() call.
	 */
	private final Animation rotateUpAnimation;
	private final Animation rotateDownAnimation;

	/**
	 * @param mode
	 *            Mode.PULL_FROM_START | Mode.PULL_FROM_END
	 */
	public IndicatorLayout(Context context, Mode mode) {
		super(context);

		arrowView = new ImageView(context);
		Drawable arrowD = getResources().getDrawable(R.drawable.indicator_arrow);
		arrowView.setImageDrawable(arrowD);
		int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
		arrowView.setPadding(padding, padding, padding, padding);
		addView(arrowView);

		int inAnimResId, outAnimResId;
		switch (mode) {
		case PULL_FROM_END:
			inAnimResId = R.anim.slide_in_from_bottom;
			outAnimResId = R.anim.slide_out_to_bottom;

			setBackgroundResource(R.drawable.indicator_bg_bottom);
			// Flip the arrow so it points the other way
			arrowView.setScaleType(ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			// MATRIX scale type is what makes the image matrix apply; the pivot is the drawable's
			// own centre, so the arrow turns in place.
			matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
			arrowView.setImageMatrix(matrix);
			break;
		case PULL_FROM_START:
		default:
			inAnimResId = R.anim.slide_in_from_top;
			outAnimResId = R.anim.slide_out_to_top;

			setBackgroundResource(R.drawable.indicator_bg_top);
			break;
		}

		showAnimation = AnimationUtils.loadAnimation(context, inAnimResId);
		showAnimation.setAnimationListener(this);

		hideAnimation = AnimationUtils.loadAnimation(context, outAnimResId);
		hideAnimation.setAnimationListener(this);

		Interpolator interpolator = new LinearInterpolator();
		// Turns from 0 to -180 degrees around the view's centre in 150 ms. Fill-after keeps the
		// arrow flipped once the animation ends.
		rotateUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(interpolator);
		rotateUpAnimation.setDuration(150);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(interpolator);
		rotateDownAnimation.setDuration(150);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * While an animation is attached, only the show animation counts as showing, so the view
	 * reports hidden during a hide even though it is still visible. Otherwise the visibility
	 * decides.
	 */
	public final boolean isShowing() {
		Animation currentAnim = getAnimation();
		if (null != currentAnim) {
			return showAnimation == currentAnim;
		}

		return getVisibility() == VISIBLE;
	}

	public void hide() {
		startAnimation(hideAnimation);
	}

	public void show() {
		// Clearing drops any fill-after rotation, so the arrow always reappears in its unrotated
		// pose.
		arrowView.clearAnimation();
		startAnimation(showAnimation);
	}

	public void rotateUp() {
		arrowView.startAnimation(rotateUpAnimation);
	}

	public void rotateDown() {
		arrowView.startAnimation(rotateDownAnimation);
	}

	/**
	 * Only the show and hide animations have this listener; the arrow rotations run on the child
	 * view and never reach here.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// If we're hiding, stop any of the animation
		if (animation == hideAnimation) {
			arrowView.clearAnimation();
			setVisibility(View.GONE);
		} else if (animation == showAnimation) {
			setVisibility(View.VISIBLE);
		}

		// Detaching the finished animation lets isShowing() fall back to the visibility check.
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// NO-OP
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Both slides start by making the frame visible, so a slide-out stays on screen until
		// onAnimationEnd hides it.
		setVisibility(View.VISIBLE);
	}

}
