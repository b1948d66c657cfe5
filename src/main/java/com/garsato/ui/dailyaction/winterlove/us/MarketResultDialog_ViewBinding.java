/*
 * Wires the result dialog's five views to its fields by id, failing on any missing or mistyped
 * view, and routes confirm button clicks to MarketResultDialog.onClick through a debouncing
 * listener. unbind clears every field and the listener once; a second call throws because the
 * target is already null.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MarketResultDialog_ViewBinding implements Unbinder {
  private MarketResultDialog target;

  private View confirmView;

  public MarketResultDialog_ViewBinding(final MarketResultDialog target, View source) {
    this.target = target;

    View view;
    // The divider is looked up as a plain View, so no type check applies to it.
    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
    target.mImgGift = Utils.findRequiredViewAsType(source, R.id.iv_gift, "field 'mImgGift'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'onClick'");
    target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", Button.class);
    // Kept separately so unbind can remove the click listener after the field itself has been
    // nulled.
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtExp = Utils.findRequiredViewAsType(source, R.id.tv_exp, "field 'mTxtExp'", TextView.class);
  }

  @Override
  public void unbind() {
    MarketResultDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLine = null;
    target.mTxtContent = null;
    target.mImgGift = null;
    target.mBtnConfirm = null;
    target.mTxtExp = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
