/*
 * Binds BindMobileActivity's fields to views in the layout and sends clicks on back, get code and
 * confirm to its onClick through debouncing listeners, which ignore a repeated tap made before the
 * first is handled. A missing view fails at lookup with the field name in the message. unbind
 * nulls the fields, removes the three listeners and throws if called twice.
 */
package com.garsato.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the three clickable views so unbind can remove their listeners after the activity's fields
 * are cleared.
 */
public class BindMobileActivity_ViewBinding implements Unbinder {
  private BindMobileActivity target;

  private View viewBack;

  private View viewGetCode;

  private View viewConfirm;

  /**
   * Only the clickable views are kept in fields here; the title, the two inputs and the loading
   * view are assigned directly to the activity.
   */
  public BindMobileActivity_ViewBinding(final BindMobileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mEdtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEdtMobile'", EditText.class);
    target.mEdtVeriCode = Utils.findRequiredViewAsType(source, R.id.et_veri_code, "field 'mEdtVeriCode'", EditText.class);
    // The get-code view is bound both as a field, which sendVeriCode and the countdown enable and
    // disable, and as a click source.
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'mTxtGetCode' and method 'onClick'");
    target.mTxtGetCode = Utils.castView(view, R.id.tv_get_code, "field 'mTxtGetCode'", TextView.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    BindMobileActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mBtnBack = null;
    target.mTxtTitle = null;
    target.mEdtMobile = null;
    target.mEdtVeriCode = null;
    target.mTxtGetCode = null;
    target.mBtnConfirm = null;
    target.mLoadingView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
