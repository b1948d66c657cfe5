/*
 * Connects GalleryActivity's mViewPager to the view with id view_pager under the given root,
 * failing if that view is missing, and clears the field again in unbind.
 */
package com.garsato.activity.night.imageViewer;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.garsato.activity.R;

public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
