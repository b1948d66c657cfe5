/*
 * Offers a choice between two festival activities in a dialog. The binding routes clicks on the
 * close button and both choice buttons to onClick, which starts the chosen activity and then
 * dismisses the dialog.
 */
package com.garsato.ui.dailyaction.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.ui.dailyaction.springfestival.bottle.SpringBottleActivity;
import com.garsato.ui.dailyaction.springfestival.monster.SpringMonsterActivity;

import unnamed.BaseDialogFragment;

public class SpringFestivalDialog extends BaseDialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.spring_festival_dialog_layout, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick
    public void onClick(View view) {
        // The close button has no case here, so a click on it only reaches the dismissal below.
        switch (view.getId()) {
            case R.id.btn_first:
                startActivity(new Intent(getContext(), SpringMonsterActivity.class));
                break;
            case R.id.btn_second:
                startActivity(new Intent(getContext(), SpringBottleActivity.class));
                break;
        }

        // Every click ends here. Allowing state loss lets the dismissal go through even after the
        // host's state has been saved.
        dismissAllowingStateLoss();
    }
}
