/*
 * Binds the three views of SocialOpProfileActivity.LoveProgressViewHolder and releases them. The
 * constructor finds each id in the item view and stores it in the holder. unbind sets the fields
 * back to null so the holder no longer refers to those views.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class SocialOpProfileActivity$LoveProgressViewHolder_ViewBinding implements Unbinder {
  private SocialOpProfileActivity.LoveProgressViewHolder target;

  public SocialOpProfileActivity$LoveProgressViewHolder_ViewBinding(
      SocialOpProfileActivity.LoveProgressViewHolder target, View source) {
    this.target = target;

    target.mImgPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mImgPic'", ImageView.class);
    target.mTxtIntimacy = Utils.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'mTxtIntimacy'", TextView.class);
    target.mTxtIntimacyTitle = Utils.findRequiredViewAsType(source, R.id.tv_imtimacy_title, "field 'mTxtIntimacyTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialOpProfileActivity.LoveProgressViewHolder target = this.target;
    // unbind may run only once. A second call finds target already null and throws
    // IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgPic = null;
    target.mTxtIntimacy = null;
    target.mTxtIntimacyTitle = null;
  }
}
