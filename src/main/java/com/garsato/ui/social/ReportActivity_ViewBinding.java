/*
 * Connects ReportActivity's annotated fields to views found under the given root view and routes
 * back-button clicks to its onClick. unbind reverses both.
 */
package com.garsato.ui.social;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportActivity_ViewBinding implements Unbinder {
    private ReportActivity target;

    /**
     * Kept so that unbind can remove the click listener later.
     */
    private View backButtonView;

    public ReportActivity_ViewBinding(ReportActivity target, View source) {
        this.target = target;

        // Every lookup is for a required view, and the description strings name the field and
        // method in any error about a missing or mistyped view.
        View ibBackView = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(ibBackView, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        backButtonView = ibBackView;
        // DebouncingOnClickListener drops a click that arrives right after another, so a quick
        // double tap on back calls onClick only once.
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onClick(view);
            }

        });

        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    }

    /**
     * Drops the target, clears its view fields and removes the back button's listener so the
     * button no longer calls into the activity.
     */
    @Override
    public void unbind() {
        ReportActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnBack = null;
        target.mTxtTitle = null;
        target.mWebView = null;
        target.mProgressBar = null;

        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
