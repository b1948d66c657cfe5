/*
 * Connects WinterLoveActivity's view fields to the views of its inflated layout and sends the
 * clicks of seven views to the activity's single onClick(View). The constructor looks up each view
 * by resource id in the source view and writes it straight into the activity's fields, so binding
 * must happen after the layout is set and before those fields are read. The binding keeps its own
 * references to the seven clickable views so that unbind() can detach their listeners. unbind()
 * then nulls every bound field, and after that the activity must not use those fields.
 */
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

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WinterLoveActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. unbind() sets it to null, and that is how a second unbind() is
     * detected.
     */
    private WinterLoveActivity target;

    /**
     * These clickable views are kept only so unbind() can remove their listeners. The first four
     * are also stored in the activity's button fields; the last three are not bound to any field.
     */
    private View btnAchievementView;
    private View btnCollegeView;
    private View btnExploreView;
    private View btnUsView;
    private View backButtonView;
    private View addEnergyButtonView;
    private View ruleView;

    public WinterLoveActivity_ViewBinding(WinterLoveActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent from the layout or the view is not of
        // the requested class. The quoted description names the field in that error message.
        target.mTxtChapter = Utils.findRequiredViewAsType(source, R.id.tv_chapter, "field 'mTxtChapter'", TextView.class);
        target.mPbLevel = Utils.findRequiredViewAsType(source, R.id.pb_level, "field 'mPbLevel'", ProgressBar.class);
        target.mTxtCurLevelValue = Utils.findRequiredViewAsType(source, R.id.tv_cur_level_value, "field 'mTxtCurLevelValue'", TextView.class);
        target.mTxtNextLevelValue = Utils.findRequiredViewAsType(source, R.id.tv_next_level_value, "field 'mTxtNextLevelValue'", TextView.class);
        target.mTxtLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'mTxtLevel'", TextView.class);
        target.mPbEnergy = Utils.findRequiredViewAsType(source, R.id.pb_energy, "field 'mPbEnergy'", ProgressBar.class);
        target.mTxtEnergyValue = Utils.findRequiredViewAsType(source, R.id.tv_energy_value, "field 'mTxtEnergyValue'", TextView.class);
        target.mTxtRecoverTime = Utils.findRequiredViewAsType(source, R.id.tv_recover_time, "field 'mTxtRecoverTime'", TextView.class);
        target.mLayoutRecoverTime = Utils.findRequiredViewAsType(source, R.id.ll_recover_time, "field 'mLayoutRecoverTime'", LinearLayout.class);
        target.mSvMsg = Utils.findRequiredViewAsType(source, R.id.sv_msg, "field 'mSvMsg'", ScrollView.class);
        target.mLayoutMsg = Utils.findRequiredViewAsType(source, R.id.ll_msg, "field 'mLayoutMsg'", LinearLayout.class);

        // Views that are both a field and a click target are looked up once as plain Views and
        // then cast for the field, so one lookup serves both the field and the listener.
        View achievementView = Utils.findRequiredView(source, R.id.ib_achievement, "field 'mBtnAchievement' and method 'onClick'");
        target.mBtnAchievement = Utils.castView(achievementView, R.id.ib_achievement, "field 'mBtnAchievement'", ImageButton.class);
        btnAchievementView = achievementView;
        // Every listener forwards to the same onClick(View), so the activity must tell the buttons
        // apart by the clicked view's id. The debouncing base drops a rapid repeat click before
        // doClick runs.
        btnAchievementView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View collegeView = Utils.findRequiredView(source, R.id.ib_college, "field 'mBtnCollege' and method 'onClick'");
        target.mBtnCollege = Utils.castView(collegeView, R.id.ib_college, "field 'mBtnCollege'", ImageButton.class);
        btnCollegeView = collegeView;
        btnCollegeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View exploreView = Utils.findRequiredView(source, R.id.ib_explore, "field 'mBtnExplore' and method 'onClick'");
        target.mBtnExplore = Utils.castView(exploreView, R.id.ib_explore, "field 'mBtnExplore'", ImageButton.class);
        btnExploreView = exploreView;
        btnExploreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        View usView = Utils.findRequiredView(source, R.id.ib_us, "field 'mBtnUs' and method 'onClick'");
        target.mBtnUs = Utils.castView(usView, R.id.ib_us, "field 'mBtnUs'", ImageButton.class);
        btnUsView = usView;
        btnUsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // The three ViewStub fields hold the stubs themselves; any content they inflate is not
        // bound here.
        target.mVsChoices = Utils.findRequiredViewAsType(source, R.id.vs_choices, "field 'mVsChoices'", ViewStub.class);
        target.mVsLocked = Utils.findRequiredViewAsType(source, R.id.vs_locked, "field 'mVsLocked'", ViewStub.class);
        target.mVsMood = Utils.findRequiredViewAsType(source, R.id.vs_mood, "field 'mVsMood'", ViewStub.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);

        // These three views only receive clicks and have no activity field, so the listener is the
        // only link to them.
        backButtonView = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        addEnergyButtonView = Utils.findRequiredView(source, R.id.ib_add_energy, "method 'onClick'");
        addEnergyButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        ruleView = Utils.findRequiredView(source, R.id.tv_rule, "method 'onClick'");
        ruleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field is cleared first, so a second call hits
        // the null check and throws instead of clearing twice.
        WinterLoveActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views; any later use of them
        // throws a NullPointerException.
        target.mTxtChapter = null;
        target.mPbLevel = null;
        target.mTxtCurLevelValue = null;
        target.mTxtNextLevelValue = null;
        target.mTxtLevel = null;
        target.mPbEnergy = null;
        target.mTxtEnergyValue = null;
        target.mTxtRecoverTime = null;
        target.mLayoutRecoverTime = null;
        target.mSvMsg = null;
        target.mLayoutMsg = null;
        target.mBtnAchievement = null;
        target.mBtnCollege = null;
        target.mBtnExplore = null;
        target.mBtnUs = null;
        target.mVsChoices = null;
        target.mVsLocked = null;
        target.mVsMood = null;
        target.mLoadingView = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // anonymous listeners that capture the activity.
        btnAchievementView.setOnClickListener(null);
        btnAchievementView = null;
        btnCollegeView.setOnClickListener(null);
        btnCollegeView = null;
        btnExploreView.setOnClickListener(null);
        btnExploreView = null;
        btnUsView.setOnClickListener(null);
        btnUsView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        addEnergyButtonView.setOnClickListener(null);
        addEnergyButtonView = null;
        ruleView.setOnClickListener(null);
        ruleView = null;
    }
}
