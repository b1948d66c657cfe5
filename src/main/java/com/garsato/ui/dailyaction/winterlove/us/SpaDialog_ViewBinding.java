/*
 * Connects a SpaDialog's views to its fields and its clicks to its onClick. Each action button is
 * found once, stored on the dialog as a Button and given a debounced listener. The cost label
 * beside it is bound right after, and the close button gets a listener only. unbind nulls the six
 * fields, takes the four listeners off, and may be called once.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpaDialog_ViewBinding implements Unbinder {
  /**
   * Nulled at the start of unbind; a null here means the bindings were already released.
   */
  private SpaDialog target;

  private View viewAction1;

  private View viewAction2;

  private View viewAction3;

  private View viewClose;

  /**
   * target is final because the anonymous listeners below capture it.
   */
  public SpaDialog_ViewBinding(final SpaDialog target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener; the text goes into the error if the
    // id is missing.
    view = Utils.findRequiredView(source, R.id.btn_action1, "field 'mBtnAction1' and method 'onClick'");
    // castView checks that the found view is a Button and fails with the same description if not.
    target.mBtnAction1 = Utils.castView(view, R.id.btn_action1, "field 'mBtnAction1'", Button.class);
    viewAction1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtAction1Enenrgy = Utils.findRequiredViewAsType(source, R.id.tv_action1_enenrgy, "field 'mTxtAction1Enenrgy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_action2, "field 'mBtnAction2' and method 'onClick'");
    target.mBtnAction2 = Utils.castView(view, R.id.btn_action2, "field 'mBtnAction2'", Button.class);
    viewAction2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtAction2Enenrgy = Utils.findRequiredViewAsType(source, R.id.tv_action2_enenrgy, "field 'mTxtAction2Enenrgy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_action3, "field 'mBtnAction3' and method 'onClick'");
    target.mBtnAction3 = Utils.castView(view, R.id.btn_action3, "field 'mBtnAction3'", Button.class);
    viewAction3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtAction3Enenrgy = Utils.findRequiredViewAsType(source, R.id.tv_action3_enenrgy, "field 'mTxtAction3Enenrgy'", TextView.class);
    // The close button has no field on the dialog, so only its view is kept, for unbind.
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpaDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnAction1 = null;
    target.mTxtAction1Enenrgy = null;
    target.mBtnAction2 = null;
    target.mTxtAction2Enenrgy = null;
    target.mBtnAction3 = null;
    target.mTxtAction3Enenrgy = null;

    // Listeners are detached so the buttons no longer hold the dialog through their listeners.
    viewAction1.setOnClickListener(null);
    viewAction1 = null;
    viewAction2.setOnClickListener(null);
    viewAction2 = null;
    viewAction3.setOnClickListener(null);
    viewAction3 = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
