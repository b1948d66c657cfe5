/*
 * Copies one row cell's icon, name and price views from the source view into the holder shared by
 * the action and trick rows. unbind nulls all three and may run once; a second call throws. A view
 * that is missing or of the wrong type fails at bind time.
 */
package com.garsato.ui.dailyaction.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class InteractDialog$ViewHolder_ViewBinding implements Unbinder {
  private InteractDialog.ViewHolder b;

  public InteractDialog$ViewHolder_ViewBinding(InteractDialog.ViewHolder target, View source) {
    this.b = target;

    target.mImgAction = Utils.findRequiredViewAsType(source, R.id.iv_action, "field 'mImgAction'", ImageView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
    target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
  }

  @Override
  public void unbind() {
    InteractDialog.ViewHolder target = this.b;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.b = null;

    target.mImgAction = null;
    target.mTxtName = null;
    target.mTxtCount = null;
  }
}
