/*
 * Finds EndingDialog's background image, title and content text by id, then attaches click
 * listeners to its receive and close buttons. unbind clears those fields, removes both listeners
 * and throws if it is called a second time.
 */
package com.garsato.activity.summerLove;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class EndingDialog_ViewBinding implements Unbinder {
    private EndingDialog target;
    /**
     * Both buttons are kept here so that unbind can still remove their listeners after it has
     * nulled the dialog's fields.
     */
    private View viewReceive;
    private View viewClose;

    public EndingDialog_ViewBinding(final EndingDialog target, View source) {
        this.target = target;

        target.mImgBg = Utils.findRequiredViewAsType(source, R.id.iv_bg,
                "field 'mImgBg'", ImageView.class);
        target.mTxtTitle = Utils
                .findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
        target.mTxtContent = Utils
                .findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        View view;
        // findRequiredView throws if the id is missing, and castView checks that the view is a
        // Button.
        target.mBtnReceive = Utils
                .castView(view = Utils
                        .findRequiredView(source, R.id.btn_receive, "field 'mBtnReceive' and method 'onClick'"),
                        R.id.btn_receive, "field 'mBtnReceive'", Button.class);
        viewReceive = view;
        view.setOnClickListener(new EndingReceiveClickListener(this, target));
        target.mBtnClose = Utils
                .castView(view = Utils.findRequiredView(source, R.id.ib_close,
                        "field 'mBtnClose' and method 'onClick'"),
                        R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        viewClose = view;
        view.setOnClickListener(new EndingCloseClickListener(this, target));
    }

    @Override
    public void unbind() {
        final EndingDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImgBg = null;
        target.mTxtTitle = null;
        target.mTxtContent = null;
        target.mBtnReceive = null;
        target.mBtnClose = null;

        // Removing the listeners drops the views' references to the listener objects, which hold
        // this binding and the dialog.
        viewReceive.setOnClickListener(null);
        viewReceive = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
