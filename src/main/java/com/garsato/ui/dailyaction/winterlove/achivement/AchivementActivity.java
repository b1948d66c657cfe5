package com.garsato.ui.dailyaction.winterlove.achivement;

import android.os.Bundle;

import com.garsato.R;

import unnamed.BaseSessionActivity;

/**
 * The winter-love achievements: the power rankings, current (rankings_type 0) or all-time (1).
 */
public class AchivementActivity extends BaseSessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winter_love_achi_activity_layout);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_power).setOnClickListener(v -> showRankings(0));
        findViewById(R.id.btn_history_power).setOnClickListener(v -> showRankings(1));
        showRankings(0);
    }

    private void showRankings(int rankingsType) {
        PowerRankingsFragment fragment = new PowerRankingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rankings_type", rankingsType);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
