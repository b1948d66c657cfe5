/*
 * Fills the five row views of a ranking-list holder from its inflated item layout, and clears them
 * again on unbind. Each lookup is by resource id and cast to the field's type, failing at bind
 * time if the layout lacks the view.
 */
package com.garsato.ui.dailyaction.guess;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.internal.Utils;

public class GuessDialog$RankingsViewHolder_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which is how a second unbind call is detected.
	 */
	private GuessDialog.RankingsViewHolder target;

	public GuessDialog$RankingsViewHolder_ViewBinding(GuessDialog.RankingsViewHolder target, View source) {
		this.target = target;
		target.mImgRanking = Utils.findRequiredViewAsType(source, R.id.iv_ranking, "field 'mImgRanking'", ImageView.class);
		target.mTxtRanking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'mTxtRanking'", TextView.class);
		target.mTxtNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTxtNickname'", TextView.class);
		target.mImgAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImgAvatar'", CircleImageView.class);
		target.mTxtScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mTxtScore'", TextView.class);
	}

	/**
	 * Clears target before nulling the fields, so calling unbind twice throws instead of silently
	 * doing nothing.
	 */
	public void unbind() {
		GuessDialog.RankingsViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mImgRanking = null;
		target.mTxtRanking = null;
		target.mTxtNickname = null;
		target.mImgAvatar = null;
		target.mTxtScore = null;
	}
}
