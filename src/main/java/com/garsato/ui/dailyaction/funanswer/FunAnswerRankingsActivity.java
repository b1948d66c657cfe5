/*
 * Shows the quiz ranking board together with the current user's own entry. onCreate binds the
 * layout and makes one board request. When it succeeds, the board list goes into a static field
 * and the user entry into an instance field; the header is filled by showMyInfo and showMyRank,
 * and only then is a RankingsAdapter attached, since the adapter reads the static list. Both the
 * header and each row map a rank to a medal image for 1 to 3 or a plain number otherwise, and to a
 * title from rankTitles, with ranks above 6 clamped to the last title.
 */
package com.garsato.ui.dailyaction.funanswer;

import android.content.Context;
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
import butterknife.OnClick;

import com.garsato.R;
import com.garsato.bean.dailyaction.funanswer.FunAnswerRankingsBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.BaseSessionActivity;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FunAnswerRankingsActivity extends BaseSessionActivity {
    /**
     * Seven titles indexed by rank: index 0 serves rank 0, indices 1 to 6 serve ranks 1 to 6, and
     * larger ranks are clamped to index 6.
     */
    private static final String[] rankTitles = {"无", "状元", "榜眼", "探花", "进士", "举人", "秀才"};
    /**
     * Static, shared by every instance and read by RankingsAdapter; null until the first
     * successful load.
     */
    private static List<FunAnswerRankingsBean.BoardBean> rankingBoard;
    /**
     * Set in onSuccess just before showMyInfo reads it.
     */
    private FunAnswerRankingsBean.UserBean currentUser;
    @BindView(R.id.ib_back)
    ImageButton mBtnBack;
    @BindView(R.id.iv_my_ranking)
    ImageView mImgMyRanking;
    @BindView(R.id.tv_my_ranking)
    TextView mTxtMyRanking;
    @BindView(R.id.tv_my_nickname)
    TextView mTxtMyNickname;
    @BindView(R.id.iv_my_avatar)
    CircleImageView mImgMyAvatar;
    @BindView(R.id.tv_my_score)
    TextView mTxtScore;
    @BindView(R.id.rankings_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_my_title)
    TextView mTxtMyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fun_answer_rankings_activity);
        ButterKnife.bind(this);

        loadBoard();
    }

    /**
     * Runs the request on Schedulers.io and handles the result on the main thread, where the views
     * can be updated.
     */
    private void loadBoard() {
        RetrofitFactory.getInstance()
                .getApi()
                .getFunQuizBoard(ApiParams.build("fun_quiz.board"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<FunAnswerRankingsBean>() {
                    @Override
                    protected void onSuccess(FunAnswerRankingsBean bean) {
                        FunAnswerRankingsActivity.rankingBoard = bean.getBoard();
                        currentUser = bean.getUser();
                        // The header is filled first and the adapter attached last; the adapter
                        // must not be attached before rankingBoard is set, because getItemCount
                        // reads its size.
                        showMyInfo();
                        setupRecyclerView();
                    }
                });
    }

    private void showMyInfo() {
        String nick = currentUser.getNick();
        // A null or blank nickname leaves the header nickname as the layout defines it; no
        // placeholder is written here.
        if (nick != null && !nick.trim().isEmpty()) {
            mTxtMyNickname.setText(nick);
        }
        // Converted with String.valueOf so the points show as text rather than being read as a
        // resource id by setText(int).
        mTxtScore.setText(String.valueOf(currentUser.getTotalPoints()));
        int rank = currentUser.getRank();
        // Ranks beyond the last title share the last one
        int titleIndex = rank > 6 ? 6 : rank;
        // For example, rank 9 clamps to index 6, rank 2 uses index 2, and rank 0 uses index 0.
        mTxtMyTitle.setText(rankTitles[titleIndex]);
        // Passes the unclamped rank, so a rank of 9 still prints as 9 in the header.
        showMyRank(rank);
    }

    private void setupRecyclerView() {
        RankingsAdapter adapter = new RankingsAdapter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Exactly one of the two rank views is visible after each call; INVISIBLE rather than GONE
     * keeps the hidden view's space in the layout.
     */
    private void showMyRank(int rank) {
        switch (rank) {
            // Rank 0 shows a fixed text in place of a number or medal.
            case 0:
                mImgMyRanking.setVisibility(View.INVISIBLE);
                mTxtMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setText("未上榜");
                break;
            case 1:
                mImgMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setVisibility(View.INVISIBLE);
                mImgMyRanking.setImageResource(R.drawable.fun_answer_rankings_ic_1st);
                break;
            case 2:
                mImgMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setVisibility(View.INVISIBLE);
                mImgMyRanking.setImageResource(R.drawable.fun_answer_rankings_ic_2nd);
                break;
            case 3:
                mImgMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setVisibility(View.INVISIBLE);
                mImgMyRanking.setImageResource(R.drawable.fun_answer_rankings_ic_3rd);
                break;
            // Ranks above 3, and any other value, show the number itself; for example, 12 prints
            // as 12.
            default:
                mImgMyRanking.setVisibility(View.INVISIBLE);
                mTxtMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setText(String.valueOf(rank));
                break;
        }
    }

    /**
     * Reached through the debounced listener the binding class attaches to ib_back; any other id
     * falls through the switch and does nothing.
     */
    @OnClick(R.id.ib_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /**
     * Reads the static rankingBoard for its count and its rows, so it holds no list of its own.
     */
    static class RankingsAdapter extends RecyclerView.Adapter<RankingsViewHolder> {
        private Context context;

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
            return rankingBoard.size();
        }

        /**
         * Inflates from the parent's context with attachToRoot false, leaving RecyclerView to add
         * the row.
         */
        public RankingsViewHolder createItemView(ViewGroup parent, int viewType) {
            context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.fun_answer_rankings_item_layout, parent, false);
            return new RankingsViewHolder(itemView);
        }

        /**
         * Every branch sets both rank views' visibility, because a recycled holder may come from a
         * row of the other kind.
         */
        public void bindItem(RankingsViewHolder holder, int position) {
            FunAnswerRankingsBean.BoardBean board = rankingBoard.get(position);
            int index = board.getIndex();
            switch (index) {
                case 1:
                    holder.mImgRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setVisibility(View.INVISIBLE);
                    holder.mImgRanking.setImageResource(R.drawable.fun_answer_rankings_ic_1st);
                    break;
                case 2:
                    holder.mImgRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setVisibility(View.INVISIBLE);
                    holder.mImgRanking.setImageResource(R.drawable.fun_answer_rankings_ic_2nd);
                    break;
                case 3:
                    holder.mImgRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setVisibility(View.INVISIBLE);
                    holder.mImgRanking.setImageResource(R.drawable.fun_answer_rankings_ic_3rd);
                    break;
                default:
                    holder.mImgRanking.setVisibility(View.INVISIBLE);
                    holder.mTxtRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setText(String.valueOf(index));
                    break;
            }
            // Same clamp as the header: index 1 picks the second title and index 10 picks the
            // last.
            int ix = index > 6 ? 6 : index;
            holder.mTxtTitle.setText(rankTitles[ix]);
            String nick = board.getNick();
            // A null or blank nick shows the unknown label.
            if (nick != null && !TextUtils.isEmpty(nick.trim())) {
                holder.mTxtNickname.setText(nick);
            } else {
                holder.mTxtNickname.setText("未知");
            }
            // getTotal_points is converted with String.valueOf for the same reason as the header
            // score.
            holder.mTxtScore.setText(String.valueOf(board.getTotal_points()));
        }
    }

    /**
     * Row holder; the constructor fills the five fields from the row view through ButterKnife.
     */
    static class RankingsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_ranking)
        ImageView mImgRanking;
        @BindView(R.id.tv_ranking)
        TextView mTxtRanking;
        @BindView(R.id.tv_nickname)
        TextView mTxtNickname;
        @BindView(R.id.tv_score)
        TextView mTxtScore;
        @BindView(R.id.tv_title)
        TextView mTxtTitle;

        public RankingsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
