/*
 * Shows a YSTBannerAD view inside a new container and drives AdWhirl rotation from its callbacks.
 * handle() registers the listener, starts the load, then adds the ad view to the container and
 * makes that container the layout's only child. On receive, the container is posted for display
 * and the next rotation is scheduled. On failure or no ad, the config is reset and the layout
 * rolls over at once.
 */
package com.garsato.AdWhirl.adapters;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garsato.AdWhirl.AdWhirlLayout;
import com.garsato.AdWhirl.obj.Ration;
import com.garsato.ad.YSTBannerAD;
import com.garsato.util.CommonUtils;

public class YSTAdapter extends AdWhirlAdapter {
	private RelativeLayout adContainer;

	public YSTAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}
	
	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null) return;

		YSTBannerAD ad = new YSTBannerAD(activity);
		ad.init();

		ad.setBannerADListener(new YSTBannerAD.BannerADListener() {
			@Override
			public void onADClicked() {
				CommonUtils.log("YST->Banner->onADClicked");
			}

			@Override
			public void onADExposure() {
				CommonUtils.log("YST->Banner->onADExposure");
			}

			@Override
			public void onADFailed(int errorCode) {
				CommonUtils.log("YST->Banner->onADFailed");
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				if (adWhirlLayout == null) return;
				// Failure and no-ad share this path: reset the config, then roll over straight
				// away instead of waiting for a timed rotation.
				adWhirlLayout.adWhirlManager.resetConfig();
				adWhirlLayout.rollover();
			}

			@Override
			public void onADReceive() {
				CommonUtils.log("YST->Banner->onADReceive");
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				if (adWhirlLayout == null) return;
				adWhirlLayout.adWhirlManager.resetRollover();
				adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adContainer));
				// Rotation is scheduled only here, after an ad arrives, not when the request is
				// sent.
				adWhirlLayout.rotateThreadedDelayed();
			}

			@Override
			public void onNoAD() {
				CommonUtils.log("YST->Banner->onNoAD");
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				if (adWhirlLayout == null) return;
				adWhirlLayout.adWhirlManager.resetConfig();
				adWhirlLayout.rollover();
			}
		});

		ad.loadAD();
		
		adContainer = new RelativeLayout((Activity) activity);

		ViewGroup.LayoutParams mLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		adContainer.addView(ad, mLp);
		adWhirlLayout.removeAllViews();
		adWhirlLayout.addView(adContainer);
		adWhirlLayout.container = adContainer;
	}
	
	@Override
	public void willDestroy() {
		super.willDestroy();
		adContainer.removeAllViews();
	}
}
