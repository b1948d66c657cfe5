/*
 * Binds the failure dialog's message text into WishFailedDialog and attaches a click listener to
 * its close button, keeping that view so unbind can remove the listener.
 */
package com.garsato.activity.summerLove.achievement;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class WishFailedDialog_ViewBinding implements Unbinder {
    private WishFailedDialog target;

    private View viewClose;

    public WishFailedDialog_ViewBinding(final WishFailedDialog target, View source) {
        this.target = target;

        View view;
        target.mTxtFailed = Utils.findRequiredViewAsType(source, R.id.tv_failed, "field 'mTxtFailed'", TextView.class);
        // The close button has no field on the dialog; only this binding holds it, for unbind.
        view = Utils.findRequiredView(source, R.id.summer_love_achievement_dialog_ib_close, "method 'onClick'");
        viewClose = view;
        view.setOnClickListener(new WishCloseClickListener(this, target));
    }

    public void unbind() {
        WishFailedDialog target = this.target;
        // A second unbind throws, since target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtFailed = null;

        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
