/*
 * Binds ExploreResultDialog's text and star fields to the given view and sends the confirm
 * button's clicks to the dialog's onClick. unbind clears those fields and the listener, and throws
 * if it is called twice.
 */
package com.garsato.ui.dailyaction.winterlove.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExploreResultDialog_ViewBinding implements Unbinder {
    private ExploreResultDialog target;

    /**
     * Kept only so unbind can remove the confirm listener. The button is not stored in a dialog
     * field.
     */
    private View viewConfirm;

    public ExploreResultDialog_ViewBinding(final ExploreResultDialog target, View source) {
        this.target = target;

        target.mTxtResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mTxtResult'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mImgStar1 = Utils.findRequiredViewAsType(source, R.id.iv_star1, "field 'mImgStar1'", ImageView.class);
        target.mImgStar2 = Utils.findRequiredViewAsType(source, R.id.iv_star2, "field 'mImgStar2'", ImageView.class);
        target.mImgStar3 = Utils.findRequiredViewAsType(source, R.id.iv_star3, "field 'mImgStar3'", ImageView.class);
        target.mImgStar4 = Utils.findRequiredViewAsType(source, R.id.iv_star4, "field 'mImgStar4'", ImageView.class);
        target.mImgStar5 = Utils.findRequiredViewAsType(source, R.id.iv_star5, "field 'mImgStar5'", ImageView.class);
        viewConfirm = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        // Debounced so a rapid double tap doesn't reach onClick, and so dismiss, twice.
        viewConfirm.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ExploreResultDialog target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtResult = null;
        target.mTxtContent = null;
        target.mImgStar1 = null;
        target.mImgStar2 = null;
        target.mImgStar3 = null;
        target.mImgStar4 = null;
        target.mImgStar5 = null;

        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
