/*
 * Connects the dialog's fields to the views in its inflated layout, looking each one up by id and
 * checking its type. The answer texts, the close button and the card button all forward clicks to
 * the dialog's onClick through a debouncing listener. Those clickable views are kept in fields so
 * unbind can detach their listeners and null every bound field.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QuestionDialog_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null value marks the bindings as released.
     */
    private QuestionDialog target;
    private View closeView;
    private View answerAView;
    private View answerBView;
    private View answerCView;
    private View answerDView;
    private View cardView;

    /**
     * Lookup throws if any required id is missing or has the wrong type, using the quoted field
     * description in the message.
     */
    public QuestionDialog_ViewBinding(final QuestionDialog target, View source) {
        this.target = target;

        View view;
        // Each clickable view is found once, cast into the dialog's field and kept locally, so its
        // listener can be removed later.
        view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        closeView = view;
        // DebouncingOnClickListener suppresses rapid repeat taps, so a double tap on an answer
        // sends only one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without click handlers are found and type-checked in a single call, since no local
        // reference is needed.
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
        target.mTxtCorrectCount = Utils.findRequiredViewAsType(source, R.id.tv_correct_count, "field 'mTxtCorrectCount'", TextView.class);
        target.mLayoutQuestion = Utils.findRequiredViewAsType(source, R.id.rl_question, "field 'mLayoutQuestion'", RelativeLayout.class);
        target.mTxtCountDown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'mTxtCountDown'", TextView.class);
        target.mTxtQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'mTxtQuestion'", TextView.class);
        target.mImgQuestion = Utils.findRequiredViewAsType(source, R.id.iv_question, "field 'mImgQuestion'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_answerA, "field 'mTxtAnswerA' and method 'onClick'");
        target.mTxtAnswerA = Utils.castView(view, R.id.tv_answerA, "field 'mTxtAnswerA'", TextView.class);
        answerAView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_answerB, "field 'mTxtAnswerB' and method 'onClick'");
        target.mTxtAnswerB = Utils.castView(view, R.id.tv_answerB, "field 'mTxtAnswerB'", TextView.class);
        answerBView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_answerC, "field 'mTxtAnswerC' and method 'onClick'");
        target.mTxtAnswerC = Utils.castView(view, R.id.tv_answerC, "field 'mTxtAnswerC'", TextView.class);
        answerCView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_answerD, "field 'mTxtAnswerD' and method 'onClick'");
        target.mTxtAnswerD = Utils.castView(view, R.id.tv_answerD, "field 'mTxtAnswerD'", TextView.class);
        answerDView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_card, "field 'mBtnCard' and method 'onClick'");
        target.mBtnCard = Utils.castView(view, R.id.btn_card, "field 'mBtnCard'", Button.class);
        cardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The stubs are bound as ViewStub. After inflation they leave the hierarchy, but these
        // fields still reference them.
        target.mVsAnswerFail = Utils.findRequiredViewAsType(source, R.id.vs_answer_fail, "field 'mVsAnswerFail'", ViewStub.class);
        target.mVsAnswerFinish = Utils.findRequiredViewAsType(source, R.id.vs_answer_finish, "field 'mVsAnswerFinish'", ViewStub.class);
    }

    /**
     * Must be called at most once per binding. Clearing target first makes a second call fail
     * fast.
     */
    public void unbind() {
        QuestionDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling every field stops the dialog from holding views after its layout is discarded.
        target.mBtnClose = null;
        target.mTxtTitle = null;
        target.mTxtCorrectCount = null;
        target.mLayoutQuestion = null;
        target.mTxtCountDown = null;
        target.mTxtQuestion = null;
        target.mImgQuestion = null;
        target.mTxtAnswerA = null;
        target.mTxtAnswerB = null;
        target.mTxtAnswerC = null;
        target.mTxtAnswerD = null;
        target.mBtnCard = null;
        target.mVsAnswerFail = null;
        target.mVsAnswerFinish = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the dialog.
        closeView.setOnClickListener(null);
        closeView = null;
        answerAView.setOnClickListener(null);
        answerAView = null;
        answerBView.setOnClickListener(null);
        answerBView = null;
        answerCView.setOnClickListener(null);
        answerCView = null;
        answerDView.setOnClickListener(null);
        answerDView = null;
        cardView.setOnClickListener(null);
        cardView = null;
    }
}
