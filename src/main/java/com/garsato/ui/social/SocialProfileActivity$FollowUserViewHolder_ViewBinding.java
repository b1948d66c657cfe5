/*
 * Binds the four view fields of an intimacy-list row holder to the views of an inflated row, and
 * clears them again. The constructor looks up each view by ID and casts it to the field's type.
 * unbind drops the holder reference first, so a second call finds it null and throws instead of
 * clearing the fields twice.
 */
package com.garsato.ui.social;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class SocialProfileActivity$FollowUserViewHolder_ViewBinding implements Unbinder {
    private SocialProfileActivity.FollowUserViewHolder target;

    public SocialProfileActivity$FollowUserViewHolder_ViewBinding(SocialProfileActivity.FollowUserViewHolder target, View view) {
        this.target = target;
        target.mLayoutRoot = Utils.findRequiredViewAsType(view, R.id.ll_root, "field 'mLayoutRoot'", LinearLayout.class);
        target.mImgAvatar = Utils.findRequiredViewAsType(view, R.id.iv_pic, "field 'mImgAvatar'", ImageView.class);
        target.mTxtIntimacy = Utils.findRequiredViewAsType(view, R.id.tv_intimacy, "field 'mTxtIntimacy'", TextView.class);
        target.mTxtIntimacyTitle = Utils.findRequiredViewAsType(view, R.id.tv_imtimacy_title, "field 'mTxtIntimacyTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        SocialProfileActivity.FollowUserViewHolder target = this.target;
        // The holder reference also serves as the bound flag: after unbind has run it is null, so
        // any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutRoot = null;
        target.mImgAvatar = null;
        target.mTxtIntimacy = null;
        target.mTxtIntimacyTitle = null;
    }
}
