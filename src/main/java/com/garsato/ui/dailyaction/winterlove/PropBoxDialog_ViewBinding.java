/*
 * Binds PropBoxDialog's layout to its fields. The constructor looks up seven views in the inflated
 * source view, assigns them to the dialog, and routes taps on the ib_close button to the dialog's
 * onClick. unbind reverses this by nulling those fields and detaching the click listener, and it
 * may run only once.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PropBoxDialog_ViewBinding implements Unbinder {
  private PropBoxDialog target;

  /**
   * Kept only so unbind can remove the close button's listener after the dialog's fields are gone.
   */
  private View viewClose;

  public PropBoxDialog_ViewBinding(PropBoxDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the quoted field when the id is missing
    // from source, so a layout lacking any of these ids fails at bind time.
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    target.mImgProp = Utils.findRequiredViewAsType(source, R.id.iv_prop, "field 'mImgProp'", ImageView.class);
    target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
    target.mTxtIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTxtIntro'", TextView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    viewClose = view;
    // The debouncing listener drops further taps until the re-enable it posts to the main thread
    // has run, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PropBoxDialog target = this.target;
    // Target is nulled on the next line, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutMain = null;
    target.mViewLine = null;
    target.mImgProp = null;
    target.mTxtName = null;
    target.mTxtIntro = null;
    target.mTxtEmpty = null;
    target.mRecyclerView = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
