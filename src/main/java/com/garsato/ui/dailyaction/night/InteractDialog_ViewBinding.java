/*
 * Looks up the dialog's two row lists and its close button in the source view and stores them in
 * the dialog. unbind nulls all three fields and may run once; a second call throws because the
 * target is already cleared. A view that is missing or of the wrong type fails the lookup at bind
 * time.
 */
package com.garsato.ui.dailyaction.night;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class InteractDialog_ViewBinding implements Unbinder {
  private InteractDialog b;

  public InteractDialog_ViewBinding(InteractDialog target, View source) {
    this.b = target;

    target.mRecyclerInteractView = Utils.findRequiredViewAsType(source, R.id.recycler_interact_list, "field 'mRecyclerInteractView'", RecyclerView.class);
    target.mRecyclerTrickView = Utils.findRequiredViewAsType(source, R.id.recycler_trick_list, "field 'mRecyclerTrickView'", RecyclerView.class);
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
  }

  @Override
  public void unbind() {
    InteractDialog target = this.b;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.b = null;

    target.mRecyclerInteractView = null;
    target.mRecyclerTrickView = null;
    target.mBtnClose = null;
  }
}
