/*
 * Assigns the festival fragment's go button and grid from the given root view, failing with the
 * field name if either is missing or of the wrong type; unbind clears both fields and throws if
 * called twice.
 */
package com.garsato.widget.gift;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class FestivalGiftFragment_ViewBinding implements Unbinder {
    private FestivalGiftFragment target;

    public FestivalGiftFragment_ViewBinding(FestivalGiftFragment target, View source) {
        this.target = target;

        target.mBtnGo = Utils.findRequiredViewAsType(source, R.id.btn_go, "field 'mBtnGo'", Button.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FestivalGiftFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnGo = null;
        target.mRecyclerView = null;
    }
}
