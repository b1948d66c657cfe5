/*
 * Binds the four views of one row in FunAnswerHallActivity's list to a RankingsViewHolder: the
 * constructor finds each id in the row view and assigns the typed view to the holder, and unbind
 * nulls those fields. A missing id or a view of another type makes the constructor throw
 * IllegalStateException, and a second unbind also throws.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class FunAnswerHallActivity$RankingsViewHolder_ViewBinding implements Unbinder {
    private FunAnswerHallActivity.RankingsViewHolder target;

    public FunAnswerHallActivity$RankingsViewHolder_ViewBinding(FunAnswerHallActivity.RankingsViewHolder target, View source) {
        this.target = target;

        // The token field is looked up under an id from a different naming group than the other
        // three, so the row layout must contain that id as well.
        target.mTxtPeriods = Utils.findRequiredViewAsType(source, R.id.answer_match_hall_item_tv_periods, "field 'mTxtPeriods'", TextView.class);
        target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.answer_match_hall_item_tv_nickname, "field 'mTxtNickname'", TextView.class);
        target.mImgRanking = Utils.findRequiredViewAsType(source, R.id.answer_match_hall_item_iv_ranking, "field 'mImgRanking'", ImageView.class);
        target.mTxtToken = Utils.findRequiredViewAsType(source, R.id.answer_match_rankings_activity_item_tv_token, "field 'mTxtToken'", TextView.class);
    }

    @Override
    public void unbind() {
        FunAnswerHallActivity.RankingsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtPeriods = null;
        target.mTxtNickname = null;
        target.mImgRanking = null;
        target.mTxtToken = null;
    }
}
