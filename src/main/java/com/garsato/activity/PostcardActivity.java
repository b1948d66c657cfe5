/*
 * Shows five postcard views filled from a JSON response that maps city ids to card records. On
 * creation, the last good response saved in shared preferences under "user_postcard" is parsed at
 * once, and then a fresh copy is requested. A response with ret 0 replaces the cache and is parsed
 * again, so the views show cached cards first and server cards after. Clicking a card opens either
 * a result dialog, whose confirm shows an intro dialog and refetches, or a dialog saying there is
 * no postcard.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.IntroDialog;
import com.garsato.widget.PostcardView;
import com.garsato.widget.ResultDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostcardActivity extends BaseActivity implements View.OnClickListener, PostcardView.OnPostcardClickListener {

	// context
	private Context context;
	private Activity activity;
	private String openId;
	private SharedPreferences prefs;

	// view
	private final int[] postcardIds = new int[] {
		R.id.post_pc_1, R.id.post_pc_2, R.id.post_pc_3, R.id.post_pc_4, R.id.post_pc_5
	};

	private PostcardView[] postcardViews;

	private Map<String, Object>[] cardStats;

	private ResultDialog2 resultDialog;
	private IntroDialog introDialog;

	/**
	 * Walks data, then card, then one object per city id, then card_stat, then one object per card
	 * id, turning each card into a map with cityId, cardid, count, status, thumbnail and url. For
	 * example, {"data":{"card":{"c1":{"card_stat":{"7":{"num":2,...}}}}}} gives the view chosen
	 * for "c1" a one-element list whose map has cardid "7" and count 2. Any missing key or wrong
	 * type jumps to the catch and stops the walk, and views already filled keep their lists.
	 */
	private void parseCards(String data, boolean isCache) {
		try {
			JSONObject jsonRoot = new JSONObject(data);
			JSONObject jsonData = jsonRoot.getJSONObject("data");
			JSONObject jsonCards = jsonData.getJSONObject("card");
			Iterator<String> errIterator = jsonCards.keys();
			while (errIterator.hasNext()) {
				String cityId = errIterator.next();
				JSONObject cityData = jsonCards.getJSONObject(cityId);
				JSONObject cardStat = cityData.getJSONObject("card_stat");
				List<Map<String, Object>> imgList = new ArrayList<Map<String,Object>>();
				Map<String, Object> stat = null;
				Iterator<String> locIterator = cardStat.keys();
				while (locIterator.hasNext()) {
					String cardid = locIterator.next();
					JSONObject card = cardStat.getJSONObject(cardid);
					int num = card.getInt("num");
					String thumbnail = card.getString("thumbnail");
					String url = card.getString("url");
					int status = card.getInt("status");

					stat = new HashMap<String, Object>();
					stat.put("cityId", cityId);
					stat.put("cardid", cardid);
					stat.put("count", num);
					stat.put("status", status);
					stat.put("thumbnail", thumbnail);
					stat.put("url", url);
					imgList.add(stat);
				}

				// an unknown city falls back to the first postcard view
				int dstIndex = 0;
				// The position in EuropeCityConfig.CITY_IDS selects the view. Its order must
				// therefore match postcardIds, and a match at index 5 or above would run past
				// postcardViews.
				for (int i = 0; i < EuropeCityConfig.CITY_IDS.length; i++) {
					if (cityId.equals(EuropeCityConfig.CITY_IDS[i])) {
						dstIndex = i;
						break;
					}
				}
				// Each city replaces the whole list of its view, so if two cities resolve to the
				// same index, the one iterated last wins.
				postcardViews[dstIndex].setImgList(imgList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The toast is left out for cached data, so a bad cache fails silently and only a bad
			// fresh response is reported.
			if (!isCache) {
				CommonUtils.showToast(context, "数据异常，请稍候重试", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Runs from onCreate after super.onCreate and needs prefs and postcardViews, which only
	 * initData and initViews assign. An absent or empty cache skips parsing, and the network fetch
	 * starts in every case.
	 */
	private void loadCachedPostcards() {
		String cachedPostcard = prefs.getString("user_postcard", "");
		if (!cachedPostcard.isEmpty()) {
			parseCards(cachedPostcard, true);
		}
		fetchPostcards();
	}

	private void fetchPostcards() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("openid", HttpConfig.getOpenid(context));
		paramMap.put("channelid", "2001");
		HttpHelper.postForm(context, "https://online.robotapi.example/index.php?mod=maideurope&act=checkPostcard", paramMap, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String respData) {
				CommonUtils.log("postcardList->" + respData);
				try {
					JSONObject jsonRoot = new JSONObject(respData);
					// Only ret 0 counts as success. The raw response is committed to the cache
					// before parsing, so it is what the next launch shows first. Any other ret, or
					// a body that is not JSON, leaves the cache untouched and shows a network
					// error.
					if (jsonRoot.getInt("ret") == 0) {
						Editor editor = prefs.edit();
						editor.putString("user_postcard", respData);
						editor.commit();
						parseCards(respData, false);
					} else {
						CommonUtils.showNetworkError(context);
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

	private void showIntro() {
		introDialog = new IntroDialog.Builder(context, activity).setIntro(true).setMessage(getString(R.string.europe_post_intro)).build();
		introDialog.show();
		// Refetching here refreshes the views from the server once a result dialog has been
		// confirmed.
		fetchPostcards();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_postcard);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.post_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostcardClick(String normalInfo, String title, String message, String speaker, boolean flag) {
		// The flag picks the branch: true builds a result dialog from the four strings, and false
		// shows the no-postcard intro. The listener reads the resultDialog field, so it dismisses
		// the dialog most recently built here.
		if (flag) {
			resultDialog = new ResultDialog2.Builder(context, activity)
				.setInfo(normalInfo).setTitle(title).setMessage(message).setSpeaker(speaker)
				.setListener(new ResultDialog2.Listener() {

					@Override
					public void onConfirm() {
						resultDialog.dismiss();
						showIntro();
					}
				}).build();
			resultDialog.show();
		} else {
			introDialog = new IntroDialog.Builder(context, activity).setIntro(false).setMessage(getString(R.string.europe_no_postcard)).build();
			introDialog.show();
		}
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
		cardStats = new Map[5];
	}

	@Override
	protected void initViews() {
		findViewById(R.id.post_iv_back).setOnClickListener(this);
		postcardViews = new PostcardView[postcardIds.length];
		for (int i = 0; i < postcardIds.length; i++) {
			postcardViews[i] = (PostcardView) findViewById(postcardIds[i]);
			postcardViews[i].setOnPostcardClickListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen is set on the window before the base onCreate runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		loadCachedPostcards();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		// Registers this activity with the application object on every resume; the StatService
		// resume and pause calls are paired across the two callbacks.
		super.onResume();
		StatService.onResume(this);
		GarsatoApplication.getInstance().setActivity(this);
	}
}
