/*
 * Wires WishSuccessDialog to its layout. Six fields are looked up as required views of fixed
 * types. The submit and close buttons each get a debounced listener that calls the dialog's
 * onClick, which tells them apart by id. The close button has no field, so only its View is kept,
 * next to the submit button's View, so that unbind can detach both listeners.
 */
package com.garsato.activity.summerLove.achievement;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class WishSuccessDialog_ViewBinding implements Unbinder {
  private WishSuccessDialog target;

  private View viewSubmit;

  private View viewClose;

  public WishSuccessDialog_ViewBinding(final WishSuccessDialog target, View source) {
    this.target = target;

    View view;
    target.mTxtResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mTxtResult'", TextView.class);
    target.mEdtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEdtName'", EditText.class);
    target.mEdtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEdtAddress'", EditText.class);
    target.mEdtPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mEdtPhone'", EditText.class);
    target.mEdtQQ = Utils.findRequiredViewAsType(source, R.id.et_qq, "field 'mEdtQQ'", EditText.class);
    target.mLayoutAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'mLayoutAddress'", LinearLayout.class);
    // The submit button is looked up once and used both as the field and as the click source. The
    // string names both uses for the error thrown if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onClick'");
    target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The close button is only a click source, so its description names the method alone.
    view = Utils.findRequiredView(source, R.id.summer_love_achievement_dialog_ib_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WishSuccessDialog target = this.target;
    // A second unbind throws because target is already null. The fields are then nulled so the
    // dialog no longer holds these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtResult = null;
    target.mEdtName = null;
    target.mEdtAddress = null;
    target.mEdtPhone = null;
    target.mEdtQQ = null;
    target.mLayoutAddress = null;
    target.mBtnSubmit = null;

    // Clearing the listeners drops the anonymous listeners and their reference to the dialog.
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
