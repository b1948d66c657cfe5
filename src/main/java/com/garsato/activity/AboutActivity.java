/*
 * Builds an about screen that shows the installed version name and offers links to feedback, a
 * forum page, a microblog page and the app market, plus a manual update check. On creation it
 * posts to a config endpoint and, from the JSON reply, fills in a group number and reveals
 * per-channel "active" markers. Tapping the version row fetches a version JSON and compares its
 * versionCode with the installed one; a newer code opens a dialog linking to a download page. The
 * newVersionCode and newVersionName fields carry the fetched values from checkUpdate's callback to
 * showUpdateDialog. The forum and market actions also start AchievementService when AchievementDb
 * has no row for their item.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsato.util.AchievementDb;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

	/**
	 * Assigned in initData and used as the context for HTTP calls, dialogs, toasts and intents.
	 */
	private Context context;
	/**
	 * Holds -1 until a version response is parsed, then the server's versionCode.
	 */
	private int newVersionCode;
	private String newVersionName;

	// 获取活动配置
	private void loadConfig() {
		// The form body is empty, so only the URL selects which config is returned.
		HashMap<String, String> postdata = new HashMap<String, String>();
		HttpHelper.postForm(context,
				"http://www.app-config.example/index.php?mod=garsato&act=appconfig",
				postdata, new HttpHelper.StringCallback() {

					@Override
					public void onSuccess(String result) {
						CommonUtils.log("getConfig success: " + result);
						try {
							JSONObject json = new JSONObject(result);
							// The expected shape is {"android":{"qqQun":...,
							// "activity":{"YY":1,...}}}; a missing object throws JSONException,
							// which skips every step after it.
							json = json.getJSONObject("android");
							if (json.has("qqQun")) {
								String qqQun = json.getString("qqQun");
								final TextView qqQunTv = (TextView) findViewById(R.id.QQqun_code);
								qqQunTv.setText(qqQun);
							}

							// json now points at the nested "activity" object, so the flags below
							// are read there, not from "android".
							json = json.getJSONObject("activity");
							// Each marker is shown only when its key exists and equals 1; for
							// example "weibo":0 or an absent key leaves that view as the layout
							// defines it.
							if (json.has("YY") && json.getInt("YY") == 1) {
								findViewById(R.id.YY_active).setVisibility(
										View.VISIBLE);
							}

							if (json.has("QQqun")
									&& json.getInt("QQqun") == 1) {
								findViewById(R.id.QQqun_active).setVisibility(
										View.VISIBLE);
							}

							if (json.has("weibo") && json.getInt("weibo") == 1) {
								findViewById(R.id.weibo_active)
										.setVisibility(View.VISIBLE);
							}

							if (json.has("tieba") && json.getInt("tieba") == 1) {
								findViewById(R.id.tieba_active).setVisibility(
										View.VISIBLE);
							}

							if (json.has("wechat")
									&& json.getInt("wechat") == 1) {
								findViewById(R.id.wechat_active).setVisibility(
										View.VISIBLE);
							}

						} catch (JSONException e) {

							ThrowableExtension.printStackTrace(e);
						}
					}

					@Override
					public void onFailure() {
					}
				});
	}

	// 显示当前版本
	private void showCurrentVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			final TextView default_v = (TextView) findViewById(R.id.ver_code);
			default_v.setText(version);

		} catch (Exception e) {
		}
	}

	// 检查是否有最新版本
	private void checkUpdate() {
		// Reset before each request so an empty or failed reply never leaves values from an
		// earlier check.
		newVersionCode = -1;
		newVersionName = "";
		final String checkUrl = "http://www.app-config.example/cms/ver.json";

		HttpHelper.get(context, checkUrl, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String result) {
				CommonUtils.log("checkUpdate: " + result);
				try {
					JSONObject newVerJson = new JSONObject(result);
					// An empty object {} produces neither a toast nor a dialog.
					if (newVerJson.length() > 0) {
						// The code is read as a string and parsed, for example "15" becomes 15; a
						// non-numeric value throws and is caught below.
						newVersionCode = Integer.parseInt(newVerJson
								.getString("versionCode"));
						newVersionName = newVerJson.getString("versionName");

						int curVersionCode = HttpConfig.getVerCode(context);
						// Example: fetched 15 against installed 14 shows the dialog, while 14
						// against 14 shows the up-to-date toast.
						if (newVersionCode > curVersionCode) {
							showUpdateDialog();
						} else {
							CommonUtils.showToast(context, "当前已经是最新版本", Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}

	// 显示更新提示
	private void showUpdateDialog() {
		// The message combines the installed name with newVersionName, which was set by the
		// checkUpdate response that triggered this dialog.
		String curVersionName = HttpConfig.getVerName(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新");
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(curVersionName);
		sb.append(", 发现新版本:");
		sb.append(newVersionName);
		sb.append(", 是否更新?");
		builder.setMessage(sb.toString());
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 跳转到应用宝
				Uri uri = Uri
						.parse("http://a.app.qq.com/o/down/com.garsato.activity");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}
		});
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void onViewClick(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			finish();
			return;

		case R.id.version: {
			checkUpdate();
			return;
		}
		case R.id.market: {
			try {
				 // If no app handles the market: scheme, startActivity throws before the delayed
				 // check is posted, so only the toast in the catch runs.
				 Uri uri = Uri.parse("market://details?id=" +
				 getPackageName());
				 Intent it = new Intent(Intent.ACTION_VIEW, uri);
				 it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(it);
				 // 三秒后检查是否评论过
				 final Handler handler = new Handler();
				 Runnable runnable = new Runnable() {
				
				 @Override
				 public void run() {
				 AchievementDb db = new AchievementDb(AboutActivity.this);
				 Cursor cursor = db.queryAchievement("comment");
				 if (cursor.getCount() == 0) {
				 Intent it = new Intent(AboutActivity.this,
				 AchievementService.class);
				 it.putExtra("achitem", "comment");
				 startService(it);
				 }
				 cursor.close();
				 }
				 };
				 handler.postDelayed(runnable, 3 * 1000);
				 
				return;
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "找不到应用市场!", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		case R.id.feedback:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(context, FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;

		case R.id.tieba: {
			// Same pattern for "totieba", checked before the page opens; the cursor is closed
			// whether or not the service starts.
			AchievementDb db = new AchievementDb(this);
			Cursor cursor = db.queryAchievement("totieba");
			if (cursor.getCount() == 0) {
				Intent it = new Intent(this, AchievementService.class);
				it.putExtra("achitem", "totieba");
				startService(it);
			}
			cursor.close();
			Intent intent = new Intent(context, WebActivity.class);
			// Page settings go through static fields on WebActivity rather than intent extras, so
			// they are assigned before startActivity.
			WebActivity.showTopBar = false;
			WebActivity.pageType = "tieba";
			final String url = "http://tieba.baidu.com/mo/q/m?word=%E8%81%8A%E5%A4%A9%E5%A5%B3%E4%BB%86&page_from_search=index&tn6=bdISP&tn4=bdKSW&tn7=bdPSB&lm=16842752&lp=6093&sub4=%E8%BF%9B%E5%90%A7&pn=0&";
			WebActivity.startUrl = url;
			startActivity(intent);
			break;
		}

		case R.id.weibo: {
			WebActivity.showTopBar = false;
			WebActivity.pageType = "weibo";
			final String url = "http://weibo.com/u/1000000001";
			WebActivity.startUrl = url;
			Intent testItex = new Intent(context, WebActivity.class);
			startActivity(testItex);
			break;
		}

		default:
			break;
		}

	}

	@Override
	protected void initData() {
		// This must be set before loadConfig or checkUpdate run, since both pass context to
		// HttpHelper.
		context = this;
	}

	@Override
	protected void initViews() {
		// All six views route clicks through this activity to onViewClick, which dispatches by id.
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.version).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.tieba).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);
		findViewById(R.id.market).setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadConfig finishes later in its callback; showCurrentVersion fills the version text at
		// once from PackageManager.
		loadConfig();
		showCurrentVersion();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the StatService.onResume call below.
		com.baidu.mobstat.StatService.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onResume(context);
		// Registers this activity with the application singleton on every resume.
		GarsatoApplication.getInstance().setActivity(this);
	}

}
