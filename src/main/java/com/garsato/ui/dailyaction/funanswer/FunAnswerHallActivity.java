/*
 * Shows a hall-of-fame list: onCreate binds the layout, hooks up the back button and starts one
 * network request for the hall data. The request runs on the io scheduler and delivers on the main
 * thread. On success the returned list is stored in a static field, and only then is a HallAdapter
 * attached, because the adapter reads that static list for both its count and its rows. The
 * subscription is kept so onDestroy can dispose it and stop a late response from reaching a
 * destroyed activity.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.R;
import com.garsato.bean.dailyaction.funanswer.FunAnswerHallBean;

import java.util.List;

import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FunAnswerHallActivity extends Activity {
    /**
     * Static, so it is shared by every instance of the activity and by HallAdapter; the last
     * successful load replaces it for all. It stays null until the first response arrives.
     */
    private static List<FunAnswerHallBean.HallBean> hallList;
    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    /**
     * Captured in doOnSubscribe; it stays null until the request is subscribed, which is why
     * onDestroy checks it.
     */
    private Disposable mHallDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fun_answer_hall_activity);
        // Must run before setupListeners, since mBtnBack is null until ButterKnife assigns it.
        ButterKnife.bind(this);

        setupListeners();
        loadHallOfFame();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops the pending response so onSuccess does not run after the activity is
        // gone.
        if (mHallDisposable != null) {
            mHallDisposable.dispose();
        }
        super.onDestroy();
    }

    private void setupListeners() {
        mBtnBack.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void setupRecyclerView() {
        HallAdapter adapter = new HallAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(adapter);
    }

    private void loadHallOfFame() {
        // Fetches on Schedulers.io and switches to the main thread before the success hook, so the
        // list and the RecyclerView are touched only on the UI thread; doOnSubscribe records the
        // Disposable for onDestroy.
        RetrofitFactory.getInstance()
                .getApi()
                .getFunQuizHallOfFame(ApiParams.build("fun_quiz.hall_of_fame"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mHallDisposable = d)
                .subscribe(new BaseEntityObserver<FunAnswerHallBean>() {
                    @Override
                    protected void onSuccess(FunAnswerHallBean bean) {
                        // The list is stored before the adapter is created, since getItemCount
                        // would fail on a null list.
                        FunAnswerHallActivity.hallList = bean.getHall();
                        // Each successful load builds a new adapter rather than notifying an
                        // existing one.
                        setupRecyclerView();
                    }
                });
    }

    /**
     * Holds no data of its own: every call reads the static hallList, so it must be attached only
     * after that list is set.
     */
    static class HallAdapter extends RecyclerView.Adapter<RankingsViewHolder> {

        @Override
        public void onBindViewHolder(RankingsViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return hallList.size();
        }

        /**
         * Inflates with attachToRoot false, because RecyclerView adds the row to the parent
         * itself.
         */
        public RankingsViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fun_answer_hall_recycler_item_layout, parent, false);
            return new RankingsViewHolder(itemView);
        }

        /**
         * Ranks 1 to 3 get a medal drawable. Any other rank has its image cleared.
         */
        public void bindItem(RankingsViewHolder holder, int position) {
            FunAnswerHallBean.HallBean bean = hallList.get(position);
            switch (bean.getRank()) {
                case 1:
                    holder.mImgRanking.setImageResource(R.drawable.fun_answer_rankings_ic_1st);
                    break;
                case 2:
                    holder.mImgRanking.setImageResource(R.drawable.fun_answer_rankings_ic_2nd);
                    break;
                case 3:
                    holder.mImgRanking.setImageResource(R.drawable.fun_answer_rankings_ic_3rd);
                    break;
                default:
                    // The default clears the image because holders are reused; without it a
                    // recycled row that once showed rank 1 would keep that medal for, say, rank 7.
                    holder.mImgRanking.setImageDrawable(null);
                    break;
            }
            String nick = bean.getNick();
            // A null, blank or whitespace-only nickname shows the placeholder text instead.
            if (nick != null && !TextUtils.isEmpty(nick.trim())) {
                holder.mTxtNickname.setText(nick);
            } else {
                holder.mTxtNickname.setText("未知");
            }
            holder.mTxtPeriods.setText(bean.getPeriod());
            // String.valueOf turns the score into text; a number passed straight to setText(int)
            // would be taken as a resource id.
            holder.mTxtToken.setText(String.valueOf(bean.getScore()));
        }
    }

    /**
     * Row holder; ButterKnife.bind in the constructor fills the four fields through the matching
     * RankingsViewHolder binding class.
     */
    static class RankingsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.answer_match_hall_item_iv_ranking)
        ImageView mImgRanking;
        @BindView(R.id.answer_match_hall_item_tv_nickname)
        TextView mTxtNickname;
        @BindView(R.id.answer_match_hall_item_tv_periods)
        TextView mTxtPeriods;
        @BindView(R.id.answer_match_rankings_activity_item_tv_token)
        TextView mTxtToken;

        public RankingsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
