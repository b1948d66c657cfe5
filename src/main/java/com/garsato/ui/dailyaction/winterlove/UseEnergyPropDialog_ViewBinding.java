/*
 * Binds UseEnergyPropDialog's seven display views and attaches debounced listeners to the close,
 * use, decrease and increase buttons. Each listener forwards to the dialog's single onClick, which
 * tells the buttons apart by id. unbind nulls the fields, detaches all four listeners through the
 * kept button references, and throws if called twice.
 */
package com.garsato.ui.dailyaction.winterlove;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UseEnergyPropDialog_ViewBinding implements Unbinder {
  private UseEnergyPropDialog target;

  /**
   * The four button references exist only for unbind, because the buttons have no fields in the
   * dialog.
   */
  private View viewClose;

  private View viewUse;

  private View viewCountDecrease;

  private View viewCountIncrease;

  public UseEnergyPropDialog_ViewBinding(UseEnergyPropDialog target, View source) {
    this.target = target;

    View view;
    target.mImgProp = Utils.findRequiredViewAsType(source, R.id.iv_prop, "field 'mImgProp'", ImageView.class);
    // The id tv_owed_count binds to mTxtOwnedCount. A layout lacking any of these ids makes
    // findRequiredView throw with the quoted field name.
    target.mTxtOwnedCount = Utils.findRequiredViewAsType(source, R.id.tv_owed_count, "field 'mTxtOwnedCount'", TextView.class);
    target.mTxtName1 = Utils.findRequiredViewAsType(source, R.id.tv_name1, "field 'mTxtName1'", TextView.class);
    target.mTxtName2 = Utils.findRequiredViewAsType(source, R.id.tv_name2, "field 'mTxtName2'", TextView.class);
    target.mTxtUseCount = Utils.findRequiredViewAsType(source, R.id.tv_use_count, "field 'mTxtUseCount'", TextView.class);
    target.mTxtTotalRecover = Utils.findRequiredViewAsType(source, R.id.tv_total_recover, "field 'mTxtTotalRecover'", TextView.class);
    target.mTxtEveryRecover = Utils.findRequiredViewAsType(source, R.id.tv_every_recover, "field 'mTxtEveryRecover'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_use, "method 'onClick'");
    viewUse = view;
    // Debouncing drops a tap on use that arrives before the previous tap's posted re-enable has
    // run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_count_decrease, "method 'onClick'");
    viewCountDecrease = view;
    // Decrease and increase taps are debounced the same way, so very quick repeated taps may move
    // the count by less than the number of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_count_increase, "method 'onClick'");
    viewCountIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UseEnergyPropDialog target = this.target;
    // Target is cleared on the next line, which marks the binding spent, so a second unbind fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgProp = null;
    target.mTxtOwnedCount = null;
    target.mTxtName1 = null;
    target.mTxtName2 = null;
    target.mTxtUseCount = null;
    target.mTxtTotalRecover = null;
    target.mTxtEveryRecover = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
    viewUse.setOnClickListener(null);
    viewUse = null;
    viewCountDecrease.setOnClickListener(null);
    viewCountDecrease = null;
    viewCountIncrease.setOnClickListener(null);
    viewCountIncrease = null;
  }
}
