package com.garsato.ui.dailyaction.meetlove;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.meetlove.MatchRankBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.LoginTokenStore;
import unnamed.RetrofitFactory;

/**
 * The whole meet-love ranking (MeetLoveActivity shows its top three): each matched pair with their
 * intimacy, the matched user on the left as there.
 */
public class MeetLoveRankingsActivity extends BaseSessionActivity {
    private final List<MatchRankBean.RankingBean> ranking = new ArrayList<>();
    private RecyclerView.Adapter<RankingsViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_love_rankings_activity);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RankingsViewHolder>() {
            @Override public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RankingsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meet_love_rankings_item_layout, parent, false));
            }

            @Override public void onBindViewHolder(RankingsViewHolder holder, int position) {
                MatchRankBean.RankingBean item = ranking.get(position);
                holder.mTxtRanking.setText(String.valueOf(position + 1));
                Glide.with(MeetLoveRankingsActivity.this).load(item.getOpuser_headshow()).into(holder.mCivLeft);
                Glide.with(MeetLoveRankingsActivity.this).load(item.getUser_headshow()).into(holder.mCivRight);
                holder.mTxtNick.setText(item.getOpuser_nick() + " ❤ " + item.getUser_nick());
                holder.mTxtIntimacy.setText(String.valueOf(item.getIntimacy()));
            }

            @Override public int getItemCount() {
                return ranking.size();
            }
        };
        recyclerView.setAdapter(adapter);
        RetrofitFactory.getInstance().getApi().getMatchRank(ApiParams.matchRankParams(LoginTokenStore.loadToken(), 0))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<MatchRankBean>() {
                    @Override protected void onSuccess(MatchRankBean data) {
                        ranking.clear();
                        ranking.addAll(data.getRanking());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    static class RankingsViewHolder extends RecyclerView.ViewHolder {
        final TextView mTxtRanking;
        final CircleImageView mCivLeft;
        final CircleImageView mCivRight;
        final TextView mTxtNick;
        final TextView mTxtIntimacy;

        RankingsViewHolder(View itemView) {
            super(itemView);
            mTxtRanking = itemView.findViewById(R.id.tv_ranking);
            mCivLeft = itemView.findViewById(R.id.civ_left);
            mCivRight = itemView.findViewById(R.id.civ_right);
            mTxtNick = itemView.findViewById(R.id.tv_nick);
            mTxtIntimacy = itemView.findViewById(R.id.tv_intimacy);
        }
    }
}
