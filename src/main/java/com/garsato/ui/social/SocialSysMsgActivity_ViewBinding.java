/*
 * Wires the system message screen's views for ButterKnife. It looks up the back and right buttons,
 * the title, the empty text and the list by id, stores them in the activity's fields, and sends
 * clicks on both buttons to the activity's onClick. unbind clears those fields and click listeners
 * so the views no longer lead back to the activity; it can succeed once.
 */
package com.garsato.ui.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SocialSysMsgActivity_ViewBinding implements Unbinder {
  private SocialSysMsgActivity target;

  /**
   * Kept so unbind can remove the click listener it installed on each button.
   */
  private View backView;

  private View clearView;

  public SocialSysMsgActivity_ViewBinding(final SocialSysMsgActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    backView = view;
    // DebouncingOnClickListener drops a further click that arrives before the first one has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_right, "field 'mBtnClear' and method 'onClick'");
    target.mBtnClear = Utils.castView(view, R.id.ib_right, "field 'mBtnClear'", ImageButton.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_msg, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SocialSysMsgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mBtnClear = null;
    target.mTxtTitle = null;
    target.mTxtEmpty = null;
    target.mRecyclerView = null;

    backView.setOnClickListener(null);
    backView = null;
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
