/*
 * Looks up the gift dialog's list and close button in the source view and stores them in the
 * dialog. unbind nulls both fields and works once; a second call throws. A view that is missing or
 * of the wrong type fails the lookup at bind time.
 */
package com.garsato.ui.dailyaction.night;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class GiftDialog_ViewBinding implements Unbinder {
  private GiftDialog b;

  public GiftDialog_ViewBinding(GiftDialog target, View source) {
    this.b = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
  }

  @Override
  public void unbind() {
    GiftDialog target = this.b;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.b = null;

    target.mRecyclerView = null;
    target.mBtnClose = null;
  }
}
