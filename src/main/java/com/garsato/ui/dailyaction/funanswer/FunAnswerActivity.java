package com.garsato.ui.dailyaction.funanswer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.bean.dailyaction.funanswer.FunAnswerPageBean;
import com.garsato.bean.dailyaction.funanswer.FunAnswerRankingsBean;
import com.garsato.ui.vip.VipActivity;
import com.garsato.util.CommonUtils;
import com.garsato.widget.LoadingView;
import com.garsato.widget.PayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.GameApi2;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 趣味答题 main page, opened from the event list: the user's quiz cards and points (fun_quiz.main_page),
 * the board's top three and the user's own ranking (fun_quiz.board), and the entries to the three
 * checkpoint layers, the hall of fame, the full board, VIP and buying quiz cards.
 * Views are bound by FunAnswerActivity_ViewBinding.
 */
public class FunAnswerActivity extends BaseSessionActivity {
    LoadingView mLoadingView;
    NestedScrollView mSvMain;
    ImageButton mBtnBack;
    TextView mTxtRankingFail;
    CircleImageView mImgMyAvatar;
    TextView mTxtMyRanking;
    TextView mTxtTotalCard;
    TextView mTxtMyScore;
    TextView mTxtMyNickname;
    TextView mTxtMoreRanking;
    CircleImageView mImg1stAvatar;
    TextView mTxt1stScore;
    TextView mTxt1stNickname;
    CircleImageView mImg2ndAvatar;
    TextView mTxt2ndScore;
    TextView mTxt2ndNickname;
    CircleImageView mImg3rdAvatar;
    TextView mTxt3rdScore;
    TextView mTxt3rdNickname;
    RecyclerView mRecyclerView;

    private PayDialog buyCardDialog;
    private boolean wechatPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fun_answer_activity_layout);
        ButterKnife.bind(this);
        ViewUtils.show(mLoadingView);
        mLoadingView.start();
        loadUserData();
        loadBoard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // after a WeChat payment the cards are read again from the server
        if (wechatPending) {
            wechatPending = false;
            loadUserData();
        }
    }

    private void loadUserData() {
        RetrofitFactory.getInstance().getApi().getFunQuizMainPage(ApiParams.build("fun_quiz.main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<FunAnswerPageBean>() {
                    @Override
                    protected void onSuccess(FunAnswerPageBean data) {
                        FunAnswerPageBean.UserBean user = data.getUser();
                        mTxtTotalCard.setText(String.valueOf(user.getQuizCard()));
                        mTxtMyScore.setText(String.valueOf(user.getTotalPoints()));
                        Glide.with(getApplicationContext()).load(user.getHeadshow()).into(mImgMyAvatar);
                        mLoadingView.stop();
                        ViewUtils.hide(mLoadingView);
                        ViewUtils.show(mSvMain);
                    }
                });
    }

    private void loadBoard() {
        RetrofitFactory.getInstance().getApi().getFunQuizBoard(ApiParams.build("fun_quiz.board"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<FunAnswerRankingsBean>() {
                    @Override
                    protected void onSuccess(FunAnswerRankingsBean data) {
                        showBoard(data);
                    }

                    @Override
                    protected void onFailWithData(FunAnswerRankingsBean data, String msg) {
                        ViewUtils.show(mTxtRankingFail);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ViewUtils.show(mTxtRankingFail);
                    }
                });
    }

    private void showBoard(FunAnswerRankingsBean data) {
        ViewUtils.hide(mTxtRankingFail);
        FunAnswerRankingsBean.UserBean user = data.getUser();
        mTxtMyNickname.setText(user.getNick());
        mTxtMyRanking.setText(user.getRank() > 0 ? String.valueOf(user.getRank()) : "未上榜");
        List<FunAnswerRankingsBean.BoardBean> board = data.getBoard() == null
                ? new ArrayList<>() : data.getBoard();
        ImageView[] avatars = {mImg1stAvatar, mImg2ndAvatar, mImg3rdAvatar};
        TextView[] scores = {mTxt1stScore, mTxt2ndScore, mTxt3rdScore};
        TextView[] nicks = {mTxt1stNickname, mTxt2ndNickname, mTxt3rdNickname};
        for (int i = 0; i < 3 && i < board.size(); i++) {
            Glide.with(getApplicationContext()).load(board.get(i).getHeadshow()).into(avatars[i]);
            scores[i].setText(String.valueOf(board.get(i).getTotal_points()));
            nicks[i].setText(board.get(i).getNick());
        }
        // the places after the top three
        final List<FunAnswerRankingsBean.BoardBean> rest = board.size() > 3
                ? board.subList(3, board.size()) : new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FunAnswerRankingsBean.BoardBean item = rest.get(position);
                ((TextView) holder.itemView).setText(item.getIndex() + "  " + item.getNick() + "  " + item.getTotal_points());
            }

            @Override
            public int getItemCount() {
                return rest.size();
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_more_ranking:
                startActivity(new Intent(this, FunAnswerRankingsActivity.class));
                break;
            case R.id.ib_hall:
                startActivity(new Intent(this, FunAnswerHallActivity.class));
                break;
            case R.id.rl_type1:
            case R.id.rl_type2:
            case R.id.rl_type3:
                int type = view.getId() == R.id.rl_type1 ? 1 : view.getId() == R.id.rl_type2 ? 2 : 3;
                startActivity(new Intent(this, CheckpointActivity.class).putExtra("type", type));
                break;
            case R.id.btn_buy_vip:
                startActivity(new Intent(this, VipActivity.class));
                break;
            case R.id.ib_buy_card:
                showBuyCardDialog();
                break;
            default:
                break;
        }
    }

    /** Quiz cards are sold as in CheckpointActivity (payFor "16"). */
    private void showBuyCardDialog() {
        buyCardDialog = new PayDialog.PayDialogBuilder(this, this)
                .setWechatAvailable(WechatPayManager.getInstance(this).isWxInstalled())
                .setTitle("购买答题卡")
                .setConfigs("[{\"id\":1,\"time\":\"购6送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"5.0\",\"discountMoney\":\"5.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购4送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.5,\"discountMoney\":\"3.5\",\"tip\":\"\"},{\"id\":3,\"time\":\"1张次数卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.0,\"discountMoney\":\"1.0\",\"tip\":\"\"}]")
                .setPayListener((v, cardId, cardInfo, payWay) -> {
                    buyCardDialog.dismiss();
                    GameApi2.getPayOrder("", cardId, "聊天女仆" + cardInfo + "会员增值服务", "16", payWay,
                            new GameApi2.PayOrderCallback() {
                                @Override
                                public void onFailure6() {
                                    CommonUtils.showNetworkError(FunAnswerActivity.this);
                                }

                                @Override
                                public void onSuccess6(String response) {
                                    pay(response, payWay);
                                }
                            });
                })
                .create();
        buyCardDialog.show();
    }

    private void pay(String response, int payWay) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("ret") != 0) {
                CommonUtils.showToast(this, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
            } else if (payWay == 0) {
                String orderInfo = json.getString("orderInfo");
                new Thread(() -> {
                    String result = new PayTask(FunAnswerActivity.this).pay(orderInfo, true);
                    runOnUiThread(() -> {
                        if (result.contains("resultStatus={9000}") || result.contains("resultStatus={8000}")) {
                            loadUserData();
                        } else {
                            CommonUtils.showToast(this, "支付失败", Toast.LENGTH_LONG);
                        }
                    });
                }).start();
            } else {
                wechatPending = true;
                WechatPayManager.getInstance(this).pay(json.getString("prepay_id"), json.getLong("createtime"));
            }
        } catch (Exception e) {
            CommonUtils.showNetworkError(this);
        }
    }
}
