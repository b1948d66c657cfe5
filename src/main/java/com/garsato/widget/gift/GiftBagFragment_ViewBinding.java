/*
 * Binds GiftBagFragment's grid to the view with id gv_giftbag and clears it again on unbind. The
 * lookup throws if the layout lacks that id, and a second unbind throws because target is already
 * null.
 */
package com.garsato.widget.gift;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import com.garsato.activity.R;

import butterknife.internal.Utils;

public class GiftBagFragment_ViewBinding
        implements Unbinder {
    private GiftBagFragment target;

    public GiftBagFragment_ViewBinding(GiftBagFragment target, View source) {
        this.target = target;
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_giftbag, "field 'mGridView'", GridView.class);
    }

    public void unbind() {
        GiftBagFragment fragment = target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        fragment.mGridView = null;
    }
}
