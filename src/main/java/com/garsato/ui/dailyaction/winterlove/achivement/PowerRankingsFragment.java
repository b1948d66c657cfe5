/*
 * Shows a power leaderboard that has two modes: the current power board and the history board.
 * After the views are bound, the fragment reads the mode from its arguments and asks the server
 * for the board. On success it stores the user's entry and both lists, fills the user's own header
 * row and sets up a list adapter that reads whichever list the mode selects. The header row and
 * every list row use the same rank display: medal images for places 1 to 3 and plain numbers for
 * lower places. The pending request is kept so that it can be dropped when the view goes away.
 */
package com.garsato.ui.dailyaction.winterlove.achivement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.PowerRankingsBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

public class PowerRankingsFragment extends Fragment {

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
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private Context context;
    /**
     * Mode switch: 0 selects the current power board and any other value selects the history
     * board. It stays 0 when the fragment has no arguments bundle.
     */
    private int rankingsType;

    /**
     * Both lists are filled only in onSuccess, and the adapter reads them by position and size, so
     * they must be set before the adapter is attached.
     */
    private List<PowerRankingsBean.BoardBean.PowerBean> power;
    private List<PowerRankingsBean.BoardBean.HistoryPowerBean> historyPower;
    private PowerRankingsBean.UserBean user;

    /**
     * Held so that onDestroyView can cancel an unfinished board request. Without that, onSuccess
     * could still write to views that have been released.
     */
    private Disposable mBoardDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.winter_love_achi_power_rankings_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because initArguments and loadRankings lead to code that writes to
        // these views.
        ButterKnife.bind(this, view);
        initArguments();
        loadRankings();
    }

    @Override
    public void onDestroyView() {
        if (mBoardDisposable != null) {
            mBoardDisposable.dispose();
            mBoardDisposable = null;
        }
        super.onDestroyView();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankingsType = bundle.getInt("rankings_type");
        }
        // Glide loads in bindMyInfo and in the adapter use this application context.
        context = GarsatoApplication.getAppContext();
    }

    /**
     * The request runs on the IO scheduler and is delivered on the main thread, because onSuccess
     * writes to views directly.
     */
    private void loadRankings() {
        RetrofitFactory
                .getInstance().getApi()
                .getWinterLoveBoard(ApiParams.build("winterlove.board"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        mBoardDisposable = disposable;
                    }
                })
                .subscribe(new BaseEntityObserver<PowerRankingsBean>() {
                    @Override
                    protected void onSuccess(PowerRankingsBean data) {
                        PowerRankingsBean.BoardBean board = data.getBoard();
                        user = data.getUser();
                        power = board.getPower();
                        historyPower = board.getHistoryPower();
                        // The header is filled first, and the adapter is created only after both
                        // lists are stored, because getItemCount reads them at once.
                        bindMyInfo();
                        initRecyclerView();
                    }
                });
    }

    private void bindMyInfo() {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.common_ic_avatar_place_holder);
        Glide.with(context)
                .load(user.getHeadshow())
                .apply(options)
                .into(mImgMyAvatar);

        String nickname = user.getNick();
        // TextUtils.isEmpty treats null and "" alike, so either one shows the fallback nickname.
        mTxtMyNickname.setText(TextUtils.isEmpty(nickname) ? "未知" : nickname);

        // The score and the rank must come from the same board as the list. For example, with mode
        // 1 the header shows getHistoryPower and getHistoryPowerRanking.
        if (rankingsType == 0) {
            mTxtScore.setText(String.valueOf(user.getPower()));
            showMyRanking(user.getPowerRanking());
        } else {
            mTxtScore.setText(String.valueOf(user.getHistoryPower()));
            showMyRanking(user.getHistoryPowerRanking());
        }
    }

    private void initRecyclerView() {
        RankingsAdapter adapter = new RankingsAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Rank 0 means the user is not on the board and gets a text label. Ranks 1 to 3 get medal
     * images. Any other value, such as 7, is shown as the number "7". INVISIBLE is used rather
     * than GONE so that the image and the text keep their slot in the layout.
     */
    private void showMyRanking(int ranking) {
        switch (ranking) {
            case 0:
                mImgMyRanking.setVisibility(View.INVISIBLE);
                mTxtMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setText("未上榜");
                break;
            case 1:
                mImgMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setVisibility(View.INVISIBLE);
                mImgMyRanking.setImageResource(R.drawable.winter_love_achi_rankings_ic_1st);
                break;
            case 2:
                mImgMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setVisibility(View.INVISIBLE);
                mImgMyRanking.setImageResource(R.drawable.winter_love_achi_rankings_ic_2nd);
                break;
            case 3:
                mImgMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setVisibility(View.INVISIBLE);
                mImgMyRanking.setImageResource(R.drawable.winter_love_achi_rankings_ic_3rd);
                break;
            default:
                mImgMyRanking.setVisibility(View.INVISIBLE);
                mTxtMyRanking.setVisibility(View.VISIBLE);
                mTxtMyRanking.setText(String.valueOf(ranking));
                break;
        }
    }

    class RankingsAdapter extends RecyclerView.Adapter<RankingsViewHolder> {

        @Override
        public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_rankings_item_layout, parent, false);
            return new RankingsViewHolder(itemView);
        }

        /**
         * Rows are reused, so every case sets the visibility of both the image and the text. A row
         * reused from place 2 for place 5 would otherwise keep its medal showing. The rank is the
         * position plus one: position 0 is 1st and position 4 shows "5".
         */
        @Override
        public void onBindViewHolder(RankingsViewHolder holder, int position) {
            int ranking = position + 1;
            switch (ranking) {
                case 1:
                    holder.mImgRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setVisibility(View.INVISIBLE);
                    holder.mImgRanking.setImageResource(R.drawable.winter_love_achi_rankings_ic_1st);
                    break;
                case 2:
                    holder.mImgRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setVisibility(View.INVISIBLE);
                    holder.mImgRanking.setImageResource(R.drawable.winter_love_achi_rankings_ic_2nd);
                    break;
                case 3:
                    holder.mImgRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setVisibility(View.INVISIBLE);
                    holder.mImgRanking.setImageResource(R.drawable.winter_love_achi_rankings_ic_3rd);
                    break;
                default:
                    holder.mImgRanking.setVisibility(View.INVISIBLE);
                    holder.mTxtRanking.setVisibility(View.VISIBLE);
                    holder.mTxtRanking.setText(String.valueOf(ranking));
                    break;
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.common_ic_avatar_place_holder);
            // The same mode test as in getItemCount, so positions always index into the list whose
            // size was reported.
            if (rankingsType == 0) {
                PowerRankingsBean.BoardBean.PowerBean powerBean = power.get(position);
                Glide.with(context)
                        .load(powerBean.getHeadshow())
                        .apply(options)
                        .into(holder.mImgAvatar);

                String nickname = powerBean.getNick();
                holder.mTxtNickname.setText(TextUtils.isEmpty(nickname) ? "未知" : nickname);

                holder.mTxtScore.setText(String.valueOf(powerBean.getPower()));
            } else {
                PowerRankingsBean.BoardBean.HistoryPowerBean history = historyPower.get(position);
                Glide.with(context)
                        .load(history.getHeadshow())
                        .apply(options)
                        .into(holder.mImgAvatar);

                String nickname = history.getNick();
                holder.mTxtNickname.setText(TextUtils.isEmpty(nickname) ? "未知" : nickname);

                holder.mTxtScore.setText(String.valueOf(history.getPower()));
            }
        }

        @Override
        public int getItemCount() {
            // Returns the size of the list for the current mode. With mode 0 and 12 entries in
            // power, 12 rows are shown whatever historyPower holds.
            return rankingsType == 0 ? power.size() : historyPower.size();
        }
    }

    /**
     * Holds the views of one row. They are filled through ButterKnife.bind in the constructor, so
     * every field is set before onBindViewHolder runs.
     */
    class RankingsViewHolder extends RecyclerView.ViewHolder {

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
