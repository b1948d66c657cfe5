/*
 * Attaches the ranking list and its loading indicator to the fragment's fields, using the same ids
 * as the online user screen. Construction fails if either id is missing or names another view
 * type. unbind nulls both fields, and a second call throws.
 */
package com.garsato.activity.socialList;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.garsato.activity.R;

import thirdparty.pulltorefresh.library.PullToRefreshListView;

import butterknife.internal.Utils;

public class TodayRankingFragment_ViewBinding implements Unbinder {
  private TodayRankingFragment target;

  public TodayRankingFragment_ViewBinding(TodayRankingFragment target, View source) {
    this.target = target;

    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source,R.id.online_user_list, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mPbLoad = Utils.findRequiredViewAsType(source,R.id.online_user_pb_load, "field 'mPbLoad'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    TodayRankingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshListView = null;
    target.mPbLoad = null;
  }

}
