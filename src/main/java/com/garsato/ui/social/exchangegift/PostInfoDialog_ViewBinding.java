package com.garsato.ui.social.exchangegift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ViewFinder;

/**
 * Fills each view field of PostInfoDialog from the inflated post_info_dialog layout, one id and
 * expected type per field. The quoted field name goes with each lookup.
 */
public class PostInfoDialog_ViewBinding implements Unbinder {
  private PostInfoDialog target;

  public PostInfoDialog_ViewBinding(PostInfoDialog target, View source) {
    this.target = target;

    target.mImgClose = ViewFinder.findRequiredViewAsType(source, R.id.iv_close, "field 'mImgClose'", ImageView.class);
    target.mTxtName = ViewFinder.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
    target.mTxtPhone = ViewFinder.findRequiredViewAsType(source, R.id.tv_phone, "field 'mTxtPhone'", TextView.class);
    target.mTxtAddress = ViewFinder.findRequiredViewAsType(source, R.id.tv_address, "field 'mTxtAddress'", TextView.class);
    target.mTxtQQ = ViewFinder.findRequiredViewAsType(source, R.id.tv_qq, "field 'mTxtQQ'", TextView.class);
    target.mTxtStatus = ViewFinder.findRequiredViewAsType(source, R.id.tv_status, "field 'mTxtStatus'", TextView.class);
    target.mTxtLogistics = ViewFinder.findRequiredViewAsType(source, R.id.tv_logistics, "field 'mTxtLogistics'", TextView.class);
    target.mTxtOrder = ViewFinder.findRequiredViewAsType(source, R.id.tv_order, "field 'mTxtOrder'", TextView.class);
  }
}
