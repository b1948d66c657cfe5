/*
 * Fills a UsActivity's fields from its layout and connects five buttons to its onClick. Six
 * display views are found and cast in one step each. The spa, suburb and market buttons each get a
 * field plus a debounced listener from a single lookup, while back and add-energy get only a
 * listener. Every button view is kept so unbind can detach its listener after nulling the nine
 * fields; unbind works once, and a second call throws.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UsActivity_ViewBinding implements Unbinder {
  /**
   * Nulled first in unbind, so a null target means the bindings were already released.
   */
  private UsActivity target;

  private View viewSpa;

  private View viewSuburb;

  private View viewMarket;

  /**
   * Back and add-energy have no activity field; these references exist only so unbind can clear
   * their listeners.
   */
  private View viewBack;

  private View viewAddEnergy;

  public UsActivity_ViewBinding(UsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name if the id is missing or the view is of another
    // type.
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'mImgTitle'", ImageView.class);
    target.mPbEnergy = Utils.findRequiredViewAsType(source, R.id.pb_energy, "field 'mPbEnergy'", ProgressBar.class);
    target.mLayoutPower = Utils.findRequiredViewAsType(source, R.id.ll_power, "field 'mLayoutPower'", LinearLayout.class);
    target.mTxtEnergyValue = Utils.findRequiredViewAsType(source, R.id.tv_energy_value, "field 'mTxtEnergyValue'", TextView.class);
    target.mTxtRecoverTime = Utils.findRequiredViewAsType(source, R.id.tv_recover_time, "field 'mTxtRecoverTime'", TextView.class);
    target.mLayoutRecoverTime = Utils.findRequiredViewAsType(source, R.id.ll_recover_time, "field 'mLayoutRecoverTime'", LinearLayout.class);
    // The single lookup is shared between the mBtnSpa field and the listener, both named in the
    // error text.
    view = Utils.findRequiredView(source, R.id.ib_spa, "field 'mBtnSpa' and method 'onClick'");
    target.mBtnSpa = Utils.castView(view, R.id.ib_spa, "field 'mBtnSpa'", ImageButton.class);
    viewSpa = view;
    // Debouncing swallows extra taps until the next main-loop pass, so a fast double tap opens one
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_suburb, "field 'mBtnSuburb' and method 'onClick'");
    target.mBtnSuburb = Utils.castView(view, R.id.ib_suburb, "field 'mBtnSuburb'", ImageButton.class);
    viewSuburb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_market, "field 'mBtnMarket' and method 'onClick'");
    target.mBtnMarket = Utils.castView(view, R.id.ib_market, "field 'mBtnMarket'", ImageButton.class);
    viewMarket = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_add_energy, "method 'onClick'");
    viewAddEnergy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UsActivity target = this.target;
    // Guards against a second unbind reaching the nulled references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgTitle = null;
    target.mPbEnergy = null;
    target.mLayoutPower = null;
    target.mTxtEnergyValue = null;
    target.mTxtRecoverTime = null;
    target.mLayoutRecoverTime = null;
    target.mBtnSpa = null;
    target.mBtnSuburb = null;
    target.mBtnMarket = null;

    // Taking the listeners off releases the buttons' hold on the activity.
    viewSpa.setOnClickListener(null);
    viewSpa = null;
    viewSuburb.setOnClickListener(null);
    viewSuburb = null;
    viewMarket.setOnClickListener(null);
    viewMarket = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewAddEnergy.setOnClickListener(null);
    viewAddEnergy = null;
  }
}
