/*
 * Connects FunAnswerRankingsActivity to its layout. The constructor finds eight views by id,
 * assigns them to the activity's fields and gives the back button a debounced click listener that
 * calls the activity's onClick. unbind may be called once: it clears the target first so a repeat
 * throws IllegalStateException, then nulls the fields and removes the back button's listener.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FunAnswerRankingsActivity_ViewBinding implements Unbinder {
    private FunAnswerRankingsActivity target;

    /**
     * Kept only so unbind can remove the listener attached in the constructor.
     */
    private View btnBackView;

    public FunAnswerRankingsActivity_ViewBinding(FunAnswerRankingsActivity target, View source) {
        this.target = target;

        // Found once and cast separately because the same view serves both the mBtnBack field and
        // the onClick handler; a missing id or a view that is not an ImageButton throws at bind
        // time.
        View ibBack = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(ibBack, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        btnBackView = ibBack;
        // The listener holds the constructor's target, so the activity stays reachable from the
        // view until unbind clears it; debouncing ignores extra taps until its reset runs.
        ibBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mImgMyRanking = Utils.findRequiredViewAsType(source, R.id.iv_my_ranking, "field 'mImgMyRanking'", ImageView.class);
        target.mTxtMyRanking = Utils.findRequiredViewAsType(source, R.id.tv_my_ranking, "field 'mTxtMyRanking'", TextView.class);
        target.mTxtMyNickname = Utils.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'mTxtMyNickname'", TextView.class);
        target.mImgMyAvatar = Utils.findRequiredViewAsType(source, R.id.iv_my_avatar, "field 'mImgMyAvatar'", CircleImageView.class);
        target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mTxtScore'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rankings_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mTxtMyTitle = Utils.findRequiredViewAsType(source, R.id.tv_my_title, "field 'mTxtMyTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FunAnswerRankingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnBack = null;
        target.mImgMyRanking = null;
        target.mTxtMyRanking = null;
        target.mTxtMyNickname = null;
        target.mImgMyAvatar = null;
        target.mTxtScore = null;
        target.mRecyclerView = null;
        target.mTxtMyTitle = null;

        // Detaching the listener removes the view's reference to the activity through that
        // listener.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
