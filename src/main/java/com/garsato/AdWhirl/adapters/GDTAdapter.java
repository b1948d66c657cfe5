/*
 * Loads a GDT banner into a RelativeLayout that becomes the AdWhirl layout's container. Each
 * banner event is reported to StatService and to AdStatReporter with first argument 1, and receive
 * and exposure also go to GdtStatReporter. handle() creates the banner, attaches its listener,
 * starts the load and schedules the next rotation. When an ad arrives, the listener posts the
 * container for display. bannerView and adContainer are set in handle() and released by
 * willDestroy().
 */
package com.garsato.AdWhirl.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.garsato.AdWhirl.AdWhirlLayout;
import com.garsato.AdWhirl.obj.Ration;
import com.garsato.util.AdStatReporter;
import com.garsato.util.DataHelper;
import com.garsato.util.GdtStatReporter;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

public class GDTAdapter extends AdWhirlAdapter {
	private RelativeLayout adContainer;
	private DataHelper statis;
	private BannerView bannerView;
	
	public GDTAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	private Context getApplicationContext() {
		return null;
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) return;
		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null) return;
		// Kept as a field so the no-ad callback can record its error code later.
		statis = new DataHelper(activity);
		adContainer = new RelativeLayout(activity);
		//申请广告条
		BannerView b = new BannerView(activity, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
		bannerView = b;
        b.setShowClose(true);
		adWhirlLayout.addView(adContainer);
		adWhirlLayout.container = adContainer;
		adContainer.addView(b);
		// The banner refreshes itself on an interval of 30, separately from the layout's rotation.
		b.setRefresh(30);
		b.setADListener(new AbstractBannerADListener() {
			@Override
			public void onADClicked() {
				super.onADClicked();
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				Context appcontext = adWhirlLayout.activityReference.get().getApplicationContext();
				AdStatReporter.getInstance(appcontext).report(1, 4);
				StatService.onEvent(appcontext, "200390", "GDTAdClicked", 1);
			}
			@Override
			public void onADExposure() {
				super.onADExposure();
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				Context appcontext = adWhirlLayout.activityReference.get().getApplicationContext();
				StatService.onEvent(appcontext, "200043", "GDTAdExposure");
				Log.e("TEST","gdt->onADExposure");
				GdtStatReporter.getInstance(appcontext).report(2);
				AdStatReporter.getInstance(appcontext).report(1, 2);
			}
			@Override
			public void onADReceiv() {
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				adWhirlLayout.adWhirlManager.resetRollover();
				// The container is put on display only once an ad is received, by posting
				// ViewAdRunnable to the layout's handler; handle() only adds it to the layout.
				adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adContainer));
				Context appcontext = adWhirlLayout.activityReference.get().getApplicationContext();
				StatService.onEvent(appcontext, "200041", "GDTAdShow", 1);
				Log.e("TEST","gdt->onADReceiv");
				GdtStatReporter.getInstance(appcontext).report(1);
				AdStatReporter.getInstance(appcontext).report(1, 1);
			}
			
			@Override
			public void onNoAD(int arg0) {
				AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
				Context appcontext = adWhirlLayout.activityReference.get().getApplicationContext();
				// The error code is stored as its decimal string, so code 7 is recorded as "7".
				statis.record("GDT_Banner_NoAd",arg0+"");
				StatService.onEvent(appcontext, "200042", "GDTAdFailed", 1);
				Log.e("TEST","gdt->onNoAD"+arg0);
				AdStatReporter.getInstance(appcontext).report(1, 3);
			};
		});
		b.loadAD();
		Log.e("TEST","gdt->loadAD");
		Context appcontext = activity.getApplicationContext();
		StatService.onEvent(appcontext, "200040", "GDTAdRequest", 1);
		AdStatReporter.getInstance(appcontext).report(1, 0);
		// Rotation is scheduled right after loadAD without waiting for the result; onNoAD does not
		// roll over, so a failed banner stays until that rotation.
		adWhirlLayout.adWhirlManager.resetRollover();
		adWhirlLayout.rotateThreadedDelayed();
	}

	@Override
	public void willDestroy() {
		super.willDestroy();
		// The banner is destroyed before its container is emptied; both fields are set only by
		// handle().
		bannerView.destroy();
		adContainer.removeAllViews();
	}
}
