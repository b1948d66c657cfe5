/*
 * Shows a one-message dialog whose text is chosen by an integer code passed in the arguments, and
 * closes itself on confirm. onCreateView inflates the layout and binds the two text views, then
 * onViewCreated fills in the text and wires the confirm click. Code 4 also finishes the hosting
 * activity.
 */
package com.garsato.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;

import unnamed.BaseDialogFragment;

public class FeedbackDialog extends BaseDialogFragment {

    @BindView(R.id.tv_content)
    TextView mTxtContent;

    @BindView(R.id.tv_confirm)
    TextView mTxtConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.banned_dialog, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showContent();
    }

    private void showContent() {
        Bundle bundle = getArguments();
        // Without arguments the dialog shows a retry message and returns early, so no confirm
        // listener is attached.
        if (bundle == null) {
            mTxtContent.setText("请重试");
            return;
        }
        int interactType = bundle.getInt("interact_type");
        // Codes 1 to 4 choose a message. Any other value leaves the layout's text unchanged,
        // including the 0 that Bundle.getInt returns for a missing key.
        switch (interactType) {
            case 1:
                mTxtContent.setText("亲，需要填写内容才能提交哦~");
                break;
            case 2:
                mTxtContent.setText("内容超过字数限制~");
                break;
            case 3:
                mTxtContent.setText("联系方式过长~");
                break;
            case 4:
                mTxtContent.setText("谢谢您的建议");
                break;
        }
        mTxtConfirm.setOnClickListener(view -> onConfirmClick(interactType, view));
    }

    private void onConfirmClick(int interType, View view) {
        // Dismisses first in every case. Only code 4 also finishes the activity, and only while
        // the fragment is still attached to one.
        dismiss();
        if (interType == 4 && getActivity() != null)
            getActivity().finish();
    }
}
