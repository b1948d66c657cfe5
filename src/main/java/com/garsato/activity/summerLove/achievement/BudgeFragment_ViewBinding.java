/*
 * Binds the four badge ImageViews from the fragment's layout into BudgeFragment's fields and
 * clears them again on unbind. The constructor must run before updateBudgeImages uses those
 * fields. Because unbind nulls its target reference, a second call throws.
 */
package com.garsato.activity.summerLove.achievement;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class BudgeFragment_ViewBinding implements Unbinder {
    private BudgeFragment target;

    public BudgeFragment_ViewBinding(BudgeFragment target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is missing or is not an ImageView, rather than
        // later when a badge is lit.
        target.mImgBudgeXs = Utils.findRequiredViewAsType(source, R.id.summer_love_achievement_dialog_budge_xs, "field 'mImgBudgeXs'", ImageView.class);
        target.mImgBudgeXz = Utils.findRequiredViewAsType(source, R.id.summer_love_achievement_dialog_budge_xz, "field 'mImgBudgeXz'", ImageView.class);
        target.mImgBudgeXl = Utils.findRequiredViewAsType(source, R.id.summer_love_achievement_dialog_budge_xl, "field 'mImgBudgeXl'", ImageView.class);
        target.mImgBudgeXa = Utils.findRequiredViewAsType(source, R.id.summer_love_achievement_dialog_budge_xa, "field 'mImgBudgeXa'", ImageView.class);
    }

    public void unbind() {
        BudgeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgBudgeXs = null;
        target.mImgBudgeXz = null;
        target.mImgBudgeXl = null;
        target.mImgBudgeXa = null;
    }
}
