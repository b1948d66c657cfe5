/*
 * Shows the end-of-round summary of the monster game: the hit count, the score, and one of two
 * result messages chosen by the finishedGame flag. The values come from the fragment arguments,
 * which are read in onViewCreated after ButterKnife has bound the views in onCreateView, so
 * updateViews can write into them. The confirm button closes both the dialog and the activity that
 * hosts it.
 */
package com.garsato.ui.dailyaction.springfestival.monster;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import unnamed.BaseDialogFragment;

public class ResultDialog extends BaseDialogFragment {
    @BindView(R.id.tv_result)    TextView mTxtResult;
    @BindView(R.id.tv_hit_count) TextView mTxtHitCout;
    @BindView(R.id.tv_score)     TextView mTxtScore;
    @BindView(R.id.v_divider_line)  View mViewLine;

    private boolean finishedGame;
    private int hitCount;
    private int score;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.spring_monster_result_dialog, container, false);

        ButterKnife.bind(this, itemView);
        return itemView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be loaded before updateViews runs. With no arguments bundle the fields
        // keep their defaults, so the dialog shows 0 hits, 0 points and the not-finished message.
        loadArguments();
        updateViews();
    }

    private void loadArguments() {
        // The activity is captured here for onClick, which finishes it after dismissing the
        // dialog.
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            finishedGame = args.getBoolean("isFinishedGame");
            hitCount = args.getInt("hitCount");
            score = args.getInt("score");
        }
    }

    private void updateViews(){
        mViewLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mTxtHitCout.setText(String.valueOf(hitCount));
        mTxtScore.setText(String.valueOf(score));

        if (finishedGame) {
            mTxtResult.setText("亲，太厉害了！");
        } else {
            mTxtResult.setText("很遗憾本局就这么结束了~");
        }
    }

    @OnClick({R.id.btn_confirm})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.btn_confirm:
                // The dialog is dismissed first and the host activity is finished next, so
                // confirming also leaves the game screen.
                dismiss();
                activity.finish();
            break;
        }
    }
}
