package com.garsato.ui.dailyaction.winterlove;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsato.R;
import com.garsato.ui.dailyaction.winterlove.story.WinterLoveActivity;

import unnamed.BaseDialogFragment;

/**
 * The winter-love entry shown by the event list: start opens the story (WinterLoveActivity), and
 * either button closes the dialog.
 */
public class WinterLoveDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.winter_love_dialog_layout, container, false);
        rootView.findViewById(R.id.btn_start).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), WinterLoveActivity.class));
            dismissAllowingStateLoss();
        });
        rootView.findViewById(R.id.ib_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return rootView;
    }
}
