/*
 * Shows an entry screen with back, listen and write buttons: listen opens VoiceBottleActivity and
 * write opens PaperBottleActivity.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garsato.R;

import unnamed.BaseSessionActivity;
import unnamed.WindowUtils;

public class DriftBottleActivity extends BaseSessionActivity {

  @BindView(R.id.btn_write)
  Button mBtnToWrite;
  @BindView(R.id.btn_listen)
  Button mBtnToListen;
  @BindView(R.id.ib_back)
  ImageButton mBtnBack;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowUtils.setupWindow(getApplicationContext(), getWindow());
    setContentView(R.layout.drift_bottle_main_activity);
    ButterKnife.bind(this);
  }

  /**
   * Every click, including back, ends with finish(), so this screen never stays beneath the
   * activity it starts. For back, intent stays null, so that click only closes the screen.
   */
  @OnClick({ R.id.ib_back, R.id.btn_listen, R.id.btn_write }) public void onClick(View view) {
    Intent intent = null;
    switch (view.getId()) {
      case R.id.btn_listen:
        intent = new Intent(this, VoiceBottleActivity.class);
        break;
      case R.id.btn_write:
        intent = new Intent(this, PaperBottleActivity.class);
        break;
    }
    if (intent != null) {
      startActivity(intent);
    }
    finish();
  }

  /**
   * Window setup runs here as well as in onCreate, so it is applied again each time the activity
   * returns to the foreground.
   */
  @Override protected void onResume() {
    super.onResume();
    WindowUtils.setupWindow(getApplicationContext(), getWindow());
  }
}
