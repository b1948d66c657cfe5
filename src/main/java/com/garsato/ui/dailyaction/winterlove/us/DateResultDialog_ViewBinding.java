package com.garsato.ui.dailyaction.winterlove.us;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Binds the five result views onto DateResultDialog and forwards the confirm click to its onClick.
 */
public class DateResultDialog_ViewBinding implements Unbinder {
    private DateResultDialog target;

    private View confirmButtonView;

    public DateResultDialog_ViewBinding(DateResultDialog target, View source) {
        this.target = target;

        target.mTxtContent = ViewFinder.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mLayoutExp = ViewFinder.findRequiredViewAsType(source, R.id.ll_exp, "field 'mLayoutExp'", LinearLayout.class);
        target.mLayoutProp = ViewFinder.findRequiredViewAsType(source, R.id.ll_prop, "field 'mLayoutProp'", LinearLayout.class);
        target.mTxtExp = ViewFinder.findRequiredViewAsType(source, R.id.tv_exp, "field 'mTxtExp'", TextView.class);
        target.mTxtProp = ViewFinder.findRequiredViewAsType(source, R.id.tv_prop, "field 'mTxtProp'", TextView.class);

        // The confirm button has no field on the target. Only its listener is needed, and onClick
        // matches it by id.
        confirmButtonView = ViewFinder.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        confirmButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }
}
