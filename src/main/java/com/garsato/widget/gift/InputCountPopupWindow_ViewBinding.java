/*
 * Assigns the popup's count field and confirm button from the given root view, failing with the
 * field name if either is missing or of the wrong type; unbind clears both fields and throws if
 * called twice.
 */
package com.garsato.widget.gift;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class InputCountPopupWindow_ViewBinding implements Unbinder {
    private InputCountPopupWindow target;

    public InputCountPopupWindow_ViewBinding(InputCountPopupWindow target, View source) {
        this.target = target;

        target.mEdtCount = Utils.findRequiredViewAsType(source, R.id.et_input_count, "field 'mEdtCount'", EditText.class);
        target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mBtnConfirm'", TextView.class);
    }

    @Override
    public void unbind() {
        InputCountPopupWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEdtCount = null;
        target.mBtnConfirm = null;
    }
}
