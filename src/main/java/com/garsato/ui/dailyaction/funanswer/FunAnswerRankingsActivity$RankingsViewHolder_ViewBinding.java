/*
 * Binds the five views of one FunAnswerRankingsActivity list row to its RankingsViewHolder and
 * clears them in unbind. The constructor looks each id up in the row view and assigns the typed
 * view, throwing IllegalStateException if an id is absent or a view has the wrong type. unbind
 * nulls the target before the fields, so a second call throws instead of running again.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.Utils;

public class FunAnswerRankingsActivity$RankingsViewHolder_ViewBinding implements Unbinder {
    private FunAnswerRankingsActivity.RankingsViewHolder target;

    public FunAnswerRankingsActivity$RankingsViewHolder_ViewBinding(FunAnswerRankingsActivity.RankingsViewHolder target,
                                                                    View source) {
        this.target = target;

        // bindItem shows one of these two rank views and hides the other, so both must exist in
        // the row layout.
        target.mImgRanking = Utils.findRequiredViewAsType(source, R.id.iv_ranking, "field 'mImgRanking'", ImageView.class);
        target.mTxtRanking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'mTxtRanking'", TextView.class);
        target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
        target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTxtTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FunAnswerRankingsActivity.RankingsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgRanking = null;
        target.mTxtRanking = null;
        target.mTxtNickname = null;
        target.mTxtScore = null;
        target.mTxtTitle = null;
    }
}
