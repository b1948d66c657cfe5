/*
 * Binds the pick dialog's content, nickname and avatar views into its fields. It also attaches
 * debouncing click listeners to the close, send-gift and send-message buttons, each forwarding to
 * PickDialog.onClick. The click views are kept so unbind can detach their listeners after clearing
 * the fields.
 */
package com.garsato.ui.dailyaction.springfestival.bottle;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PickDialog_ViewBinding implements Unbinder {
    private PickDialog target;

    private View viewClose;
    private View viewSendMsg;
    private View viewSendGift;

    public PickDialog_ViewBinding(PickDialog target, View source) {
        this.target = target;
        // Each required lookup throws if the id is missing from the dialog layout or the view has
        // another type.
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTxtContent'", TextView.class);
        target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
        target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'mImgAvatar'", CircleImageView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'onClick'");
        viewClose = view;
        // Debouncing ignores repeat taps that come right after a handled click, so a quick double
        // tap does not run openChat twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_send_gift, "method 'onClick'");
        viewSendGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_send_msg, "method 'onClick'");
        viewSendMsg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        PickDialog target = this.target;
        // A second unbind throws rather than touching fields that are already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTxtContent = null;
        target.mTxtNickname = null;
        target.mImgAvatar = null;

        // Removing the listeners stops the buttons from calling into the dialog once it is
        // unbound.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewSendGift.setOnClickListener(null);
        viewSendGift = null;
        viewSendMsg.setOnClickListener(null);
        viewSendMsg = null;
    }
}
