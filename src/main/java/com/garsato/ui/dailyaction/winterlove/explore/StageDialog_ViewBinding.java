/*
 * Connects a StageDialog to the views of its inflated layout: the constructor looks up each id in
 * the source view and stores it, cast to its widget type, in the dialog's matching field, and
 * unbind later nulls all those fields again. The two must run in that order, and unbind only once,
 * since a second call fails.
 */
package com.garsato.ui.dailyaction.winterlove.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class StageDialog_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; null afterwards marks the bindings as cleared.
     */
    private StageDialog target;

    /**
     * Every lookup here is a required one: Butter Knife throws if an id is missing from source or
     * holds another widget type, and the quoted field name goes into that error message.
     */
    public StageDialog_ViewBinding(StageDialog target, View source) {
        this.target = target;

        target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'mLayoutMain'", RelativeLayout.class);
        target.mTxtStage = Utils.findRequiredViewAsType(source, R.id.tv_stage, "field 'mTxtStage'", TextView.class);
        target.mLayoutUser = Utils.findRequiredViewAsType(source, R.id.rl_user, "field 'mLayoutUser'", RelativeLayout.class);
        target.mPbMyHP = Utils.findRequiredViewAsType(source, R.id.pb_my_hp, "field 'mPbMyHP'", ProgressBar.class);
        target.mTxtMyHP = Utils.findRequiredViewAsType(source, R.id.tv_my_hp, "field 'mTxtMyHP'", TextView.class);
        target.mImgMyAvatar = Utils.findRequiredViewAsType(source, R.id.iv_my_avatar, "field 'mImgMyAvatar'", ImageView.class);
        target.mLayoutBoss = Utils.findRequiredViewAsType(source, R.id.rl_boss, "field 'mLayoutBoss'", RelativeLayout.class);
        target.mPbBossHP = Utils.findRequiredViewAsType(source, R.id.pb_boss_hp, "field 'mPbBossHP'", ProgressBar.class);
        target.mTxtBossHP = Utils.findRequiredViewAsType(source, R.id.tv_boss_hp, "field 'mTxtBossHP'", TextView.class);
        target.mImgBoss = Utils.findRequiredViewAsType(source, R.id.iv_boss, "field 'mImgBoss'", ImageView.class);
        target.mImgBossAttack = Utils.findRequiredViewAsType(source, R.id.iv_boss_attack, "field 'mImgBossAttack'", ImageView.class);
        target.mImgMyAttack = Utils.findRequiredViewAsType(source, R.id.iv_my_attack, "field 'mImgMyAttack'", ImageView.class);
        target.mTxtTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTxtTip'", TextView.class);
        // The mask is kept as a plain View, so only its presence is checked, not its type.
        target.mViewMask = Utils.findRequiredView(source, R.id.v_mask, "field 'mViewMask'");
    }

    @Override
    public void unbind() {
        // Clearing this.target before nulling the fields makes a repeat call hit the exception
        // above instead of running twice; afterwards the dialog holds no view references.
        StageDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutMain = null;
        target.mTxtStage = null;
        target.mLayoutUser = null;
        target.mPbMyHP = null;
        target.mTxtMyHP = null;
        target.mImgMyAvatar = null;
        target.mLayoutBoss = null;
        target.mPbBossHP = null;
        target.mTxtBossHP = null;
        target.mImgBoss = null;
        target.mImgBossAttack = null;
        target.mImgMyAttack = null;
        target.mTxtTip = null;
        target.mViewMask = null;
    }
}
