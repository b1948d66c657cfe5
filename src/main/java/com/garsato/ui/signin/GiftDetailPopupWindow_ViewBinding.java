/*
 * Assigns the popup's grid and root frame from its inflated layout and nulls them on unbind; a
 * second unbind throws IllegalStateException.
 */
package com.garsato.ui.signin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class GiftDetailPopupWindow_ViewBinding implements Unbinder {
    private GiftDetailPopupWindow target;

    public GiftDetailPopupWindow_ViewBinding(GiftDetailPopupWindow target, View source) {
        this.target = target;

        // Throws with the field name if either id is missing from source or refers to another view
        // type.
        target.mGvGift = Utils.findRequiredViewAsType(source, R.id.sign_in_gv_gift_detail, "field 'mGvGift'", GridView.class);
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.sign_in_gv_root, "field 'mLayoutRoot'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        GiftDetailPopupWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGvGift = null;
        target.mLayoutRoot = null;
    }
}
