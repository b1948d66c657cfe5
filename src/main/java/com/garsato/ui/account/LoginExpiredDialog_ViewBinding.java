/*
 * Fills LoginExpiredDialog's confirm text field from the inflated view and clears it again on
 * unbind. It keeps the target so that unbind can reach it.
 */
package com.garsato.ui.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class LoginExpiredDialog_ViewBinding implements Unbinder {
  private LoginExpiredDialog target;

  public LoginExpiredDialog_ViewBinding(LoginExpiredDialog target, View source) {
    this.target = target;

    target.mTxtConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mTxtConfirm'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginExpiredDialog target = this.target;
    // A second unbind call fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtConfirm = null;
  }
}
