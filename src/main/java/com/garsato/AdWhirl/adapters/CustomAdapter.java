/*
 * Shows a custom ad inside an AdWhirlLayout. handle() schedules FetchCustomRunnable on the
 * layout's scheduler, which fetches the ad for the ration's nid off the UI thread and stores it in
 * the layout's shared custom field. It then posts DisplayCustomRunnable to the layout's handler,
 * so displayCustom builds either a banner or an icon-style view there. Layout and activity are
 * read through references with get(), and a null from either stops the work silently. A missing
 * ad, missing image or unknown type rotates immediately, while a shown ad resets rollover and
 * schedules a delayed rotation.
 */
package com.garsato.AdWhirl.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsato.AdWhirl.AdWhirlLayout;
import com.garsato.AdWhirl.obj.Ration;
import com.garsato.AdWhirl.util.AdWhirlUtil;
import com.garsato.activity.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class CustomAdapter extends AdWhirlAdapter {

	/**
	 * @param  adWhirlLayout A reference to the <code>AdWhirlLayout</code> we will use
	 * @param  ration A <code>Ration</code> object that contains the info we need to make a request.
	 */
	public CustomAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
  }
	
	/**
	 * Posted to the layout's handler once the fetch succeeds, so that view building happens on the
	 * handler's thread rather than on the scheduler thread.
	 */
	private static class DisplayCustomRunnable implements Runnable {
		private CustomAdapter customAdapter;
		
		public DisplayCustomRunnable(CustomAdapter customAdapter) {
			this.customAdapter = customAdapter;
		}

		@Override
		public void run() {
			customAdapter.displayCustom();
		}
	};
	
	/**
	 * Runnable to fetch a new custom ad (which happens off the UI thread). 
	 */
	private static class FetchCustomRunnable implements Runnable {
		private CustomAdapter customAdapter;
		public FetchCustomRunnable(CustomAdapter customAdapter) {
			this.customAdapter = customAdapter;
    }

		@Override
    public void run() {
			AdWhirlLayout adWhirlLayout = customAdapter.adWhirlLayoutReference.get();
			if(adWhirlLayout == null) return;

			
			// The fetched ad goes into the layout's shared custom field, which displayCustom reads
			// later instead of receiving it as an argument; another fetch finishing before the
			// display runs would replace it.
			adWhirlLayout.custom = adWhirlLayout.adWhirlManager.getCustom(customAdapter.ration.nid);
			if(adWhirlLayout.custom == null) {
				// No custom ad for this nid, so nothing is posted and the layout moves straight to
				// its next rotation.
				adWhirlLayout.rotateThreadedNow();
				return;
			}
			
			adWhirlLayout.handler.post(new DisplayCustomRunnable(customAdapter));
    }
	};
	
	/**
	 * Requires adWhirlLayout.custom to be set by FetchCustomRunnable first. Type 1 builds a banner
	 * and type 2 an icon layout; any other type rotates without resetting rollover.
	 */
	public void displayCustom() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if(adWhirlLayout == null) return;

		Activity activity = adWhirlLayout.activityReference.get();
		if(activity == null) return;

		switch(adWhirlLayout.custom.type) {
		case 1:
			Log.d("AdWhirl SDK", "Serving custom type: banner");

			RelativeLayout bannerLayout = new RelativeLayout(activity);

			// The container is already created, but an ad without an image is dropped here and
			// rotation happens immediately.
			if(adWhirlLayout.custom.image == null) {
				adWhirlLayout.rotateThreadedNow();
				return;
			}

			// Set up image view
			double bannerScale = AdWhirlUtil.getDensity(activity);
			ImageView bannerImageView = new ImageView(activity);
			bannerImageView.setImageDrawable(adWhirlLayout.custom.image);

			// Set up layout parameters
			RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
					(int) (360 * bannerScale), // width
					(int) (50 * bannerScale)); // height
			// The banner box is 360 by 50 units scaled by the screen density, with the casts
			// truncating; at density 1.5 this gives 540 by 75 pixels, and the image is centered in
			// it.
			bannerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerLayout.addView(bannerImageView, bannerLayoutParams);

			adWhirlLayout.pushSubView(bannerLayout);
			break;
		case 2:
			Log.d("AdWhirl SDK", "Serving custom type: icon");

			RelativeLayout outerLayout = new RelativeLayout(activity);

			if(adWhirlLayout.custom.image == null) {
				adWhirlLayout.rotateThreadedNow();
				return;
			}

			// Set up outerLayout
			double iconScale = AdWhirlUtil.getDensity(activity);
			// Each size is converted with the same density: a 320 by 50 outer box, plus left and
			// right paddings of 4 and 6 for the icon and the ad frame.
			double outerViewWidthPx = AdWhirlUtil.convertToScreenPixels(320, iconScale);
			double outerViewHeightPx = AdWhirlUtil.convertToScreenPixels(50, iconScale);
			double innerViewPaddingLeftPx = AdWhirlUtil.convertToScreenPixels(4, iconScale);
			double innerViewPaddingRightPx = AdWhirlUtil.convertToScreenPixels(6, iconScale);

			outerLayout.setLayoutParams(new FrameLayout.LayoutParams(
					(int) outerViewWidthPx, // width
					(int) outerViewHeightPx)); // height

			// Set up background gradient
			ImageView iconImageBG = new ImageView(activity);
			
			// GradientDrawable spaces its colors evenly. Repeating the background color three
			// times means white fades into it over the top third, and the lower two thirds are
			// solid.
			GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] {
						Color.WHITE,
						Color.rgb(adWhirlLayout.extra.bgRed, adWhirlLayout.extra.bgGreen, adWhirlLayout.extra.bgBlue),
						Color.rgb(adWhirlLayout.extra.bgRed, adWhirlLayout.extra.bgGreen, adWhirlLayout.extra.bgBlue),
						Color.rgb(adWhirlLayout.extra.bgRed, adWhirlLayout.extra.bgGreen, adWhirlLayout.extra.bgBlue)
					});
			iconImageBG.setBackgroundDrawable(shape);
			
			outerLayout.addView(iconImageBG, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			// Set up icon image
			ImageView iconImageView = new ImageView(activity);
			iconImageView.setImageDrawable(adWhirlLayout.custom.image);
			// The id is needed so the text can be positioned RIGHT_OF the icon further down.
			iconImageView.setId(R.id.iconImageView);
			iconImageView.setPadding((int) innerViewPaddingLeftPx, 0,
					(int) innerViewPaddingRightPx, 0);
			iconImageView.setScaleType(ImageView.ScaleType.CENTER);

			outerLayout.addView(iconImageView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			
			// Set up "Ad" image
			ImageView iconAdImageView = new ImageView(activity);
			// The frame image is read as a classpath resource. The finally block closes the stream
			// only if it was opened, and a failed close is only logged.
			InputStream is = this.getClass().getResourceAsStream("/com/adwhirl/assets/ad_frame.gif");
			try {
				iconAdImageView.setImageDrawable(new BitmapDrawable(is));
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch(IOException e) {
						Log.w("AdWhirl SDK", "Could not close ad_frame.gif stream", e);
					}
				}
			}
			iconAdImageView.setPadding((int) innerViewPaddingLeftPx, 0,
					(int) innerViewPaddingRightPx, 0);
			iconAdImageView.setScaleType(ImageView.ScaleType.CENTER);

			// Neither image has a position rule, so both sit at the top left. The frame is added
			// later, so it is drawn over the icon.
			outerLayout.addView(iconAdImageView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));

			// Set up text layout
			TextView iconText = new TextView(activity);
			iconText.setText(adWhirlLayout.custom.description);
			iconText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			iconText.setTextColor(Color.rgb(adWhirlLayout.extra.fgRed,
					adWhirlLayout.extra.fgGreen, adWhirlLayout.extra.fgBlue));

			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The text fills the space right of the icon, and CENTER_VERTICAL gravity centers the
			// description within that height.
			textLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconText.setGravity(Gravity.CENTER_VERTICAL);
			outerLayout.addView(iconText, textLayoutParams);

			adWhirlLayout.pushSubView(outerLayout);
			break;
		default:
			Log.w("AdWhirl SDK", "Unknown custom type!");
			adWhirlLayout.rotateThreadedNow();
			return;
		}
		// Reached only after a view has been pushed. The default branch and the missing-image
		// branches return early, so they skip both calls.
		adWhirlLayout.adWhirlManager.resetRollover();
		adWhirlLayout.rotateThreadedDelayed();
	}
	
	@Override
  public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if(adWhirlLayout == null) return;

	  // A zero delay runs the fetch as soon as the scheduler is free, which keeps the ad request
	  // off the calling thread.
	  adWhirlLayout.scheduler.schedule(new FetchCustomRunnable(this), 0, TimeUnit.SECONDS);
  }

}
