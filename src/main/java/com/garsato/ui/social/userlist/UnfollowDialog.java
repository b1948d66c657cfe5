/*
 * Asks the user to confirm an unfollow and reports a confirmation by posting an "unfollow_user"
 * EventBus message, which TodayRankingFragment handles. The dialog carries no user data, because
 * the fragment itself remembers which user is pending. Both the close and confirm buttons dismiss
 * the dialog, and only confirm posts the message.
 */
package com.garsato.ui.social.userlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BaseDialogFragment;
import unnamed.EventMessage;

public class UnfollowDialog extends BaseDialogFragment {
    @BindView(R.id.v_divider_line)
    View mViewLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_user_list_unfollow_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDividerLayer();
    }

    private void setupDividerLayer() {
        //禁用硬件加速，使用软件绘制
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @OnClick({R.id.ib_close, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                // Close posts nothing; it only falls through to the dismiss call below.
                break;
            case R.id.btn_confirm:
                EventBus.getDefault().post(new EventMessage("unfollow_user"));
                break;
        }
        dismiss();
    }
}
