/*
 * Binds FirstActDialog's seventeen view fields to views looked up by id in the dialog's inflated
 * root, and clears them again in unbind. FirstActDialog.onCreateDialog creates this binding
 * through ButterKnife.bind with that root, before any listener or view update touches the fields.
 */
package com.garsato.activity.qixi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

public class FirstActDialog_ViewBinding implements Unbinder {
  private FirstActDialog target;

  /**
   * Each lookup fails if its id is missing under source or the view has a different class, so the
   * layout must hold all seventeen ids with these types.
   */
  public FirstActDialog_ViewBinding(FirstActDialog target, View source) {
    this.target = target;

    // The quoted text only names the field in the error message when a lookup fails.
    target.mBtnWrite = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_write, "field 'mBtnWrite'", Button.class);
    target.mBtnSearch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'mBtnSearch'", Button.class);
    target.mImgSex = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_sex, "field 'mImgSex'", ImageView.class);
    target.mImgXz = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_my_xz, "field 'mImgXz'", ImageView.class);
    target.mTxtMyXz = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_my_xz_name, "field 'mTxtMyXz'", TextView.class);
    // rl_match must be a RelativeLayout; the other views must be Buttons, ImageViews or TextViews
    // matching their declared field types.
    target.mLayoutMatch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rl_match, "field 'mLayoutMatch'", RelativeLayout.class);
    // tv_match_empty and rl_match are the two views whose visibility showMatchResult swaps.
    target.mTxtMatchEmpty = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_empty, "field 'mTxtMatchEmpty'", TextView.class);
    target.mTxtOneRate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_one_rate, "field 'mTxtOneRate'", TextView.class);
    target.mTxtTwoRate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_two_rate, "field 'mTxtTwoRate'", TextView.class);
    target.mTxtThreeRate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_three_rate, "field 'mTxtThreeRate'", TextView.class);
    target.mTxtMatchOne = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_one, "field 'mTxtMatchOne'", TextView.class);
    target.mTxtMatchTwo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_two, "field 'mTxtMatchTwo'", TextView.class);
    target.mTxtMatchThree = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_match_three, "field 'mTxtMatchThree'", TextView.class);
    // The three match icons are set later by showMatchResult from Constellations.icons.
    target.mImgMatchOne = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_match_one, "field 'mImgMatchOne'", ImageView.class);
    target.mImgMatchTwo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_match_two, "field 'mImgMatchTwo'", ImageView.class);
    target.mImgMatchThree = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_match_three, "field 'mImgMatchThree'", ImageView.class);
    target.mImgClose = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
  }

  /**
   * Nulls every bound field so the dialog no longer holds the views; target is cleared first, so a
   * second call throws.
   */
  @Override
  public void unbind() {
    FirstActDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnWrite = null;
    target.mBtnSearch = null;
    target.mImgSex = null;
    target.mImgXz = null;
    target.mTxtMyXz = null;
    target.mLayoutMatch = null;
    target.mTxtMatchEmpty = null;
    target.mTxtOneRate = null;
    target.mTxtTwoRate = null;
    target.mTxtThreeRate = null;
    target.mTxtMatchOne = null;
    target.mTxtMatchTwo = null;
    target.mTxtMatchThree = null;
    target.mImgMatchOne = null;
    target.mImgMatchTwo = null;
    target.mImgMatchThree = null;
    target.mImgClose = null;
  }
}
