package com.garsato.activity;

import android.view.View;

/**
 * 我的奖励, opened from the gold egg screen. No call of the app fetches a list of the user's
 * rewards, so the page shows its notice (string myreward_notice) and a back button.
 */
public class MyrewardActivity extends BaseActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_myreward);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.myreward_iv_back).setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		if (v.getId() == R.id.myreward_iv_back) {
			finish();
		}
	}
}
