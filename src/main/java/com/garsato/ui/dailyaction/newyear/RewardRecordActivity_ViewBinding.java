/*
 * Finds the back button, the empty-state text and the record list in the activity layout and
 * stores them in RewardRecordActivity's fields, failing if any required view is missing or has the
 * wrong type. unbind nulls the fields and may run only once. The back click is set in the activity
 * itself, not here.
 */
package com.garsato.ui.dailyaction.newyear;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class RewardRecordActivity_ViewBinding implements Unbinder {
  private RewardRecordActivity target;

  public RewardRecordActivity_ViewBinding(RewardRecordActivity target, View source) {
    this.target = target;

    target.mImgBack = Utils.findRequiredViewAsType(source, R.id.mg_ib_back, "field 'mImgBack'", ImageView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RewardRecordActivity target = this.target;
    // A null target means the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgBack = null;
    target.mTxtEmpty = null;
    target.mRecyclerView = null;
  }
}
