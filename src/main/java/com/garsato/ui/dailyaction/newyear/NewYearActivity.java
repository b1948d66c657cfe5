package com.garsato.ui.dailyaction.newyear;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.dailyaction.newyear.BreakEggBean;
import com.garsato.bean.dailyaction.newyear.NewYearPageBean;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.RetrofitFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 新年砸金蛋, opened from the event list: the user's hammers and blessing (break_eggs.main_page).
 * Hitting the egg (break_eggs.get_break_egg) brings a question (QuestionDialog) or a reward
 * (RewardDialog); the reward record opens RewardRecordActivity.
 */
public class NewYearActivity extends BaseSessionActivity implements View.OnClickListener {
    private TextView mTxtHammer;
    private TextView mTxtBlessValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_year_activity_layout);
        mTxtHammer = (TextView) findViewById(R.id.tv_hammer);
        mTxtBlessValue = (TextView) findViewById(R.id.tv_bless_value);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.iv_egg).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        loadPage();
    }

    private void loadPage() {
        RetrofitFactory.getInstance().getApi().fetchNewYearPage(ApiParams.build("break_eggs.main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<NewYearPageBean>() {
                    @Override
                    protected void onSuccess(NewYearPageBean data) {
                        NewYearPageBean.EggBean egg = data.getEgg();
                        mTxtHammer.setText("锤子：" + egg.getHammer());
                        mTxtBlessValue.setText("祝福值：" + egg.getBlessValue());
                    }
                });
    }

    private void breakEgg() {
        RetrofitFactory.getInstance().getApi().requestBreakEgg(ApiParams.build("break_eggs.get_break_egg"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<BreakEggBean>() {
                    @Override
                    protected void onSuccess(BreakEggBean bean) {
                        Bundle args = new Bundle();
                        if (bean.getQuiz() != null) {
                            args.putString("question", bean.getQuiz().getQuestion());
                            args.putParcelable("choices", bean.getQuiz().getChoices());
                            QuestionDialog dialog = new QuestionDialog();
                            dialog.setArguments(args);
                            dialog.show(getSupportFragmentManager(), "QuestionDialog");
                        } else {
                            args.putInt("id", bean.getId());
                            args.putString("name", bean.getName());
                            args.putInt("NORMAL_VALUE", bean.getValue());
                            args.putInt("is_right", 1);
                            RewardDialog dialog = new RewardDialog();
                            dialog.setArguments(args);
                            dialog.show(getSupportFragmentManager(), "RewardDialog");
                        }
                        loadPage();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_egg:
                breakEgg();
                break;
            case R.id.btn_record:
                startActivity(new Intent(this, RewardRecordActivity.class));
                break;
            default:
                break;
        }
    }
}
