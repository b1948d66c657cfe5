/*
 * Fills the fragment's three injected view fields from the inflated layout and clears them again
 * on unbind.
 */
package com.garsato.ui.social.userlist;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import com.garsato.pulltorefresh.library.PullToRefreshListView;

import butterknife.internal.Utils;

public class OnlineUsersFragment_ViewBinding implements Unbinder {
  private OnlineUsersFragment target;

  /**
   * Each lookup fails if the id is missing or the view has the wrong type; the quoted string names
   * the field in that error.
   */
  public OnlineUsersFragment_ViewBinding(OnlineUsersFragment target, View source) {
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.online_user_list, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    OnlineUsersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
    target.mTxtEmpty = null;
    target.mLoadingView = null;
  }
}
