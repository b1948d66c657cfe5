/*
 * Connects WriteDialog to its inflated view. It assigns the edit text, count label and send button
 * to the dialog's fields, and routes send and close clicks to the dialog's onClick through
 * debouncing listeners. unbind clears the fields and both listeners, and it throws if called
 * twice.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WriteDialog_ViewBinding implements Unbinder {
    private WriteDialog target;

    private View viewBtnSend;
    private View viewBtnClose;

    /**
     * The close button is bound only to the click method, so it has no field on the dialog.
     */
    public WriteDialog_ViewBinding(final WriteDialog target, View source) {
        this.target = target;

        View view;
        target.mEdtContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mEdtContent'", EditText.class);
        target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_send, "field 'mBtnSend' and method 'onClick'");
        target.mBtnSend = Utils.castView(view, R.id.btn_send, "field 'mBtnSend'", Button.class);
        viewBtnSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
        viewBtnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        WriteDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEdtContent = null;
        target.mTxtCount = null;
        target.mBtnSend = null;

        viewBtnSend.setOnClickListener(null);
        viewBtnSend = null;
        viewBtnClose.setOnClickListener(null);
        viewBtnClose = null;
    }
}
