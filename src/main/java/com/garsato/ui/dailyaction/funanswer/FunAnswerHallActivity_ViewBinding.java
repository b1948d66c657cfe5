package com.garsato.ui.dailyaction.funanswer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.R;

import unnamed.ViewFinder;

/**
 * Binds only the back button and the list. The activity attaches its own back listener in
 * setupListeners, so no click wiring happens here.
 */
public class FunAnswerHallActivity_ViewBinding implements Unbinder {
    private FunAnswerHallActivity target;

    public FunAnswerHallActivity_ViewBinding(FunAnswerHallActivity target, View source) {
        this.target = target;

        target.mBtnBack = ViewFinder.findRequiredViewAsType(source, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    }
}
