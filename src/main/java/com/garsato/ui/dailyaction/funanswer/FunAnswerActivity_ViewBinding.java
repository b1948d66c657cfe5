package com.garsato.ui.dailyaction.funanswer;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;
import com.garsato.widget.LoadingView;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.ClickListener;
import unnamed.ViewFinder;

/**
 * Binds FunAnswerActivity's views from the inflated source view. Nine views get click listeners,
 * and all of them forward to the target's single onClick(View), which receives the clicked view as
 * its argument.
 */
public class FunAnswerActivity_ViewBinding implements Unbinder {
    private FunAnswerActivity target;

    /**
     * Each view that gets a listener is also kept in its own field, so this binding holds a
     * reference to it after the constructor returns.
     */
    private View btnBackView;
    private View type1View;
    private View moreRankingView;
    private View type2View;
    private View type3View;
    private View buyCardView;
    private View buyVipView;
    private View giftView;
    private View hallView;

    public FunAnswerActivity_ViewBinding(FunAnswerActivity target, View source) {
        this.target = target;

        // Every lookup here is required. The quoted text names the field or method that the lookup
        // serves.
        target.mLoadingView = ViewFinder.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
        target.mSvMain = ViewFinder.findRequiredViewAsType(source, R.id.sv_main, "field 'mSvMain'", NestedScrollView.class);
        // ib_back is both a field and a click target. It is looked up once as a plain View, then
        // cast for the field, and the same instance receives the listener.
        View btnBack = ViewFinder.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = ViewFinder.castView(btnBack, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        btnBackView = btnBack;
        // The listener passes the clicked view itself, so the target can tell the sources apart
        // only by that view. Adding a clickable view means onClick must also handle it.
        btnBack.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mTxtRankingFail = ViewFinder.findRequiredViewAsType(source, R.id.tv_ranking_fail, "field 'mTxtRankingFail'", TextView.class);
        target.mImgMyAvatar = ViewFinder.findRequiredViewAsType(source, R.id.civ_my_ranking, "field 'mImgMyAvatar'", CircleImageView.class);
        target.mTxtMyRanking = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_ranking, "field 'mTxtMyRanking'", TextView.class);
        target.mTxtTotalCard = ViewFinder.findRequiredViewAsType(source, R.id.tv_total_card, "field 'mTxtTotalCard'", TextView.class);
        target.mTxtMyScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mTxtMyScore'", TextView.class);
        target.mTxtMyNickname = ViewFinder.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'mTxtMyNickname'", TextView.class);
        View moreRanking = ViewFinder.findRequiredView(source, R.id.tv_more_ranking, "field 'mTxtMoreRanking' and method 'onClick'");
        target.mTxtMoreRanking = ViewFinder.castView(moreRanking, R.id.tv_more_ranking, "field 'mTxtMoreRanking'", TextView.class);
        moreRankingView = moreRanking;
        moreRanking.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mImg1stAvatar = ViewFinder.findRequiredViewAsType(source, R.id.civ_1st, "field 'mImg1stAvatar'", CircleImageView.class);
        target.mTxt1stScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_1st_score, "field 'mTxt1stScore'", TextView.class);
        target.mTxt1stNickname = ViewFinder.findRequiredViewAsType(source, R.id.tv_1st_nickname, "field 'mTxt1stNickname'", TextView.class);
        target.mImg2ndAvatar = ViewFinder.findRequiredViewAsType(source, R.id.civ_2nd, "field 'mImg2ndAvatar'", CircleImageView.class);
        target.mTxt2ndScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_2nd_score, "field 'mTxt2ndScore'", TextView.class);
        target.mTxt2ndNickname = ViewFinder.findRequiredViewAsType(source, R.id.tv_2nd_nickname, "field 'mTxt2ndNickname'", TextView.class);
        target.mImg3rdAvatar = ViewFinder.findRequiredViewAsType(source, R.id.civ_3rd, "field 'mImg3rdAvatar'", CircleImageView.class);
        target.mTxt3rdScore = ViewFinder.findRequiredViewAsType(source, R.id.tv_3rd_score, "field 'mTxt3rdScore'", TextView.class);
        target.mTxt3rdNickname = ViewFinder.findRequiredViewAsType(source, R.id.tv_3rd_nickname, "field 'mTxt3rdNickname'", TextView.class);
        target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The views from here on have no field on the target. They are looked up only to attach a
        // listener, and the field stored here is the only reference kept to them.
        View buyCard = ViewFinder.findRequiredView(source, R.id.ib_buy_card, "method 'onClick'");
        buyCardView = buyCard;
        buyCard.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View buyVip = ViewFinder.findRequiredView(source, R.id.btn_buy_vip, "method 'onClick'");
        buyVipView = buyVip;
        buyVip.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View type1 = ViewFinder.findRequiredView(source, R.id.rl_type1, "method 'onClick'");
        type1View = type1;
        type1.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View type2 = ViewFinder.findRequiredView(source, R.id.rl_type2, "method 'onClick'");
        type2View = type2;
        type2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View hall = ViewFinder.findRequiredView(source, R.id.ib_hall, "method 'onClick'");
        hallView = hall;
        hall.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View type3 = ViewFinder.findRequiredView(source, R.id.rl_type3, "method 'onClick'");
        type3View = type3;
        type3.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View gift = ViewFinder.findRequiredView(source, R.id.ib_gift, "method 'onClick'");
        giftView = gift;
        gift.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }
}
