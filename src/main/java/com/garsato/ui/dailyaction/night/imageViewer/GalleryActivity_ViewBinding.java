/*
 * Wires the gallery activity's pager view from the layout into its mViewPager field and clears it
 * again on unbind. A second unbind throws IllegalStateException.
 */
package com.garsato.ui.dailyaction.night.imageViewer;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;
        // Throws if the layout has no view_pager view or if that view is not a ViewPager.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mViewPager = null;
    }
}
