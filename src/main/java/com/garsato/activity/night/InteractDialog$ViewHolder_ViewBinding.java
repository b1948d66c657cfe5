/*
 * Assigns the image and the two text fields of an interaction row holder, which both lists of the
 * interaction dialog share, by looking each up in the row view by id and type. unbind nulls the
 * fields and the target, so any call after the first throws.
 */
package com.garsato.activity.night;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class InteractDialog$ViewHolder_ViewBinding implements Unbinder {
    private InteractDialog.ViewHolder target;

    public InteractDialog$ViewHolder_ViewBinding(InteractDialog.ViewHolder target, View source) {
        this.target = target;
        target.mImgAction = Utils.findRequiredViewAsType(source, R.id.iv_action, "field 'mImgAction'", ImageView.class);
        target.mTxtName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTxtName'", TextView.class);
        target.mTxtCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTxtCount'", TextView.class);
    }

    @Override
    public void unbind() {
        InteractDialog.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgAction = null;
        target.mTxtName = null;
        target.mTxtCount = null;
    }

}
