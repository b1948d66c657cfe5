/*
 * Attaches the online user list and its loading indicator to the fragment's fields. Construction
 * fails if either id is missing or names another view type. unbind nulls both fields, and a second
 * call throws because the target is already gone.
 */
package com.garsato.activity.socialList;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.garsato.activity.R;

import thirdparty.pulltorefresh.library.PullToRefreshListView;

import butterknife.internal.Utils;

public class OnlineUsersFragment_ViewBinding implements Unbinder {
  private OnlineUsersFragment target;

  public OnlineUsersFragment_ViewBinding(OnlineUsersFragment target, View source) {
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source,R.id.online_user_list, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mPbLoad = Utils.findRequiredViewAsType(source,R.id.online_user_pb_load, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OnlineUsersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
    target.mPbLoad = null;
  }

}
