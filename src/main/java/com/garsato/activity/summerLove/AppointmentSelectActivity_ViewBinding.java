/*
 * Finds the views that AppointmentSelectActivity uses by id and attaches a click listener to each
 * of its seven clickable views; unbind undoes both. The constructor writes every view into the
 * activity's package-private fields. It also keeps the clickable views in its own fields, so
 * unbind can remove their listeners after the activity's fields are cleared. Each clickable view
 * gets its own listener class, built with this binding and the target.
 */
package com.garsato.activity.summerLove;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class AppointmentSelectActivity_ViewBinding implements Unbinder {
    private AppointmentSelectActivity target;
    /**
     * These references are separate from the target's fields, so they are still available for
     * removing listeners after unbind has nulled the target's fields.
     */
    private View viewBack;
    private View viewEnergyAdd;
    private View viewSeaside;
    private View viewMall;
    private View viewPlayground;
    private View viewSchool;
    private View viewSpot;

    public AppointmentSelectActivity_ViewBinding(final AppointmentSelectActivity target, View source) {
        this.target = target;

        // view is reused: each castView call assigns the found view to it inside the same
        // expression, and the next two lines store it and attach its listener.
        View view;
        // findRequiredView throws when the id is not in the inflated layout, and the description
        // names the field and method in that error. castView then checks that the view is an
        // ImageView.
        target.mImgBack = Utils
                .castView(view = Utils.findRequiredView(source, R.id.summer_love_appointment_iv_back,
                        "field 'mImgBack' and method 'onClick'"),
                        R.id.summer_love_appointment_iv_back, "field 'mImgBack'",
                        ImageView.class);
        viewBack = view;
        view.setOnClickListener(new AppointmentBackClickListener(this, target));
        // Views without click handling use findRequiredViewAsType, which finds and casts in one
        // step and keeps no extra reference.
        target.mProgressEnergy = Utils
                .findRequiredViewAsType(source, R.id.summer_love_appointment_energy_progress_bar,
                        "field 'mProgressEnergy'", ProgressBar.class);
        target.mTxtEnergyValue = Utils.findRequiredViewAsType(source,
                R.id.summer_love_appointment_tv_energy_value, "field 'mTxtEnergyValue'",
                TextView.class);
        target.mImgAdd = Utils
                .castView(view = Utils.findRequiredView(source,
                        R.id.summer_love_appointment_ib_energy_add,
                        "field 'mImgAdd' and method 'onClick'"),
                        R.id.summer_love_appointment_ib_energy_add,
                        "field 'mImgAdd'",
                        ImageButton.class);
        viewEnergyAdd = view;
        view.setOnClickListener(new AppointmentEnergyAddClickListener(this, target));
        target.mTxtRecoverTime = Utils.findRequiredViewAsType(
                source, R.id.summer_love_appointment_tv_recover_time,
                "field 'mTxtRecoverTime'", TextView.class);
        target.mBtnSchool = Utils
                .castView(view = Utils.findRequiredView(source,
                        R.id.summer_love_appointment_btn_school,
                        "field 'mBtnSchool' and method 'onClick'"),
                        R.id.summer_love_appointment_btn_school,
                        "field 'mBtnSchool'", TextView.class);
        viewSchool = view;
        view.setOnClickListener(new AppointmentSchoolClickListener(this, target));
        target.mBtnMall = Utils
                .castView(view = Utils
                        .findRequiredView(source, R.id.summer_love_appointment_btn_mall,
                                "field 'mBtnMall' and method 'onClick'"),
                        R.id.summer_love_appointment_btn_mall,
                        "field 'mBtnMall'", TextView.class);
        viewMall = view;
        view.setOnClickListener(new AppointmentMallClickListener(this, target));
        target.mBtnPalyground = Utils
                .castView(view = Utils
                                .findRequiredView(source,
                                        R.id.summer_love_appointment_btn_playground,
                                        "field 'mBtnPalyground' and method 'onClick'"),
                        R.id.summer_love_appointment_btn_playground,
                        "field 'mBtnPalyground'",
                        TextView.class);
        viewPlayground = view;
        view.setOnClickListener(new AppointmentPlaygroundClickListener(this, target));
        target.mBtnSpot = Utils
                .castView(view = Utils.findRequiredView(source,
                        R.id.summer_love_appointment_btn_spot,
                        "field 'mBtnSpot' and method 'onClick'"),
                        R.id.summer_love_appointment_btn_spot,
                        "field 'mBtnSpot'", TextView.class);
        viewSpot = view;
        view.setOnClickListener(new AppointmentSpotClickListener(this, target));
        target.mBtnSeaside = Utils
                .castView(view = Utils
                                .findRequiredView(source, R.id.summer_love_appointment_btn_seaside,
                                        "field 'mBtnSeaside' and method 'onClick'"),
                        R.id.summer_love_appointment_btn_seaside,
                        "field 'mBtnSeaside'", TextView.class);
        viewSeaside = view;
        view.setOnClickListener(new AppointmentSeasideClickListener(this, target));
    }

    @Override
    public void unbind() {
        final AppointmentSelectActivity target = this.target;
        // A second call throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImgBack = null;
        target.mProgressEnergy = null;
        target.mTxtEnergyValue = null;
        target.mImgAdd = null;
        target.mTxtRecoverTime = null;
        target.mBtnSchool = null;
        target.mBtnMall = null;
        target.mBtnPalyground = null;
        target.mBtnSpot = null;
        target.mBtnSeaside = null;

        // Removing each listener drops the view's reference to the listener, which holds this
        // binding and the activity.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewEnergyAdd.setOnClickListener(null);
        viewEnergyAdd = null;
        viewSchool.setOnClickListener(null);
        viewSchool = null;
        viewMall.setOnClickListener(null);
        viewMall = null;
        viewPlayground.setOnClickListener(null);
        viewPlayground = null;
        viewSpot.setOnClickListener(null);
        viewSpot = null;
        viewSeaside.setOnClickListener(null);
        viewSeaside = null;
    }
}
