/*
 * Connects a PaperBottleActivity to its inflated layout. The constructor looks up each required
 * view by id, casts it to the field's type and stores it in the activity. Clicks from five views
 * and touches from one shield view are routed to the activity's onClick and onTouch. Each view
 * that gets a listener is also kept in a private field so unbind can detach it later. unbind may
 * run only once after construction: it clears the activity's view fields and the listeners, and a
 * second call throws IllegalStateException.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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

public class PaperBottleActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind; a null value marks the bindings as
   * cleared.
   */
  private PaperBottleActivity target;

  /**
   * These six fields keep the views that received listeners, so unbind can remove exactly those
   * listeners, including the buy-paper button, which has no field in the activity.
   */
  private View viewBack;

  private View viewWrite;

  private View viewPick;

  private View viewBuyBottle;

  private View viewShield;

  private View viewBuyPaper;

  /**
   * The lint suppression covers the touch listener set on the shield view below, which handles
   * touches without calling performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public PaperBottleActivity_ViewBinding(final PaperBottleActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is missing from source or the
    // view has another type, so a layout change fails here at bind time instead of leaving a null
    // field.
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.cl_main, "field 'mLayoutMain'", ConstraintLayout.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", ProgressBar.class);
    // Lookup and cast are split so the same view object can be both stored in the activity and
    // given a listener; the description string only appears in the exception message.
    view = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
    viewBack = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first
    // one, so rapid taps reach onClick once. Every click listener here calls the same
    // target.onClick, which has to tell the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgGirl = Utils.findRequiredViewAsType(source, R.id.iv_girl, "field 'mImgGirl'", ImageView.class);
    target.mImgBoy = Utils.findRequiredViewAsType(source, R.id.iv_boy, "field 'mImgBoy'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_paper, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_write, "field 'mBtnWrite' and method 'onClick'");
    target.mBtnWrite = Utils.castView(view, R.id.btn_write, "field 'mBtnWrite'", Button.class);
    viewWrite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pick, "field 'mBtnPick' and method 'onClick'");
    target.mBtnPick = Utils.castView(view, R.id.btn_pick, "field 'mBtnPick'", Button.class);
    viewPick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTxtBottleCount = Utils.findRequiredViewAsType(source, R.id.tv_bottle_count, "field 'mTxtBottleCount'", TextView.class);
    target.mTxtPaperCount = Utils.findRequiredViewAsType(source, R.id.tv_paper_count, "field 'mTxtPaperCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_buy_bottle, "field 'mBtnBuyBottle' and method 'onClick'");
    target.mBtnBuyBottle = Utils.castView(view, R.id.ib_buy_bottle, "field 'mBtnBuyBottle'", ImageButton.class);
    viewBuyBottle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The shield gets a touch listener, not a click listener; the boolean from target.onTouch is
    // returned as is, so true consumes the event and false lets it pass on.
    view = Utils.findRequiredView(source, R.id.v_shield, "field 'mViewShield' and method 'onTouch'");
    target.mViewShield = view;
    viewShield = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v);
      }
    });
    // The buy-paper button has no field in the activity, only a click route, so it is stored just
    // in viewBuyPaper.
    view = Utils.findRequiredView(source, R.id.ib_buy_paper, "method 'onClick'");
    viewBuyPaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PaperBottleActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes the check above fail for any later call.
    this.target = null;

    target.mLayoutMain = null;
    target.mPbLoading = null;
    target.mBtnBack = null;
    target.mImgGirl = null;
    target.mImgBoy = null;
    target.mRecyclerView = null;
    target.mBtnWrite = null;
    target.mBtnPick = null;
    target.mTxtBottleCount = null;
    target.mTxtPaperCount = null;
    target.mBtnBuyBottle = null;
    target.mViewShield = null;

    // The private view references are still valid here because only the activity's fields were
    // nulled, so each listener can be detached from its view.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewWrite.setOnClickListener(null);
    viewWrite = null;
    viewPick.setOnClickListener(null);
    viewPick = null;
    viewBuyBottle.setOnClickListener(null);
    viewBuyBottle = null;
    viewShield.setOnTouchListener(null);
    viewShield = null;
    viewBuyPaper.setOnClickListener(null);
    viewBuyPaper = null;
  }
}
