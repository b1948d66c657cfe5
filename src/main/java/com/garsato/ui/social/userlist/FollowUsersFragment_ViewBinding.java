/*
 * View binding for FollowUsersFragment. The constructor finds the list, the empty text and the
 * loading view in the inflated layout and stores them on the fragment, and unbind nulls them
 * again.
 */
package com.garsato.ui.social.userlist;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import com.garsato.pulltorefresh.library.PullToRefreshListView;

import butterknife.internal.Utils;

public class FollowUsersFragment_ViewBinding implements Unbinder {
  private FollowUsersFragment target;

  public FollowUsersFragment_ViewBinding(FollowUsersFragment target, View source) {
    this.target = target;

    // Each lookup fails when the id is absent from the layout or the view is of another class.
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.online_user_list, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    FollowUsersFragment target = this.target;
    // A second unbind throws here. target is cleared before the fields so that this check sees the
    // earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
    target.mTxtEmpty = null;
    target.mLoadingView = null;
  }
}
