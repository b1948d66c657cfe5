/*
 * Wires SuddenDialog's content text and its three option buttons. Each button is found once,
 * stored both in the dialog's field and in a private slot, and given a debounced listener that
 * calls the dialog's onClick. unbind clears the fields, uses the private slots to detach the
 * listeners, and throws if run twice.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SuddenDialog_ViewBinding implements Unbinder {
  private SuddenDialog target;

  /**
   * The slots viewOption1 to viewOption3 outlive the dialog's nulled fields, so unbind can still
   * reach the buttons.
   */
  private View viewOption1;

  private View viewOption2;

  private View viewOption3;

  public SuddenDialog_ViewBinding(SuddenDialog target, View source) {
    this.target = target;

    View view;
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_option1, "field 'mBtnOption1' and method 'onClick'");
    // castView throws if the found view is not a Button, naming the field in the message.
    target.mBtnOption1 = Utils.castView(view, R.id.btn_option1, "field 'mBtnOption1'", Button.class);
    viewOption1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // view is reused for each button; its previous value has already been copied into its slot.
    view = Utils.findRequiredView(source, R.id.btn_option2, "field 'mBtnOption2' and method 'onClick'");
    target.mBtnOption2 = Utils.castView(view, R.id.btn_option2, "field 'mBtnOption2'", Button.class);
    viewOption2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_option3, "field 'mBtnOption3' and method 'onClick'");
    target.mBtnOption3 = Utils.castView(view, R.id.btn_option3, "field 'mBtnOption3'", Button.class);
    viewOption3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SuddenDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the binding as cleared for the check above.
    this.target = null;

    target.mTxtContent = null;
    target.mBtnOption1 = null;
    target.mBtnOption2 = null;
    target.mBtnOption3 = null;

    viewOption1.setOnClickListener(null);
    viewOption1 = null;
    viewOption2.setOnClickListener(null);
    viewOption2 = null;
    viewOption3.setOnClickListener(null);
    viewOption3 = null;
  }
}
