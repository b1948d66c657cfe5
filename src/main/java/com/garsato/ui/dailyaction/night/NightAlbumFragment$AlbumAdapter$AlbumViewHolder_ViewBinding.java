/*
 * Connects the four views of one album grid cell to an AlbumViewHolder and later releases them.
 * The constructor finds each view by id in the cell's root view and casts it to the field's type,
 * and fails with the quoted field name if that id is missing. unbind nulls the holder's fields and
 * works only once.
 */
package com.garsato.ui.dailyaction.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class NightAlbumFragment$AlbumAdapter$AlbumViewHolder_ViewBinding implements Unbinder {
  private NightAlbumFragment.AlbumAdapter.AlbumViewHolder target;

  public NightAlbumFragment$AlbumAdapter$AlbumViewHolder_ViewBinding(
      NightAlbumFragment.AlbumAdapter.AlbumViewHolder target, View source) {
    this.target = target;

    target.mImgPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mImgPhoto'", ImageView.class);
    target.mLayoutLock = Utils.findRequiredViewAsType(source, R.id.rl_lock, "field 'mLayoutLock'", RelativeLayout.class);
    target.mLayoutUnlock = Utils.findRequiredViewAsType(source, R.id.ll_unlock, "field 'mLayoutUnlock'", LinearLayout.class);
    target.mTxtLockCount = Utils.findRequiredViewAsType(source, R.id.tv_lock_count, "field 'mTxtLockCount'", TextView.class);
  }

  @Override
  public void unbind() {
    NightAlbumFragment.AlbumAdapter.AlbumViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a second unbind call fails the null check above instead of
    // clearing the fields again.
    this.target = null;

    target.mImgPhoto = null;
    target.mLayoutLock = null;
    target.mLayoutUnlock = null;
    target.mTxtLockCount = null;
  }
}
