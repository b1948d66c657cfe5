/*
 * A settings menu that sends taps on its rows to the message settings, chat style and about
 * screens or to a share dialog. A tap on back closes the screen. onCreate binds views with
 * ButterKnife before initTitle writes to mTxtTitle, which would still be null without that order.
 * Both the statistics events and the ShareSDK setup use the application context held in context.
 */
package com.garsato.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.widget.ShareDialog;

import unnamed.BaseSessionActivity;

/**
 * 设置
 */
public class SettingActivity extends BaseSessionActivity{

	@BindView(R.id.ib_back)
	ImageButton mBtnBack;

	@BindView(R.id.tv_title)
	TextView mTxtTitle;

	@BindView(R.id.rl_msg_setting)
	RelativeLayout mLayoutMsgSetting;

	@BindView(R.id.rl_share)
	RelativeLayout mLayoutSharet;

	@BindView(R.id.rl_about)
	RelativeLayout mLayoutAbout;

	/**
	 * Set in initFields to the application context, not the activity.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ButterKnife.bind(this);
		initFields();
		initTitle();
	}

    private void initFields() {
        context = getApplicationContext();
    }

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTxtTitle.setText("设置");
	}

	/**
	 * The annotation lists no ids here; SettingActivity_ViewBinding attaches listeners for all
	 * five clickable views, chat style included.
	 */
	@OnClick
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.rl_msg_setting:
				openMsgSettings();
				break;
			case R.id.rl_share:
				share();
				break;
			// rl_chat_style has no bound field, yet its listener is attached in the binding class,
			// so this case is reachable.
			case R.id.rl_chat_style:
				openChatStyle();
				break;
			case R.id.rl_about:
				openAbout();
				break;
		}
	}

	/**
	 * 开启自定义聊天界面
	 */
	private void openChatStyle() {
		Intent intent = new Intent(this, ChatStyleActivity.class);
		startActivity(intent);
	}

	/**
	 * 开启关于
	 */
	private void openAbout() {
		// One statistics event is recorded before the about screen is launched.
		StatService.onEvent(context,"100014","aboutView",1);
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 设置新消息通知
	 */
	private void openMsgSettings() {
		Intent intent = new Intent(this, MsgSettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	private void share() {
		StatService.onEvent(context,"200454","share",1);
		// The SDK is initialized again on every share tap, before the dialog is built.
		ShareSDK.initSDK(context);
		ShareDialog shareDialog=new ShareDialog.Builder(this).setTitle("分享聊天女仆，萌萌更爱你哟").setShareType(0).create();
	shareDialog.show();
	}
}
