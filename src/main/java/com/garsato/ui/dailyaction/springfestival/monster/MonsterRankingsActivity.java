package com.garsato.ui.dailyaction.springfestival.monster;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.dailyaction.springfestival.MonsterRankingsBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.RetrofitFactory;

/**
 * The Nian monster rankings: the user's own best score and place above the board.
 */
public class MonsterRankingsActivity extends BaseSessionActivity {
    private TextView mTxtMyRanking;
    private TextView mTxtMyScore;
    private final List<MonsterRankingsBean.UserBean> board = new ArrayList<>();
    private RecyclerView.Adapter<RankingsViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring_monster_rankings_layout);
        mTxtMyRanking = findViewById(R.id.tv_my_ranking);
        mTxtMyScore = findViewById(R.id.tv_my_score);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RankingsViewHolder>() {
            @Override public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RankingsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.spring_monster_rankings_item, parent, false));
            }

            @Override public void onBindViewHolder(RankingsViewHolder holder, int position) {
                MonsterRankingsBean.UserBean item = board.get(position);
                holder.mTxtRanking.setText(String.valueOf(position + 1));
                holder.mTxtNick.setText(item.getNick());
                holder.mTxtScore.setText(String.valueOf(item.getMaxScore()));
            }

            @Override public int getItemCount() {
                return board.size();
            }
        };
        recyclerView.setAdapter(adapter);
        loadRankings();
    }

    private void loadRankings() {
        RetrofitFactory.getInstance().getApi()
                .fetchMonsterRankings(ApiParams.build("springfestival.nian_board"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<MonsterRankingsBean>() {
                    @Override protected void onSuccess(MonsterRankingsBean data) {
                        mTxtMyRanking.setText(String.valueOf(data.getUser().getRanking()));
                        mTxtMyScore.setText(String.valueOf(data.getUser().getMaxScore()));
                        board.clear();
                        board.addAll(data.getBoard());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    static class RankingsViewHolder extends RecyclerView.ViewHolder {
        final TextView mTxtRanking;
        final TextView mTxtNick;
        final TextView mTxtScore;

        RankingsViewHolder(View itemView) {
            super(itemView);
            mTxtRanking = itemView.findViewById(R.id.tv_ranking);
            mTxtNick = itemView.findViewById(R.id.tv_nick);
            mTxtScore = itemView.findViewById(R.id.tv_score);
        }
    }
}
