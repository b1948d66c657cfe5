/*
 * Wires WishFragment to its layout. Four required views are stored into its fields, and the result
 * button also gets a debounced listener that forwards to the fragment's onClick. The button's View
 * is kept so unbind can detach that listener, and unbind also nulls the fields and throws if
 * called a second time.
 */
package com.garsato.activity.summerLove.achievement;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class WishFragment_ViewBinding implements Unbinder {
  private WishFragment target;

  private View viewWishResult;

  public WishFragment_ViewBinding(final WishFragment target, View source) {
    this.target = target;

    View view;
    target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'mLayoutRoot'", ConstraintLayout.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
    // One lookup serves both the field and the click source. The string names both uses in the
    // error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.ib_wish_result, "field 'mBtnWishResult' and method 'onClick'");
    target.mBtnWishResult = Utils.castView(view, R.id.ib_wish_result, "field 'mBtnWishResult'", ImageButton.class);
    viewWishResult = view;
    // DebouncingOnClickListener ignores further clicks until a reset posted to the main thread has
    // run, so a quick double tap calls onClick only once and opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_wish_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WishFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mTxtCount = null;
    target.mBtnWishResult = null;
    target.mRecyclerView = null;

    viewWishResult.setOnClickListener(null);
    viewWishResult = null;
  }
}
