/*
 * Binds the leaderboard dialog's five views and routes taps on the start and close buttons to the
 * dialog's onClick. Each lookup fails at bind time if the layout lacks the id or the view has the
 * wrong type. unbind nulls the fields and removes both listeners.
 */
package com.garsato.ui.dailyaction.guess;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.garsato.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuessDialog_ViewBinding implements Unbinder {
	private GuessDialog target;
	/**
	 * The clickable views are kept so unbind can remove their listeners.
	 */
	private View startView;
	private View closeView;

	public GuessDialog_ViewBinding(final GuessDialog target, View source) {
		this.target = target;
		View view;
		view = Utils.findRequiredView(source, R.id.btn_start, "field 'mBtnStart' and method 'onClick'");
		target.mBtnStart = Utils.castView(view, R.id.btn_start, "field 'mBtnStart'", Button.class);
		this.startView = view;
		// DebouncingOnClickListener drops further clicks until the main thread next re-enables
		// them, so one burst of taps reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.mTxtMyCount = Utils.findRequiredViewAsType(source, R.id.tv_my_score, "field 'mTxtMyCount'", TextView.class);
		target.mTxtMyRankings = Utils.findRequiredViewAsType(source, R.id.tv_my_rankings, "field 'mTxtMyRankings'", TextView.class);
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_rankings, "field 'mRecyclerView'", RecyclerView.class);
		view = Utils.findRequiredView(source, R.id.ib_close, "field 'mBtnClose' and method 'onClick'");
		target.mBtnClose = Utils.castView(view, R.id.ib_close, "field 'mBtnClose'", ImageButton.class);
		this.closeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	public void unbind() {
		GuessDialog target = this.target;
		// A cleared target marks bindings already released, so a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mBtnStart = null;
		target.mTxtMyCount = null;
		target.mTxtMyRankings = null;
		target.mRecyclerView = null;
		target.mBtnClose = null;

		// Listeners are removed so the views no longer hold a reference to the dialog through the
		// anonymous listener.
		startView.setOnClickListener(null);
		startView = null;
		closeView.setOnClickListener(null);
		closeView = null;
	}
}
