/*
 * Connects AccountActivity's @BindView fields to views in the given layout and routes clicks on
 * the back button, the three account rows and the logout button to its onClick. Each view is
 * looked up by id, and a missing view fails with the field name in the message. unbind clears the
 * fields and click listeners and may be called only once.
 */
package com.garsato.ui.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Keeps the five clickable views in its own fields so unbind can still detach their listeners
 * after the activity's fields are nulled.
 */
public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View viewBack;

  private View viewMobile;

  private View viewQq;

  private View viewWechat;

  private View viewLogout;

  /**
   * Clicks go through DebouncingOnClickListener, which ignores a second click that arrives before
   * the first has been handled. A quick double tap therefore does not open two dialogs or start
   * two requests.
   */
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The title, value texts, main layout and loading view have no click handler, so they are
    // assigned straight to the activity and not kept here.
    target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_mobile, "field 'mLayoutMobile' and method 'onClick'");
    target.mLayoutMobile = Utils.castView(view, R.id.rl_mobile, "field 'mLayoutMobile'", RelativeLayout.class);
    viewMobile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_qq, "field 'mLayoutQQ' and method 'onClick'");
    target.mLayoutQQ = Utils.castView(view, R.id.rl_qq, "field 'mLayoutQQ'", RelativeLayout.class);
    viewQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wechat, "field 'mLayoutWechat' and method 'onClick'");
    target.mLayoutWechat = Utils.castView(view, R.id.rl_wechat, "field 'mLayoutWechat'", RelativeLayout.class);
    viewWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTxtMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTxtMobile'", TextView.class);
    target.mTxtQQ = Utils.findRequiredViewAsType(source, R.id.tv_qq, "field 'mTxtQQ'", TextView.class);
    target.mTxtWechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat, "field 'mTxtWechat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout' and method 'onClick'");
    target.mBtnLogout = Utils.castView(view, R.id.btn_logout, "field 'mBtnLogout'", Button.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mBtnBack = null;
    target.mTxtTitle = null;
    target.mLayoutMobile = null;
    target.mLayoutQQ = null;
    target.mLayoutWechat = null;
    target.mTxtMobile = null;
    target.mTxtQQ = null;
    target.mTxtWechat = null;
    target.mBtnLogout = null;
    target.mLayoutMain = null;
    target.mLoadingView = null;

    // The listeners are removed through the kept references because the activity's fields are
    // already null at this point.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewMobile.setOnClickListener(null);
    viewMobile = null;
    viewQq.setOnClickListener(null);
    viewQq = null;
    viewWechat.setOnClickListener(null);
    viewWechat = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
