/*
 * Attaches the sign-in screen's day counters, sign-in and VIP buttons, token text, VIP status
 * image and gift grid to the activity's fields. Construction fails at once if any id is absent or
 * names a view of another type. unbind nulls every field so the activity no longer holds its
 * views.
 */
package com.garsato.activity.signIn;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    this.target = target;

    target.mImgBack = Utils.findRequiredViewAsType(source,R.id.answer_match_activity_iv_back, "field 'mImgBack'", ImageView.class);
    target.mTxtMonthDays = Utils.findRequiredViewAsType(source,R.id.sign_in_tv_month_days, "field 'mTxtMonthDays'", TextView.class);
    target.mTxtTotalDays = Utils.findRequiredViewAsType(source,R.id.sign_in_tv_total_days, "field 'mTxtTotalDays'", TextView.class);
    target.mBtnSignIn = Utils.findRequiredViewAsType(source,R.id.sign_in_btn, "field 'mBtnSignIn'", Button.class);
    target.mTxtToken = Utils.findRequiredViewAsType(source,R.id.sign_in_tv_token_count, "field 'mTxtToken'", TextView.class);
    target.mImgVipStatus = Utils.findRequiredViewAsType(source,R.id.sign_in_iv_vip_status, "field 'mImgVipStatus'", ImageView.class);
    target.mBtnBuyVip = Utils.findRequiredViewAsType(source,R.id.sign_in_btn_buy_vip, "field 'mBtnBuyVip'", Button.class);
    target.mGridView = Utils.findRequiredViewAsType(source,R.id.sign_in_gv_gift, "field 'mGridView'", GridView.class);
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // Once target is null, this binding keeps no reference to the activity.
    this.target = null;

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
