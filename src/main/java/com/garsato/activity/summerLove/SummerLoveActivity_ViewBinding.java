/*
 * Wires SummerLoveActivity's views after inflation: it looks up each required view by id, casts it
 * into an activity field, and attaches click listeners to six views, each built with this binding
 * and the activity. The views that get listeners are also kept in private fields so that unbind
 * can detach those listeners. Unbind nulls every activity field it set and every stored view, and
 * it may run only once, because a second call throws IllegalStateException.
 */
package com.garsato.activity.summerLove;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class SummerLoveActivity_ViewBinding implements Unbinder {

    private SummerLoveActivity target;
    /**
     * These fields keep the clickable views so that unbind can remove their listeners. The back,
     * rule and appointment views have no activity field, so these fields are the only references
     * to them.
     */
    private View viewEnergyAdd;
    private View viewAchievement;
    private View viewGift;
    private View viewBack;
    private View viewRule;
    private View viewAppointment;

    public SummerLoveActivity_ViewBinding(SummerLoveActivity summerLoveActivity, View view) {
        this.target = summerLoveActivity;
        summerLoveActivity.mProgressLevel = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_level_progress_bar,
                "field 'mProgressLevel'", ProgressBar.class);
        summerLoveActivity.mTxtLevelValue = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_tv_level_value,
                "field 'mTxtLevelValue'", TextView.class);
        summerLoveActivity.mTxtLevel = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_tv_level, "field 'mTxtLevel'",
                TextView.class);
        summerLoveActivity.mProgressEnergy = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_energy_progress_bar,
                "field 'mProgressEnergy'", ProgressBar.class);
        summerLoveActivity.mTxtEnergyValue = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_tv_energy_value,
                "field 'mTxtEnergyValue'", TextView.class);
        // The view is found as a plain View, stored and given a listener, while castView
        // separately checks that it is an ImageButton before assigning the field. A failed lookup
        // or cast throws with the given description.
        View mImgAdd = Utils.findRequiredView(view, R.id.summer_love_activity_ib_energy_add, "field 'mImgAdd' and method 'onClick'");
        summerLoveActivity.mImgAdd = Utils.castView(mImgAdd, R.id.summer_love_activity_ib_energy_add,
                "field 'mImgAdd'", ImageButton.class);
        this.viewEnergyAdd = mImgAdd;
        mImgAdd.setOnClickListener(new EnergyAddClickListener(this, summerLoveActivity));
        summerLoveActivity.mImgLoveState = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_iv_love_state,
                "field 'mImgLoveState'", ImageView.class);
        summerLoveActivity.mTxtRecoverTime = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_tv_recover_time,
                "field 'mTxtRecoverTime'", TextView.class);
        summerLoveActivity.mScrollView = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_sv_answer,
                "field 'mScrollView'", ScrollView.class);
        summerLoveActivity.mLayoutAnswer = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_ll_answer,
                "field 'mLayoutAnswer'", LinearLayout.class);
        View mBtnAchievement = Utils.findRequiredView(view, R.id.summer_love_activity_ib_achievement, "field 'mBtnAchievement' and method 'onClick'");
        summerLoveActivity.mBtnAchievement = Utils.castView(mBtnAchievement, R.id.summer_love_activity_ib_achievement,
                "field 'mBtnAchievement'", ImageButton.class);
        this.viewAchievement = mBtnAchievement;
        mBtnAchievement.setOnClickListener(new AchievementClickListener(this, summerLoveActivity));
        summerLoveActivity.mImgNew = Utils.findRequiredViewAsType(view, R.id.iv_new, "field 'mImgNew'", ImageView.class);
        View mBtnGift = Utils.findRequiredView(view, R.id.summer_love_activity_ib_gift, "field 'mBtnGift' and method 'onClick'");
        summerLoveActivity.mBtnGift = Utils.castView(mBtnGift, R.id.summer_love_activity_ib_gift,
                "field 'mBtnGift'", ImageButton.class);
        this.viewGift = mBtnGift;
        mBtnGift.setOnClickListener(new GiftClickListener(this, summerLoveActivity));
        // The four ViewStubs are bound as stubs and are not inflated here.
        summerLoveActivity.mVsChoices = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_vs_choices, "field 'mVsChoices'", ViewStub.class);
        summerLoveActivity.mVsLocked = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_vs_locked, "field 'mVsLocked'", ViewStub.class);
        summerLoveActivity.mVsMood = Utils.findRequiredViewAsType(view, R.id.summer_love_activity_vs_mood, "field 'mVsMood'", ViewStub.class);
        summerLoveActivity.mVsRestart = Utils.findRequiredViewAsType(view, R.id.vs_restart, "field 'mVsRestart'", ViewStub.class);
        // Back, rule and appointment only get click handling, so no activity field is assigned and
        // the description names just the method.
        View view2 = Utils.findRequiredView(view, R.id.summer_love_activity_iv_back, "method 'onClick'");
        this.viewBack = view2;
        view2.setOnClickListener(new BackClickListener(this, summerLoveActivity));

        this.viewRule = Utils.findRequiredView(view, R.id.summer_love_activity_ib_rule, "method 'onClick'");
        this.viewRule.setOnClickListener(new RuleClickListener(this, summerLoveActivity));

        this.viewAppointment = Utils.findRequiredView(view, R.id.summer_love_activity_ib_appointment, "method 'onClick'");
        this.viewAppointment.setOnClickListener(new AppointmentClickListener(this, summerLoveActivity));
    }

    @Override
    public void unbind() {
        SummerLoveActivity target = this.target;
        // Nulling target first makes any later unbind throw, so the cleanup below runs at most
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These clear every view field the constructor assigned, so the activity keeps no view
        // references after unbind.
        target.mProgressLevel = null;
        target.mTxtLevelValue = null;
        target.mTxtLevel = null;
        target.mProgressEnergy = null;
        target.mTxtEnergyValue = null;
        target.mImgAdd = null;
        target.mImgLoveState = null;
        target.mTxtRecoverTime = null;
        target.mScrollView = null;
        target.mLayoutAnswer = null;
        target.mBtnAchievement = null;
        target.mImgNew = null;
        target.mBtnGift = null;
        target.mVsChoices = null;
        target.mVsLocked = null;
        target.mVsMood = null;
        target.mVsRestart = null;
        // Listeners are detached before the references are dropped. All six views were set in the
        // constructor, so none is null on the first unbind.
        for (View v : new View[]{viewEnergyAdd, viewAchievement, viewGift, viewBack, viewRule, viewAppointment}) {
            v.setOnClickListener(null);
        }
        // Dropping the stored views leaves this binding holding nothing from the layout.
        viewEnergyAdd = null;
        viewAchievement = null;
        viewGift = null;
        viewBack = null;
        viewRule = null;
        viewAppointment = null;
    }

}
