/*
 * Wires the views of FunAnswerActivity's layout into that activity's fields and routes clicks on
 * nine of them to its single onClick(View) method, then undoes all of it in unbind. The
 * constructor looks up each view by id in source, casts it to the field's type and stores it on
 * target. Views that carry a click handler are also kept in this object's own fields so unbind can
 * detach their listeners later. unbind may run once: it clears target first, then nulls the
 * activity's fields and the kept views' listeners, and a second call throws IllegalStateException.
 */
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

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FunAnswerActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value marks the binding as already
     * released.
     */
    private FunAnswerActivity target;

    /**
     * These nine views each carry a click listener and are kept only so unbind can remove it;
     * seven of them have no field on the activity, so these references are the only handle to
     * them.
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

        // Each findRequiredViewAsType call throws IllegalStateException, naming the field in its
        // message, if the id is absent from source or the view has another type. A layout change
        // that drops or retypes one of these ids therefore fails here at bind time rather than
        // later.
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
        target.mSvMain = Utils.findRequiredViewAsType(source, R.id.sv_main, "field 'mSvMain'", NestedScrollView.class);
        // The back button needs both a field and a click handler, so it is found once untyped,
        // cast separately for the field, and the same instance is kept for unbind.
        View btnBack = Utils.findRequiredView(source, R.id.ib_back, "field 'mBtnBack' and method 'onClick'");
        target.mBtnBack = Utils.castView(btnBack, R.id.ib_back, "field 'mBtnBack'", ImageButton.class);
        btnBackView = btnBack;
        // The listener captures the constructor's target parameter, so it keeps the activity
        // reachable from the view until unbind removes it. DebouncingOnClickListener ignores
        // further taps until its posted reset runs, so a burst of taps reaches onClick once.
        btnBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All nine listeners call the same target.onClick with the tapped view, so the
                // view passed in is what tells the sources apart.
                target.onClick(view);
            }
        });
        target.mTxtRankingFail = Utils.findRequiredViewAsType(source, R.id.tv_ranking_fail, "field 'mTxtRankingFail'", TextView.class);
        target.mImgMyAvatar = Utils.findRequiredViewAsType(source, R.id.civ_my_ranking, "field 'mImgMyAvatar'", CircleImageView.class);
        target.mTxtMyRanking = Utils.findRequiredViewAsType(source, R.id.tv_my_ranking, "field 'mTxtMyRanking'", TextView.class);
        target.mTxtTotalCard = Utils.findRequiredViewAsType(source, R.id.tv_total_card, "field 'mTxtTotalCard'", TextView.class);
        target.mTxtMyScore = Utils.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mTxtMyScore'", TextView.class);
        target.mTxtMyNickname = Utils.findRequiredViewAsType(source, R.id.tv_my_nickname, "field 'mTxtMyNickname'", TextView.class);
        // Same pattern as the back button: one lookup serves both the mTxtMoreRanking field and
        // the click handler.
        View moreRanking = Utils.findRequiredView(source, R.id.tv_more_ranking, "field 'mTxtMoreRanking' and method 'onClick'");
        target.mTxtMoreRanking = Utils.castView(moreRanking, R.id.tv_more_ranking, "field 'mTxtMoreRanking'", TextView.class);
        moreRankingView = moreRanking;
        moreRanking.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mImg1stAvatar = Utils.findRequiredViewAsType(source, R.id.civ_1st, "field 'mImg1stAvatar'", CircleImageView.class);
        target.mTxt1stScore = Utils.findRequiredViewAsType(source, R.id.tv_1st_score, "field 'mTxt1stScore'", TextView.class);
        target.mTxt1stNickname = Utils.findRequiredViewAsType(source, R.id.tv_1st_nickname, "field 'mTxt1stNickname'", TextView.class);
        target.mImg2ndAvatar = Utils.findRequiredViewAsType(source, R.id.civ_2nd, "field 'mImg2ndAvatar'", CircleImageView.class);
        target.mTxt2ndScore = Utils.findRequiredViewAsType(source, R.id.tv_2nd_score, "field 'mTxt2ndScore'", TextView.class);
        target.mTxt2ndNickname = Utils.findRequiredViewAsType(source, R.id.tv_2nd_nickname, "field 'mTxt2ndNickname'", TextView.class);
        target.mImg3rdAvatar = Utils.findRequiredViewAsType(source, R.id.civ_3rd, "field 'mImg3rdAvatar'", CircleImageView.class);
        target.mTxt3rdScore = Utils.findRequiredViewAsType(source, R.id.tv_3rd_score, "field 'mTxt3rdScore'", TextView.class);
        target.mTxt3rdNickname = Utils.findRequiredViewAsType(source, R.id.tv_3rd_nickname, "field 'mTxt3rdNickname'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // From here on the clickable views have no field on the activity; the description names
        // only the method, and it appears in the exception message if the id is missing.
        View buyCard = Utils.findRequiredView(source, R.id.ib_buy_card, "method 'onClick'");
        buyCardView = buyCard;
        buyCard.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View buyVip = Utils.findRequiredView(source, R.id.btn_buy_vip, "method 'onClick'");
        buyVipView = buyVip;
        buyVip.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View type1 = Utils.findRequiredView(source, R.id.rl_type1, "method 'onClick'");
        type1View = type1;
        type1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View type2 = Utils.findRequiredView(source, R.id.rl_type2, "method 'onClick'");
        type2View = type2;
        type2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View hall = Utils.findRequiredView(source, R.id.ib_hall, "method 'onClick'");
        hallView = hall;
        hall.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View type3 = Utils.findRequiredView(source, R.id.rl_type3, "method 'onClick'");
        type3View = type3;
        type3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View gift = Utils.findRequiredView(source, R.id.ib_gift, "method 'onClick'");
        giftView = gift;
        gift.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Copy to a local and clear the field before anything else, so a second call sees null and
        // throws instead of clearing twice.
        FunAnswerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields drops its references to the view tree once the bindings
        // are released.
        target.mLoadingView = null;
        target.mSvMain = null;
        target.mBtnBack = null;
        target.mTxtRankingFail = null;
        target.mImgMyAvatar = null;
        target.mTxtMyRanking = null;
        target.mTxtTotalCard = null;
        target.mTxtMyScore = null;
        target.mTxtMyNickname = null;
        target.mTxtMoreRanking = null;
        target.mImg1stAvatar = null;
        target.mTxt1stScore = null;
        target.mTxt1stNickname = null;
        target.mImg2ndAvatar = null;
        target.mTxt2ndScore = null;
        target.mTxt2ndNickname = null;
        target.mImg3rdAvatar = null;
        target.mTxt3rdScore = null;
        target.mTxt3rdNickname = null;
        target.mRecyclerView = null;
        // Removing the listeners breaks the link from each view back to the activity captured in
        // the constructor. No null check is needed, because a constructed binding has all nine
        // assigned.
        for (View view : new View[]{btnBackView, type1View, moreRankingView, type2View, type3View,
                buyCardView, buyVipView, giftView, hallView}) {
            view.setOnClickListener(null);
        }
        // Finally drop this object's own references to the nine views.
        btnBackView = null;
        type1View = null;
        moreRankingView = null;
        type2View = null;
        type3View = null;
        buyCardView = null;
        buyVipView = null;
        giftView = null;
        hallView = null;
    }
}
