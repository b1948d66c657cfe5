/*
 * Connects RewardDialog's annotated fields to the views of its layout and routes clicks on the
 * close button and the real-prize button to RewardDialog.onClick. Each lookup fails if a required
 * view is missing or has the wrong type. The two clickable views are kept so that unbind can
 * remove their listeners after it has nulled the dialog's fields. unbind may run only once, and a
 * second call throws.
 */
package com.garsato.ui.dailyaction.newyear;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RewardDialog_ViewBinding implements Unbinder {
  private RewardDialog target;

  /**
   * These are the only clickable views here; they are kept so their listeners can be removed in
   * unbind.
   */
  private View closeButtonView;
  private View realButtonView;

  public RewardDialog_ViewBinding(RewardDialog target, View source) {
    this.target = target;

    View view;
    // The close button is both a bound field and a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
    target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredView has no cast because mViewLine is declared as a plain View.
    target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTxtEmpty'", TextView.class);
    target.mLayoutVirtualReward = Utils.findRequiredViewAsType(source, R.id.ll_virtual_reward, "field 'mLayoutVirtualReward'", LinearLayout.class);
    target.mTxtVirtualTitle = Utils.findRequiredViewAsType(source, R.id.tv_virtual_title, "field 'mTxtVirtualTitle'", TextView.class);
    target.mTxtVirtualReward = Utils.findRequiredViewAsType(source, R.id.tv_virtual_reward, "field 'mTxtVirtualReward'", TextView.class);
    target.mLayoutRealReward = Utils.findRequiredViewAsType(source, R.id.ll_real_reward, "field 'mLayoutRealReward'", LinearLayout.class);
    target.mTxtRealTitle = Utils.findRequiredViewAsType(source, R.id.tv_real_title, "field 'mTxtRealTitle'", TextView.class);
    target.mImgRealReward = Utils.findRequiredViewAsType(source, R.id.iv_real_reward, "field 'mImgRealReward'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_real, "field 'mBtnReal' and method 'onClick'");
    target.mBtnReal = Utils.castView(view, R.id.btn_real, "field 'mBtnReal'", Button.class);
    realButtonView = view;
    // The debounced listener ignores a click that follows another one too closely, so a double tap
    // does not open two postal dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RewardDialog target = this.target;
    // Clearing target on the first call makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnClose = null;
    target.mViewLine = null;
    target.mTxtEmpty = null;
    target.mLayoutVirtualReward = null;
    target.mTxtVirtualTitle = null;
    target.mTxtVirtualReward = null;
    target.mLayoutRealReward = null;
    target.mTxtRealTitle = null;
    target.mImgRealReward = null;
    target.mBtnReal = null;

    // Detaching the listeners releases their references to the dialog.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    realButtonView.setOnClickListener(null);
    realButtonView = null;
  }
}
