/*
 * Shows a dialog with the player's own score and rank and a leaderboard, all fetched in one server
 * call when the view is created. onCreateView binds the views, then onViewCreated resets the data
 * and starts loadPage. Its success callback stores the result, fills the header and only then
 * attaches RankingsAdapter to the list. The adapter and its view holders read the static
 * rankingBoard list that the callback replaced. The start button opens GuessActivity and the close
 * button dismisses. Any request still pending is cancelled in onDestroy.
 */
package com.garsato.ui.dailyaction.guess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.guess.GuessPageBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiParams;
import unnamed.BaseDialogFragment;
import unnamed.BaseEntityObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.request.RequestOptions;
import unnamed.RetrofitFactory;

public class GuessDialog extends BaseDialogFragment {
	/**
	 * Static so the static nested RankingsAdapter can read it without a dialog reference; every
	 * instance of this dialog shares it, and each initData or load result replaces it.
	 */
	private static List<GuessPageBean.BoardBean> rankingBoard;

	@BindView(R.id.ib_close)
	ImageButton mBtnClose;
	@BindView(R.id.btn_start)
	Button mBtnStart;
	@BindView(R.id.tv_my_score)
	TextView mTxtMyCount;
	@BindView(R.id.tv_my_rankings)
	TextView mTxtMyRankings;
	@BindView(R.id.rv_rankings)
	RecyclerView mRecyclerView;
	private Context activity;
	private GuessPageBean.UserBean user;
	/**
	 * Percentage shown after the rank; bindUserInfo appends the "%" sign, so 85 is shown as "85%".
	 */
	private int rankPass;
	/**
	 * Collects the subscription from loadPage so onDestroy can cancel it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.guess_dialog, container, false);
		ButterKnife.bind(this, v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData must run first: it replaces rankingBoard with an empty list before loadPage's
		// result overwrites it.
		initData();
		loadPage();
	}

	private void initData() {
		activity = getActivity();
		user = new GuessPageBean.UserBean();
		rankingBoard = new ArrayList<>();
	}

	/**
	 * Fetches the main page off the main thread and delivers it on the main thread, because
	 * onSuccess writes to views.
	 */
	private void loadPage() {
		RetrofitFactory.getInstance()
			.getApi()
			.getGuessMainPage(ApiParams.build("fun_guess.main_page"))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe(disposables::add)
			.subscribe(new BaseEntityObserver<GuessPageBean>() {
				@Override
				protected void onSuccess(GuessPageBean bean) {
					rankPass = bean.getRankPass();
					user = bean.getUser();
					rankingBoard = bean.getBoard();
					bindUserInfo();
					// The adapter is attached only after rankingBoard holds the server's board, so
					// getItemCount never counts the empty list from initData.
					setupRankings();
				}
			});
	}

	private void bindUserInfo() {
		mTxtMyCount.setText(String.valueOf(user.getTotalPoints()));
		// The format string takes the rank and then the percent text: rank 12 with rankPass 85
		// passes 12 and "85%".
		String rankingText =
			String.format(getString(R.string.guess_dialog_txt_my_ranking), user.getRank(), rankPass + "%");
		mTxtMyRankings.setText(rankingText);
	}

	private void setupRankings() {
		RankingsAdapter adapter = new RankingsAdapter();
		// A fresh layout manager and adapter are set on each successful load; the adapter keeps no
		// copy of the data, so getItemCount reads rankingBoard directly.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
		mRecyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// Cancels a request still in flight so its onSuccess cannot touch views after the dialog
		// is gone.
		disposables.clear();
		super.onDestroy();
	}

	/**
	 * Both buttons share this handler; it chooses the action by view id.
	 */
	@OnClick({R.id.btn_start, R.id.ib_close})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_close:
				// dismissAllowingStateLoss does not throw if the host state has already been
				// saved, which plain dismiss would.
				dismissAllowingStateLoss();
				break;
			case R.id.btn_start:
				// The activity is started before dismissing, while this fragment is still attached
				// and can call startActivity.
				startActivity(new Intent(activity, GuessActivity.class));
				dismissAllowingStateLoss();
				break;
			default:
				break;
		}
	}

	static class RankingsAdapter extends RecyclerView.Adapter {
		/**
		 * Captured from the parent in createRankingsViewHolder and used by Glide when binding;
		 * RecyclerView always creates a holder before binding it, so it is set by then.
		 */
		private Context context;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createRankingsViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindRankingsViewHolder((RankingsViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return rankingBoard.size();
		}

		/**
		 * Inflates the row without attaching it to parent, since RecyclerView attaches rows
		 * itself.
		 */
		public RankingsViewHolder createRankingsViewHolder(ViewGroup parent, int viewType) {
			context = parent.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.guess_rankings_item_layout, parent, false);
			return new RankingsViewHolder(view);
		}

		public void bindRankingsViewHolder(RankingsViewHolder holder, int position) {
			GuessPageBean.BoardBean bean = rankingBoard.get(position);
			int rankingIndex = bean.getIndex();
			// Indexes 1 to 3 show a medal image and hide the number; any other index shows the
			// number as text. For index 7, the image is hidden and the text reads "7". Each branch
			// sets both visibilities, so a recycled row never shows both.
			switch (rankingIndex) {
				case 1:
					holder.mImgRanking.setVisibility(View.VISIBLE);
					holder.mTxtRanking.setVisibility(View.INVISIBLE);
					holder.mImgRanking.setImageResource(R.drawable.guess_rankings_ic_1st);
					break;
				case 2:
					holder.mImgRanking.setVisibility(View.VISIBLE);
					holder.mTxtRanking.setVisibility(View.INVISIBLE);
					holder.mImgRanking.setImageResource(R.drawable.guess_rankings_ic_2nd);
					break;
				case 3:
					holder.mImgRanking.setVisibility(View.VISIBLE);
					holder.mTxtRanking.setVisibility(View.INVISIBLE);
					holder.mImgRanking.setImageResource(R.drawable.guess_rankings_ic_3rd);
					break;
				default:
					// INVISIBLE rather than GONE keeps the row's layout the same width whichever
					// of the two is shown.
					holder.mImgRanking.setVisibility(View.INVISIBLE);
					holder.mTxtRanking.setVisibility(View.VISIBLE);
					holder.mTxtRanking.setText(String.valueOf(rankingIndex));
					break;
			}

			// The placeholder fills the avatar while the image loads, replacing whatever a
			// recycled row showed before.
			RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.common_ic_avatar_place_holder);
			Glide.with(context).load(bean.getHeadshow()).apply(requestOptions).into(holder.mImgAvatar);

			String nick = bean.getNick();
			// A null or whitespace-only nickname shows as empty, so a recycled row does not keep
			// the previous entry's name.
			if (nick != null && !nick.trim().isEmpty())
				holder.mTxtNickname.setText(nick);
			else
				holder.mTxtNickname.setText("");

			// The score is shown as a plain integer string.
			holder.mTxtScore.setText(String.valueOf(bean.getTotal_points()));
		}
	}

	/**
	 * Holds the five views of one leaderboard row; ButterKnife.bind fills them through the
	 * matching binding class.
	 */
	static class RankingsViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.iv_ranking)
		ImageView mImgRanking;
		@BindView(R.id.tv_ranking)
		TextView mTxtRanking;
		@BindView(R.id.tv_nickname)
		TextView mTxtNickname;
		@BindView(R.id.iv_avatar)
		CircleImageView mImgAvatar;
		@BindView(R.id.tv_score)
		TextView mTxtScore;

		public RankingsViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
