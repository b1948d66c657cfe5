/*
 * Binds FeedbackDialog's content and confirm text views by id from the inflated root and clears
 * them again on unbind(), which throws if called a second time.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class FeedbackDialog_ViewBinding implements Unbinder {
  private FeedbackDialog target;

  public FeedbackDialog_ViewBinding(FeedbackDialog target, View source) {
    this.target = target;

    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    target.mTxtConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mTxtConfirm'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedbackDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind() throw.
    this.target = null;

    target.mTxtContent = null;
    target.mTxtConfirm = null;
  }
}
