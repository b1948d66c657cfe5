/*
 * Shows the VIP introduction screen: a grid of eleven rights tiles, a header that switches between
 * a non-member panel and a member panel, and buy or renew buttons that open a pay dialog.
 * Membership state comes from loadVipInfo. Its server answer sets isVip, writes the VIP prefs and
 * calls either showVipState or showNonVipState. isVip is then passed on to the intro screens and
 * to the pay dialog. A payment goes from the dialog to onPayDialogResult and then to a server
 * order request for WeChat or Alipay. The Alipay result returns from a worker thread through
 * PayResultHandler to handleAlipayResult, while the WeChat outcome is read from the
 * "wechat_pay_result" pref in onResume.
 */
package com.garsato.ui.vip;

import com.garsato.activity.VIPIntroAdActivity;
import com.garsato.activity.VIPIntroGiftActivity;
import com.garsato.activity.VIPIntroPrivateActivity;
import com.garsato.activity.VIPIntroSignActivity;
import com.garsato.activity.VIPIntroStarActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.ui.menu.BubbleSettingActivity;
import com.garsato.widget.PayDialog2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.BaseActivity;
import com.garsato.activity.HttpConfig;
import com.garsato.activity.WidgetSettingActivity;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.TimeFormatUtils;
import unnamed.WechatPayManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

/**
 * VIP介绍
 */

public class VipActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to TITLES by index: initData loops over TITLES.length and reads ICON_RES[i], so
	 * both arrays must keep the same length (11) and order, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int[] ICON_RES = {R.drawable.iv_vip_intro_mode, R.drawable.iv_vip_intro_ad, R.drawable.iv_vip_intro_gift, R.drawable.iv_vip_intro_double,
			R.drawable.iv_vip_intro_bubble, R.drawable.iv_vip_intro_widget, R.drawable.iv_vip_intro_icon, R.drawable.iv_vip_intro_star, R.drawable.iv_vip_intro_speed,
			R.drawable.iv_vip_intro_bg, R.drawable.iv_vip_intro_music};
	/**
	 * An entry's index is its grid position, and onItemClick switches on that position, so
	 * reordering titles changes which screen a tile opens; for example, index 1 (去广告) opens the ad
	 * intro screen.
	 */
	private static String[] TITLES = {"切换模式", "去广告", "送礼特权", "签到礼翻倍", "个性气泡", "头像挂件", "专属图标", "星标置顶", "等级加速", "专属背景", "新歌先听"};
	private Context context;
	private Activity activity;
	private SharedPreferences prefs;
	private String openId;
	/**
	 * Starts false and changes only in showVipState or showNonVipState once the server answers;
	 * until then the intro screens and the pay dialog see a non-member.
	 */
	private boolean isVip;
	/**
	 * Taken from the launching intent; when true, a WeChat result of 0 in onResume or an Alipay
	 * status of 9000 or 8000 logs event 500014.
	 */
	private boolean countFromMode;

	private List<Map<String, Object>> rightsList;
	private RightsAdapter rightsAdapter;

	private PayDialog2 payDialog;
	private TextView remindText;
	private GridView rightsGrid;
	private ScrollView scrollView;
	/**
	 * Receives the Alipay result message from the worker thread started in startAlipaySdk.
	 */
	private PayResultHandler payResultHandler;
	private String priceHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assumed true and cleared if WeChat is not installed; this is set before super.onCreate,
		// so the flag is ready before any pay dialog reads it through setHasWechat.
		wxInstalled = true;
		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if (!wxApi.isWXAppInstalled()) wxInstalled = false;
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate; the answer arrives asynchronously on the main thread and
		// picks which header panel is shown.
		loadVipInfo();//载入VIP信息

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_vip);
	}

	@Override
	protected void initData() {
		context = VipActivity.this;
		activity = VipActivity.this;
		// This file holds the one-shot analytics flags, the new-tag flags, the pending WeChat pay
		// result and the VIP flags that loadVipInfo writes.
		prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
		isVip = false;
		// Defaults to false when the caller did not pass the extra.
		countFromMode = getIntent().getBooleanExtra("countFromMode", false);
		rightsList = new ArrayList<>();
		// Builds one map per title under the keys "icon" and "title"; getView casts these back to
		// Integer and String, so the value types must stay as stored here.
		for (int i = 0; i < TITLES.length; i++) {
			Map<String, Object> item = new HashMap<>();
			item.put("icon", ICON_RES[i]);
			item.put("title", TITLES[i]);
			rightsList.add(item);
		}
		rightsAdapter = new RightsAdapter(context);
		// Must exist before any Alipay payment, because startAlipaySdk sends its result to this
		// handler.
		payResultHandler = new PayResultHandler(this);
		priceHint = "(低至4元/月)";
	}

	@Override
	protected void initViews() {
		findViewById(R.id.vip_ib_back).setOnClickListener(this);
		remindText = (TextView) findViewById(R.id.vip_tv_remind);
		rightsGrid = (GridView) findViewById(R.id.vip_gv_rights);
		rightsGrid.setAdapter(rightsAdapter);
		rightsGrid.setOnItemClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.sc_vip);
		// An empty avatar URL leaves both header images as the layout defines them; otherwise the
		// same URL loads into both, with self100_1 shown while loading.
		String headShow = getSharedPreferences("social_sp", Context.MODE_PRIVATE).getString("social_headshow", "");//读取头像
		if (!headShow.equals("")) {
			ImageView headImage = (ImageView) findViewById(R.id.vip_iv_head);
			ImageView headImage2 = (ImageView) findViewById(R.id.vip_iv_head_2);
			RequestOptions options = new RequestOptions().placeholder(R.drawable.self100_1);
			Glide.with(context).load(headShow).apply(options).into(headImage);
			Glide.with(context).load(headShow).apply(options).into(headImage2);
		}
		// post defers the scroll until after the layout pass, so fullScroll works on measured
		// content rather than on an empty view.
		scrollView.post(() -> scrollToTop());
	}

	private void scrollToTop() {
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	protected void onViewClick(View v) {
		// The two pay buttons get their listeners only in showNonVipState and showVipState, so
		// those cases can fire only after VIP info has loaded.
		switch (v.getId()) {
			case R.id.vip_ib_back:
				finish();
				break;
			case R.id.vip_btn_pay_1:
				// The first-purchase event is logged once per stored prefs: the flag is set right
				// after the first click and is never cleared in this class.
				if (!prefs.getBoolean("vip_first_buy_record", false)) {
					StatService.onEvent(context, "200398", "buyVIP", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_buy_record", true);
					editor.apply();
				}
				showPayDialog();
				break;
			case R.id.vip_btn_pay_2:
				// Unlike the first-buy event, the renewal event is logged on every click.
				StatService.onEvent(context, "200377", "continuePay", 1);
				showPayDialog();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0, 8, 9 and 10 have no case, so tapping them does nothing. Positions 1, 2, 3,
		// 6 and 7 open intro screens with request code 101, whose RESULT_OK reloads VIP info.
		// Positions 4 and 5 open settings screens with codes 103 and 102, whose RESULT_OK opens
		// the pay dialog.
		switch (position) {
			case 1://去广告
				// Once-only event, guarded by a pref flag that is set right after the event is
				// logged.
				if (!prefs.getBoolean("vip_first_to_ad", false)) {
					StatService.onEvent(context, "200418", "firstToAd", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_to_ad", true);
					editor.apply();
				}
				Intent intent = new Intent(VipActivity.this, VIPIntroAdActivity.class);
				intent.putExtra("isVIP", isVip);
				intent.putExtra("openid", openId);
				startActivityForResult(intent, 101);
				break;
			case 2:
				// The new-tag flag below is written with commit, which is synchronous, so it is
				// stored before the intro screen starts.
				SharedPreferences.Editor giftEditor = prefs.edit();
				if (!prefs.getBoolean("vip_first_to_gift", false)) {
					StatService.onEvent(context, "200437", "firstToGift", 1);
					giftEditor.putBoolean("vip_first_to_gift", true);
					giftEditor.apply();
				}
				giftEditor = prefs.edit();
				((RightsViewHolder) view.getTag()).newTag.setVisibility(View.GONE);
				giftEditor.putBoolean("vip_intro_chat_new_170317", true);
				giftEditor.commit();
				Intent giftIntent = new Intent(VipActivity.this, VIPIntroGiftActivity.class);
				giftIntent.putExtra("isVIP", isVip);
				giftIntent.putExtra("openid", openId);
				startActivityForResult(giftIntent, 101);
				break;
			case 3:
				// Positions 3, 6 and 7 share the "vip_first_to_ad" flag and event 200418 with
				// position 1, so whichever of these four is tapped first logs it and the others
				// then skip it.
				if (!prefs.getBoolean("vip_first_to_ad", false)) {
					StatService.onEvent(context, "200418", "firstToAd", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_to_ad", true);
					editor.commit();
				}
				// Logged on every tap, unlike the guarded once-only event above.
				StatService.onEvent(context, "200499", "签到礼翻倍", 1);
				SharedPreferences.Editor signEditor = prefs.edit();
				((RightsViewHolder) view.getTag()).newTag.setVisibility(View.GONE);
				signEditor.putBoolean("vip_intro_chat_new_170324", true);
				signEditor.commit();
				Intent signIntent = new Intent(VipActivity.this, VIPIntroSignActivity.class);
				signIntent.putExtra("isVIP", isVip);
				signIntent.putExtra("openid", openId);
				startActivityForResult(signIntent, 101);
				break;
			case 4:
				// Bubble settings use their own once-only flag, "vip_first_to_bubble".
				if (!prefs.getBoolean("vip_first_to_bubble", false)) {
					StatService.onEvent(context, "200424", "firstToBubble", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_to_bubble", true);
					editor.commit();
				}
				SharedPreferences.Editor bubbleEditor = prefs.edit();
				((RightsViewHolder) view.getTag()).newTag.setVisibility(View.GONE);
				bubbleEditor.putBoolean("vip_intro_chat_new_170317", true);
				bubbleEditor.commit();
				// Request code 103 means onActivityResult opens the pay dialog when this screen
				// returns RESULT_OK.
				Intent bubbleIntent = new Intent(VipActivity.this, BubbleSettingActivity.class);
				bubbleIntent.putExtra("from", "vip");
				startActivityForResult(bubbleIntent, 103);
				break;
			case 5:
				if (!prefs.getBoolean("vip_first_to_widget", false)) {
					StatService.onEvent(context, "200426", "firstToWidget", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_to_widget", true);
					editor.commit();
				}
				// Request code 102 is handled like 103: RESULT_OK opens the pay dialog.
				Intent widgetIntent = new Intent(VipActivity.this, WidgetSettingActivity.class);
				widgetIntent.putExtra("from", "vip");
				startActivityForResult(widgetIntent, 102);
				break;
			case 6:
				if (!prefs.getBoolean("vip_first_to_ad", false)) {
					StatService.onEvent(context, "200418", "firstToAd", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_to_ad", true);
					editor.commit();
				}
				// This StatService overload is called without the count argument that the other
				// events pass.
				StatService.onEvent(context, "200500", "专属图标");
				SharedPreferences.Editor iconEditor = prefs.edit();
				((RightsViewHolder) view.getTag()).newTag.setVisibility(View.GONE);
				iconEditor.putBoolean("vip_intro_chat_new_170324", true);
				iconEditor.commit();
				Intent iconIntent = new Intent(VipActivity.this, VIPIntroPrivateActivity.class);
				iconIntent.putExtra("isVIP", isVip);
				iconIntent.putExtra("openid", openId);
				startActivityForResult(iconIntent, 101);
				break;
			case 7:
				if (!prefs.getBoolean("vip_first_to_ad", false)) {
					StatService.onEvent(context, "200418", "firstToAd", 1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("vip_first_to_ad", true);
					editor.commit();
				}
				StatService.onEvent(context, "200501", "星标置顶");
				SharedPreferences.Editor starEditor = prefs.edit();
				((RightsViewHolder) view.getTag()).newTag.setVisibility(View.GONE);
				starEditor.putBoolean("vip_intro_chat_new_170324", true);
				starEditor.commit();
				Intent starIntent = new Intent(VipActivity.this, VIPIntroStarActivity.class);
				starIntent.putExtra("isVIP", isVip);
				starIntent.putExtra("openid", openId);
				startActivityForResult(starIntent, 101);
				break;
		}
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
		((GarsatoApplication) getApplication()).setActivity(this);
		// The value -99 means no pending WeChat outcome. The pref is reset to -99 before the
		// switch, so each stored result is handled once even if onResume runs again. Only 0
		// reloads VIP info; any other code is cleared and then ignored.
		int payResult = prefs.getInt("wechat_pay_result", -99);
		if (payResult != -99) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.apply();
			switch (payResult) {
				case 0:
					loadVipInfo();
					if (countFromMode) StatService.onEvent(context, "500014", "countFromMode", 1);
					break;
			}
		}
		// jumpPage 1 opens the pay dialog and 2 opens the ad intro screen. If the server has not
		// answered yet, isVip is still false at this point.
		int jump = getIntent().getIntExtra("jumpPage", 0);
		if (jump == 1) {
			showPayDialog();
		} else if (jump == 2) {
			Intent intent = new Intent(VipActivity.this, VIPIntroAdActivity.class);
			intent.putExtra("isVIP", isVip);
			intent.putExtra("openid", openId);
			startActivityForResult(intent, 101);
		}
		// Replacing the intent drops jumpPage, so later resumes, such as returning from an intro
		// screen, do not jump again.
		setIntent(new Intent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 101 (intro screens) reloads membership on RESULT_OK; codes 102 and 103 (widget and
		// bubble settings) lead to the pay dialog instead.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				loadVipInfo();
			}
		} else if (requestCode == 102 || requestCode == 103) {
			if (resultCode == RESULT_OK) {
				showPayDialog();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showPayDialog() {
		// A new dialog is built on each call: wxInstalled decides whether WeChat is offered, and
		// isVip marks the purchase as a renewal.
		payDialog = new PayDialog2.Builder(activity)
				.setHasWechat(wxInstalled)
				.setRenewal(isVip)
				.setPayListener((price, amount, channel) -> {
					onPayDialogResult(price, amount, channel);
				})
				.createDialog(0);
		payDialog.show();
	}

	/**
	 * Channel 0 selects Alipay and any other value selects WeChat; amount is not used here. The
	 * dialog is dismissed right after the asynchronous order request starts.
	 */
	private void onPayDialogResult(int price, int amount, int channel) {
		String product = "购买VIP";
		if (channel == 0) {
			payWithAlipay(price, product);
		} else {
			payWithWechat(price, product);
		}
		payDialog.dismiss();
	}

	/**
	 * 已经是VIP状态
	 */
	private void showVipState(long time, long curTime) {
		// time and curTime are seconds, since dividing their difference by 86400 gives days; for
		// example, 1700086400 - 1700000000 = 86400, which shows 1 day.
		isVip = true;
		findViewById(R.id.vip_rl_before).setVisibility(View.GONE);
		findViewById(R.id.vip_rl_after).setVisibility(View.VISIBLE);
		TextView endNum = (TextView) findViewById(R.id.vip_tv_end_num);
		TextView dayNum = (TextView) findViewById(R.id.vip_tv_day_num);
		endNum.setText(TimeFormatUtils.formatTimestamp(time, "yyyy.MM.dd"));
		// The int cast truncates partial days, so 129600 seconds left shows as 1 day.
		dayNum.setText(String.valueOf((int) ((time - curTime) / 86400)));
		((TextView) findViewById(R.id.vip_tv_rights_title)).setText("已享会员特权");
		// The renewal button gets its listener only here, so onViewClick sees vip_btn_pay_2 only
		// in the member state.
		findViewById(R.id.vip_btn_pay_2).setOnClickListener(this);
		TextView tvMeal = (TextView) findViewById(R.id.vip_tv_meal_2);
		priceHint = "(低至4元/月)";
		tvMeal.setText(priceHint);
		findViewById(R.id.vip_tv_qq).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.iv_vip_tag)).setImageResource(R.drawable.iv_vip_isvip);
	}

	/**
	 * 未成为VIP
	 */
	private void showNonVipState() {
		// remindText is hidden only here; showVipState does not change its visibility.
		isVip = false;
		remindText.setVisibility(View.GONE);
		findViewById(R.id.vip_rl_after).setVisibility(View.GONE);
		findViewById(R.id.vip_rl_before).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.vip_tv_rights_title)).setText("热门会员特权");
		// The first-buy button is wired only in the non-member state.
		findViewById(R.id.vip_btn_pay_1).setOnClickListener(this);
		TextView tvMeal = (TextView) findViewById(R.id.vip_tv_meal);
		priceHint = "(低至4元/月)";
		tvMeal.setText(priceHint);
		findViewById(R.id.vip_tv_qq).setVisibility(View.GONE);
	}

	private void loadVipInfo() {
		// Sends the stored login token; the work runs on the io scheduler, and the callback is
		// observed on the main thread so onSuccess can touch views.
		RetrofitFactory.getInstance().getApi()
				.getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(), ""))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<VipInfoBean>() {
					@Override
					protected void onSuccess(VipInfoBean data) {
						// Both values arrive as int and widen to long when they are stored and
						// passed to showVipState.
						int endTime = data.getVip_endtime();
						int curTime = data.getThistime();
						// Only isvip == 1 counts as a member; any other value clears the stored
						// end time to 0 and shows the non-member panel.
						if (data.getIsvip() == 1) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", true);
							editor.putLong("jsfaiukaekq", endTime);
							editor.apply();
							showVipState(endTime, curTime);
						} else {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", false);
							editor.putLong("jsfaiukaekq", 0);
							editor.apply();
							showNonVipState();
						}
						CommonUtils.setVipState(context, true);
					}
				});
	}

	/*******   以下支付   ******/
	IWXAPI wxApi;
	/**
	 * Set in onCreate from the WeChat API check; it gates both the dialog's WeChat option and
	 * payWithWechat.
	 */
	private boolean wxInstalled;
	/**
	 * These three fields are filled from the WeChat order response and then passed to
	 * WechatPayManager.
	 */
	private String prepayId;
	private String orderId;
	private long createTime;

	private void payWithWechat(int price, String title) {
		// Without WeChat, no order is requested: a once-only event is logged and a long toast is
		// shown.
		if (!wxInstalled) {
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.apply();
			}
			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		final String message = "聊天女仆" + title + "会员增值服务";
		Map<String, String> params = new HashMap<>();
		params.put("openid", openId);
		// Both payment paths send the same fixed channelid and an empty platformid.
		params.put("channelid", "2001");
		params.put("platformid", "");
		// WeChat sends price unchanged, while payWithAlipay turns a price of 0 into 1.
		params.put("total_fee", price + "");//支付金额
		params.put("trade_body", message);//商品描述
		params.put("trade_type", "APP");//APP
		params.put("token", LoginTokenStore.loadToken());
		// Form POST to the WeChat order endpoint; a transport failure and a bad answer both log
		// event 200382.
		HttpHelper.postForm(context, "https://www.payment.example/index.php?mod=maidpayment&act=WxOrder", params, new HttpHelper.StringCallback() {
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
				StatService.onEvent(context, "200382", "failToprePay", 1);
			}

			@Override
			public void onSuccess(String response) {
				CommonUtils.log("wechat->" + response);
				try {
					JSONObject obj = new JSONObject(response);
					int ret = obj.getInt("ret");
					// ret 0 means the order was created: prepay id and order id are saved to prefs
					// before pay starts. The outcome is not returned here; onResume checks
					// "wechat_pay_result".
					if (ret == 0) {
						prepayId = obj.getString("prepay_id");
						orderId = obj.getString("orderid");
						createTime = obj.getLong("createtime");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("wechat_prepay_id", prepayId);
						editor.putString("wechat_order_id", orderId);
						editor.apply();
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						WechatPayManager.getInstance(context).pay(prepayId, createTime);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
						StatService.onEvent(context, "200382", "failToprePay", 1);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
					CommonUtils.showNetworkError(context);
					StatService.onEvent(context, "200382", "failToprePay", 1);
				}
			}
		});
	}

	private void payWithAlipay(int price, String title) {
		int amount = price;
		// A price of 0 becomes 1, so total_fee is never "0"; for example, 0 is sent as "1" and
		// 1200 as "1200".
		if (price == 0) amount = 1;
		final String message = "聊天女仆" + title + "会员增值服务";
		final String tradeType = "APP";
		Map<String, String> params = new HashMap<>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", "");
		params.put("total_fee", amount + "");
		params.put("trade_body", message);
		params.put("trade_type", tradeType);
		params.put("token", LoginTokenStore.loadToken());
		HttpHelper.postForm(context, "https://www.payment.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback() {
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					int ret = obj.getInt("ret");
					if (ret == 0) {
						// The signed order string from the server goes to the SDK unchanged.
						String orderInfo = obj.getString("orderInfo");
						CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startAlipaySdk(orderInfo);
					} else {
						CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
					CommonUtils.showNetworkError(context);
				}
			}
		});
	}

	private void startAlipaySdk(final String orderInfo) {
		// PayTask.pay blocks until the user finishes, so it runs on a new thread; the second
		// argument asks the SDK to show its loading view.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				// The result is sent as message what 0, which is the only case PayResultHandler
				// handles.
				payResultHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void handleAlipayResult(String result) {
		// Parses the SDK's raw result string; only resultStatus is read afterward.
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();
		if (resultStatus.equals("9000")) {//支付成功
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			// The VIP re-query is posted 3 s after success and 5 s while the result is being
			// confirmed, so the UI thread is not blocked. Both outcomes reload VIP info and count
			// the mode event. Any other status only shows a failure toast.
			payResultHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadVipInfo();
				}
			}, 3 * 1000);
			// The event is logged right away, not after the delayed reload confirms the
			// membership.
			if (countFromMode) StatService.onEvent(context, "500014", "countFromMode", 1);
		} else if (resultStatus.equals("8000")) {//支付结果确认中
			CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			payResultHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadVipInfo();
				}
			}, 5 * 1000);
			if (countFromMode) StatService.onEvent(context, "500014", "countFromMode", 1);
		} else {
			CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Parses the SDK result, which is made of "key={value}" segments joined by semicolons.
	 */
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult)) return;
			String[] resArr = rawResult.split(";");
			for (String res : resArr) {
				// Each segment is tested against all three prefixes, and the last matching segment
				// wins for each field.
				if (res.startsWith("resultStatus")) resultStatus = extractData(res, "resultStatus");
				if (res.startsWith("result")) result = extractData(res, "result");
				if (res.startsWith("memo")) memo = extractData(res, "memo");
			}
		}

		/**
		 * Returns the text between "field={" and the last "}"; for example, "memo={ok}" gives a
		 * start of 6 and a last brace at 8, so the result is "ok". Inner braces are kept because
		 * the end comes from lastIndexOf.
		 */
		private String extractData(String data, String field) {
			String prefix = field + "={";
			int pos = data.indexOf(prefix);
			int fieldEndPos = pos + prefix.length();
			int last = data.lastIndexOf("}");
			return data.substring(fieldEndPos, last);
		}

		@Override
		public String toString() {
			// Rebuilds the same key={value} layout that the constructor parses.
			return "resultStatus={" + resultStatus + "};" + "memo={" + memo + "};" + "result={" + result + "}";
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}

	/**
	 * Static and holding the activity only weakly, so a queued message does not keep a finished
	 * screen alive; if the activity has been collected, the message is dropped.
	 */
	static class PayResultHandler extends Handler {
		WeakReference<Activity> activityWeakReference;

		public PayResultHandler(Activity activity) {
			activityWeakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast relies on the handler being built with a VipActivity, as initData does.
			VipActivity activity = (VipActivity) activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						activity.handleAlipayResult(msg.obj.toString());
						break;
				}
			}
		}
	}

	/**
	 * Stored as the tag of each grid cell; onItemClick reads this tag from the tapped view to hide
	 * its new marker.
	 */
	public static class RightsViewHolder {
		ImageView icon;
		ImageView newTag;
		TextView title;
	}

	/**
	 * Non-static, so it reads the activity's rightsList and prefs directly.
	 */
	public class RightsAdapter extends BaseAdapter {
		private Context context;

		public RightsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count follows rightsList, which initData fills with one entry per title.
			return rightsList.size();
		}

		@Override
		public Object getItem(int position) {
			return rightsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, matching the grid position that onItemClick switches on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RightsViewHolder holder;
			// Recycled cells reuse their holder from the tag; only new cells inflate the layout
			// and look up their child views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.griditem_vip_rights, null);
				holder = new RightsViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.gi_rights_iv);
				holder.newTag = (ImageView) convertView.findViewById(R.id.gi_rights_iv_new);
				holder.title = (TextView) convertView.findViewById(R.id.gi_rights_tv);
				convertView.setTag(holder);
			} else {
				holder = (RightsViewHolder) convertView.getTag();
			}
			Map<String, Object> item = rightsList.get(position);
			// These casts match the value types that initData puts into each map.
			holder.icon.setImageResource((Integer) item.get("icon"));
			holder.title.setText((String) item.get("title"));
			if (position == 3 || position == 7 || position == 8) {//“签到礼翻倍”，“星标置顶”，“等级加速”
				if (!prefs.getBoolean("vip_intro_chat_new_170324", false)) {
					holder.newTag.setVisibility(View.GONE);
				} else {
					holder.newTag.setVisibility(View.GONE);
				}
			} else {
				holder.newTag.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
