/*
 * Connects a SocialTagHobbyActivity to its inflated layout: the constructor looks up seven views
 * by id, stores them in the activity's fields, and routes the back and save buttons to the
 * activity's onClick through debouncing listeners. unbind undoes all of this, so it must follow
 * the constructor and may run only once.
 */
package com.garsato.ui.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SocialTagHobbyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected and rejected.
   */
  private SocialTagHobbyActivity target;

  private View viewBack;

  private View viewSave;

  public SocialTagHobbyActivity_ViewBinding(final SocialTagHobbyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of another type throws, and the message
    // names the field.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    target.mTxtSelectedTitle = Utils.findRequiredViewAsType(source, R.id.tv_selected_title, "field 'mTxtSelectedTitle'", TextView.class);
    target.mTxtSelecteTitle = Utils.findRequiredViewAsType(source, R.id.tv_selecte_title, "field 'mTxtSelecteTitle'", TextView.class);
    target.mTxtSelectedNum = Utils.findRequiredViewAsType(source, R.id.tv_selected_num, "field 'mTxtSelectedNum'", TextView.class);
    target.mRvSecleted = Utils.findRequiredViewAsType(source, R.id.rv_secleted, "field 'mRvSecleted'", RecyclerView.class);
    target.mRvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'mRvData'", RecyclerView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
    viewBack = view;
    // Both buttons go to the same target.onClick, which receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_save, "method 'onClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SocialTagHobbyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTitle = null;
    target.mTxtSelectedTitle = null;
    target.mTxtSelecteTitle = null;
    target.mTxtSelectedNum = null;
    target.mRvSecleted = null;
    target.mRvData = null;
    target.mLoadingView = null;

    // The listeners are removed before the views are dropped, so the buttons no longer reach the
    // activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
