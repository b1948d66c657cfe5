/*
 * Generated view binding for PostInfoDialog. The constructor finds each of the eight annotated
 * views in the inflated layout by id and stores it on the dialog, and unbind later nulls the same
 * fields so the dialog no longer holds the view tree.
 */
package com.garsato.ui.social.exchangegift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class PostInfoDialog_ViewBinding implements Unbinder {
  private PostInfoDialog target;

  public PostInfoDialog_ViewBinding(PostInfoDialog target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing from source or the view found is not of the given
    // class, so the layout and the field types must change together.
    target.mImgClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
    target.mTxtPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mTxtPhone'", TextView.class);
    target.mTxtAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTxtAddress'", TextView.class);
    target.mTxtQQ = Utils.findRequiredViewAsType(source, R.id.tv_qq, "field 'mTxtQQ'", TextView.class);
    target.mTxtStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTxtStatus'", TextView.class);
    target.mTxtLogistics = Utils.findRequiredViewAsType(source, R.id.tv_logistics, "field 'mTxtLogistics'", TextView.class);
    target.mTxtOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'mTxtOrder'", TextView.class);
  }

  @Override
  public void unbind() {
    PostInfoDialog target = this.target;
    // A second unbind is rejected here. Clearing this.target before the fields is what makes the
    // check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgClose = null;
    target.mTxtName = null;
    target.mTxtPhone = null;
    target.mTxtAddress = null;
    target.mTxtQQ = null;
    target.mTxtStatus = null;
    target.mTxtLogistics = null;
    target.mTxtOrder = null;
  }
}
