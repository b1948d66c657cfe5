/*
 * Connects the interaction dialog to its two horizontal lists and its close button, looking each
 * up in the dialog view by id and expected type; a missing view makes the lookup fail. unbind
 * drops the target before nulling the three fields, so only the first call succeeds and later
 * calls throw.
 */
package com.garsato.activity.night;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class InteractDialog_ViewBinding implements Unbinder {
    private InteractDialog target;

    public InteractDialog_ViewBinding(InteractDialog target, View source) {
        this.target = target;
        target.mRecyclerInteractView = Utils.findRequiredViewAsType(source, R.id.recycler_interact_list, "field 'mRecyclerInteractView'", RecyclerView.class);
        target.mRecyclerTrickView = Utils.findRequiredViewAsType(source, R.id.recycler_trick_list, "field 'mRecyclerTrickView'", RecyclerView.class);
        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
    }

    @Override
    public void unbind() {
        InteractDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerInteractView = null;
        target.mRecyclerTrickView = null;
        target.mBtnClose = null;
    }

}
