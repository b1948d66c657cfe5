package com.garsato.ui.dailyaction.winterlove.explore;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.ExploreStageBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.EventMessage;
import unnamed.RetrofitFactory;

/**
 * The stages of one exploration scene ("scene_id" 1 to 6) with the stars won on each. A tap starts
 * the stage's fight in StageDialog; when its result dialog closes the scene reloads.
 */
public class StageActivity extends BaseSessionActivity {
    private int sceneId;
    private TextView mTxtEnergyValue;
    private TextView mTxtPower;
    private final List<ExploreStageBean.StageBean> stages = new ArrayList<>();
    private RecyclerView.Adapter<StageViewHolder> adapter;
    private StageDialog stageDialog;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winter_love_explore_stage_activity_layout);
        sceneId = getIntent().getIntExtra("scene_id", 1);
        mTxtEnergyValue = findViewById(R.id.tv_energy_value);
        mTxtPower = findViewById(R.id.tv_power);
        ((TextView) findViewById(R.id.tv_stage)).setText(getString(R.string.winter_love_explore_scene, sceneId));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<StageViewHolder>() {
            @Override
            public StageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new StageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.winter_love_explore_stage_item_layout, parent, false));
            }

            @Override
            public void onBindViewHolder(StageViewHolder holder, int position) {
                int stageId = position + 1;
                holder.mTxtName.setText(getString(R.string.winter_love_explore_stage, sceneId, stageId));
                holder.mTxtStar.setText(getString(R.string.winter_love_explore_stage_star, stages.get(position).getStar()));
                holder.itemView.setOnClickListener(v -> openStage(stageId));
            }

            @Override
            public int getItemCount() {
                return stages.size();
            }
        };
        recyclerView.setAdapter(adapter);
        loadStages();
    }

    private void loadStages() {
        RetrofitFactory.getInstance().getApi()
                .fetchExploreStage(ApiParams.stageParams(sceneId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<ExploreStageBean>() {
                    @Override
                    protected void onSuccess(ExploreStageBean data) {
                        mTxtEnergyValue.setText(String.valueOf(data.getUser().getEnergy()));
                        mTxtPower.setText(String.valueOf(data.getUser().getPower()));
                        stages.clear();
                        stages.addAll(data.getStage());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void openStage(int stageId) {
        stageDialog = new StageDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("scene_id", sceneId);
        bundle.putInt("stage_id", stageId);
        stageDialog.setArguments(bundle);
        stageDialog.show(getSupportFragmentManager(), "StageDialog");
    }

    /** ExploreResultDialog posts "closeStageDialog" when it closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EventMessage msg) {
        if ("closeStageDialog".equals(msg.getMessage())) {
            loadStages();
            EventBus.getDefault().post(new EventMessage("updateExplore"));
        }
    }

    @Override
    protected void onDestroy() {
        if (stageDialog != null) {
            stageDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    static class StageViewHolder extends RecyclerView.ViewHolder {
        final TextView mTxtName;
        final TextView mTxtStar;

        StageViewHolder(View itemView) {
            super(itemView);
            mTxtName = itemView.findViewById(R.id.tv_name);
            mTxtStar = itemView.findViewById(R.id.tv_star);
        }
    }
}
