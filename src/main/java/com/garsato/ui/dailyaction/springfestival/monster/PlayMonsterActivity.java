package com.garsato.ui.dailyaction.springfestival.monster;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.dailyaction.springfestival.NianGameResultBean;
import com.garsato.bean.dailyaction.springfestival.StartGameBean;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

/**
 * One round of the Nian monster game: the monster jumps around for ROUND_SECONDS, each tap on it
 * is a hit. At the end (or on back) the hits go to the server, which answers the round's score;
 * ResultDialog shows it and finishes this screen. A red packet from the start reply can be caught.
 */
public class PlayMonsterActivity extends BaseSessionActivity {
    static final int ROUND_SECONDS = 30;

    private ImageView mImgMonster;
    private ImageView mImgRedPacket;
    private TextView mTxtHitCount;
    private TextView mTxtTime;
    private final Handler handler = new Handler();
    private final Random random = new Random();
    private StartGameBean.RedPackBean redPacket;
    private int hitCount;
    private int secondsLeft = ROUND_SECONDS;
    private boolean over;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            secondsLeft--;
            mTxtTime.setText(String.valueOf(secondsLeft));
            if (secondsLeft <= 0) {
                endGame(true);
                return;
            }
            moveMonster();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring_monster_play_layout);
        mImgMonster = findViewById(R.id.iv_monster);
        mImgRedPacket = findViewById(R.id.iv_red_packet);
        mTxtHitCount = findViewById(R.id.tv_hit_count);
        mTxtTime = findViewById(R.id.tv_time);
        redPacket = getIntent().getParcelableExtra("red_packet");

        mTxtHitCount.setText("0");
        mTxtTime.setText(String.valueOf(secondsLeft));
        mImgMonster.setOnClickListener(v -> onHit());
        mImgRedPacket.setVisibility(redPacket == null ? View.GONE : View.VISIBLE);
        mImgRedPacket.setOnClickListener(v -> catchRedPacket());
        findViewById(R.id.ib_back).setOnClickListener(v -> endGame(false));
        handler.postDelayed(tick, 1000);
    }

    private void onHit() {
        if (over) return;
        hitCount++;
        mTxtHitCount.setText(String.valueOf(hitCount));
        moveMonster();
    }

    private void moveMonster() {
        View field = (View) mImgMonster.getParent();
        mImgMonster.setTranslationX(random.nextInt(Math.max(1, field.getWidth() - mImgMonster.getWidth())));
        mImgMonster.setTranslationY(random.nextInt(Math.max(1, field.getHeight() - mImgMonster.getHeight())));
    }

    private void catchRedPacket() {
        mImgRedPacket.setVisibility(View.GONE);
        ToastUtils.showToast("抢到红包：礼物 x" + redPacket.getNum());
    }

    @Override public void onBackPressed() {
        endGame(false);
    }

    private void endGame(final boolean finishedGame) {
        if (over) return;
        over = true;
        handler.removeCallbacks(tick);
        RetrofitFactory.getInstance().getApi()
                .endNianGame(ApiParams.buildNianGameOver(hitCount))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<NianGameResultBean>() {
                    @Override protected void onSuccess(NianGameResultBean data) {
                        EventBus.getDefault().post(new EventMessage("updateMonsterData"));
                        showResult(finishedGame, data.getScore());
                    }

                    @Override protected void onFailWithData(NianGameResultBean data, String msg) {
                        super.onFailWithData(data, msg);
                        showResult(finishedGame, 0);
                    }

                    @Override public void onError(Throwable e) {
                        super.onError(e);
                        showResult(finishedGame, 0);
                    }
                });
    }

    private void showResult(boolean finishedGame, int score) {
        if (isFinishing()) return;
        Bundle args = new Bundle();
        args.putBoolean("isFinishedGame", finishedGame);
        args.putInt("hitCount", hitCount);
        args.putInt("score", score);
        ResultDialog dialog = new ResultDialog();
        dialog.setArguments(args);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "ResultDialog");
    }

    @Override protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
