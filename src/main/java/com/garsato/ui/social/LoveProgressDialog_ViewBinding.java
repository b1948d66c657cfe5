/*
 * Wires LoveProgressDialog's two divider views, its list and its three text views from the
 * inflated root, and routes clicks on the close button to target.onClick. unbind() nulls those
 * fields, detaches the close listener, and may be called only once.
 */
package com.garsato.ui.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoveProgressDialog_ViewBinding implements Unbinder {
  private LoveProgressDialog target;

  /**
   * Kept only so unbind() can remove the click listener set on it.
   */
  private View closeButton;

  public LoveProgressDialog_ViewBinding(final LoveProgressDialog target, View source) {
    this.target = target;

    // The dividers are looked up as plain View, so any view type carrying these ids is accepted.
    target.mViewLine1 = Utils.findRequiredView(source, R.id.v_divider_line1, "field 'mViewLine1'");
    target.mViewLine2 = Utils.findRequiredView(source, R.id.v_divider_line2, "field 'mViewLine2'");
    target.mRvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRvList'", RecyclerView.class);
    target.mTxtOpNickname = Utils.findRequiredViewAsType(source, R.id.tv_op_nickname, "field 'mTxtOpNickname'", TextView.class);
    target.mTxtIntimacy = Utils.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'mTxtIntimacy'", TextView.class);
    target.mTxtBadgeCount = Utils.findRequiredViewAsType(source, R.id.tv_badge_count, "field 'mTxtBadgeCount'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    closeButton = view;
    // DebouncingOnClickListener filters rapid repeat taps before doClick reaches the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoveProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLine1 = null;
    target.mViewLine2 = null;
    target.mRvList = null;
    target.mTxtOpNickname = null;
    target.mTxtIntimacy = null;
    target.mTxtBadgeCount = null;

    // Removing the listener drops the anonymous class's reference to the dialog.
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
