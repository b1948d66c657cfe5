/*
 * Connects NightAlbumFragment's loading spinner, main layout, three count labels and album grid to
 * the views inflated from its layout, and releases them later. The constructor requires each id to
 * exist in the source view and to match its field's type. unbind nulls those six fields and works
 * only once.
 */
package com.garsato.ui.dailyaction.night;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class NightAlbumFragment_ViewBinding implements Unbinder {
  private NightAlbumFragment target;

  public NightAlbumFragment_ViewBinding(NightAlbumFragment target, View source) {
    this.target = target;

    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mTxtOwnedCount = Utils.findRequiredViewAsType(source, R.id.tv_owned_count, "field 'mTxtOwnedCount'", TextView.class);
    target.mTxtTotalCount = Utils.findRequiredViewAsType(source, R.id.tv_total_count, "field 'mTxtTotalCount'", TextView.class);
    target.mTxtChipCount = Utils.findRequiredViewAsType(source, R.id.tv_chip_count, "field 'mTxtChipCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_album_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NightAlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before nulling the fields makes a repeat call throw at once instead of
    // clearing them again.
    this.target = null;

    target.mPbLoading = null;
    target.mLayoutMain = null;
    target.mTxtOwnedCount = null;
    target.mTxtTotalCount = null;
    target.mTxtChipCount = null;
    target.mRecyclerView = null;
  }
}
