/*
 * Shows a banner from the Baidu mobads SDK inside the AdWhirl layout and reports its lifecycle to
 * analytics. handle() builds the ad view and wraps it in a RelativeLayout that becomes the
 * layout's container. It then schedules the next rotation at once and queues a delayed check that
 * destroys the view after it leaves the window. The SDK calls back through the AdViewListener
 * methods, and each reports to StatService and to AdStatReporter with first argument 2.
 * adContainer is set by handle() and emptied by willDestroy().
 */
package com.garsato.AdWhirl.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobstat.StatService;
import com.garsato.AdWhirl.AdWhirlLayout;
import com.garsato.AdWhirl.obj.Ration;
import com.garsato.util.AdStatReporter;

import org.json.JSONObject;

public class BaiduMobadsAdapter extends AdWhirlAdapter implements AdViewListener {

    private AdView adView;
    private RelativeLayout adContainer;
    private long lastReceive = 0;

    public BaiduMobadsAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
        super(adWhirlLayout, ration);
    }

    /**
     * Returns quietly when the layout or its activity reference yields null; otherwise it builds
     * the view, requests the ad and records the request.
     */
    public void handle() {

        Log.e("Baidu", "baidu handle delay");
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        if (adWhirlLayout == null) {
            Log.e("Baidu", "adWhirlLayout is null");
            return;
        }
        Activity activity = adWhirlLayout.activityReference.get();
        if (activity == null) {
            Log.e("Baidu", "activity is null");
            return;
        }

        AdSettings.setKey(new String[]{"baidu", "中国"});
        adView = new AdView(activity, "YOUR_BAIDU_AD_PLACE_ID");

        adView.setListener(this);

        adContainer = new RelativeLayout(activity);

        adWhirlLayout.setFocusable(false);
        adWhirlLayout.addView(adContainer);
        adWhirlLayout.container = adContainer;
        // Full width and content height, so the banner stretches across the layout and takes only
        // the height it needs.
        ViewGroup.LayoutParams mLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        adContainer.addView(adView, mLp);
        // Rotation is scheduled right after the request rather than in a callback, and no listener
        // method here rolls over, so a failed load waits for this scheduled rotation.
        adWhirlLayout.adWhirlManager.resetRollover();
        adWhirlLayout.rotateThreadedDelayed();

        // destroy the ad view once it is no longer shown, checking every 20 seconds after the request
        final AdView requestedView = adView;
        // new Handler() binds to the calling thread's Looper, so handle() has to run on a thread
        // that has one.
        final Handler destroyHandler = new Handler();
        destroyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view captured at request time is destroyed, never a newer one.
                if (requestedView.getParent() != null && requestedView.getWindowToken() != null) {
                    destroyHandler.postDelayed(this, 20000);
                    return;
                }
                requestedView.destroy();
                Log.e("Baidu", "baidu->destory");
            }
        }, 20000);

        Context appcontext = activity.getApplicationContext();
        // A layout exactly 1 pixel tall is counted under a separate invisible-request event; any
        // other height, including 0, counts as a normal request.
        if (adWhirlLayout.getHeight() == 1) {
            StatService.onEvent(appcontext, "200035", "BaiduMoadsRequestUnvisible", 1);
        } else {
            StatService.onEvent(appcontext, "200022", "BaiduMobadsRequest", 1);
            Log.e("Baidu", "baidu mobads request");
        }
        // Second argument 0 marks the request; the callbacks below report 1 on ready, 2 on show, 3
        // on failure and 4 on click.
        AdStatReporter.getInstance(appcontext).report(2, 0);
    }

    protected void log(String msg) {
        Log.d("AdWhirl SDK", "BaiduMobadsAdapter " + msg);
    }

    @Override
    public void onAdClick(JSONObject arg0) {
        log("Ad Clicked");
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        AdStatReporter.getInstance(adWhirlLayout.activityReference.get().getApplicationContext()).report(2, 4);
    }

    @Override
    public void onAdClose(JSONObject arg0) {
    }

    @Override
    public void onAdFailed(String arg0) {
        Log.e("Baidu", "onAdFailed:" + arg0);
        log("load Ad failed delay msg=" + arg0);
        // The failure is recorded only while the layout is reachable; nothing rolls over here, so
        // the next ad waits for the rotation queued in handle().
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        if (adWhirlLayout != null) {
            Context appcontext = adWhirlLayout.activityReference.get().getApplicationContext();
            StatService.onEvent(appcontext, "200032", "BaiduMobAdsFailed", 1);
            AdStatReporter.getInstance(appcontext).report(2, 3);
        } else {
            return;
        }
    }

    @Override
    public void onAdReady(AdView arg0) {
        Log.e("Baidu", "baidu onAdReady");
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        // Returns without reporting when the layout is gone, or when the SDK passes something that
        // fails the instanceof test, which includes null.
        if (adWhirlLayout != null) ;
        else return;
        if (arg0 instanceof AdView) ;
        else {
            log("invalid AdView");
            return;
        }
        AdStatReporter.getInstance(adWhirlLayout.activityReference.get().getApplicationContext()).report(2, 1);
    }

    @Override
    public void onAdShow(JSONObject arg0) {

        Log.e("Baidu", "onAdShow");
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        Context appcontext = adWhirlLayout.activityReference.get().getApplicationContext();
        // Same height rule as in handle(): exactly 1 pixel logs the invisible show event.
        if (adWhirlLayout.getHeight() == 1) {
            StatService.onEvent(appcontext, "200038", "BaiduMoadsShowUnvisible", 1);
        } else {
            StatService.onEvent(appcontext, "200002", "BaiduMobadsShow", 1);
        }
        AdStatReporter.getInstance(appcontext).report(2, 2);
    }

    @Override
    public void onAdSwitch() {
    }

    public void willDestroy() {
        super.willDestroy();
        // Only the container's children are removed; once the AdView has no parent, the delayed
        // check queued in handle() destroys it on its next run.
        adContainer.removeAllViews();
    }

}
