/*
 * Looks up the coin button and the grid in the activity's view and assigns them to its fields.
 * Clicks on the coin button and the back button are routed to MarketActivity.onClick through
 * debouncing listeners. unbind reverses this once: it nulls the fields, detaches both listeners,
 * and throws if it is called again.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MarketActivity_ViewBinding implements Unbinder {
  private MarketActivity target;

  private View btnAddLecoinView;
  private View backView;

  public MarketActivity_ViewBinding(final MarketActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_add_lecoin, "field 'mBtnAddLecoin' and method 'onClick'");
    target.mBtnAddLecoin = Utils.castView(view, R.id.btn_add_lecoin, "field 'mBtnAddLecoin'", Button.class);
    btnAddLecoinView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not open two pay
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The back button has no field; it is kept only in backView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MarketActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnAddLecoin = null;
    target.mRecyclerView = null;

    btnAddLecoinView.setOnClickListener(null);
    btnAddLecoinView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
