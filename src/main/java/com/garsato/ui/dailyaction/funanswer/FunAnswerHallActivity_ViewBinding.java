/*
 * Assigns FunAnswerHallActivity's back button and list from the layout by id, and nulls both once
 * in unbind; a missing or mistyped view throws IllegalStateException at bind time. No click
 * listener is set here, since the activity registers its own back handler in setupListeners.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class FunAnswerHallActivity_ViewBinding implements Unbinder {
    private FunAnswerHallActivity target;

    public FunAnswerHallActivity_ViewBinding(FunAnswerHallActivity target, View source) {
        this.target = target;

        target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FunAnswerHallActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnBack = null;
        target.mRecyclerView = null;
    }
}
