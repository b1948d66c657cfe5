package com.garsato.ui.dailyaction.springfestival.monster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Binds SpringMonsterActivity's fields and sends the clicks of all five buttons to target.onClick,
 * which dispatches on the view id.
 */
public class SpringMonsterActivity_ViewBinding implements Unbinder {
  private SpringMonsterActivity target;

  private View viewBtnProp;

  private View viewIbBack;

  private View viewBtnStart;

  private View viewBtnVip;

  private View viewIbRanking;

  public SpringMonsterActivity_ViewBinding(final SpringMonsterActivity target, View source) {
    this.target = target;

    View view;
    // btn_prop is both a bound field and a click source, so the found view is cast for mBtnProp
    // and also kept for listener removal.
    view = ViewFinder.findRequiredView(source, R.id.btn_prop, "field 'mBtnProp' and method 'onClick'");
    target.mBtnProp = ViewFinder.castView(view, R.id.btn_prop, "field 'mBtnProp'", Button.class);
    viewBtnProp = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTxtScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
    target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // These buttons have no field on the activity. Their views are kept here only so unbind can
    // remove the listeners.
    view = ViewFinder.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    viewIbBack = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btn_start, "method 'onClick'");
    viewBtnStart = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.btn_vip, "method 'onClick'");
    viewBtnVip = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = ViewFinder.findRequiredView(source, R.id.ib_ranking, "method 'onClick'");
    viewIbRanking = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SpringMonsterActivity target = this.target;
    // A second unbind throws, so the owner must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnProp = null;
    target.mTxtScore = null;
    target.mRecyclerView = null;

    // Removing the listeners stops clicks from reaching the activity after its fields have been
    // cleared.
    viewBtnProp.setOnClickListener(null);
    viewBtnProp = null;
    viewIbBack.setOnClickListener(null);
    viewIbBack = null;
    viewBtnStart.setOnClickListener(null);
    viewBtnStart = null;
    viewBtnVip.setOnClickListener(null);
    viewBtnVip = null;
    viewIbRanking.setOnClickListener(null);
    viewIbRanking = null;
  }
}
