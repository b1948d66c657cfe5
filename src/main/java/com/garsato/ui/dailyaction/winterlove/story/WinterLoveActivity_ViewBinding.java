package com.garsato.ui.dailyaction.winterlove.story;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Wires the views of WinterLoveActivity into its fields and sends every click on this screen to
 * the single target.onClick. That method has to tell the seven clickable views apart by id.
 */
public class WinterLoveActivity_ViewBinding implements Unbinder {
    private WinterLoveActivity target;

    private View btnAchievementView;
    private View btnCollegeView;
    private View btnExploreView;
    private View btnUsView;
    private View backButtonView;
    private View addEnergyButtonView;
    private View ruleView;

    public WinterLoveActivity_ViewBinding(WinterLoveActivity target, View source) {
        this.target = target;

        // Each id must exist in the source layout and have the listed type.
        target.mTxtChapter = ViewFinder.findRequiredViewAsType(source, R.id.tv_chapter, "field 'mTxtChapter'", TextView.class);
        target.mPbLevel = ViewFinder.findRequiredViewAsType(source, R.id.pb_level, "field 'mPbLevel'", ProgressBar.class);
        target.mTxtCurLevelValue = ViewFinder.findRequiredViewAsType(source, R.id.tv_cur_level_value, "field 'mTxtCurLevelValue'", TextView.class);
        target.mTxtNextLevelValue = ViewFinder.findRequiredViewAsType(source, R.id.tv_next_level_value, "field 'mTxtNextLevelValue'", TextView.class);
        target.mTxtLevel = ViewFinder.findRequiredViewAsType(source, R.id.tv_level, "field 'mTxtLevel'", TextView.class);
        target.mPbEnergy = ViewFinder.findRequiredViewAsType(source, R.id.pb_energy, "field 'mPbEnergy'", ProgressBar.class);
        target.mTxtEnergyValue = ViewFinder.findRequiredViewAsType(source, R.id.tv_energy_value, "field 'mTxtEnergyValue'", TextView.class);
        target.mTxtRecoverTime = ViewFinder.findRequiredViewAsType(source, R.id.tv_recover_time, "field 'mTxtRecoverTime'", TextView.class);
        target.mLayoutRecoverTime = ViewFinder.findRequiredViewAsType(source, R.id.ll_recover_time, "field 'mLayoutRecoverTime'", LinearLayout.class);
        target.mSvMsg = ViewFinder.findRequiredViewAsType(source, R.id.sv_msg, "field 'mSvMsg'", ScrollView.class);
        target.mLayoutMsg = ViewFinder.findRequiredViewAsType(source, R.id.ll_msg, "field 'mLayoutMsg'", LinearLayout.class);

        // A view that is both a field and a click source is looked up once and then cast, so the
        // field and the listener share one instance. The message names both uses.
        View achievementView = ViewFinder.findRequiredView(source, R.id.ib_achievement, "field 'mBtnAchievement' and method 'onClick'");
        target.mBtnAchievement = ViewFinder.castView(achievementView, R.id.ib_achievement, "field 'mBtnAchievement'", ImageButton.class);
        btnAchievementView = achievementView;
        btnAchievementView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View collegeView = ViewFinder.findRequiredView(source, R.id.ib_college, "field 'mBtnCollege' and method 'onClick'");
        target.mBtnCollege = ViewFinder.castView(collegeView, R.id.ib_college, "field 'mBtnCollege'", ImageButton.class);
        btnCollegeView = collegeView;
        btnCollegeView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View exploreView = ViewFinder.findRequiredView(source, R.id.ib_explore, "field 'mBtnExplore' and method 'onClick'");
        target.mBtnExplore = ViewFinder.castView(exploreView, R.id.ib_explore, "field 'mBtnExplore'", ImageButton.class);
        btnExploreView = exploreView;
        btnExploreView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View usView = ViewFinder.findRequiredView(source, R.id.ib_us, "field 'mBtnUs' and method 'onClick'");
        target.mBtnUs = ViewFinder.castView(usView, R.id.ib_us, "field 'mBtnUs'", ImageButton.class);
        btnUsView = usView;
        btnUsView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // These fields stay ViewStub references. Once a stub is inflated, its layout replaces it
        // in the hierarchy, so from then on the target must use the inflated view, not the stub.
        target.mVsChoices = ViewFinder.findRequiredViewAsType(source, R.id.vs_choices, "field 'mVsChoices'", ViewStub.class);
        target.mVsLocked = ViewFinder.findRequiredViewAsType(source, R.id.vs_locked, "field 'mVsLocked'", ViewStub.class);
        target.mVsMood = ViewFinder.findRequiredViewAsType(source, R.id.vs_mood, "field 'mVsMood'", ViewStub.class);
        target.mLoadingView = ViewFinder.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);

        // Back, add-energy and rule only need a listener, so no field is set on the target for
        // them. Only the view is kept here.
        backButtonView = ViewFinder.findRequiredView(source, R.id.ib_back, "method 'onClick'");
        backButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        addEnergyButtonView = ViewFinder.findRequiredView(source, R.id.ib_add_energy, "method 'onClick'");
        addEnergyButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // tv_rule is a text view, yet its click goes to the same onClick as the image buttons.
        ruleView = ViewFinder.findRequiredView(source, R.id.tv_rule, "method 'onClick'");
        ruleView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }
}
