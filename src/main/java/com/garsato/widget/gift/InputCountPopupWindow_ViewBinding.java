package com.garsato.widget.gift;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ViewFinder;

public class InputCountPopupWindow_ViewBinding implements Unbinder {
    private InputCountPopupWindow target;

    public InputCountPopupWindow_ViewBinding(InputCountPopupWindow target, View source) {
        this.target = target;

        target.mEdtCount = ViewFinder.findRequiredViewAsType(source, R.id.et_input_count, "field 'mEdtCount'", EditText.class);
        target.mBtnConfirm = ViewFinder.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mBtnConfirm'", TextView.class);
    }

}
