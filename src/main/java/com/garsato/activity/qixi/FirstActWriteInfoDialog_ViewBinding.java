/*
 * Binds the seven view fields of FirstActWriteInfoDialog to views found by id under the form's
 * inflated root, and nulls them in unbind. Each lookup fails if its id is missing or the view has
 * another type, so the layout must contain all seven.
 */
package com.garsato.activity.qixi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

public class FirstActWriteInfoDialog_ViewBinding implements Unbinder {
  private FirstActWriteInfoDialog target;

  public FirstActWriteInfoDialog_ViewBinding(FirstActWriteInfoDialog target, View source) {
    this.target = target;

    // The two radio buttons carry the sex choice; buildEditRequest reads only whether rb_female is
    // checked.
    target.mRbMale = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'mRbMale'", RadioButton.class);
    target.mRbFemale = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'mRbFemale'", RadioButton.class);
    target.mTxtBirthday = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'mTxtBirthday'", TextView.class);
    target.mTxtTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtXz = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_xz, "field 'mTxtXz'", TextView.class);
    target.mBtnSubmit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    target.mImgClose = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
  }

  /**
   * target is cleared before the fields, so a second call to unbind throws instead of nulling the
   * fields again.
   */
  @Override
  public void unbind() {
    FirstActWriteInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRbMale = null;
    target.mRbFemale = null;
    target.mTxtBirthday = null;
    target.mTxtTitle = null;
    target.mTxtXz = null;
    target.mBtnSubmit = null;
    target.mImgClose = null;
  }
}
