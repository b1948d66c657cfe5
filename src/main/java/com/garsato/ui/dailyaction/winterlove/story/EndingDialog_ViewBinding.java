/*
 * Wires an EndingDialog to its layout: the constructor stores the divider view in the dialog and
 * routes clicks on the close and restart views to the dialog's onClick, and unbind detaches those
 * listeners and drops every reference, once.
 */
package com.garsato.ui.dailyaction.winterlove.story;

import android.view.View;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EndingDialog_ViewBinding implements Unbinder {
    private EndingDialog target;
    /**
     * Kept so unbind can remove the listener it set.
     */
    private View closeView;
    private View restartView;

    public EndingDialog_ViewBinding(EndingDialog target, View source) {
        this.target = target;

        target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");

        closeView = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
        // The debouncing listener drops a click arriving right after another, so a quick double
        // tap yields one onClick call.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        restartView = Utils.findRequiredView(source, R.id.btn_restart, "method 'onClick'");
        restartView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        EndingDialog target = this.target;
        // A second unbind throws, because target is nulled before the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewLine = null;

        closeView.setOnClickListener(null);
        closeView = null;
        restartView.setOnClickListener(null);
        restartView = null;
    }
}
