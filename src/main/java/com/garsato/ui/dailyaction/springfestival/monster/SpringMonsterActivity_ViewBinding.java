/*
 * Connects SpringMonsterActivity's three annotated fields and its five clickable views to the
 * inflated layout. Each lookup is by id and throws if the view is missing or of the wrong type.
 * Every clickable view gets its own debouncing listener that forwards to target.onClick, which
 * switches on the id. The clickable views are kept in fields so that unbind can detach their
 * listeners; unbind then nulls everything and refuses to run twice.
 */
package com.garsato.ui.dailyaction.springfestival.monster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.garsato.R;

/**
 * Binds SpringMonsterActivity's views and routes their clicks to onClick.
 */
public class SpringMonsterActivity_ViewBinding implements Unbinder {
  private SpringMonsterActivity target;

  private View view_ib_back;
  private View view_ib_ranking;
  private View view_btn_prop;
  private View view_btn_start;
  private View view_btn_vip;

  public SpringMonsterActivity_ViewBinding(final SpringMonsterActivity target, View source) {
    this.target = target;

    View view;
    target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
    // btn_prop is both a bound field and a click source, so it is looked up once, cast to Button
    // for the field, and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_prop, "field 'mBtnProp' and method 'onClick'");
    target.mBtnProp = Utils.castView(view, R.id.btn_prop, "field 'mBtnProp'", Button.class);
    view_btn_prop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The RecyclerView is bound as a field only and gets no listener.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    view_ib_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_ranking, "method 'onClick'");
    view_ib_ranking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onClick'");
    view_btn_start = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_vip, "method 'onClick'");
    view_btn_vip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpringMonsterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtScore = null;
    target.mBtnProp = null;
    target.mRecyclerView = null;

    // Removing each listener drops the reference its anonymous class holds to the activity.
    view_ib_back.setOnClickListener(null);
    view_ib_back = null;
    view_ib_ranking.setOnClickListener(null);
    view_ib_ranking = null;
    view_btn_prop.setOnClickListener(null);
    view_btn_prop = null;
    view_btn_start.setOnClickListener(null);
    view_btn_start = null;
    view_btn_vip.setOnClickListener(null);
    view_btn_vip = null;
  }
}
