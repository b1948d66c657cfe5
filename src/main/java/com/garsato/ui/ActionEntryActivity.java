/*
 * Shows the server's list of events split into a limited-time tab and a year-round tab, and opens
 * each event's screen or dialog when its row is tapped; it also runs a VIP purchase through Alipay
 * or WeChat Pay. loadActivityList fills limitTimeActions and allTimeActions, and onClick points
 * displayedActions at one of them before setting a new ActionListAdapter, which reads
 * displayedActions on every call. A per-key value in the "robot_talk" preferences controls the red
 * "new" dot. EventBus messages open the pay dialog or qixi screens, or close the page. Alipay
 * results come back through PayHandler, WeChat result codes are read from preferences in onResume,
 * and both paths can end in queryVipStatus, which saves the VIP state.
 */
package com.garsato.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.activity.qixi.FirstActDialog;
import com.garsato.activity.qixi.FirstActWriteInfoDialog;
import com.garsato.activity.qixi.LoverModeDialog;
import com.garsato.activity.qixi.QixiDialog;
import com.garsato.activity.qixi.QixiSecondActActivity;
import com.garsato.activity.summerLove.SummerLoveActivity;
import com.garsato.bean.qixi.UserInfoBean;
import com.garsato.bean.pub.ActivityListBean;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.ui.dailyaction.balloon.BalloonActivity;
import com.garsato.ui.dailyaction.europe.EuropeActivity;
import com.garsato.ui.dailyaction.funanswer.FunAnswerActivity;
import com.garsato.ui.dailyaction.guess.GuessDialog;
import com.garsato.ui.dailyaction.meetlove.MeetLoveActivity;
import com.garsato.ui.dailyaction.newyear.NewYearActivity;
import com.garsato.ui.dailyaction.night.NightActivity;
import com.garsato.ui.dailyaction.springfestival.SpringFestivalDialog;
import com.garsato.ui.dailyaction.winterlove.WinterLoveDialog;
import com.garsato.ui.signin.SignInActivity;
import com.garsato.widget.PayDialog2;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEntryEvent;
import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import com.garsato.activity.HttpConfig;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.WechatPayManager;

/**
 * 活动入口
 */
public class ActionEntryActivity extends BaseSessionActivity implements
		View.OnClickListener {
	/**
	 * Filled only by loadActivityList's onSuccess, with entries whose key has a banner and whose
	 * type is "limittime".
	 */
	private List<Map<String, Object>> limitTimeActions;
	private List<Map<String, Object>> allTimeActions;
	/**
	 * Starts as its own empty list, but after a load or a tab click it is the same object as
	 * limitTimeActions or allTimeActions, so clearing it clears that list too.
	 */
	private List<Map<String, Object>> displayedActions;
	private ListView actionListView;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * True from initFields until the first onResume, so that resume does not start a second load
	 * while onCreate's request is still running.
	 */
	private boolean justCreated;
	/**
	 * Maps server action keys to banner drawables; loadActivityList also uses it as the filter, so
	 * a key missing here never reaches the list.
	 */
	private static final Map<String, Integer> bannerResMap = new HashMap<>();

	static {
		bannerResMap.put("euroaction", R.drawable.entry_euro_banner);// 欧洲杯banner
		bannerResMap.put("sign_in_action", R.drawable.entry_sign_banner);// 签到
																				// banner
		bannerResMap.put("night_action", R.drawable.entry_night_banner);
		bannerResMap.put("nationalday_action",
				R.drawable.entry_balloon_banner);
		bannerResMap.put("fun_quiz3",
				R.drawable.entry_fun_answer_banner);
		bannerResMap.put("winterlove_action",
				R.drawable.entry_winter_love_banner);
		bannerResMap.put("meet_love_action",
				R.drawable.entry_meet_love_banner);
		bannerResMap.put("summerlove_action", R.drawable.entry_summer_love_banner);
		bannerResMap.put("doubleseventh_action", R.drawable.entry_qixi_banner);
		bannerResMap.put("fun_guess1", R.drawable.entry_guess_banner);
		bannerResMap.put("newyear_action", R.drawable.entry_newyear_banner);
		bannerResMap.put("springfestival_action", R.drawable.entry_spring_festival_banner);
	}

	private PayDialog2 payDialog;
	private PayHandler payHandler;

	/**
	 * Holds the activity through a WeakReference, so a message that arrives after the page is gone
	 * is dropped. It is built in initFields on the main thread, so its messages and posted
	 * runnables run on the main thread.
	 */
	static class PayHandler extends Handler {
		WeakReference<Activity> reference;

		public PayHandler(Activity activity) {
			reference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActionEntryActivity activity = (ActionEntryActivity) reference
					.get();
			if (activity == null) {
				// 页面已经销毁就不再处理
				return;
			}
			switch (msg.what) {
			case 0:
				// For what 0, startAlipayPay has put Alipay's raw result string in obj.
				activity.handlePayResult(msg.obj.toString());
			}
		}
	}

	private boolean isVip = false;
	private WinterLoveDialog winterLoveDialog;
	private SpringFestivalDialog springFestivalDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actionentry);
		initFields();
		initViews();
		loadActivityList();
	}

	@Override
	protected boolean usesEventBus() {
		return true;
	}

	protected void initFields() {
		justCreated = true;

		context = ActionEntryActivity.this;

		displayedActions = new ArrayList<>();
		allTimeActions = new ArrayList<>();
		limitTimeActions = new ArrayList<>();

		prefs = context.getSharedPreferences("robot_talk",
				Context.MODE_PRIVATE);
		// Must exist before any payment starts, because both the Alipay result and the delayed VIP
		// queries go through it.
		payHandler = new PayHandler(this);

		// Starting value only; queryVipStatus overwrites it, and showActionEntryPayDialog passes
		// it to the dialog as setRenewal.
		isVip = HttpConfig.isVip(this);
	}

	protected void initViews() {
		actionListView = (ListView) findViewById(R.id.lv_action_list);
		actionListView.setAdapter(new ActionListAdapter());
		actionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes displayedActions, which is the list the current
						// adapter drew the rows from.
						String actionKey = (String) displayedActions.get(
								position).get("actionkey");
						switch (actionKey) {
						case "euroaction":// 欧洲杯
							Intent intent = new Intent(context,
									EuropeActivity.class);
							context.startActivity(intent);
							break;
						case "sign_in_action": // 签到
							intent = new Intent(context, SignInActivity.class);
							startActivity(intent);
							break;
						case "night_action":
							intent = new Intent(context, NightActivity.class);
							startActivity(intent);
							break;

						case "nationalday_action":
							intent = new Intent(context, BalloonActivity.class);
							startActivity(intent);
							break;

						case "fun_guess1":
							showGuessDialog();
							break;

						case "fun_quiz3":
							intent = new Intent(context,
									FunAnswerActivity.class);
							startActivity(intent);
							break;
						case "newyear_action":
							intent = new Intent(context,
									NewYearActivity.class);
							startActivity(intent);
							break;
						case "winterlove_action":
							showWinterLoveDialog();
							break;
						case "springfestival_action":
                            showSpringFestivalDialog();
                            break;
						case "meet_love_action":
							intent = new Intent(context,
									MeetLoveActivity.class);
							startActivity(intent);
							break;
						case "summerlove_action":
							startActivity(new Intent(context, SummerLoveActivity.class));
							break;
						case "doubleseventh_action":
							new QixiDialog().show(getFragmentManager(), "QixiDialog");
							break;
						default:
							break;
						}
						// 设置好点击红点显示
						ImageView image = (ImageView) view
								.findViewById(R.id.is_new);
						// Hides the dot at once, without a redraw.
						image.setVisibility(View.GONE);
						String thisDay = CommonUtils.getDate();
						SharedPreferences.Editor edit = prefs.edit();
						// getView hides the dot while the stored value matches today's yyyyMMdd
						// string, so this assumes CommonUtils.getDate returns the same format.
						edit.putString(actionKey, thisDay);
						edit.apply();
					}
				});

		findViewById(R.id.bt_limitime_action).setOnClickListener(this);
		findViewById(R.id.bt_alltime_action).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
	}

    private void showSpringFestivalDialog() {
        springFestivalDialog = new SpringFestivalDialog();
        springFestivalDialog.show(getSupportFragmentManager(),"SpringFestivalDialog");
    }

    private void showWinterLoveDialog() {
		winterLoveDialog = new WinterLoveDialog();
		winterLoveDialog.show(getSupportFragmentManager(),"WinterLoveDialog");
	}

	private void showGuessDialog() {
		GuessDialog guessDialog = new GuessDialog();
		guessDialog.show(getSupportFragmentManager(),"guessDialog");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Both buttons are restyled on every tab click: the chosen one gets the highlighted
		// background and white text, the other gets no background and the muted colour.
		Button limitimeBut = (Button) findViewById(R.id.bt_limitime_action);
		Button allTimeBut = (Button) findViewById(R.id.bt_alltime_action);

		switch (v.getId()) {
		case R.id.bt_limitime_action:// 限时活动
			limitimeBut.setBackgroundResource(R.drawable.actionentry_button_bg);
			// setBackground exists only from API 16 (Jelly Bean); older devices use the deprecated
			// setBackgroundDrawable, which is why the method suppresses deprecation warnings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				allTimeBut.setBackground(null);
			} else {
				allTimeBut.setBackgroundDrawable(null);
			}
			limitimeBut.setTextColor(Color.parseColor("#FFFFFF"));
			allTimeBut.setTextColor(Color.parseColor("#b39281"));
			displayedActions = limitTimeActions;
			findViewById(R.id.tv_nocontent).setVisibility(
					displayedActions.isEmpty() ? View.VISIBLE : View.GONE);
			// A fresh adapter is set instead of calling notifyDataSetChanged; either way the list
			// re-reads displayedActions.
			actionListView.setAdapter(new ActionListAdapter());
			break;
		case R.id.bt_alltime_action:// 全年活动
			allTimeBut.setBackgroundResource(R.drawable.actionentry_button_bg);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				limitimeBut.setBackground(null);
			} else {
				limitimeBut.setBackgroundDrawable(null);
			}
			allTimeBut.setTextColor(Color.parseColor("#FFFFFF"));
			limitimeBut.setTextColor(Color.parseColor("#b39281"));
			displayedActions = allTimeActions;
			findViewById(R.id.tv_nocontent).setVisibility(
					displayedActions.isEmpty() ? View.VISIBLE : View.GONE);
			actionListView.setAdapter(new ActionListAdapter());
			break;
		case R.id.button_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Has no data of its own. Every count and row comes from whatever list displayedActions points
	 * to at the moment of the call.
	 */
	class ActionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return displayedActions.size();
		}

		@Override
		public Object getItem(int position) {
			return displayedActions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and never reuses convertView.
			convertView = getLayoutInflater().inflate(
					R.layout.actionentry_list_item, null);

			Map<String, Object> map = displayedActions.get(position);

			ImageView actionImg = (ImageView) convertView
					.findViewById(R.id.iv_action_img);
			TextView endTimeView = (TextView) convertView
					.findViewById(R.id.tv_action_endtime);
			ImageView isNew = (ImageView) convertView.findViewById(R.id.is_new);

			String actionKey = (String) map.get("actionkey");
			String endTime = (String) map.get("endtime");
			String timeType = (String) map.get("type");
			endTimeView.setText("截止时间：" + endTime);

			// The "" default means a key that was never tapped always shows the dot.
			String date = prefs.getString(actionKey, "");
			String now = new SimpleDateFormat("yyyyMMdd")
					.format(new Date());

			if (!date.equals(now)) {
				isNew.setVisibility(View.VISIBLE);
			} else {
				isNew.setVisibility(View.GONE);
			}

			if (bannerResMap.containsKey(actionKey)) {
				actionImg.setImageResource(bannerResMap.get(actionKey));
			}

			// Only entries of type "limittime" show their end time. Year-round rows use INVISIBLE
			// rather than GONE, so the text still takes its space and rows keep the same height.
			if (timeType.equals("limittime")) {
				endTimeView.setVisibility(View.VISIBLE);
			} else {// 全年活动
				endTimeView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	// 拉取活动列表，只保留有banner图片的活动
	private void loadActivityList() {
		// The request runs on the io scheduler and the result is handled on the main thread, so
		// onSuccess can touch the views.
		RetrofitFactory.getInstance().getApi()
				.getActivityList(ApiParams.build("public.active_activity"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<ActivityListBean>() {
					@Override
					protected void onSuccess(ActivityListBean o) {
						// All three lists are cleared first, so a repeated load replaces the old
						// entries instead of adding to them.
						displayedActions.clear();
						limitTimeActions.clear();
						allTimeActions.clear();
						List<ActivityListBean.ActivityBean> activity = o
								.getActivity();
						for (int i = 0; i < activity.size(); i++) {
							ActivityListBean.ActivityBean activityBean = activity
									.get(i);
							String endtime = activityBean.getEndtime();// 活动结束时间
							String actionkey = activityBean.getActionkey();// 活动id
							String type = activityBean.getType();// 限时或是全年活动（type）

							Map<String, Object> map = new HashMap<>();
							map.put("endtime", endtime);
							map.put("actionkey", actionkey);
							map.put("type", type);

							// For example, key "night_action" with type "alltime" goes to
							// allTimeActions, and an unknown key or any other type is dropped.
							if (bannerResMap.containsKey(actionkey)) {
								if ("limittime".equals(type)) {
									limitTimeActions.add(map);
								} else if ("alltime".equals(type)) {
									allTimeActions.add(map);
								}
							}
						}
						// Every load shows the limited-time entries, whichever tab was selected
						// before.
						displayedActions = limitTimeActions;
						findViewById(R.id.tv_nocontent).setVisibility(
								limitTimeActions.isEmpty() ? View.VISIBLE : View.GONE);
						actionListView.setAdapter(new ActionListAdapter());
					}
				});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showActionEntryPayDialog(EventMessage eventMessage) {
		// Both this method and showQixiScreen receive every EventMessage; each one acts only on
		// the message texts it knows.
		boolean hasWechat = WechatPayManager.getInstance(context).isWxInstalled();
		if (!"payVIP".equals(eventMessage.getMessage())) {
			return;
		}
		// The listener always passes anchorId "1"; its third value picks the payment channel in
		// onPayOptionSelected.
		payDialog = new PayDialog2.Builder(this)
                .setHasWechat(hasWechat)
                .setRenewal(isVip)
                .setPayListener((money, value, payForWechat) -> onPayOptionSelected("1", money, value, payForWechat))
                .createDialog(0);
		payDialog.show();
	}

	private void onPayOptionSelected(String anchorId, int index, int type,
									 int method) {
		// Method 0 means Alipay, and any other value means WeChat Pay. The dialog is dismissed as
		// soon as the order request starts, before the server replies.
		if (method == 0) {
			requestAlipayOrder(index, "购买VIP", anchorId);
		} else {
			requestWechatPrepay(index, "购买VIP", anchorId);
		}
		payDialog.dismiss();
	}

	/** The qixi event's screens, named by the EventMessage that its dialogs post. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void showQixiScreen(EventMessage eventMessage) {
		String name = eventMessage.getMessage();
		if ("FirstActDialog".equals(name)) {
			new FirstActDialog().show(getFragmentManager(), name);
		} else if ("FirstActWriteInfoDialog".equals(name)) {
			FirstActWriteInfoDialog dialog = new FirstActWriteInfoDialog();
			// The sender must attach a UserInfoBean.ResultBean.UserBean as data, or this cast
			// throws.
			dialog.setUserBean((UserInfoBean.ResultBean.UserBean) eventMessage.getData());
			dialog.show(getFragmentManager(), name);
		} else if ("QixiSecondActActivity".equals(name)) {
			startActivity(new Intent(context, QixiSecondActActivity.class));
		} else if ("LoverModeDialog".equals(name)) {
			new LoverModeDialog().show(getFragmentManager(), name);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventA(ActionEntryEvent m) {
		// Lets other screens close this page by posting an ActionEntryEvent with this exact text.
		if ("ActionEntry dismiss".equals(m.getMessage())) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On later resumes the list is reloaded only when the shown list is empty, for example
		// after a first load that failed or returned no limited-time entries.
		if (!justCreated) {
			if (displayedActions.isEmpty()) {
				loadActivityList();
			}
		}
		if (justCreated) {
			justCreated = false;
		}
        // 微信支付结果
        int code = prefs.getInt("wechat_pay_result", -99);
        // -99 marks that no WeChat result is pending. The value is reset before it is handled, so
        // each result is handled once. Only code 0 leads to a VIP query; other codes are just
        // cleared.
        if (code != -99) {
            // 删除支付结果
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("wechat_pay_result", -99);
            edit.apply();
            switch (code) {
                case 0:
                    queryVipStatus();
                    break;
            }
        }
	}

	@Override
	protected void onDestroy() {
		// dismissAllowingStateLoss avoids the exception a normal dismiss can throw once the
		// activity state has been saved.
		if (springFestivalDialog != null) {
			springFestivalDialog.dismissAllowingStateLoss();
		}
		if (winterLoveDialog != null){
			winterLoveDialog.dismissAllowingStateLoss();
		}
		if (payDialog != null){
			payDialog.dismiss();
		}
		super.onDestroy();
	}

	// 查询VIP
	private void queryVipStatus() {
		// Sends the stored login token. On success it writes the VIP flag and the end time under
		// two preference keys, and updates CommonUtils and isVip. A non-VIP answer stores false
		// and 0.
		RetrofitFactory
				.getInstance()
				.getApi()
				.getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(),
						""))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<VipInfoBean>() {
					@Override
					protected void onSuccess(VipInfoBean result) {
						long vipEndTime = result.getVip_endtime();
						if (result.getIsvip() == 1) {// 是VIP
							CommonUtils.setVipState(context, true);
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("sdpovkstmwtm", true);
							edit.putLong("jsfaiukaekq", vipEndTime);
							edit.apply();
							isVip = true;
						} else {
							SharedPreferences.Editor edit = prefs.edit();
							edit.putBoolean("sdpovkstmwtm", false);
							edit.putLong("jsfaiukaekq", 0);
							edit.apply();
							CommonUtils.setVipState(context, false);
							isVip = false;
						}
					}
				});
	}

	private void requestAlipayOrder(int index, String type, String anchorId) {
		// Index 0 is sent as 1 for Alipay, and 2 stays 2, while requestWechatPrepay passes the
		// index unchanged. The fifth argument is 0 here and 1 for WeChat.
		GameApi2.getPayOrder("", index == 0 ? 1 : index,
				"聊天女仆" + type + "会员增值服务", anchorId, 0,
				new GameApi2.PayOrderCallback() {
					@Override
					public void onFailure6() {
						CommonUtils.showNetworkError(context);
					}

					@Override
					public void onSuccess6(String s) {
						try {
							JSONObject json = new JSONObject(s);
							// A ret of 0 means the order was created; its orderInfo string is
							// handed to Alipay as it is.
							if (json.getInt("ret") == 0) {
								// 支付订单的信息
								String order = json.getString("orderInfo");
								CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
								startAlipayPay(order);
							} else {
								CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
							}
						} catch (JSONException e1) {
							ErrorLogger.log(e1);
							CommonUtils.showNetworkError(context);
						}
					}
				});
	}

	private void startAlipayPay(final String orderInfo) {
		// PayTask.pay blocks until the payment ends, so it runs on a new thread, and the result is
		// sent back to the main thread through payHandler with what 0.
		Runnable payRunnable = () -> {
			PayTask alipay = new PayTask(ActionEntryActivity.this);
			String result = alipay.pay(orderInfo, true);

			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			payHandler.sendMessage(msg);
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void requestWechatPrepay(int index, String tips, String anchorId) {
		// Without WeChat no order is requested. The statistics event is sent only once, because a
		// preference flag records that it was sent.
		if (!WechatPayManager.getInstance(context).isWxInstalled()) {
			if (!prefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(context, "200370",
						"noWecahtNoPay", 1);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("vip_no_wechat_record", true);
				edit.apply();
			}

			CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}

		GameApi2.getPayOrder("", index, "聊天女仆" + tips + "会员增值服务", anchorId, 1,
				new GameApi2.PayOrderCallback() {
					@Override
					public void onFailure6() {
						CommonUtils.showNetworkError(context);
						StatService
								.onEvent(context, "200382",
										"failToprePay", 1);
					}

					@Override
					public void onSuccess6(String s) {
						CommonUtils.log("wechat->" + s);
						try {
							JSONObject json = new JSONObject(s);
							if (json.getInt("ret") == 0) {
								String prepayId = json.getString("prepay_id");
								String orderId = json.getString("orderid");
								Long sinceTime = json.getLong("createtime");

								// The prepay id and order id are saved before WeChat is opened, so
								// they are still in preferences after leaving the app for the
								// payment.
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString("wechat_prepay_id",
										prepayId);
								edit.putString("wechat_order_id",
										orderId);
								edit.apply();
								CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
								WechatPayManager.getInstance(context).pay(
										prepayId, sinceTime);
							} else {
								CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
								StatService.onEvent(context,
										"200382",
										"failToprePay", 1);
							}
						} catch (JSONException e1) {
							ErrorLogger.log(e1);
							CommonUtils.showNetworkError(context);
							StatService.onEvent(context,
									"200382", "failToprePay", 1);
						}
					}
				});
	}

	private void handlePayResult(String resultInfo) {
		// Alipay's two hopeful codes lead to a VIP check after a delay: 9000 checks after 3000 ms
		// and 8000 after 5000 ms, giving the server time to process the payment.
		PayResult payResult = new PayResult(resultInfo);
		String resultStatus = payResult.getResultStatus();

		// 判断resultStatus 为9000则代表支付成功
		if (resultStatus.equals("9000")) {
			CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			queryVipStatusDelayed(3000);
		} else {
			// "8000"代表支付结果还在确认中
			if (resultStatus.equals("8000")) {
				CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
				//延迟查询支付是否成功
				queryVipStatusDelayed(5000);
			} else {
				// 其他值就是支付失败
				CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
			}
		}

	}

	private void queryVipStatusDelayed(long delayMillis) {
		// Posted on payHandler, so the query starts on the main thread after the delay.
		payHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryVipStatus();
			}
		}, delayMillis);
	}

	/**
	 * Parses Alipay's result string, a ';'-separated list of key={value} segments. Empty or null
	 * input leaves every field null.
	 */
	class PayResult {
		private String result;
		private String resultStatus;
		private String memo;

		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult)) {
				return;
			}
			for (String splitResult : rawResult.split(";")) {
				if (splitResult.startsWith("resultStatus")) {
					resultStatus = extractField(splitResult, "resultStatus");
				}
				if (splitResult.startsWith("result")) {
					result = extractField(splitResult, "result");
				}

				if (splitResult.startsWith("memo")) {
					memo = extractField(splitResult, "memo");
				}
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("resultStatus={");
			sb.append(resultStatus);
			sb.append("};memo={");
			sb.append(memo);
			sb.append("};result={");
			sb.append(result);
			sb.append("}");
			return sb.toString();
		}

		/**
		 * Takes the text between key={ and the last '}'. For "memo={ok}" the prefix "memo={" is 6
		 * characters long, so substring(6, 8) gives "ok".
		 */
		private String extractField(String rawResult, String key) {
			String prefix = key + "={";
			return rawResult.substring(rawResult.indexOf(prefix)
					+ prefix.length(), rawResult.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}
}
