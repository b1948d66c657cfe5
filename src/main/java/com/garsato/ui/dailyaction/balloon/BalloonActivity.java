package com.garsato.ui.dailyaction.balloon;

import android.os.Bundle;
import android.view.View;

import com.garsato.R;
import com.garsato.bean.dailyaction.balloon.BalloonPageBean;
import com.garsato.bean.dailyaction.balloon.BalloonRankingsBean;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.RetrofitFactory;
import unnamed.ViewUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 国庆气球 (event key nationalday_action), opened from the event list: loads the event page and its
 * rankings (GameApi fetchBalloonPage / fetchBalloonRankings) and shows the page once they answer.
 * Neither bean names any field, so the page shows the event's banner only.
 */
public class BalloonActivity extends BaseSessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balloon_activity_layout);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        RetrofitFactory.getInstance().getApi().fetchBalloonPage(ApiParams.build("balloon.main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<BalloonPageBean>() {
                    @Override
                    protected void onSuccess(BalloonPageBean data) {
                        ViewUtils.show(findViewById(R.id.ll_balloon_main));
                        loadRankings();
                    }
                });
    }

    private void loadRankings() {
        RetrofitFactory.getInstance().getApi().fetchBalloonRankings(ApiParams.build("balloon.board"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<BalloonRankingsBean>() {
                    @Override
                    protected void onSuccess(BalloonRankingsBean data) {
                        ViewUtils.show(findViewById(R.id.tv_balloon_rankings));
                    }
                });
    }
}
