/*
 * Binds DriftBottleActivity's back, listen and write views: the constructor looks them up in
 * source, stores them in the activity's fields and routes their clicks to its onClick. unbind
 * clears those fields and listeners again.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DriftBottleActivity_ViewBinding implements Unbinder {
  private DriftBottleActivity target;

  /**
   * These three view fields are kept only so that unbind can detach the click listeners set on
   * them.
   */
  private View viewBack;

  private View viewListen;

  private View viewWrite;

  public DriftBottleActivity_ViewBinding(final DriftBottleActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    viewBack = view;
    // DebouncingOnClickListener ignores further clicks until a runnable it posts to the main
    // thread re-enables it, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_listen, "field 'mBtnToListen' and method 'onClick'");
    target.mBtnToListen = Utils.castView(view, R.id.btn_listen, "field 'mBtnToListen'", Button.class);
    viewListen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_write, "field 'mBtnToWrite' and method 'onClick'");
    target.mBtnToWrite = Utils.castView(view, R.id.btn_write, "field 'mBtnToWrite'", Button.class);
    viewWrite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override public void unbind() {
    DriftBottleActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mBtnToListen = null;
    target.mBtnToWrite = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewListen.setOnClickListener(null);
    viewListen = null;
    viewWrite.setOnClickListener(null);
    viewWrite = null;
  }
}
