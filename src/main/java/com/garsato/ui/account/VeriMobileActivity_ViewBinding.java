/*
 * Connects VeriMobileActivity's six views from its content view and routes taps on back, get-code
 * and next to its single onClick switch. Those three clickable views are kept in fields because
 * unbind must detach their listeners. The title, mobile and code views only need their fields set
 * here and nulled later.
 */
package com.garsato.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VeriMobileActivity_ViewBinding implements Unbinder {
  private VeriMobileActivity target;

  private View backView;

  private View getCodeView;

  private View nextView;

  /**
   * target is final so the anonymous listeners can capture it. They keep calling onClick on the
   * captured activity even after this.target is cleared, which is why unbind removes them.
   */
  public VeriMobileActivity_ViewBinding(final VeriMobileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    backView = view;
    // The debouncing listener drops taps that arrive before the main thread runs again, so a fast
    // double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTxtMobile'", TextView.class);
    target.mEdtVeriCode = Utils.findRequiredViewAsType(source, R.id.et_veri_code, "field 'mEdtVeriCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'mTxtGetCode' and method 'onClick'");
    target.mTxtGetCode = Utils.castView(view, R.id.tv_get_code, "field 'mTxtGetCode'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    VeriMobileActivity target = this.target;
    // Unbinding twice throws because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mTxtTitle = null;
    target.mTxtMobile = null;
    target.mEdtVeriCode = null;
    target.mTxtGetCode = null;
    target.mBtnNext = null;

    backView.setOnClickListener(null);
    backView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
