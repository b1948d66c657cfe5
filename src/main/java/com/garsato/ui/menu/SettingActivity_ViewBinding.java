/*
 * Wires SettingActivity's five annotated fields to views found under source. It also sends taps on
 * five views (back, message settings, share, about and chat style) to target.onClick through
 * debouncing listeners. The title view is a field only, and the chat-style row is a click target
 * only. unbind may run once: it clears the target, nulls every field and detaches all five
 * listeners.
 */
package com.garsato.ui.menu;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View viewBack;

  private View viewMsgSetting;

  private View viewShare;

  private View viewAbout;

  /**
   * Kept only so unbind can detach its listener; no activity field corresponds to this view.
   */
  private View viewChatStyle;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    // The typed lookup starts at the view just found, which matches its own id, so the field and
    // the click listener refer to the same view.
    target.mBtnBack = Utils.findRequiredViewAsType(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The title gets a field but no listener.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_msg_setting, "field 'mLayoutMsgSetting' and method 'onClick'");
    target.mLayoutMsgSetting = Utils.findRequiredViewAsType(view, R.id.rl_msg_setting, "field 'mLayoutMsgSetting'", RelativeLayout.class);
    viewMsgSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "field 'mLayoutSharet' and method 'onClick'");
    target.mLayoutSharet = Utils.findRequiredViewAsType(view, R.id.rl_share, "field 'mLayoutSharet'", RelativeLayout.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "field 'mLayoutAbout' and method 'onClick'");
    target.mLayoutAbout = Utils.findRequiredViewAsType(view, R.id.rl_about, "field 'mLayoutAbout'", RelativeLayout.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // Chat style gets a listener but no field.
    view = Utils.findRequiredView(source, R.id.rl_chat_style, "method 'onClick'");
    viewChatStyle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mTxtTitle = null;
    target.mLayoutMsgSetting = null;
    target.mLayoutSharet = null;
    target.mLayoutAbout = null;

    // Detaching every listener stops taps from calling into the activity after unbinding.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewMsgSetting.setOnClickListener(null);
    viewMsgSetting = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewChatStyle.setOnClickListener(null);
    viewChatStyle = null;
  }
}
