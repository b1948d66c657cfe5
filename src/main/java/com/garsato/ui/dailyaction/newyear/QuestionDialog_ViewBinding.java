/*
 * Connects QuestionDialog's annotated fields to the views of its inflated layout and routes clicks
 * on the four answer views to QuestionDialog.onClick. The constructor looks up each view by id and
 * fails if a required view is missing or has the wrong type. It keeps the four answer views so
 * that unbind can detach their listeners. unbind clears the dialog's fields and the listeners and
 * may be called only once.
 */
package com.garsato.ui.dailyaction.newyear;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QuestionDialog_ViewBinding implements Unbinder {
  private QuestionDialog target;

  /**
   * Kept apart from the target's fields because unbind nulls those fields first but still needs
   * these views to remove their listeners.
   */
  private View answerAView;
  private View answerBView;
  private View answerCView;
  private View answerDView;

  public QuestionDialog_ViewBinding(QuestionDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the cast fails, and the description
    // string names the field in that error.
    target.mLayoutQuestion = Utils.findRequiredViewAsType(source, R.id.rl_question, "field 'mLayoutQuestion'", RelativeLayout.class);
    target.mTxtQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'mTxtQuestion'", TextView.class);
    View view;
    // A clickable view is looked up once, cast into the field, stored for unbind, and then given
    // its listener. The description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.tv_answerA, "field 'mTxtAnswerA' and method 'onClick'");
    target.mTxtAnswerA = Utils.castView(view, R.id.tv_answerA, "field 'mTxtAnswerA'", TextView.class);
    answerAView = view;
    // DebouncingOnClickListener ignores a click that follows another one too closely, so a quick
    // double tap does not submit two answers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_answerB, "field 'mTxtAnswerB' and method 'onClick'");
    target.mTxtAnswerB = Utils.castView(view, R.id.tv_answerB, "field 'mTxtAnswerB'", TextView.class);
    answerBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_answerC, "field 'mTxtAnswerC' and method 'onClick'");
    target.mTxtAnswerC = Utils.castView(view, R.id.tv_answerC, "field 'mTxtAnswerC'", TextView.class);
    answerCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_answerD, "field 'mTxtAnswerD' and method 'onClick'");
    target.mTxtAnswerD = Utils.castView(view, R.id.tv_answerD, "field 'mTxtAnswerD'", TextView.class);
    answerDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    QuestionDialog target = this.target;
    // A second call throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutQuestion = null;
    target.mTxtQuestion = null;
    target.mTxtAnswerA = null;
    target.mTxtAnswerB = null;
    target.mTxtAnswerC = null;
    target.mTxtAnswerD = null;

    // Removing the listeners drops their references to the dialog, so the views no longer keep it
    // reachable.
    answerAView.setOnClickListener(null);
    answerAView = null;
    answerBView.setOnClickListener(null);
    answerBView = null;
    answerCView.setOnClickListener(null);
    answerCView = null;
    answerDView.setOnClickListener(null);
    answerDView = null;
  }
}
