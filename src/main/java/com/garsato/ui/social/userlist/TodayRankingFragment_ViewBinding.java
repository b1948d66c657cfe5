/*
 * Connects TodayRankingFragment's three annotated view fields to the views found by id in the
 * inflated layout, and clears them again on unbind. Each lookup is required, so a layout missing
 * one of these ids fails at bind time with a message naming the field. unbind can run only once:
 * the first call sets target to null, so a second call throws.
 */
package com.garsato.ui.social.userlist;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import com.garsato.pulltorefresh.library.PullToRefreshListView;

import butterknife.internal.Utils;

public class TodayRankingFragment_ViewBinding implements Unbinder {
    private TodayRankingFragment target;

    public TodayRankingFragment_ViewBinding(TodayRankingFragment target, View source) {
        this.target = target;

        target.mPullToRefreshListView = Utils
                .findRequiredViewAsType(source,R.id.online_user_list,
                        "field 'mPullToRefreshListView'", PullToRefreshListView.class);
        target.mTxtEmpty = Utils
                .findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
        target.mLoadingView = Utils
                .findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        TodayRankingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPullToRefreshListView = null;
        target.mTxtEmpty = null;
        target.mLoadingView = null;
    }
}
