/*
 * Fills an ItemViewHolder's layout, icon and count fields from its cell view when the holder is
 * built, and nulls them again on unbind, which may run only once.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class PropBoxDialog$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PropBoxDialog.ItemAdapter.ItemViewHolder target;

  public PropBoxDialog$ItemAdapter$ItemViewHolder_ViewBinding(PropBoxDialog.ItemAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the item layout lacks the ID, so rl_main, iv_prop and tv_count must
    // exist in winter_love_prop_box_item_layout.
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mImgProp = Utils.findRequiredViewAsType(source, R.id.iv_prop, "field 'mImgProp'", ImageView.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
  }

  @Override
  public void unbind() {
    PropBoxDialog.ItemAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutMain = null;
    target.mImgProp = null;
    target.mTxtCount = null;
  }
}
