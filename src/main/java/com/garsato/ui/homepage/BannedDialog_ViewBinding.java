/*
 * Binds the dialog's two TextViews by id when constructed, and the lookup fails if either view is
 * absent or of another type. unbind clears both fields and the target, and a second call returns
 * at once because target is already null.
 */
package com.garsato.ui.homepage;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class BannedDialog_ViewBinding implements Unbinder {

    private BannedDialog target;

    public BannedDialog_ViewBinding(BannedDialog target, View source) {
        this.target = target;
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mTxtConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mTxtConfirm'", TextView.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            return;
        }
        target.mTxtContent = null;
        target.mTxtConfirm = null;
        target = null;
    }
}
