/*
 * Connects a TipDialog to its layout: the tip text, close button and buy button are looked up by
 * id and stored in the dialog, and both buttons forward debounced clicks to the dialog's onClick.
 * unbind clears those fields and listeners once; calling it again throws IllegalStateException.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TipDialog_ViewBinding implements Unbinder {
  private TipDialog target;

  /**
   * Kept so unbind can remove the listeners set on these two buttons.
   */
  private View viewClose;

  private View viewBuy;

  public TipDialog_ViewBinding(final TipDialog target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the id is missing or the view is not a TextView.
    target.mTxtTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTxtTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
    target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'mBtnBuy' and method 'onClick'");
    target.mBtnBuy = Utils.castView(view, R.id.btn_buy, "field 'mBtnBuy'", Button.class);
    viewBuy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TipDialog target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTip = null;
    target.mBtnClose = null;
    target.mBtnBuy = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewBuy.setOnClickListener(null);
    viewBuy = null;
  }
}
