/*
 * Binds ExploreActivity's annotated fields to views in the given layout and sends clicks from ten
 * views to its onClick method, then undoes all of it in unbind. The constructor finds each view by
 * id and fails if a required view is missing or has the wrong type. It also keeps a reference to
 * every clickable view so unbind can detach its listener later. Both methods work on the same
 * target: unbind clears the target reference, and a second unbind throws. Clicks pass through
 * DebouncingOnClickListener, which drops rapid repeat clicks before they reach the activity.
 */
package com.garsato.ui.dailyaction.winterlove.explore;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExploreActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. A null value marks the binding as already released.
     */
    private ExploreActivity target;

    /**
     * Click views are held so unbind can remove their listeners. The six scene views are also
     * stored in the activity's button fields.
     */
    private View viewScene1;

    private View viewScene2;

    private View viewScene3;

    private View viewScene4;

    private View viewScene5;

    private View viewScene6;

    private View viewBack;

    private View viewAddEnergy;

    private View viewBox;

    private View viewDetail;

    public ExploreActivity_ViewBinding(final ExploreActivity target, View source) {
        this.target = target;

        // Reused for each view that is both a field and a click target, so one lookup serves both
        // the cast and the listener.
        View view;
        target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'mImgTitle'", ImageView.class);
        target.mTxtPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'mTxtPower'", TextView.class);
        target.mPbEnergy = Utils.findRequiredViewAsType(source, R.id.pb_energy, "field 'mPbEnergy'", ProgressBar.class);
        target.mTxtEnergyValue = Utils.findRequiredViewAsType(source, R.id.tv_energy_value, "field 'mTxtEnergyValue'", TextView.class);
        target.mTxtRecoverTime = Utils.findRequiredViewAsType(source, R.id.tv_recover_time, "field 'mTxtRecoverTime'", TextView.class);
        target.mLayoutRecoverTime = Utils.findRequiredViewAsType(source, R.id.ll_recover_time, "field 'mLayoutRecoverTime'", LinearLayout.class);
        // The description names both the field and the method, so an error for a missing view says
        // what needed it.
        view = Utils.findRequiredView(source, R.id.btn_scene1, "field 'mBtnScene1' and method 'onClick'");
        target.mBtnScene1 = Utils.castView(view, R.id.btn_scene1, "field 'mBtnScene1'", Button.class);
        viewScene1 = view;
        // Every listener forwards to the single onClick, which tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scene2, "field 'mBtnScene2' and method 'onClick'");
        target.mBtnScene2 = Utils.castView(view, R.id.btn_scene2, "field 'mBtnScene2'", Button.class);
        viewScene2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scene3, "field 'mBtnScene3' and method 'onClick'");
        target.mBtnScene3 = Utils.castView(view, R.id.btn_scene3, "field 'mBtnScene3'", Button.class);
        viewScene3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scene4, "field 'mBtnScene4' and method 'onClick'");
        target.mBtnScene4 = Utils.castView(view, R.id.btn_scene4, "field 'mBtnScene4'", Button.class);
        viewScene4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scene5, "field 'mBtnScene5' and method 'onClick'");
        target.mBtnScene5 = Utils.castView(view, R.id.btn_scene5, "field 'mBtnScene5'", Button.class);
        viewScene5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scene6, "field 'mBtnScene6' and method 'onClick'");
        target.mBtnScene6 = Utils.castView(view, R.id.btn_scene6, "field 'mBtnScene6'", Button.class);
        viewScene6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTxtIntro = Utils.findRequiredViewAsType(source, R.id.tv_intro, "field 'mTxtIntro'", TextView.class);
        // The back, add-energy, box and detail views only take clicks, so they are looked up
        // without being assigned to an activity field.
        viewBack = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
        viewBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewAddEnergy = Utils.findRequiredView(source, R.id.ib_add_energy, "method 'onClick'");
        viewAddEnergy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewBox = Utils.findRequiredView(source, R.id.ib_box, "method 'onClick'");
        viewBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        viewDetail = Utils.findRequiredView(source, R.id.v_detail, "method 'onClick'");
        viewDetail.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ExploreActivity target = this.target;
        // Stops a second unbind before it reaches the view fields that the first one already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields drops the activity's references to its views.
        target.mImgTitle = null;
        target.mTxtPower = null;
        target.mPbEnergy = null;
        target.mTxtEnergyValue = null;
        target.mTxtRecoverTime = null;
        target.mLayoutRecoverTime = null;
        target.mBtnScene1 = null;
        target.mBtnScene2 = null;
        target.mBtnScene3 = null;
        target.mBtnScene4 = null;
        target.mBtnScene5 = null;
        target.mBtnScene6 = null;
        target.mTxtIntro = null;

        // Listeners are removed so the views no longer hold a callback that refers to the
        // activity.
        viewScene1.setOnClickListener(null);
        viewScene1 = null;
        viewScene2.setOnClickListener(null);
        viewScene2 = null;
        viewScene3.setOnClickListener(null);
        viewScene3 = null;
        viewScene4.setOnClickListener(null);
        viewScene4 = null;
        viewScene5.setOnClickListener(null);
        viewScene5 = null;
        viewScene6.setOnClickListener(null);
        viewScene6 = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewAddEnergy.setOnClickListener(null);
        viewAddEnergy = null;
        viewBox.setOnClickListener(null);
        viewBox = null;
        viewDetail.setOnClickListener(null);
        viewDetail = null;
    }
}
