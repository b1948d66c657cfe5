/*
 * Fills a bottle row holder's avatar, nickname and content fields from the row view, and nulls all
 * three on unbind.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.Utils;

public class BottleAdapter$ViewHolder_ViewBinding implements Unbinder {
    private BottleAdapter.ViewHolder target;

    public BottleAdapter$ViewHolder_ViewBinding(BottleAdapter.ViewHolder target, View source) {
        this.target = target;
        // Each lookup throws if the row layout lacks the id or the view has another type. A row
        // layout missing any of the three views therefore fails as soon as a holder is built.
        target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'",
                CircleImageView.class);
        target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'",
                TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'",
                TextView.class);
    }

    @Override
    public void unbind() {
        BottleAdapter.ViewHolder target = this.target;
        // Unbinding twice throws IllegalStateException rather than clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImgAvatar = null;
        target.mTxtNickname = null;
        target.mTxtContent = null;
    }
}
