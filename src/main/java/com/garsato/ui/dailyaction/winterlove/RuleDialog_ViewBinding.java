/*
 * Binds RuleDialog's divider and rule text view from the inflated view and forwards close-button
 * taps to its onClick. unbind nulls those fields, detaches the listener and throws if called
 * twice.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RuleDialog_ViewBinding implements Unbinder {
  private RuleDialog target;

  /**
   * Held only so unbind can detach the close listener.
   */
  private View viewClose;

  public RuleDialog_ViewBinding(RuleDialog target, View source) {
    this.target = target;

    View view;
    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    target.mTxtRule = Utils.findRequiredViewAsType(source, R.id.tv_rule, "field 'mTxtRule'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    viewClose = view;
    // Debounced, so a tap landing before the previous tap's re-enable has run is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RuleDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLine = null;
    target.mTxtRule = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
