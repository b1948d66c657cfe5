/*
 * Connects EnergyDialog's annotated fields to views found by ID in the inflated layout. It routes
 * clicks on the three prop buttons and the close button to the dialog's onClick. The constructor
 * does every lookup and all the listener wiring at once. unbind reverses it by nulling the fields
 * and removing the listeners, and it may run only once.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EnergyDialog_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private EnergyDialog target;

  private View viewBtnSmall;

  private View viewBtnMedium;

  private View viewBtnBig;

  /**
   * The close button has no field in the dialog, so this reference is the only handle unbind has
   * for removing its listener.
   */
  private View viewIbClose;

  public EnergyDialog_ViewBinding(final EnergyDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is missing from the layout, naming the field in the
    // message, so a renamed layout ID fails here at bind time.
    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    view = Utils.findRequiredView(source, R.id.btn_small, "field 'mBtnSmall' and method 'onClick'");
    target.mBtnSmall = Utils.castView(view, R.id.btn_small, "field 'mBtnSmall'", Button.class);
    viewBtnSmall = view;
    // DebouncingOnClickListener filters rapid repeated clicks before passing the clicked view to
    // onClick, which switches on its ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_medium, "field 'mBtnMedium' and method 'onClick'");
    target.mBtnMedium = Utils.castView(view, R.id.btn_medium, "field 'mBtnMedium'", Button.class);
    viewBtnMedium = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_big, "field 'mBtnBig' and method 'onClick'");
    target.mBtnBig = Utils.castView(view, R.id.btn_big, "field 'mBtnBig'", Button.class);
    viewBtnBig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtSmallCount = Utils.findRequiredViewAsType(source, R.id.tv_small_count, "field 'mTxtSmallCount'", TextView.class);
    target.mTxtMediumCount = Utils.findRequiredViewAsType(source, R.id.tv_medium_count, "field 'mTxtMediumCount'", TextView.class);
    target.mTxtBigCount = Utils.findRequiredViewAsType(source, R.id.tv_big_count, "field 'mTxtBigCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    viewIbClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EnergyDialog target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLine = null;
    target.mBtnSmall = null;
    target.mBtnMedium = null;
    target.mBtnBig = null;
    target.mTxtSmallCount = null;
    target.mTxtMediumCount = null;
    target.mTxtBigCount = null;

    // The listeners are removed through the saved views because the dialog's own fields were
    // nulled above.
    viewBtnSmall.setOnClickListener(null);
    viewBtnSmall = null;
    viewBtnMedium.setOnClickListener(null);
    viewBtnMedium = null;
    viewBtnBig.setOnClickListener(null);
    viewBtnBig = null;
    viewIbClose.setOnClickListener(null);
    viewIbClose = null;
  }
}
