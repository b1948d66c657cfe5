/*
 * Attaches the grid and root frame of the gift-detail popup layout to the popup's fields, and
 * nulls them on unbind. Each lookup fails at construction if the id is missing or the view has
 * another type.
 */
package com.garsato.activity.signIn;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftDetailPopupWindow_ViewBinding implements Unbinder {
  private GiftDetailPopupWindow target;

  public GiftDetailPopupWindow_ViewBinding(GiftDetailPopupWindow target, View source) {
    this.target = target;

    target.mGvGift = Utils.findRequiredViewAsType(source,R.id.sign_in_gv_gift_detail, "field 'mGvGift'", GridView.class);
    target.mLayoutRoot = Utils.findRequiredViewAsType(source,R.id.sign_in_gv_root, "field 'mLayoutRoot'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GiftDetailPopupWindow target = this.target;
    this.target = null;

    target.mGvGift = null;
    target.mLayoutRoot = null;
  }

}
