/*
 * Shows a fixed intro layout for gift exchange whose only behaviour is a close icon that dismisses
 * the dialog.
 */
package com.garsato.activity.exchangeGift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;
import com.garsato.base.BaseDialogFragment;

public class ExchangeGiftIntroDialog extends BaseDialogFragment {

    @BindView(R.id.iv_close)
    ImageView mImgClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange_gift_intro_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set here rather than in the binding, so mImgClose must already be bound
        // by onCreateView.
        mImgClose.setOnClickListener(view1 -> dismiss());
    }
}
