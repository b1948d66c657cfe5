/*
 * Attaches a SendGiftDialog's views to its fields and sends clicks on its close, send, decrease
 * and increase buttons to the dialog's single onClick. The constructor finds the four display
 * views by id and writes them into the target. It then installs one debounced listener per button
 * and keeps each button so unbind can take the listener off again. unbind clears the four fields
 * and the four listeners and may run only once per binding.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendGiftDialog_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; a null value marks the bindings as already
   * released.
   */
  private SendGiftDialog target;

  /**
   * Held only so unbind can detach the listener; the dialog itself has no field for this button.
   */
  private View viewClose;

  private View viewSend;

  private View viewCountDecrease;

  private View viewCountIncrease;

  public SendGiftDialog_ViewBinding(SendGiftDialog target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the view is missing or has another
    // type.
    target.mImgGoods = Utils.findRequiredViewAsType(source, R.id.iv_prop, "field 'mImgGoods'", ImageView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
    target.mTxtTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTxtTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    viewClose = view;
    // A debouncing listener passes on one click and drops further clicks until the next main-loop
    // pass, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onClick'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_count_decrease, "method 'onClick'");
    viewCountDecrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_count_increase, "method 'onClick'");
    viewCountIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SendGiftDialog target = this.target;
    // A second unbind fails here instead of running into the already nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgGoods = null;
    target.mTxtName = null;
    target.mTxtCount = null;
    target.mTxtTotal = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewCountDecrease.setOnClickListener(null);
    viewCountDecrease = null;
    viewCountIncrease.setOnClickListener(null);
    viewCountIncrease = null;
  }
}
