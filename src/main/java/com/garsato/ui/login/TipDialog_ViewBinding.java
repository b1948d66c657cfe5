/*
 * Connects a TipDialog to its inflated view: the constructor looks up the close button, stores it
 * in mBtnClose and forwards its debounced clicks to onClick, and unbind reverses that once.
 */
package com.garsato.ui.login;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TipDialog_ViewBinding implements Unbinder {
    private TipDialog target;
    /**
     * Kept so unbind can remove the listener the constructor set.
     */
    private View clickTarget;

    public TipDialog_ViewBinding(final TipDialog target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.ib_close, "field \'mBtnClose\' and method \'onClick\'");
        target.mBtnClose = Utils.castView(view, R.id.ib_close, "field \'mBtnClose\'", ImageButton.class);
        this.clickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        TipDialog target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mBtnClose = null;
            this.clickTarget.setOnClickListener(null);
            this.clickTarget = null;
        }
    }
}
