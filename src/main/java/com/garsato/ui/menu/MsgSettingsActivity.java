/*
 * Shows a single toggle backed by the boolean "vibrator" in the private "robot_talk" preferences,
 * which is true when the key has never been written. initViews reads preferences, so it depends on
 * initData having run first. Flipping the toggle writes the new value at once.
 */
package com.garsato.ui.menu;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;

import com.garsato.activity.BaseActivity;

/**
 * 消息设置
 */
public class MsgSettingsActivity extends BaseActivity {
	private ToggleButton mVibratorToggle;
	private SharedPreferences preferences;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_msg_setting);
	}

	@Override
	protected void initData() {
		preferences = getSharedPreferences("robot_talk", MODE_PRIVATE);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ctrl_ib_back).setOnClickListener(this);
		mVibratorToggle = (ToggleButton) findViewById(R.id.ctrl_tb_vibrator);

		// The default of true means a fresh install shows the toggle switched on.
		if (preferences.getBoolean("vibrator", true)) {
			mVibratorToggle.setChecked(true);
		} else {
			mVibratorToggle.setChecked(false);
		}

		// The listener is attached only after setChecked, so setting the initial state does not
		// trigger a redundant write.
		mVibratorToggle
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						SharedPreferences.Editor editor = preferences.edit();
						if (isChecked) {
							editor.putBoolean("vibrator", true);
						} else {
							editor.putBoolean("vibrator", false);
						}
						// apply commits asynchronously and reports no failure, so the stored value
						// may lag the toggle briefly.
						editor.apply();
					}
				});
	}

	@Override
	protected void onViewClick(View view) {
		if (view.getId() == R.id.ctrl_ib_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		((GarsatoApplication)getApplication()).setActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
