/*
 * Static intro dialog. It inflates its layout, binds one divider view, switches that divider to a
 * software layer once the view exists, and dismisses itself when the close button is tapped.
 */
package com.garsato.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import unnamed.BaseDialogFragment;

public class LoveProgressIntroDialog extends BaseDialogFragment {

    @BindView(R.id.v_divider_line)
    View mViewLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_user_love_progree_intro_dialog, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the binding in onCreateView, so mViewLine is already set.
        styleDivider();
    }

    private void styleDivider() {
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @OnClick({R.id.ib_close})
    public void onClick(View v) {
        // Close is the only id bound to this handler.
        if (v.getId() == R.id.ib_close)
            dismiss();
    }
}
