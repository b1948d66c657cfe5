/*
 * Binds TipDialog's seven views by id in the constructor and clears the same fields in unbind. No
 * listeners are set here, because the dialog wires its close button itself. Views that a given
 * type leaves unused are still required, so the layout must contain all seven ids whatever the
 * type.
 */
package com.garsato.activity.night;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class TipDialog_ViewBinding implements Unbinder {
    private TipDialog target;

    public TipDialog_ViewBinding(TipDialog target, View source) {
        this.target = target;
        // Each lookup throws if its id is missing or the view has a different class.
        target.mLayoutBody = Utils.findRequiredViewAsType(source, R.id.rl_body, "field 'mLayoutBody'", RelativeLayout.class);
        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
        target.mLayoutTxt = Utils.findRequiredViewAsType(source, R.id.rl_txt, "field 'mLayoutTxt'", RelativeLayout.class);
        target.mTxtContent1 = Utils.findRequiredViewAsType(source, R.id.tv_content1, "field 'mTxtContent1'", TextView.class);
        target.mTxtContent2 = Utils.findRequiredViewAsType(source, R.id.tv_content2, "field 'mTxtContent2'", TextView.class);
        target.mLayoutUnlock = Utils.findRequiredViewAsType(source, R.id.rl_unlock, "field 'mLayoutUnlock'", RelativeLayout.class);
        target.mTxtSpendCount = Utils.findRequiredViewAsType(source, R.id.tv_spend_count, "field 'mTxtSpendCount'", TextView.class);
    }

    @Override
    public void unbind() {
        TipDialog target = this.target;
        // unbind works only once. target is cleared first, so a repeat call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutBody = null;
        target.mBtnClose = null;
        target.mLayoutTxt = null;
        target.mTxtContent1 = null;
        target.mTxtContent2 = null;
        target.mLayoutUnlock = null;
        target.mTxtSpendCount = null;
    }

}
