/*
 * Looks up a tag grid cell's layout, text and delete button by id and stores them in the cell
 * holder's fields, throwing if any is missing or has another type. unbind sets those fields back
 * to null.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class SocialTagHobbyActivity$ItemHolder_ViewBinding implements Unbinder {
  private SocialTagHobbyActivity.ItemHolder target;

  public SocialTagHobbyActivity$ItemHolder_ViewBinding(SocialTagHobbyActivity.ItemHolder target,
      View source) {
    this.target = target;

    target.mLayoutItem = Utils.findRequiredViewAsType(source, R.id.rl_item, "field 'mLayoutItem'", RelativeLayout.class);
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.ib_delete, "field 'mBtnDelete'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SocialTagHobbyActivity.ItemHolder target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutItem = null;
    target.mTxtContent = null;
    target.mBtnDelete = null;
  }
}
