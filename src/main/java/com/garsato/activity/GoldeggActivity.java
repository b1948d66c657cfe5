/*
 * Runs a tap-an-egg lottery screen: a grid of eggs, a strip listing the eight possible gifts, and
 * a scrolling line of notices. When it is created, two requests fetch the remaining chance count,
 * which sets eggCount to 9 or 0, and the notice list. Tapping an egg moves the hammer image over
 * that cell, starts the crack and hammer animations, and posts the click request 100 ms later. The
 * reply updates the chance text and shows a ResultDialog, whose onDone restores the hammers and
 * redraws the grid. eggCount and eggImages are shared between the replies and EggAdapter, and two
 * lottery ids also set a gift_change flag in prefs.
 */
package com.garsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.HorizontalListView;
import com.garsato.widget.LooperTextView;
import com.garsato.widget.NoScrollGridView;
import com.garsato.widget.RegulationDialog;
import com.garsato.widget.ResultDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金蛋界面
 * 
 */
public class GoldeggActivity extends BaseActivity {

	private Context context;
	private NoScrollGridView gridView;
	private HorizontalListView giftListView;
	private LooperTextView tipLooper;
	/**
	 * Maps each gift name to its icon; the static block adds one entry for each of the eight names
	 * in giftNames, and GiftAdapter relies on this when it unboxes the lookup.
	 */
	private static final Map<String, Integer> giftIcons = new HashMap<String, Integer>();
	private static final String[] giftNames = new String[] { "现金50元", "现金20元",
			"现金8元", "现金6元", "1G流量包", "2G流量包", "玫瑰花", "棒棒糖" };
	private String openId;
	private AnimationDrawable hammerAnim;
	private AnimationDrawable crackAnim;
	private ImageView hammerView;
	private ImageView topRightHammer;

	/**
	 * Backs EggAdapter.getItem; it is emptied together with eggCount when no chances remain, so
	 * the adapter never reports more items than this array can serve at that point.
	 */
	private int[] eggImages = { R.drawable.goldegg_intact,
			R.drawable.goldegg_intact, R.drawable.goldegg_intact,
			R.drawable.goldegg_intact, R.drawable.goldegg_intact,
			R.drawable.goldegg_intact, R.drawable.goldegg_intact,
			R.drawable.goldegg_intact, R.drawable.goldegg_intact,
			R.drawable.goldegg_intact, };

	/**
	 * Number of eggs the grid shows: 0 until the status reply sets it to 9, and back to 0 once the
	 * chance count reaches 0.
	 */
	private int eggCount = 0;

	static {
		giftIcons.put("1G流量包", R.drawable.goldegg_gift_1gflowpackage);
		giftIcons.put("2G流量包", R.drawable.goldegg_gift_2gflowpackage);
		giftIcons.put("现金50元", R.drawable.goldegg_gift_redpacket);
		giftIcons.put("现金20元", R.drawable.goldegg_gift_redpacket);
		giftIcons.put("现金8元", R.drawable.goldegg_gift_redpacket);
		giftIcons.put("现金6元", R.drawable.goldegg_gift_redpacket);
		giftIcons.put("玫瑰花", R.drawable.goldegg_gift_rose);
		giftIcons.put("棒棒糖", R.drawable.goldegg_gift_liop);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_goldegg);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.goldegg_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		context = this;
		openId = HttpConfig.getOpenid(context);
		topRightHammer = (ImageView) findViewById(R.id.iv_hammer_righttop);
		// The click reply writes gift_change through prefs, so it is opened here next to openId,
		// which all three requests send.
		prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
	}

	private void requestGoldeggClick() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");

		HttpHelper.postForm(context, "http://www.server.example/"
				+ "index.php?mod=maidgoldegg&act=goldeggClick", params,
				new HttpHelper.StringCallback() {

					@Override
					public void onSuccess(String body) {
						CommonUtils.log("goldegg click->" + body);
						try {
							JSONObject json = new JSONObject(body);
							int ret_code = json.getInt("ret");

							// Any non-zero ret is handled as a failure: a toast is shown, and
							// neither the chance text nor a result dialog is updated.
							if (ret_code != 0) {
								CommonUtils.showNetworkError(context);
								return;
							}

							JSONObject data = json.getJSONObject("data");
							int lotteryId = data.getInt("lotteryid");
							String title = data.getString("title");
							Boolean isPrice = data.getBoolean("isprice");
							int chance = data.getInt("chance");
							// When the last chance is used, the grid is emptied at once and the
							// no-chance notice shown; the dialog's onDone later sets a new adapter
							// too, which keeps the grid empty because eggCount stays 0.
							if (chance == 0) {
								eggImages = new int[] {};
								eggCount = 0;
								gridView.setAdapter(new EggAdapter());
								findViewById(R.id.tv_nochance_notice)
										.setVisibility(View.VISIBLE);
							}

							((TextView) findViewById(R.id.goldegg_times_title))
									.setText("今日剩余免费" + chance + "次");

							// 显示抽奖结果
							if (!isFinishing()) {
								// isFinishing guards against showing a dialog for an activity that
								// is closing, which Android rejects with a window token error.
								new ResultDialog.Builder(context, GoldeggActivity.this)
										.setResult(isPrice, title, lotteryId)
										.setCallback(new ResultDialog.Callback() {
											// 恢复锤子和金蛋
											@Override
											public void onDone() {
												// Swaps the moving hammer back for the corner one
												// and sets a fresh EggAdapter; since getView
												// inflates a new item each time, this redraws every
												// egg intact and drops the crack drawable set on the
												// tapped cell.
												hammerView.setVisibility(View.INVISIBLE);
												topRightHammer.setVisibility(View.VISIBLE);
												gridView.setAdapter(new EggAdapter());
											}
										}).create().show();
							}

							// For lottery ids 7 and 8, a gift_change value of 1 is committed to
							// the social_sp preferences; commit writes synchronously on this
							// thread.
							if (lotteryId == 7 || lotteryId == 8) {
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("gift_change", 1);
								editor.commit();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showNetworkError(context);
						}
					}

					@Override
					public void onFailure() {
						CommonUtils.showNetworkError(context);
					}
				});

	}

	@Override
	protected void initViews() {
		hammerView = (ImageView) findViewById(R.id.iv_hammer);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_goldegg_container);
		// The container margins are read once here and added to every hammer position computed in
		// the click listener below.
		int containerMarginTop = ((ViewGroup.MarginLayoutParams) container
				.getLayoutParams()).topMargin;
		int containerMarginLeft = ((ViewGroup.MarginLayoutParams) container
				.getLayoutParams()).leftMargin;

		gridView = (NoScrollGridView) findViewById(R.id.goldegg_grid_list);
		gridView.setAdapter(new EggAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				CommonUtils.log("goldegg index->" + position);

				// The corner hammer is hidden and the movable one shown with the hammer animation
				// list, reversed again in the result dialog's onDone.
				topRightHammer.setVisibility(View.INVISIBLE);
				hammerView.setVisibility(View.VISIBLE);
				hammerView.setImageResource(R.drawable.hammer_play);
				RelativeLayout.LayoutParams hammerParams = (RelativeLayout.LayoutParams) hammerView
						.getLayoutParams();
				// 把锤子移到被点击的金蛋上
				int viewWidth = view.getWidth();
				int viewHeight = view.getHeight();
				int horizontalSpacing = gridView.getHorizontalSpacing();
				int verticalSpacing = gridView.getVerticalSpacing();
				// The hammer's offset follows a three-column cell layout: column = position % 3,
				// row = position / 3, plus the container margin and fixed offsets of 58 and 12.
				// For example, position 7 gives column 1 and row 2, so left = (width +
				// horizontalSpacing) + marginLeft + 58 and top = 2 × (height + verticalSpacing) +
				// marginTop + 12.
				int left = position % 3 * (viewWidth + horizontalSpacing)
						+ containerMarginLeft
						+ 58;
				int top = (position / 3) * (viewHeight + verticalSpacing)
						+ containerMarginTop
						+ 12;
				hammerParams.leftMargin = left;
				hammerParams.topMargin = top;
				hammerView.setLayoutParams(hammerParams);

				ImageView iv_goldegg = (ImageView) view
						.findViewById(R.id.layout_iv_goldegg);
				// The tapped cell's image becomes the crack animation list, and its drawable is
				// cast to AnimationDrawable and started, because an animation list does not play
				// on its own.
				iv_goldegg.setImageResource(R.drawable.goldegg_crack_play);
				crackAnim = (AnimationDrawable) iv_goldegg.getDrawable();
				crackAnim.start();
				hammerAnim = (AnimationDrawable) hammerView.getDrawable();
				hammerAnim.start();

				// The request is sent 100 ms after both animations start, and the result dialog
				// appears only once the reply arrives.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						requestGoldeggClick();
					}
				}, 100);
			}
		});

		giftListView = (HorizontalListView) findViewById(R.id.goldegg_gift_list);
		giftListView.setAdapter(new GiftAdapter());

		// 我的奖励
		ImageButton ibMyReward = (ImageButton) findViewById(R.id.iv_myreward);
		ibMyReward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMyReward();
			}
		});

		findViewById(R.id.goldegg_iv_back).setOnClickListener(this);
		tipLooper = (LooperTextView) findViewById(R.id.tvlooper);

		findViewById(R.id.btn_regulation).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new RegulationDialog.Builder(context, GoldeggActivity.this).create()
								.show();
					}
				});
	}

	private void openMyReward() {
		Intent intent = new Intent(context, MyrewardActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Each cell is a fresh griditem_goldegg view, and the count comes from eggCount, so the grid
	 * shows nothing until loadUserStatus has set it.
	 */
	class EggAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eggCount;
		}

		@Override
		public Object getItem(int position) {
			return eggImages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(
					R.layout.griditem_goldegg, null);
			return convertView;
		}
	}

	SharedPreferences prefs;

	private void loadUserStatus() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");

		HttpHelper.postForm(context, "http://www.server.example/"
				+ "index.php?mod=maidgoldegg&act=getUserStatus", params,
				new HttpHelper.StringCallback() {

					@Override
					public void onSuccess(String body) {
						CommonUtils.log("userStatus->" + body);

						try {
							JSONObject json = new JSONObject(body);
							int ret_code = json.getInt("ret");

							// On ret 0 the chance count decides the grid: 0 empties it and shows
							// the no-chance notice, while any other value shows 9 eggs; the title
							// shows the count either way, so chance 3 gives nine eggs and a title
							// with 3.
							if (ret_code == 0) {
								JSONObject data = json.getJSONObject("data");
								int todayRemainChance = data.getInt("chance");

								if (todayRemainChance == 0) {
									eggImages = new int[] {};
									eggCount = 0;
									findViewById(R.id.tv_nochance_notice)
											.setVisibility(View.VISIBLE);
								} else {
									eggCount = 9;
								}

								gridView.setAdapter(new EggAdapter());
								((TextView) findViewById(R.id.goldegg_times_title))
										.setText("今日剩余免费" + todayRemainChance
												+ "次");
								return;
							}

							// A non-zero ret and a parse error both end in the same network-error
							// toast, and the grid stays at its current count.
							CommonUtils.showNetworkError(context);
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showNetworkError(context);
						}
					}

					@Override
					public void onFailure() {
						CommonUtils.showNetworkError(context);
					}
				});
	}

	/**
	 * Lists all eight gifts in giftNames order, each with its icon from giftIcons and, for cash
	 * gifts, the amount.
	 */
	class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return giftNames.length;
		}

		@Override
		public Object getItem(int position) {
			return giftNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			convertView = getLayoutInflater().inflate(
					R.layout.goldegg_gift_item, null);

			TextView tvGiftTitle = (TextView) convertView
					.findViewById(R.id.tv_goldegg_gift);

			String name = giftNames[position];
			// get returns an Integer that is unboxed here, which works because every name in
			// giftNames has a map entry.
			int resImg = giftIcons.get(name);

			((ImageView) convertView.findViewById(R.id.iv_goldegg_gift))
					.setImageResource(resImg);
			tvGiftTitle.setText(name);

			// 红包数值
			if (R.drawable.goldegg_gift_redpacket == resImg) {
				convertView.findViewById(R.id.ll_gift_cash).setVisibility(
						View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tv_gift_cash))
						.setText(name.replace("现金", "").replace("元", ""));
			} else {
				convertView.findViewById(R.id.ll_gift_cash).setVisibility(
						View.INVISIBLE);
			}

			return convertView;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

		super.onCreate(savedInstanceState);

		// Both requests read context and openId, and their replies use gridView and tipLooper, so
		// all of these must already be set from initData and initViews by the time super.onCreate
		// returns.
		loadUserStatus();
		loadLotteryNotice();
	}

	private void loadLotteryNotice() {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");

		HttpHelper.postForm(context, "http://www.server.example/"
				+ "index.php?mod=maidgoldegg&act=getlotterynotice", params,
				new HttpHelper.StringCallback() {

					@Override
					public void onSuccess(String body) {
						CommonUtils.log("userStatus->" + body);

						try {
							JSONObject json = new JSONObject(body);
							int ret_code = json.getInt("ret");

							if (ret_code == 0) {
								// Here data is an array of notice strings, copied in order into
								// the list that tipLooper scrolls through; an empty array gives an
								// empty list.
								JSONArray array = json.getJSONArray("data");
								List<String> msg = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									msg.add(array.getString(i));
								}
								tipLooper.setTipList(msg);

								return;
							}

							CommonUtils.showNetworkError(context);
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtils.showNetworkError(context);
						}
					}

					@Override
					public void onFailure() {
						CommonUtils.showNetworkError(context);
					}
				});
	}

	/* 以下函数百度统计所用 */

	@Override
	protected void onPause() {
		super.onPause();
		// StatService pause and resume calls are paired with the activity's own lifecycle
		// callbacks.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		CommonUtils.log("goldegg onresumt->");
	}
}
