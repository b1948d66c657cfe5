/*
 * Binds DateResultDialog's five views and wires its confirm button to the dialog's onClick(View)
 * through a debouncing listener. unbind() reverses both steps and may be called once; a second
 * call throws.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DateResultDialog_ViewBinding implements Unbinder {
    /**
     * Dialog being bound. unbind() clears it to mark the binding as released.
     */
    private DateResultDialog target;

    /**
     * The confirm button has no field in the dialog, so this reference is kept only to remove its
     * listener in unbind().
     */
    private View confirmButtonView;

    public DateResultDialog_ViewBinding(DateResultDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another class, and the message
        // names the field.
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mLayoutExp = Utils.findRequiredViewAsType(source, R.id.ll_exp, "field 'mLayoutExp'", LinearLayout.class);
        target.mLayoutProp = Utils.findRequiredViewAsType(source, R.id.ll_prop, "field 'mLayoutProp'", LinearLayout.class);
        target.mTxtExp = Utils.findRequiredViewAsType(source, R.id.tv_exp, "field 'mTxtExp'", TextView.class);
        target.mTxtProp = Utils.findRequiredViewAsType(source, R.id.tv_prop, "field 'mTxtProp'", TextView.class);

        confirmButtonView = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        // The debouncing base drops quick repeat clicks before doClick forwards to the dialog.
        confirmButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The null check on the saved target makes a second unbind() fail instead of silently
        // repeating.
        DateResultDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtContent = null;
        target.mLayoutExp = null;
        target.mLayoutProp = null;
        target.mTxtExp = null;
        target.mTxtProp = null;

        // Removing the listener breaks the view's reference to the anonymous class, which holds
        // the dialog.
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;
    }
}
