/*
 * Sets the gift dialog's list and close-button fields by looking each up in its inflated view by
 * id and type, and nulls them on unbind. The stored target is cleared first, so a second call to
 * unbind throws instead of clearing the fields twice.
 */
package com.garsato.activity.night;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftDialog_ViewBinding implements Unbinder {
    private GiftDialog target;

    public GiftDialog_ViewBinding(GiftDialog target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
    }

    @Override
    public void unbind() {
        GiftDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mBtnClose = null;
    }

}
