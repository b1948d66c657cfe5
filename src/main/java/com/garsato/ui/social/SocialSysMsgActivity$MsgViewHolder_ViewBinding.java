/*
 * Fills the three text views of a system message row from the inflated row view when the row
 * holder is bound, and clears them again on unbind. findRequiredViewAsType throws when an id is
 * absent or its view has another type.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class SocialSysMsgActivity$MsgViewHolder_ViewBinding implements Unbinder {
  private SocialSysMsgActivity.MsgViewHolder target;

  public SocialSysMsgActivity$MsgViewHolder_ViewBinding(SocialSysMsgActivity.MsgViewHolder target,
      View source) {
    this.target = target;

    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTxtTime'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialSysMsgActivity.MsgViewHolder target = this.target;
    // unbind can succeed once; a second call throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTitle = null;
    target.mTxtContent = null;
    target.mTxtTime = null;
  }
}
