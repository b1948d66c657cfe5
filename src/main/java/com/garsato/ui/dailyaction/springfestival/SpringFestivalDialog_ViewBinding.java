/*
 * Attaches debouncing click listeners to the dialog's close, first and second buttons, and each
 * one forwards the clicked view to SpringFestivalDialog.onClick. The views are kept so unbind can
 * detach the listeners.
 */
package com.garsato.ui.dailyaction.springfestival;

import android.view.View;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpringFestivalDialog_ViewBinding implements Unbinder {
    private SpringFestivalDialog target;

    /**
     * Held only so that unbind can remove the listeners set in the constructor.
     */
    private View viewClose;
    private View viewFirst;
    private View viewSecond;

    public SpringFestivalDialog_ViewBinding(SpringFestivalDialog target, View source) {
        this.target = target;

        View view;
        // The message names onClick in the exception thrown when the layout lacks this view.
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
        viewClose = view;
        // Debouncing drops further clicks that arrive right after one is handled, so a quick
        // double tap does not start two activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_first, "method 'onClick'");
        viewFirst = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_second, "method 'onClick'");
        viewSecond = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of running the clearing below on fields that are already
        // null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the dialog.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewFirst.setOnClickListener(null);
        viewFirst = null;
        viewSecond.setOnClickListener(null);
        viewSecond = null;
    }
}
