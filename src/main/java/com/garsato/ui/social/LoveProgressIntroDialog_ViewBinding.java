/*
 * Binds the intro dialog's divider view by id and forwards debounced close-button clicks to
 * target.onClick. unbind() clears the field and the listener, and throws if it is called again.
 */
package com.garsato.ui.social;

import android.view.View;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoveProgressIntroDialog_ViewBinding implements Unbinder {
  private LoveProgressIntroDialog target;

  /**
   * Kept so unbind() can detach the click listener, which holds the dialog through target.
   */
  private View closeButton;

  public LoveProgressIntroDialog_ViewBinding(final LoveProgressIntroDialog target, View source) {
    this.target = target;

    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    View view;
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoveProgressIntroDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLine = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
