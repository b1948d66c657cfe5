/*
 * Settings screen with one toggle that stores a "vibrator" boolean in the private "robot_talk"
 * preferences, default true. It fills the BaseActivity hooks: initData opens the preferences and
 * initViews reads them, so initData has to run before initViews. Every toggle change is written at
 * once, and onResume registers this screen with the application object.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;

/**
 * 控制相关设置
 */
public class CtrlSettingsActivity extends BaseActivity {

	private SharedPreferences preferences;
	private ToggleButton vibratorToggle;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_ctrlsettings);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.ctrl_ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		preferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ctrl_ib_back).setOnClickListener(this);
		vibratorToggle = (ToggleButton) findViewById(R.id.ctrl_tb_vibrator);
		// A missing key counts as on, so vibration is enabled until the user turns it off.
		if (preferences.getBoolean("vibrator", true)) {
			vibratorToggle.setChecked(true);
		} else {
			vibratorToggle.setChecked(false);
		}
		vibratorToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("vibrator", isChecked);
						// commit writes synchronously on the UI thread, so the value is stored
						// before the listener returns.
						editor.commit();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Tells the application object that this screen is now the current activity on every
		// resume, not only on creation.
		GarsatoApplication.getInstance().setActivity(this);
	}

}
