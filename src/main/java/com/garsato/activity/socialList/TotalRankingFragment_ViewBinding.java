/*
 * Binds a ranking fragment's pull-to-refresh list and loading progress bar from its root view, and
 * clears both fields again on unbind. The constructor fails with an exception naming the field if
 * either view is missing or has the wrong type. Only one unbind is allowed, because a second finds
 * target already null and throws.
 */
package com.garsato.activity.socialList;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.garsato.activity.R;

import thirdparty.pulltorefresh.library.PullToRefreshListView;

import butterknife.internal.Utils;

public class TotalRankingFragment_ViewBinding implements Unbinder {
  private TotalRankingFragment target;

  public TotalRankingFragment_ViewBinding(TotalRankingFragment target, View source) {
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.online_user_list, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mPbLoad = Utils.findRequiredViewAsType(source, R.id.online_user_pb_load, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TotalRankingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
    target.mPbLoad = null;
  }
}
