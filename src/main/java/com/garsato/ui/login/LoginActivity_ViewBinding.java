/*
 * Wires LoginActivity's views and click handling. The constructor looks each id up in the source
 * view, casts it where the activity has a field and assigns that field. Each of the eight
 * clickable ids also gets a listener that forwards to target.onClick. Three of those ids,
 * ib_phone, iv_phone_back and user_agreement, have no field on the activity and are held only here
 * so that unbind can remove their listeners. unbind nulls the twelve view fields and detaches
 * every listener, and a second call throws IllegalStateException.
 */
package com.garsato.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and the null check there relies on it.
   */
  private LoginActivity target;

  /**
   * Each clickable view is kept here so unbind can detach the listener installed on it.
   */
  private View viewGetCode;

  private View viewLogin;

  private View viewWechat;

  private View viewQq;

  private View viewGuest;

  private View viewPhone;

  private View viewPhoneBack;

  private View viewUserAgreement;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong type makes these calls throw, and the quoted description names the
    // field in the error.
    target.mTxtTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTxtTip'", TextView.class);
    target.mEdtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEdtMobile'", EditText.class);
    target.mEdtVeriCode = Utils.findRequiredViewAsType(source, R.id.et_veri_code, "field 'mEdtVeriCode'", EditText.class);
    // findRequiredView followed by castView is used where one view needs both a field and a
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'mBtnGetVeriCode' and method 'onClick'");
    target.mBtnGetVeriCode = Utils.castView(view, R.id.btn_get_code, "field 'mBtnGetVeriCode'", Button.class);
    viewGetCode = view;
    // Clicks pass through the debouncing listener first, so quick repeats reach onClick once;
    // onClick then switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_wechat, "field 'mBtnWechat' and method 'onClick'");
    target.mBtnWechat = Utils.castView(view, R.id.ib_wechat, "field 'mBtnWechat'", ImageButton.class);
    viewWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_qq, "field 'mBtnQQ' and method 'onClick'");
    target.mBtnQQ = Utils.castView(view, R.id.ib_qq, "field 'mBtnQQ'", ImageButton.class);
    viewQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_guest, "field 'mBtnGuest' and method 'onClick'");
    target.mBtnGuest = Utils.castView(view, R.id.ib_guest, "field 'mBtnGuest'", ImageButton.class);
    viewGuest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mLoadingView is cast to the app's LoadingView, so loading_view in the layout must be of that
    // class.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    target.mLayoutGuest = Utils.findRequiredViewAsType(source, R.id.ll_guest, "field 'mLayoutGuest'", LinearLayout.class);
    target.mLayoutLoginWay = Utils.findRequiredViewAsType(source, R.id.ll_login_way, "field 'mLayoutLoginWay'", LinearLayout.class);
    target.mLayoutMobileCode = Utils.findRequiredViewAsType(source, R.id.ll_mobile_vericode, "field 'mLayoutMobileCode'", LinearLayout.class);
    // The description names only the method, because no field receives this view.
    view = Utils.findRequiredView(source, R.id.ib_phone, "method 'onClick'");
    viewPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_phone_back, "method 'onClick'");
    viewPhoneBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_agreement, "method 'onClick'");
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the null check instead of touching
    // views already released.
    this.target = null;

    target.mTxtTip = null;
    target.mEdtMobile = null;
    target.mEdtVeriCode = null;
    target.mBtnGetVeriCode = null;
    target.mBtnLogin = null;
    target.mBtnWechat = null;
    target.mBtnQQ = null;
    target.mBtnGuest = null;
    target.mLoadingView = null;
    target.mLayoutGuest = null;
    target.mLayoutLoginWay = null;
    target.mLayoutMobileCode = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so it can be
    // garbage collected.
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewWechat.setOnClickListener(null);
    viewWechat = null;
    viewQq.setOnClickListener(null);
    viewQq = null;
    viewGuest.setOnClickListener(null);
    viewGuest = null;
    viewPhone.setOnClickListener(null);
    viewPhone = null;
    viewPhoneBack.setOnClickListener(null);
    viewPhoneBack = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
  }
}
