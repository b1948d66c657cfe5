/*
 * Fetches one native ad and fills an inflated banner layout with its title, description and icon,
 * wiring click, close and exposure handling by hand. handle() replaces whatever the AdWhirl layout
 * shows with a new container holding the inflated view. It then issues the load and schedules
 * rotation, and the listener fills the view when data arrives. Requests, shows, clicks, empty
 * results and errors go to StatService, and willDestroy() empties the container made by handle().
 */
package com.garsato.AdWhirl.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsato.AdWhirl.AdWhirlLayout;
import com.garsato.AdWhirl.obj.Ration;
import com.garsato.activity.R;
import com.garsato.util.CommonUtils;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class GDTNativeAdapter extends AdWhirlAdapter {
	private RelativeLayout adContainer;

	public GDTNativeAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null)
			return;
		Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null)
			return;
		adContainer = new RelativeLayout((Activity) activity);
		ViewGroup.LayoutParams mLp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Inflated with adContainer as the parent for its layout params but not attached; the next
		// line adds it with fill-width, wrap-height params.
		final View convertView = LayoutInflater.from(activity).inflate(R.layout.view_gdt_banner, adContainer, false);
		adContainer.addView(convertView, mLp);
		// The layout is cleared first so the new container is its only child.
		adWhirlLayout.removeAllViews();
		adWhirlLayout.addView(adContainer);
		adWhirlLayout.container = adContainer;
		final Activity context = activity;
		// aq wraps convertView, so the id lookups below search only inside the inflated banner.
		final AQuery aq = new AQuery(convertView);

		final NativeAD nativeAD = new NativeAD(activity,
				"YOUR_GDT_APP_ID", // 应用ID
				"YOUR_GDT_NATIVE_POS_ID", // 广告内容ID
				new NativeAD.NativeAdListener() {

					/*
					 * 当返回广告时，本方法被调用。
					 */
					@Override
					public void onADLoaded(final List<NativeADDataRef> list) {
						CommonUtils.log("GDT->NativeBanner->onADLoaded");
						// loadAD(1) asks for a single ad and only the first item is used; an empty
						// list is logged as no ad.
						if (list.size() > 0) {
							CommonUtils.log("GDT->NativeBanner->hasAD");
							final NativeADDataRef item = list.get(0);
							aq.id(R.id.gdt_banner_tv_title).text(item.getTitle());
							aq.id(R.id.gdt_banner_tv_desc).text(item.getDesc());
							// The icon is loaded from its URL with memory caching off and file
							// caching on.
							aq.id(R.id.gdt_banner_iv_icon).image(item.getIconUrl(), false, true);	
							
							// Exposure is reported as soon as the view is filled with the ad's
							// data.
							item.onExposured(convertView);
							
							try {
								convertView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										StatService.onEvent(context, "200395", "GDTBannerNatiClick", 1);
										item.onClicked(v);
									}
								});
								
								ImageView iv = (ImageView)convertView.findViewById(R.id.gdt_banner_iv_close);
								iv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ViewGroup.LayoutParams lp = convertView.getLayoutParams();
										// Closing collapses the view to zero height instead of
										// removing it, so the container and its click wiring stay
										// in place.
										lp.height = 0;
										convertView.setLayoutParams(lp);
									}
								});
								
								StatService.onEvent(context, "200394", "GDTBannerNatiShow", 1);
								
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
						} else {
							StatService.onEvent(context, "200396", "GDTBannerNatiNoAD", 1);
						}
					}

					/*
					 * 拉回广告失败时，本方法被调用。
					 */
					@Override
					public void onNoAD(int arg0) {
						CommonUtils.log("GDT->NativeBanner->onNoAD");
						StatService.onEvent(context, "200397", "GDTBannerNatiError", 1);
					}

					@Override
					public void onADStatusChanged(NativeADDataRef item) {
						CommonUtils.log("GDT->NativeBanner->onADStatusChanged");
					}

					@Override
					public void onADError(NativeADDataRef arg0, int arg1) {
						
					}

				});
		nativeAD.setBrowserType(BrowserType.Inner); // 设置跳转方式：内部、外部或默认
		nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
		nativeAD.loadAD(1);
		
		StatService.onEvent(context, "200393", "GDTBannerNatiReq", 1);
		
		// Rotation is scheduled as soon as the request is sent; neither onNoAD nor onADError rolls
		// over.
		adWhirlLayout.adWhirlManager.resetRollover();
		adWhirlLayout.rotateThreadedDelayed();
	}
	
	@Override
	public void willDestroy() {
		super.willDestroy();
		adContainer.removeAllViews();
	}
}
