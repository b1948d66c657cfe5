/*
 * Binds NightActivity's @BindView fields to views found in the source hierarchy and routes the
 * back button and both tab buttons to NightActivity.onClick through DebouncingOnClickListener.
 * Utils.findRequiredView throws if a required id is missing, and castView throws if the view has
 * the wrong type. unbind reverses every field assignment, clears the three click listeners, and
 * throws if it is called twice.
 */
package com.garsato.ui.dailyaction.night;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NightActivity_ViewBinding implements Unbinder {
  private NightActivity target;

  /**
   * References to the three clickable views are kept so unbind can still detach their listeners
   * after the target's fields are nulled.
   */
  private View backView;

  
  private View mengView;
  private View albumView;

  public NightActivity_ViewBinding(final NightActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);

    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap on a tab does
    // not start two slides.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    backView = view;

    target.mImgTabBg = Utils.findRequiredViewAsType(source, R.id.iv_tab_bg, "field 'mImgTabBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ib_meng, "field 'mBtnMeng' and method 'onClick'");
    target.mBtnMeng = Utils.castView(view, R.id.ib_meng, "field 'mBtnMeng'", ImageButton.class);

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    mengView = view;

    view = Utils.findRequiredView(source, R.id.ib_album, "field 'mBtnAlbum' and method 'onClick'");
    target.mBtnAlbum = Utils.castView(view, R.id.ib_album, "field 'mBtnAlbum'", ImageButton.class);

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    albumView = view;

    target.mLayoutAnimContainer = Utils.findRequiredViewAsType(source, R.id.fl_anim_container, "field 'mLayoutAnimContainer'", FrameLayout.class);
    target.mVsGiftShow = Utils.findRequiredViewAsType(source, R.id.vs_gift_show, "field 'mVsGiftShow'", ViewStub.class);
    target.mVsMask = Utils.findRequiredViewAsType(source, R.id.vs_mask, "field 'mVsMask'", ViewStub.class);
  }

  @Override
  public void unbind() {
    NightActivity target = this.target;
    // Nulling target before clearing makes a second unbind call throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mImgTabBg = null;
    target.mBtnMeng = null;
    target.mBtnAlbum = null;
    target.mLayoutAnimContainer = null;
    target.mVsGiftShow = null;
    target.mVsMask = null;


    // Removing the listener drops its reference to the target, so the views no longer call onClick
    // after unbinding.
    backView.setOnClickListener(null);

    backView = null;

    mengView.setOnClickListener(null);


    mengView = null;

    albumView.setOnClickListener(null);


    albumView = null;

  }
}
