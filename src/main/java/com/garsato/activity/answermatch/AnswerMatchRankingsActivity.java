/*
 * Shows the answer-match leaderboard: the user's own entry in a header and every entry as a
 * RecyclerView row. onCreate binds the views, then loadRankings either parses cached JSON from
 * "robot_talk" or fetches it through AnswerRankingsApi. Both paths end in applyRankings, which
 * fills rankingsDataMe and rankingsDataList, and then bindMyRanking, which fills the header and
 * attaches the adapter that reads that list. The header and the rows use the same rule: ranks 1 to
 * 3 show a medal image, any other rank shows its number.
 */
package com.garsato.activity.answermatch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garsato.activity.R;
import com.garsato.api.AnswerRankingsApi;
import com.garsato.bean.AnswerRankings;
import com.garsato.util.CommonUtils;

import java.util.List;

public class AnswerMatchRankingsActivity
  extends Activity
{
  @BindView(R.id.answer_match_rankings_iv_close)
  ImageView mImgClose;
  @BindView(R.id.answer_match_rankings_activity_iv_ranking)
  ImageView mImgRanking;
  @BindView(R.id.answer_match_rankings_list)
  RecyclerView mRecyclerView;
  @BindView(R.id.answer_match_rankings_activity_tv_count)
  TextView mTxtCount;
  @BindView(R.id.answer_match_rankings_activity_tv_nickname)
  TextView mTxtNickname;
  @BindView(R.id.answer_match_rankings_activity_tv_ranking)
  TextView mTxtRanking;
  @BindView(R.id.answer_match_rankings_activity_tv_token)
  TextView mTxtToken;
  private RankingsAdapter rankingsAdapter;
  /**
   * Rows for the list, set by applyRankings; the adapter reads them on every count and bind, so it
   * is attached only after they are filled.
   */
  private List<AnswerRankings.Data.RankingData> rankingsDataList;
  /**
   * The user's own entry, shown in the header views.
   */
  private AnswerRankings.Data.RankingData rankingsDataMe;
  private SharedPreferences socialPrefs;
  
  private void initListeners()
  {
    // Set before loadRankings runs, because bindMyRanking reads the nickname from these
    // preferences, even on the cached path that runs inside onCreate.
    this.socialPrefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
    this.mImgClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        AnswerMatchRankingsActivity.this.finish();
      }
    });
  }
  
  /**
   * Ranks 1-3 show a medal image and any other value shows the number. INVISIBLE is used so
   * the hidden view keeps its layout space.
   */
  private void setRankingIcon(int rank)
  {
    switch (rank)
    {
    default: 
      this.mImgRanking.setVisibility(View.INVISIBLE);
      this.mTxtRanking.setVisibility(View.VISIBLE);
      this.mTxtRanking.setText(String.valueOf(rank));
      return;
    case 3: 
      this.mImgRanking.setVisibility(View.VISIBLE);
      this.mTxtRanking.setVisibility(View.INVISIBLE);
      this.mImgRanking.setImageResource(R.drawable.answer_match_rankings_activity_ic_3rd);
      return;
    case 2: 
      this.mImgRanking.setVisibility(View.VISIBLE);
      this.mTxtRanking.setVisibility(View.INVISIBLE);
      this.mImgRanking.setImageResource(R.drawable.answer_match_rankings_activity_ic_2nd);
      return;
    case 1: 
      this.mImgRanking.setVisibility(View.VISIBLE);
      this.mTxtRanking.setVisibility(View.INVISIBLE);
      this.mImgRanking.setImageResource(R.drawable.answer_match_rankings_activity_ic_1st);
    }
  }
  
  private void applyRankings(AnswerRankings rankings)
  {
    // A null response leaves both fields as they were.
    if (rankings != null)
    {
      AnswerRankings.Data data = rankings.getData();
      this.rankingsDataMe = data.getRank();
      this.rankingsDataList = data.getRanking();
    }
  }
  
  private void bindMyRanking()
  {
    // Falls back to a fixed default nickname when "social_nick" is not stored.
    this.mTxtNickname.setText(this.socialPrefs.getString("social_nick", "我自己"));
    this.mTxtCount.setText(String.valueOf(this.rankingsDataMe.getRight_num()));
    this.mTxtToken.setText(String.valueOf(this.rankingsDataMe.getScore()));
    setRankingIcon(this.rankingsDataMe.getIndex());
    // A new adapter is created on each call, so the rows read the list that applyRankings just
    // set.
    this.rankingsAdapter = new RankingsAdapter();
    this.mRecyclerView.setAdapter(this.rankingsAdapter);
    this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
  }
  
  // Uses the cached rankings if they are at most five minutes old.
  private void loadRankings()
  {
    // Cache age in milliseconds: now minus the stored save time, which is 0 if no time was ever
    // saved.
    long elapsed = System.currentTimeMillis();
    SharedPreferences prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
    long refreshTime = prefs.getLong("db_rankings_refresh_time ", 0L);
    elapsed -= refreshTime;
    String json = prefs.getString("db_ranking_list", "");
    // An empty string means nothing is cached, so the rankings are always fetched.
    if (!json.isEmpty())
    {
      // 300000 ms is five minutes. Saved at 1,000,000 with now 1,250,000 gives 250000, so the
      // cache is used; with no saved time the age is the whole clock value and a fetch follows.
      if (elapsed <= 300000L)
      {
        applyRankings(new Gson().fromJson(json, AnswerRankings.class));
        bindMyRanking();
        return;
      }
      fetchRankings();
      return;
    }
    fetchRankings();
  }
  
  private void fetchRankings()
  {
    // On success the result goes through the same applyRankings and bindMyRanking as the cached
    // path. On failure only a network error message appears and no adapter is attached.
    AnswerRankingsApi.fetch(this, new AnswerRankingsApi.RankingsCallback()
    {
      @Override
      public void onFailure()
      {
        CommonUtils.showNetworkError(AnswerMatchRankingsActivity.this.getBaseContext());
      }
      
      @Override
      public void onSuccess(AnswerRankings rankings)
      {
        AnswerMatchRankingsActivity.this.applyRankings(rankings);
        AnswerMatchRankingsActivity.this.bindMyRanking();
      }
    });
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Hides the title bar and goes fullscreen. The title call must come before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.answer_match_rankings_layout);
    // Must follow setContentView, so the @BindView fields exist before initListeners and
    // loadRankings use them.
    ButterKnife.bind(this);
    initListeners();
    loadRankings();
  }
  
  /**
   * Creates RankingsViewHolder rows; each row's bindItem reads the activity's list directly by
   * position.
   */
  class RankingsAdapter
    extends RecyclerView.Adapter<RankingsViewHolder>
  {
    RankingsAdapter() {}
    
    @Override
    public int getItemCount()
    {
      return AnswerMatchRankingsActivity.this.rankingsDataList.size();
    }
    
    @Override
    public void onBindViewHolder(RankingsViewHolder holder, int position)
    {
      holder.bindItem(position);
    }
    
    @Override
    public RankingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View view = LayoutInflater.from(AnswerMatchRankingsActivity.this.getBaseContext()).inflate(R.layout.answer_match_rankings_item_layout, null);
      return new RankingsViewHolder(view);
    }
  }
  
  class RankingsViewHolder
    extends RecyclerView.ViewHolder
  {
    @BindView(R.id.answer_match_rankings_activity_item_iv_ranking)
    ImageView mImgRanking;
    @BindView(R.id.answer_match_rankings_activity_item_tv_count)
    TextView mTxtCount;
    @BindView(R.id.answer_match_rankings_activity_item_tv_nickname)
    TextView mTxtNickname;
    @BindView(R.id.answer_match_rankings_activity_item_tv_ranking)
    TextView mTxtRanking;
    @BindView(R.id.answer_match_rankings_activity_item_tv_token)
    TextView mTxtToken;
    
    public RankingsViewHolder(View view)
    {
      super(view);
      // Fills the five @BindView fields through the generated RankingsViewHolder_ViewBinding.
      ButterKnife.bind(this, view);
    }
    
    public void bindItem(int position)
    {
      AnswerRankings.Data.RankingData rankingData = AnswerMatchRankingsActivity.this.rankingsDataList.get(position);
      int index = rankingData.getIndex();
      // Same medal-or-number rule as setRankingIcon, applied to this row's own views.
      switch (index)
      {
      default: 
        this.mImgRanking.setVisibility(View.INVISIBLE);
        this.mTxtRanking.setVisibility(View.VISIBLE);
        this.mTxtRanking.setText(String.valueOf(index));
        break;
      case 3: 
        this.mImgRanking.setVisibility(View.VISIBLE);
        this.mTxtRanking.setVisibility(View.INVISIBLE);
        this.mImgRanking.setImageResource(R.drawable.answer_match_rankings_activity_ic_3rd);
        break;
      case 2: 
        this.mImgRanking.setVisibility(View.VISIBLE);
        this.mTxtRanking.setVisibility(View.INVISIBLE);
        this.mImgRanking.setImageResource(R.drawable.answer_match_rankings_activity_ic_2nd);
        break;
      case 1: 
        this.mImgRanking.setVisibility(View.VISIBLE);
        this.mTxtRanking.setVisibility(View.INVISIBLE);
        this.mImgRanking.setImageResource(R.drawable.answer_match_rankings_activity_ic_1st);
      }
      // Nickname, getRight_num and score are set for every row, whatever its rank.
      this.mTxtNickname.setText(rankingData.getNick());
      this.mTxtCount.setText(String.valueOf(rankingData.getRight_num()));
      this.mTxtToken.setText(String.valueOf(rankingData.getScore()));
    }
  }
}
