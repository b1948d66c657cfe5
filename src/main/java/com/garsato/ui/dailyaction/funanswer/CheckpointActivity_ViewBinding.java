/*
 * Binds the checkpoint screen's views to CheckpointActivity's fields and routes its clicks to the
 * activity's onClick. The constructor looks up each view by id in the source view, casts it to the
 * field's type and assigns it to the target. For clickable views, it attaches a debouncing
 * listener that forwards to onClick and keeps the view so unbind can detach that listener later.
 * unbind clears the target fields and listeners, and it must run after the constructor, since it
 * dereferences the saved views.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CheckpointActivity_ViewBinding implements Unbinder {
    private CheckpointActivity target;

    private View viewBack;
    private View viewCard;
    private View viewVip;
    private View viewCheckpoint1;
    private View viewCheckpoint2;
    private View viewCheckpoint3;
    private View viewLimitsTime;

    /**
     * findRequiredView throws when an id is missing from the source view, so a layout without any
     * of these ids fails at bind time rather than later in the activity.
     */
    public CheckpointActivity_ViewBinding(final CheckpointActivity target, View source) {
        this.target = target;

        target.mViewLine = Utils.findRequiredView(source, R.id.v_divider_line, "field 'mViewLine'");
        target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'mImgTitle'", ImageView.class);
        View view;
        // The same view serves both as the mBtnCard field and as a click source.
        // DebouncingOnClickListener drops rapid repeat clicks before forwarding them to onClick.
        view = Utils.findRequiredView(source, R.id.btn_card, "field 'mBtnCard' and method 'onClick'");
        target.mBtnCard = Utils.castView(view, R.id.btn_card, "field 'mBtnCard'", Button.class);
        viewCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_vip, "field 'mBtnVip' and method 'onClick'");
        target.mBtnVip = Utils.castView(view, R.id.btn_vip, "field 'mBtnVip'", Button.class);
        viewVip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_checkpoint1, "field 'mBtnCheckpoint1' and method 'onClick'");
        target.mBtnCheckpoint1 = Utils.castView(view, R.id.btn_checkpoint1, "field 'mBtnCheckpoint1'", Button.class);
        viewCheckpoint1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_checkpoint2, "field 'mBtnCheckpoint2' and method 'onClick'");
        target.mBtnCheckpoint2 = Utils.castView(view, R.id.btn_checkpoint2, "field 'mBtnCheckpoint2'", Button.class);
        viewCheckpoint2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_checkpoint3, "field 'mBtnCheckpoint3' and method 'onClick'");
        target.mBtnCheckpoint3 = Utils.castView(view, R.id.btn_checkpoint3, "field 'mBtnCheckpoint3'", Button.class);
        viewCheckpoint3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mTxtLimitScore1 = Utils.findRequiredViewAsType(source, R.id.tv_limit_score1, "field 'mTxtLimitScore1'", TextView.class);
        target.mTxtLimitScore2 = Utils.findRequiredViewAsType(source, R.id.tv_limit_score2, "field 'mTxtLimitScore2'", TextView.class);
        target.mTxtLimitScore3 = Utils.findRequiredViewAsType(source, R.id.tv_limit_score3, "field 'mTxtLimitScore3'", TextView.class);
        target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'mImgAvatar'", CircleImageView.class);
        target.mTxtLimitsTimeScore = Utils.findRequiredViewAsType(source, R.id.tv_limits_time_score, "field 'mTxtLimitsTimeScore'", TextView.class);
        target.mTxtTotalScore = Utils.findRequiredViewAsType(source, R.id.tv_total_score, "field 'mTxtTotalScore'", TextView.class);
        // The back and limits-time buttons get a listener but no field, so only the binding keeps
        // their references.
        view = Utils.findRequiredView(source, R.id.ib_back, "method 'onClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_limits_time, "method 'onClick'");
        viewLimitsTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    // Releases the bound views and detaches the click listeners
    @Override
    public void unbind() {
        CheckpointActivity target = this.target;
        // Clearing target first makes a second unbind call return at this check instead of
        // dereferencing views that were already nulled.
        if (target == null) {
            return;
        }
        this.target = null;

        target.mViewLine = null;
        target.mImgTitle = null;
        target.mBtnCard = null;
        target.mBtnVip = null;
        target.mBtnCheckpoint1 = null;
        target.mBtnCheckpoint2 = null;
        target.mBtnCheckpoint3 = null;
        target.mTxtLimitScore1 = null;
        target.mTxtLimitScore2 = null;
        target.mTxtLimitScore3 = null;
        target.mImgAvatar = null;
        target.mTxtLimitsTimeScore = null;
        target.mTxtTotalScore = null;

        // Removing each listener breaks the link from the views to the anonymous listeners that
        // capture target.
        viewCard.setOnClickListener(null);
        viewCard = null;
        viewVip.setOnClickListener(null);
        viewVip = null;
        viewCheckpoint1.setOnClickListener(null);
        viewCheckpoint1 = null;
        viewCheckpoint2.setOnClickListener(null);
        viewCheckpoint2 = null;
        viewCheckpoint3.setOnClickListener(null);
        viewCheckpoint3 = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewLimitsTime.setOnClickListener(null);
        viewLimitsTime = null;
    }

}
