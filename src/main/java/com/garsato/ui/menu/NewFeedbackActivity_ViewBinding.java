/*
 * Wires NewFeedbackActivity's annotated fields to views found under source and routes taps on the
 * back and submit views to target.onClick. The constructor fills each field through Utils lookups
 * that fail if a required view is absent or of the wrong type. unbind undoes this once: it drops
 * the target reference, nulls the bound fields and detaches both listeners.
 */
package com.garsato.ui.menu;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewFeedbackActivity_ViewBinding implements Unbinder {
    private NewFeedbackActivity target;

    /**
     * These two views are kept only so unbind can remove their listeners.
     */
    private View viewSubmit;
    private View viewBack;

    public NewFeedbackActivity_ViewBinding(final NewFeedbackActivity target, View source) {
        this.target = target;

        View view;
        target.feedbackGroup = Utils.findRequiredViewAsType(source, R.id.social_v_hf_feedgroup, "field 'feedbackGroup'", RadioGroup.class);
        target.mFeedbackContent = Utils.findRequiredViewAsType(source, R.id.hf_et_content, "field 'mFeedbackContent'", EditText.class);
        target.mFeedbackCount = Utils.findRequiredViewAsType(source, R.id.hf_count, "field 'mFeedbackCount'", TextView.class);
        target.mFeedbackQQ = Utils.findRequiredViewAsType(source, R.id.social_v_hf_contact_qqnumber, "field 'mFeedbackQQ'", EditText.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
        view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
        viewBack = view;
        // DebouncingOnClickListener drops a tap that arrives before an earlier debounced tap has
        // been released, so a fast double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.hf_btn_submit, "method 'onClick'");
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        NewFeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind finds it null and throws
        // IllegalStateException instead of touching views again.
        this.target = null;

        target.feedbackGroup = null;
        target.mFeedbackContent = null;
        target.mFeedbackCount = null;
        target.mFeedbackQQ = null;
        target.mLoadingView = null;

        viewBack.setOnClickListener(null);
        viewBack = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
    }
}
