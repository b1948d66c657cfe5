/*
 * Connects GuessActivity to its layout: the constructor finds each required view by id, stores it
 * in the activity's field and gives the six clickable views a listener that forwards to
 * GuessActivity.onClick. ButterKnife.bind in GuessActivity.onCreate creates it, and unbind
 * reverses the work, leaving the fields null and the clickable views without listeners.
 */
package com.garsato.ui.dailyaction.guess;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuessActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already undone.
   */
  private GuessActivity target;

  /**
   * Clickable views are kept here so unbind can remove their listeners after the activity's fields
   * are nulled; ib_buy_card has no activity field at all.
   */
  private View viewIbBack;

  private View viewBtnBuyVip;

  private View viewBtnSelectFirst;

  private View viewBtnSelectSecond;

  private View viewBtnContinue;

  private View viewIbBuyCard;

  public GuessActivity_ViewBinding(final GuessActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the layout lacks the id or the
    // view has the wrong type.
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    target.mSvMain = Utils.findRequiredViewAsType(source, R.id.sv_main, "field 'mSvMain'", NestedScrollView.class);
    // The view is looked up once and reused for both the field and its listener.
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.findRequiredViewAsType(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    viewIbBack = view;
    // The debouncing listener ignores a click that comes right after another, so a double tap does
    // not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTxtFreeCard = Utils.findRequiredViewAsType(source, R.id.tv_free_card, "field 'mTxtFreeCard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_vip, "field 'mBtnBuyVip' and method 'onClick'");
    target.mBtnBuyVip = Utils.findRequiredViewAsType(view, R.id.btn_buy_vip, "field 'mBtnBuyVip'", Button.class);
    viewBtnBuyVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTxtCard = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'mTxtCard'", TextView.class);
    target.mTxtQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'mTxtQuestion'", TextView.class);
    target.mImgPic1 = Utils.findRequiredViewAsType(source, R.id.iv_pic_1, "field 'mImgPic1'", ImageView.class);
    target.mImgPic2 = Utils.findRequiredViewAsType(source, R.id.iv_pic_2, "field 'mImgPic2'", ImageView.class);
    target.mImgBlurPic1 = Utils.findRequiredViewAsType(source, R.id.iv_blur_pic_1, "field 'mImgBlurPic1'", ImageView.class);
    target.mImgBlurPic2 = Utils.findRequiredViewAsType(source, R.id.iv_blur_pic_2, "field 'mImgBlurPic2'", ImageView.class);
    target.mImgFirstResult = Utils.findRequiredViewAsType(source, R.id.iv_first_result, "field 'mImgFirstResult'", ImageView.class);
    target.mImgSecondResult = Utils.findRequiredViewAsType(source, R.id.iv_second_result, "field 'mImgSecondResult'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_first, "field 'mBtnFirst' and method 'onClick'");
    target.mBtnFirst = Utils.findRequiredViewAsType(view, R.id.btn_select_first, "field 'mBtnFirst'", Button.class);
    viewBtnSelectFirst = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_second, "field 'mBtnSecond' and method 'onClick'");
    target.mBtnSecond = Utils.findRequiredViewAsType(view, R.id.btn_select_second, "field 'mBtnSecond'", Button.class);
    viewBtnSelectSecond = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'mBtnContinue' and method 'onClick'");
    target.mBtnContinue = Utils.findRequiredViewAsType(view, R.id.btn_continue, "field 'mBtnContinue'", Button.class);
    viewBtnContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
    // Only a listener is bound here, since the activity has no field for this button.
    view = Utils.findRequiredView(source, R.id.ib_buy_card, "method 'onClick'");
    viewIbBuyCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    GuessActivity target = this.target;
    // A second unbind fails here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the check above catches every later call.
    this.target = null;

    target.mPbLoading = null;
    target.mSvMain = null;
    target.mBtnBack = null;
    target.mTxtFreeCard = null;
    target.mBtnBuyVip = null;
    target.mTxtCard = null;
    target.mTxtQuestion = null;
    target.mImgPic1 = null;
    target.mImgPic2 = null;
    target.mImgBlurPic1 = null;
    target.mImgBlurPic2 = null;
    target.mImgFirstResult = null;
    target.mImgSecondResult = null;
    target.mBtnFirst = null;
    target.mBtnSecond = null;
    target.mBtnContinue = null;
    target.mTxtScore = null;

    // Listeners are removed through the kept views, because the activity's fields no longer reach
    // them.
    viewIbBack.setOnClickListener(null);
    viewIbBack = null;
    viewBtnBuyVip.setOnClickListener(null);
    viewBtnBuyVip = null;
    viewBtnSelectFirst.setOnClickListener(null);
    viewBtnSelectFirst = null;
    viewBtnSelectSecond.setOnClickListener(null);
    viewBtnSelectSecond = null;
    viewBtnContinue.setOnClickListener(null);
    viewBtnContinue = null;
    viewIbBuyCard.setOnClickListener(null);
    viewIbBuyCard = null;
  }
}
