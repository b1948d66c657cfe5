/*
 * Connects the sign-in screen's view fields to their views. The constructor looks up ten views by
 * id in the given root and writes each one into the matching field of the target, and unbind()
 * clears those fields again. Each lookup goes through Utils.findRequiredViewAsType, which fails
 * with the quoted field description when an id is missing or the view has another type. unbind()
 * may be called only once per binding.
 */
package com.garsato.ui.signin;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import butterknife.internal.Utils;

public class SignInActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind() can reach the fields; it is set to null on the first unbind, which marks the
   * binding as spent.
   */
  private SignInActivity target;

  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    this.target = target;

    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mImgBack = Utils.findRequiredViewAsType(source, R.id.answer_match_activity_iv_back, "field 'mImgBack'", ImageView.class);
    target.mTxtMonthDays = Utils.findRequiredViewAsType(source, R.id.sign_in_tv_month_days, "field 'mTxtMonthDays'", TextView.class);
    target.mTxtTotalDays = Utils.findRequiredViewAsType(source, R.id.sign_in_tv_total_days, "field 'mTxtTotalDays'", TextView.class);
    target.mBtnSignIn = Utils.findRequiredViewAsType(source, R.id.sign_in_btn, "field 'mBtnSignIn'", Button.class);
    target.mTxtToken = Utils.findRequiredViewAsType(source, R.id.sign_in_tv_token_count, "field 'mTxtToken'", TextView.class);
    target.mImgVipStatus = Utils.findRequiredViewAsType(source, R.id.sign_in_iv_vip_status, "field 'mImgVipStatus'", ImageView.class);
    target.mBtnBuyVip = Utils.findRequiredViewAsType(source, R.id.sign_in_btn_buy_vip, "field 'mBtnBuyVip'", Button.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.sign_in_gv_gift, "field 'mGridView'", GridView.class);
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind() finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingView = null;
    target.mLayoutMain = null;
    target.mImgBack = null;
    target.mTxtMonthDays = null;
    target.mTxtTotalDays = null;
    target.mBtnSignIn = null;
    target.mTxtToken = null;
    target.mImgVipStatus = null;
    target.mBtnBuyVip = null;
    target.mGridView = null;
  }
}
