/*
 * Builds and runs a dialog that shows the user's level, sign-in streak and earned badges.
 * Builder.create inflates the layout and fills it from shared preferences. It then starts a
 * background POST, and achHandler overwrites the level texts and sign-in state with the JSON reply
 * on the Builder's thread. Tapping the sign-in image, once flag allows it, runs signin on another
 * thread; signHandler saves the result and may record and broadcast a new achievement. The badge
 * grid is built from the local achievement database through AblumAdapter, and the total count
 * comes from cached JSON.
 */
package com.garsato.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.activity.HttpConfig;
import com.garsato.ui.IndexActivity;
import com.garsato.activity.R;
import com.garsato.util.AchDBOperation;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain Dialog subclass whose two constructors only pass through; the nested Builder supplies all
 * views, data and behaviour.
 */
@SuppressLint("HandlerLeak")
public class AchievementDialog extends Dialog {

	public AchievementDialog(Context context) {
		super(context);
	}

	public AchievementDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 定义Builder类
	 */
	public static class Builder {
		/**
		 * One Builder serves one dialog: it holds every view and both handlers, so create must run
		 * before either handler or signin is used.
		 */
		Context context;
		Activity activity;
		/**
		 * Created with the no-argument Handler, so it binds to the Looper of the thread that
		 * constructs the Builder, which must be the UI thread for the view updates here; it
		 * receives what 0 with the response body, -1 for a non-200 status or -2 for an exception
		 * from signin.
		 */
		Handler signHandler = new Handler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String str = msg.obj.toString();
					Log.e("TEST", "signin数据：" + str);
					try {
						JSONObject json = new JSONObject(str);
						int ret = json.getInt("ret");
						// On success the streak count goes to the text view and preferences, and
						// flag turns false so further taps are ignored.
						if (ret == 0) {
							int days = json.getInt("days");
							tv_sign.setText(days + "");
							ib_sign.setImageResource(R.drawable.ib_signed);
							flag = false;
							// The time is stored in seconds; the date checks in create and
							// achHandler multiply it by 1000 before formatting.
							Editor editor = sp.edit();
							editor.putLong("last_sign_day",
									System.currentTimeMillis() / 1000);
							editor.putInt("total_sign_days", days);
							editor.commit();
							HttpConfig.showToast(context,
									"签到成功，已连续签到" + days + "天", 0);
							// A reply carrying item also carries title, desc and badge; if any of
							// these is missing, getString or getInt throws and the catch below
							// only logs it.
							if (json.has("item")) {
								String item = json.getString("item");
								String title = json.getString("title");
								String desc = json.getString("desc");
								int badge = json.getInt("badge");
								AchDBOperation achDBOperation = new AchDBOperation(
										context);
								Cursor cursor = achDBOperation
										.getGotAch(item);
								// An achievement already in the local table is skipped, so a
								// repeated award is neither stored again nor announced.
								if (cursor.getCount() == 0) {
									int id = achDBOperation.addGotAch(item,
											title, desc, badge);
									// The dialog is dismissed before the broadcast, so whatever
									// handles the "showachdialog" action shows the new achievement
									// in its place.
									if (id > 0) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setAction("showachdialog");
										intent.putExtra("item", item);
										intent.putExtra("title", title);
										intent.putExtra("desc", desc);
										intent.putExtra("badge", badge);
										context.sendBroadcast(intent);
									}
								}
								cursor.close();
							}
						} else if (ret == 570) {
							// This branch marks the button signed and stores the current time, but
							// it leaves total_sign_days and the shown count as they were.
							ib_sign.setImageResource(R.drawable.ib_signed);
							flag = false;

							Editor editor = sp.edit();
							editor.putLong("last_sign_day",
									System.currentTimeMillis() / 1000);
							editor.commit();
							HttpConfig.showToast(context, "今日已签到", Toast.LENGTH_SHORT);
						} else {
							// Any other ret only shows a toast; flag stays as it was, so the user
							// can tap again.
							HttpConfig
									.showToast(context, "签到失败，请检查网络连接", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e1) {
						// Malformed JSON is only logged, and the user sees no toast.
						Log.e("TEST", "json错误：" + e1.toString());
					}
					break;
				// Both failure codes show the same toast; only the log written in signin tells
				// them apart.
				case -1:
					HttpConfig.showToast(context, "签到失败，请检查网络连接", Toast.LENGTH_SHORT);
					break;
				case -2:
					HttpConfig.showToast(context, "签到失败，请检查网络连接", Toast.LENGTH_SHORT);
					break;
				}
			}
		};

		/**
		 * Assigned in create; achHandler formats with it, so a reply that arrives before create
		 * has run would fail.
		 */
		SimpleDateFormat simpleDateFormat;
		TextView tv_curLevel, tv_nextLevel, tv_days, tv_news, tv_sign;
		ImageView ib_sign;
		/**
		 * Same thread binding as signHandler; it is fed by getLevelAndAchievement with the same 0,
		 * -1 and -2 codes.
		 */
		Handler achHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Replies that arrive after the dialog is closed are dropped, so no toast or
				// preference write happens for them.
				if (dialog.isShowing()) {
					switch (msg.what) {
					case 0:
						String str = msg.obj.toString();
						Log.e("TEST", "AchDialog->" + str);
						try {
							JSONObject json = new JSONObject(str);
							// Each field is optional and is applied on its own, so a partial reply
							// updates only the views it covers.
							if (json.has("level") && json.has("title")) {
								String level_txt = "Lv."
										+ json.get("level").toString() + "  "
										+ json.get("title").toString();
								tv_curLevel.setText(level_txt);
							}
							if (json.has("next_day")) {
								tv_days.setText(json.get("next_day").toString());
							}
							if (json.has("next_level")
									&& json.has("next_title")) {
								String next_level_txt = "Lv."
										+ json.get("next_level").toString()
										+ "  "
										+ json.get("next_title").toString();
								tv_nextLevel.setText(next_level_txt);
							}
							if (json.has("next_prior")) {
								tv_news.setText(json.get("next_prior")
										.toString());
							}
							// The server's streak and last sign-in time overwrite the cached
							// values that create showed first.
							if (json.has("signdays") && json.has("lastsign")) {
								int days = json.getInt("signdays");
								tv_sign.setText(days + "");
								Long lastsign = json.getLong("lastsign");
								Editor editor = sp.edit();
								editor.putInt("total_sign_days", days);
								editor.putLong("last_sign_day", lastsign);
								editor.commit();

								// 判断是否签到过
								String curTimeSet = simpleDateFormat
										.format(System.currentTimeMillis());
								String lastTimeSet = simpleDateFormat
										.format(lastsign * 1000);
								Log.e("TEST", "net:curTimeSet>" + curTimeSet
										+ ",savedTimeSet>" + lastTimeSet);

								// Both times are formatted as yyyyMMdd in the device's default
								// zone, so any two instants on the same local calendar day compare
								// equal and the button shows as already signed; a lastsign from
								// yesterday enables tapping.
								if (curTimeSet.equals(lastTimeSet)) {
									ib_sign.setImageResource(R.drawable.ib_signed);
									flag = false;
								} else {
									ib_sign.setImageResource(R.drawable.ib_sign);
									flag = true;
								}
							}

						} catch (JSONException e) {
							// A parse error also shows a toast, unlike in signHandler.
							Log.e("TEST", "json解析异常:" + e.toString());
							HttpConfig.showToast(context, "获取等级和称号失败", Toast.LENGTH_LONG);
						}
						break;
					case -1:
						HttpConfig.showToast(context, "获取等级和称号失败", Toast.LENGTH_LONG);
						break;
					case -2:
						HttpConfig.showToast(context, "获取等级和称号失败", Toast.LENGTH_LONG);
						break;
					}
				}
			}
		};

		/**
		 * Set in create; both handlers and the check button use it.
		 */
		AchievementDialog dialog;
		private GridView gv_ach;
		private TextView tv_nums;
		private ImageButton ib_check;
		private RelativeLayout layout;

		SharedPreferences sp;
		/**
		 * Gates the sign-in tap; it is false from construction and becomes true only when
		 * achHandler finds that the last sign-in was not today.
		 */
		boolean flag;

		/**
		 * Eight local badge images indexed by badge number minus one, so badge 1 maps to index 0
		 * and badge 8 to index 7.
		 */
		public static final int[] BADGE_COLOR = { R.drawable.iv_badge_1_large,
				R.drawable.iv_badge_2_large, R.drawable.iv_badge_3_large,
				R.drawable.iv_badge_4_large, R.drawable.iv_badge_5_large,
				R.drawable.iv_badge_6_large, R.drawable.iv_badge_7_large,
				R.drawable.iv_badge_8_large };

		/**
		 * Opens the preferences that hold the level, title and sign-in cache; flag starts false,
		 * so sign-in stays disabled until the server answers.
		 */
		public Builder(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
			sp = this.context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
			flag = false;
		}

		/**
		 * Views are looked up first, then the cached state is shown, and only after that do the
		 * network request and the grid fill start.
		 */
		@SuppressLint("SimpleDateFormat")
		public AchievementDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 实例化自定义的Dialog样式
			dialog = new AchievementDialog(context, R.style.Theme_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.dialog_achievement, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			tv_curLevel = (TextView) layout.findViewById(R.id.ach_tv_curlevel);
			tv_nextLevel = (TextView) layout
					.findViewById(R.id.ach_tv_nextlevel);
			tv_days = (TextView) layout.findViewById(R.id.ach_tv_days);
			tv_news = (TextView) layout.findViewById(R.id.ach_tv_news);
			tv_nums = (TextView) layout.findViewById(R.id.ach_tv_nums);
			tv_sign = (TextView) layout.findViewById(R.id.ach_tv_signin);
			gv_ach = (GridView) layout.findViewById(R.id.ach_gv_achievement);
			ib_check = (ImageButton) layout.findViewById(R.id.ach_ib_check);
			// Closes the dialog, then asks the hosting screen to open the achievement page.
			ib_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatService.onEvent(context, "300001", "checkallach", 1);
					// 转到成就类那页
					dialog.dismiss();
					// Precondition: the activity passed to the constructor must be hosted inside
					// an IndexActivity, or this cast throws.
					IndexActivity parentActivity = (IndexActivity) activity
							.getParent();
					parentActivity.toAchievementActivity();
				}
			});
			ib_sign = (ImageView) layout.findViewById(R.id.ach_ib_signin);
			ib_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made before achHandler enables flag, or after a successful sign-in, do
					// nothing.
					if (flag) {
						StatService.onEvent(context, "500001", "signin", 1);
						signin();
					}
				}
			});

			// The cached streak is shown at once so the view is not empty while the request runs.
			int days = sp.getInt("total_sign_days", 0);
			tv_sign.setText(days + "");
			simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Long curTime = System.currentTimeMillis();
			String curTimeSet = simpleDateFormat.format(curTime);
			// With no stored time the default 0 formats to the epoch day, which never equals
			// today, so the unsigned image stays.
			long savedTime = sp.getLong("last_sign_day", 0) * 1000;
			String savedTimeSet = simpleDateFormat.format(savedTime);
			Log.e("TEST", "local:curTimeSet>" + curTime + "," + curTimeSet
					+ ",savedTimeSet>" + savedTime + "," + savedTimeSet);

			// Only the image changes here; flag stays false even on another day until achHandler
			// confirms.
			if (curTimeSet.equals(savedTimeSet)) {
				ib_sign.setImageResource(R.drawable.ib_signed);
			}

			// Without cached values the header reads level 1 with the default title.
			String title = sp.getString("title", "初次相识");
			int level = sp.getInt("level", 1);
			tv_curLevel.setText("Lv." + level + "  " + title);

			dialog.setContentView(layout);

			// The request is asynchronous, so updateAchDialog fills the grid from local data
			// before the reply arrives.
			getLevelAndAchievement();
			updateAchDialog();
			return dialog;
		}

		/**
		 * Sends a form-encoded POST with an 8000 ms connect timeout and an 8000 ms read timeout,
		 * and always answers through signHandler rather than touching views from this worker
		 * thread.
		 */
		final void signin() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpPost httpPost = null;
					String url = "http://www.robotsite.example/index.php?mod=garsato&act=checkSign";
					httpPost = new HttpPost(url);

					String finalString = null;

					// 创建HttpClient对象
					HttpClient hc = null;
					hc = new DefaultHttpClient();
					// 请求超时
					hc.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
					// 读取超时
					hc.getParams()
							.setParameter(
									CoreConnectionPNames.SO_TIMEOUT,
									8000);

					// The openid identifies the user to the server; the channel id is a fixed
					// value.
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();// 参数列表
					params2.add(new BasicNameValuePair("openid", HttpConfig
							.getOpenid(context)));
					params2.add(new BasicNameValuePair("channelid", "2001"));

					try {
						// 添加编码方式
						httpPost.setEntity(new UrlEncodedFormEntity(params2,
								HTTP.UTF_8));
						HttpResponse httpResponse2 = null;

						httpResponse2 = hc.execute(httpPost);
						int statuscode = httpResponse2.getStatusLine()
								.getStatusCode();
						// Only status 200 passes the body on; any other status sends -1, and an
						// exception anywhere, including while reading the body, sends -2.
						if (statuscode == 200) {
							finalString = EntityUtils.toString(httpResponse2
									.getEntity());
							Message message = signHandler.obtainMessage(0,
									finalString);
							signHandler.sendMessage(message);
						} else {
							Log.e("TEST", "signin http error:" + statuscode);
							signHandler.sendEmptyMessage(-1);
						}

					} catch (Exception e) {
						Log.e("TEST", "signin http error:" + e.toString());
						signHandler.sendEmptyMessage(-2);
					}
				}

			}).start();

		}

		/**
		 * Same request pattern as signin, against a different endpoint; its reply goes to
		 * achHandler.
		 */
		private void getLevelAndAchievement() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpPost httpPost = null;
					String url = "http://www.robotsite.example/api.php?cmd=getNick";
					httpPost = new HttpPost(url);

					String finalString = null;

					// 创建HttpClient对象
					HttpClient hc = null;
					hc = new DefaultHttpClient();
					// 请求超时
					hc.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
					// 读取超时
					hc.getParams()
							.setParameter(
									CoreConnectionPNames.SO_TIMEOUT,
									8000);

					List<NameValuePair> params2 = new ArrayList<NameValuePair>();// 参数列表
					params2.add(new BasicNameValuePair("openid", HttpConfig
							.getOpenid(context)));
					params2.add(new BasicNameValuePair("channelid", "2001"));

					try {
						// 添加编码方式
						httpPost.setEntity(new UrlEncodedFormEntity(params2,
								HTTP.UTF_8));
						HttpResponse httpResponse2 = null;

						httpResponse2 = hc.execute(httpPost);
						int statuscode = httpResponse2.getStatusLine()
								.getStatusCode();
						if (statuscode == 200) {
							finalString = EntityUtils.toString(httpResponse2
									.getEntity());

							Message message = achHandler.obtainMessage(0,
									finalString);
							achHandler.sendMessage(message);
						} else {
							Log.e("level dialog", "" + statuscode);
							achHandler.sendEmptyMessage(-1);
						}

					} catch (Exception e) {
						e.printStackTrace();
						achHandler.sendEmptyMessage(-2);
					}
				}

			}).start();
		}

		/**
		 * The total shown after the slash is the number of keys in the cached "achi" object,
		 * falling back to 20 when nothing is cached or parsing fails; earned badges come from the
		 * local database.
		 */
		private void updateAchDialog() {
			// 获取服务器成就总条数
			SharedPreferences sp = context.getSharedPreferences("ach_sp", Context.MODE_PRIVATE);
			// Reads a separate preferences file from the Builder's sp, which this local variable
			// shadows.
			String ach_data = sp.getString("ach_data", null);
			int totalCount = 20;
			if (ach_data != null) {
				try {
					JSONObject json = new JSONObject(ach_data);
					JSONObject achi = json.getJSONObject("achi");
					totalCount = achi.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 获取数据库中已获取的成就
			AchDBOperation achDBOperation = new AchDBOperation(context);
			Cursor cursor = achDBOperation.getAllGotAch();
			// The count is taken from the cursor, so it includes rows that the loop below fails to
			// turn into grid cells.
			final int count = cursor.getCount();
			tv_nums.setText("我的称号（" + count + "/" + totalCount + "）");
			// 生成Map集合
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			while (cursor.moveToNext()) {
				try {
					int index_item = cursor.getColumnIndex("achitem");
					String item = cursor.getString(index_item);
					int index_title = cursor.getColumnIndex("title");
					String title = cursor.getString(index_title);
					// The first character of the title is shown as the tip; an empty title throws
					// here and that row is left out of the grid.
					String single = title.substring(0, 1);
					int index_badge = cursor.getColumnIndex("badge");
					int badge = cursor.getInt(index_badge);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("item", item);
					map.put("title", title);
					map.put("single", single);
					map.put("badge", badge);
					list.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			cursor.close();

			// 设置适配器
			AblumAdapter ablumAdapter = new AblumAdapter(list);
			// A new adapter replaces the whole grid content on each call.
			gv_ach.setAdapter(ablumAdapter);
		}

		/**
		 * Serves the list of maps built in updateAchDialog; each cell shows a badge image, the
		 * title's first character and the title.
		 */
		class AblumAdapter extends BaseAdapter {
			private List<Map<String, Object>> list;
			private Map<String, Object> map;

			public AblumAdapter(List<Map<String, Object>> list) {
				super();
				this.list = list;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Recycled views reuse the ViewHolder stored in their tag, so findViewById runs only
			 * when a cell is first inflated.
			 */
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder holder = null;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.item_badge, null);
					holder = new ViewHolder();
					holder.iv_color = (ImageView) view
							.findViewById(R.id.item_badge_iv_color);
					holder.tv_tip = (TextView) view
							.findViewById(R.id.item_badge_tv_tip);
					holder.tv_name = (TextView) view
							.findViewById(R.id.item_badge_tv_name);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				map = list.get(position);
				// 通过get方法获得value值
				String item = (String) map.get("item");
				// Converts the stored 1-based badge number to an array index, for example badge 3
				// to index 2.
				int color = ((Integer) map.get("badge")).intValue() - 1;
				String tip = (String) map.get("single");
				String name = (String) map.get("title");

				// The item check comes first, so that item always gets its own image whatever its
				// badge number; after it come numbers above the local array, then numbers below 1,
				// then local images.
				if ("christmas".equals(item)) {
					holder.iv_color.setImageResource(R.drawable.iv_badge_9_large);
				} else if (color + 1 > AchievementDialog.Builder.BADGE_COLOR.length) {
					// 从服务器获取
					int num = color + 1;
					// Badge 9 gives color 8, which is past the eight local images, so the image
					// for number 9 is loaded from the remote server instead.
					String url = "http://YOUR_APP_ID.cdn.myqcloud.com/YOUR_APP_ID/garsato/img/badge/iv_badge_"
							+ num + "_large.png";
					try {
						Picasso.with(context).load(url).into(holder.iv_color);
					} catch (Exception e) {
						// Only an exception thrown while setting up the load falls back to the
						// first local image.
						holder.iv_color.setImageResource(AchievementDialog.Builder.BADGE_COLOR[0]);
					}
				} else if (color < 0) {
					holder.iv_color
							.setImageResource(AchievementDialog.Builder.BADGE_COLOR[0]);
				} else {
					holder.iv_color
							.setImageResource(AchievementDialog.Builder.BADGE_COLOR[color]);
				}
				holder.tv_tip.setText(tip);
				holder.tv_name.setText(name);
				return view;
			}
		}

		/**
		 * Holds the three views of one grid cell, so a recycled cell can be refilled without
		 * looking its views up again.
		 */
		public final class ViewHolder {
			// 成就标识
			public ImageView iv_color;
			// 成就标题首字
			public TextView tv_tip;
			// 成就标题
			public TextView tv_name;
		}

	}
}
