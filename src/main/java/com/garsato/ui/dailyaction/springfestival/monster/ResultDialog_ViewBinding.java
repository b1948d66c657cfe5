/*
 * Wires ResultDialog's annotated fields and its confirm handler to the inflated layout. The
 * constructor looks up each view by id, and clicks on the confirm button go through a debouncing
 * listener to target.onClick. unbind reverses this by nulling the fields and removing the
 * listener, so the dialog no longer holds those views.
 */
package com.garsato.ui.dailyaction.springfestival.monster;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ResultDialog_ViewBinding implements Unbinder {
  private ResultDialog target;

  private View viewBtnConfirm;

  public ResultDialog_ViewBinding(final ResultDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view is of the wrong type, and the
    // message names the field.
    target.mTxtResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mTxtResult'", TextView.class);
    target.mTxtHitCout = Utils.findRequiredViewAsType(source, R.id.tv_hit_count, "field 'mTxtHitCout'", TextView.class);
    target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResultDialog target = this.target;
    // Because target is cleared on the first call, a second unbind fails at once instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtResult = null;
    target.mTxtHitCout = null;
    target.mTxtScore = null;
    target.mViewLine = null;

    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}
