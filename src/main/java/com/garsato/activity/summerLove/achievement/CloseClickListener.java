package com.garsato.activity.summerLove.achievement;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that AchievementDialog_ViewBinding routes to the dialog's onClick. */
class CloseClickListener extends DebouncingOnClickListener {
    private final AchievementDialog target;

    CloseClickListener(AchievementDialog_ViewBinding binding, AchievementDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
