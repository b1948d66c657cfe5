package com.garsato.ui.dailyaction.funanswer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Binds the rankings screen's fields. Only ib_back gets a click listener, and every other view is
 * a plain field binding.
 */
public class FunAnswerRankingsActivity_ViewBinding implements Unbinder {
    private FunAnswerRankingsActivity target;

    /**
     * Keeps a reference to the back view, the one view given a listener, after the constructor
     * returns.
     */
    private View btnBackView;

    public FunAnswerRankingsActivity_ViewBinding(FunAnswerRankingsActivity target, View source) {
        this.target = target;

        // ib_back is looked up once, cast for the field, and given the listener as the same
        // instance. The listener passes that view to onClick, whose switch matches it by
        // R.id.ib_back.
        View ibBack = ViewFinder.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = ViewFinder.castView(ibBack, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        btnBackView = ibBack;
        ibBack.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mImgMyRanking = ViewFinder.findRequiredViewAsType(source, R.id.iv_my_ranking, "field 'mImgMyRanking'", ImageView.class);
        target.mTxtMyRanking = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_ranking, "field 'mTxtMyRanking'", TextView.class);
        target.mTxtMyNickname = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'mTxtMyNickname'", TextView.class);
        target.mImgMyAvatar = ViewFinder.findRequiredViewAsType(source, R.id.iv_my_avatar, "field 'mImgMyAvatar'", CircleImageView.class);
        target.mTxtScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mTxtScore'", TextView.class);
        target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.rankings_list, "field 'mRecyclerView'", RecyclerView.class);
        target.mTxtMyTitle = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_title, "field 'mTxtMyTitle'", TextView.class);
    }
}
