package com.garsato.ui.maidmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsato.R;

import unnamed.BaseDialogFragment;

/**
 * Shown when the story has ended: pick another story (StoryActivity) or close.
 */
public class StoryEndingDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_mm_story_ending_dialog, container, false);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
        view.findViewById(R.id.btn_story_change).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_story_change) {
            startActivity(new Intent(getActivity(), StoryActivity.class));
        }
        dismiss();
    }
}
