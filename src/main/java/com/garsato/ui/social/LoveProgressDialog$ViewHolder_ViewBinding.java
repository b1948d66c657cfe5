/*
 * Binds one badge cell of the love-progress grid. The constructor looks up the cell's root layout,
 * badge image and two text views inside the item view and stores them on the holder, and unbind()
 * clears them. A missing id or a view of the wrong type makes the lookup fail with the quoted
 * field name.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class LoveProgressDialog$ViewHolder_ViewBinding implements Unbinder {
  private LoveProgressDialog.ViewHolder target;

  public LoveProgressDialog$ViewHolder_ViewBinding(LoveProgressDialog.ViewHolder target,
      View source) {
    this.target = target;

    target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLayoutRoot'", LinearLayout.class);
    target.mImgPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mImgPic'", ImageView.class);
    target.mTxtIntimacy = Utils.findRequiredViewAsType(source, R.id.tv_intimacy, "field 'mTxtIntimacy'", TextView.class);
    target.mTxtIntimacyTitle = Utils.findRequiredViewAsType(source, R.id.tv_imtimacy_title, "field 'mTxtIntimacyTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LoveProgressDialog.ViewHolder target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutRoot = null;
    target.mImgPic = null;
    target.mTxtIntimacy = null;
    target.mTxtIntimacyTitle = null;
  }
}
