/*
 * Wires UnfollowDialog's divider field and its close and confirm buttons to views in the inflated
 * layout, and undoes that wiring on unbind. Both buttons route to the dialog's single onClick,
 * which tells them apart by view id. The button views are kept in fields so unbind can remove
 * their listeners. unbind clears target first and throws if it is called a second time.
 */
package com.garsato.ui.social.userlist;

import android.view.View;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UnfollowDialog_ViewBinding implements Unbinder {
    private UnfollowDialog target;

    private View closeButton;
    private View confirmButton;

    public UnfollowDialog_ViewBinding(UnfollowDialog target, View source) {
        this.target = target;

        target.mViewLine = Utils
                .findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");

        closeButton = Utils
                .findRequiredView(source, R.id.ib_close, "method 'onClick'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double
        // tap reaches onClick once.
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        confirmButton = Utils
                .findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        confirmButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        UnfollowDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewLine = null;

        // Removing the listeners drops their references to the dialog, which the lambdas capture
        // through target.
        closeButton.setOnClickListener(null);
        closeButton = null;
        confirmButton.setOnClickListener(null);
        confirmButton = null;
    }
}
