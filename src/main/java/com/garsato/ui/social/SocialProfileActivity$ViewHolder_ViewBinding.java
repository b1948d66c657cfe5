/*
 * Attaches the album cell holder's photo and status views to an inflated album cell and nulls them
 * on unbind; a second unbind throws because the holder reference is already cleared.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class SocialProfileActivity$ViewHolder_ViewBinding implements Unbinder {
    private SocialProfileActivity.ViewHolder target;

    public SocialProfileActivity$ViewHolder_ViewBinding(SocialProfileActivity.ViewHolder target, View view) {
        this.target = target;
        // Each lookup fails with the quoted field description if the layout lacks that ID or the
        // view has a different type.
        target.mImgPhoto = Utils.findRequiredViewAsType(view, R.id.iv_photo, "field 'mImgPhoto'", ImageView.class);
        target.mTxtStatus = Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'mTxtStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        SocialProfileActivity.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgPhoto = null;
        target.mTxtStatus = null;
    }
}
