/*
 * Wires LogoutDialog's three text views from the inflated layout and routes taps on cancel and
 * confirm to its single onClick, which tells them apart by view id. The clicked views are kept in
 * fields so that unbind can detach their listeners after clearing the dialog's references.
 */
package com.garsato.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LogoutDialog_ViewBinding implements Unbinder {
  private LogoutDialog target;

  private View cancleView;

  private View confirmView;

  public LogoutDialog_ViewBinding(LogoutDialog target, View source) {
    this.target = target;

    View view;
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    // A missing view, or a view of the wrong type, makes the lookup throw, and the quoted
    // description names the field and method in the error.
    view = Utils.findRequiredView(source, R.id.tv_cancle, "field 'mTxtCancle' and method 'onClick'");
    target.mTxtCancle = Utils.castView(view, R.id.tv_cancle, "field 'mTxtCancle'", TextView.class);
    cancleView = view;
    // The debouncing listener drops taps that arrive before the main thread runs again, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'mTxtConfirm' and method 'onClick'");
    target.mTxtConfirm = Utils.castView(view, R.id.tv_confirm, "field 'mTxtConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LogoutDialog target = this.target;
    // Calling unbind twice throws because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtContent = null;
    target.mTxtCancle = null;
    target.mTxtConfirm = null;

    cancleView.setOnClickListener(null);
    cancleView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
