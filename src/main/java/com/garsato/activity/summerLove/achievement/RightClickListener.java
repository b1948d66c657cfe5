package com.garsato.activity.summerLove.achievement;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/** The click that CardFragment_ViewBinding routes to the page's onClick. */
class RightClickListener extends DebouncingOnClickListener {
    private final CardFragment target;

    RightClickListener(CardFragment_ViewBinding binding, CardFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onClick(v);
    }
}
