/*
 * Shows a shop screen. loadMarketData fetches the item list and the user's coin balance, then
 * fills a four-column grid and the coin button. Tapping an item either opens the recharge dialog
 * when coins fall short, or opens SendGiftDialog with the largest count the user can afford. A
 * successful purchase there posts "updateMarketData", which brings this activity back to
 * loadMarketData. Recharge goes through Alipay, whose result returns from a worker thread to
 * PayResultHandler, or through WeChat, whose result is read from shared preferences in onResume.
 */
package com.garsato.ui.dailyaction.winterlove.us;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.hjq.toast.ToastUtils;
import com.garsato.R;
import com.garsato.bean.dailyaction.winterlove.MarketPageBean;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.ui.dailyaction.winterlove.WinterLoveItemNames;
import com.garsato.widget.PayDialog2;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.WechatPayManager;
import unnamed.WindowUtils;

public class MarketActivity extends BaseSessionActivity {

	@BindView(R.id.btn_add_lecoin) Button mBtnAddLecoin;
	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;

	/**
	 * Items from the last successful load, replaced on each reload; the adapter reads its
	 * positions from this list.
	 */
	private List<MarketPageBean.MarketBean> mMarketList;

	/**
	 * Holds the coin balance used both for the button text and for the affordability check when an
	 * item is tapped.
	 */
	private UserBean mUser;

	private Context mContext;
	/**
	 * The "robot_talk" preferences file carries the WeChat payment result flag read in onResume
	 * and the prepay and order ids written after a WeChat order.
	 */
	private SharedPreferences mPrefs;

	private PayDialog2 mPayDialog;
	/**
	 * Kept so onDestroy can dismiss a purchase dialog that is still open.
	 */
	private SendGiftDialog mSendGiftDialog;
	private ItemAdapter mAdapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winter_love_us_market_activity_layout);
		ButterKnife.bind(this);

		// initFields must run before loadMarketData, because the load callback builds the grid
		// with mContext and payment results need mHandler to exist.
		initFields();
		loadMarketData();
	}

	@Override protected boolean usesEventBus() {
		return true;
	}

	private void initFields() {
		mContext = getApplicationContext();
		mPrefs = mContext.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		mHandler = new PayResultHandler(this);
	}

	/**
	 * Requests the market main page on an IO thread and delivers the result on the main thread, so
	 * onSuccess can update widgets directly. Called at creation, on the update event, when a
	 * WeChat result of 0 is found, and after an Alipay status of "9000" or "8000".
	 */
	private void loadMarketData() {
		RetrofitFactory.getInstance()
				.getApi()
				.getMarketMainPage(ApiParams.build("winterlove.market_main_page"))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<MarketPageBean>() {
					@Override protected void onSuccess(MarketPageBean bean) {
						mMarketList = bean.getMarket();
						mUser = bean.getUser();
						updateCoinText();
						updateGiftList();
					}
				});
	}

	private void updateCoinText() {
		mBtnAddLecoin.setText(String.valueOf(mUser.getCoin()));
	}

	/**
	 * The first call builds the adapter and attaches a vertical four-column grid; later calls only
	 * notify the adapter, which then rereads the replaced mMarketList.
	 */
	private void updateGiftList() {
		if (mAdapter == null) {
			mAdapter = new ItemAdapter();
			GridLayoutManager manager = new GridLayoutManager(mContext, 4);
			manager.setOrientation(GridLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(manager);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@OnClick({R.id.btn_add_lecoin, R.id.ib_back}) public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_add_lecoin:
				// 充值
				showPayDialog();
				break;
		}
	}

	private void showPayDialog() {
		// Passed to the dialog so it knows whether WeChat can be offered as a choice.
		boolean hasWechat = WechatPayManager.getInstance(mContext).isWxInstalled();
		mPayDialog = new PayDialog2.Builder(this).setHasWechat(hasWechat)
				.setPayListener(new PayDialog2.PayListener() {
					@Override public void onPayClick(int amount, int index, int payMethod) {
						// payMethod 0 selects Alipay and any other value selects WeChat; both send
						// the same subject and pay type "11".
						if (payMethod == 0) {
							// 使用支付宝支付
							startAlipayOrder(amount, "购买道具", "11");
						} else {
							// 使用微信支付
							startWechatPay(amount, "购买道具", "11");
						}
						// Dismisses in either branch, before the asynchronous order request has
						// returned.
						mPayDialog.dismiss();
					}
				})
				.createDialog(3);
		mPayDialog.show();
	}

	/**
	 * Runs on the main thread; SendGiftDialog posts "updateMarketData" after a successful
	 * purchase, which reloads the balance and list here, and any other message is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN) public void onUpdateEvent(EventMessage event) {
		if ("updateMarketData".equals(event.getMessage())) {
			loadMarketData();
		}
	}

	@Override public void onResume() {
		super.onResume();

		// -99 means no pending result. A stored value is reset to -99 before it is acted on, so
		// each result is handled once; only 0 triggers a reload, and any other code is cleared
		// without action.
		int prepayId = mPrefs.getInt("wechat_pay_result", -99);
		if (prepayId != -99) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.apply();
			switch (prepayId) {
				case 0:
					// 支付成功，刷新页面信息
					loadMarketData();
					break;
			}
		}
	}

	/**
	 * Reapplies the window setup on every focus change, both when focus is gained and when it is
	 * lost.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		WindowUtils.setupWindow(getApplicationContext(), getWindow());
	}

	@Override protected void onDestroy() {
		if (mSendGiftDialog != null) {
			// dismissAllowingStateLoss does not throw if the activity state has already been saved
			// during teardown.
			mSendGiftDialog.dismissAllowingStateLoss();
		}
		super.onDestroy();
	}

	/************************* 从下面开始都是支付相关的代码 **************************/

	private PayResultHandler mHandler;

	/**
	* 调用后台接口获取支付宝的订单
	*
	* @param amount 支付的金额
	* @param subject 商品
	*/
	private void startAlipayOrder(int amount, String subject, String payType) {
		// A zero amount is raised to 1 before the order is requested.
		if (amount == 0) amount = 1;
		GameApi2.getPayOrder("", amount,
				"聊天女仆" + subject + "增值服务", payType,
				0, new GameApi2.PayOrderCallback() {
					@Override public void onSuccess6(String response) {
						try {
							JSONObject data = new JSONObject(response);
							// The order is only used when "ret" is 0; a body that is not JSON, or
							// that lacks a key, falls into the catch and shows the network error.
							if (data.getInt("ret") == 0) {
								String orderInfo = data.getString("orderInfo");
								CommonUtils.showToast(mContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
								startAlipay(orderInfo);
							} else {
								CommonUtils.showToast(mContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							ErrorLogger.log(e);
							CommonUtils.showNetworkError(mContext);
						}
					}

					@Override public void onFailure6() {
						CommonUtils.showNetworkError(mContext);
					}
				});
	}

	private void startAlipay(final String orderInfo) {
		// PayTask.pay blocks until payment ends, so it runs on a new thread, and the result goes
		// back to the main thread through mHandler.
		new Thread(() -> payWithAlipay(orderInfo)).start();
	}

	private void payWithAlipay(final String orderInfo) {
		PayTask payTask = new PayTask(MarketActivity.this);
		String result = payTask.pay(orderInfo, true);

		Message msg = new Message();
		// what = 0 is the only case PayResultHandler handles; the raw SDK result string goes in
		// obj.
		msg.what = 0;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	/**
	* 调用后台接口获取微信支付的订单
	*
	* @param amount 支付的金额
	* @param subject 商品
	*/
	private void startWechatPay(int amount, String subject, String payType) {
		// Without WeChat installed no order is requested; the stats event is sent only the first
		// time, guarded by the vip_no_wechat_record flag.
		if (!WechatPayManager.getInstance(mContext).isWxInstalled()) {
			// 没有安装微信账号，无法支付
			if (!mPrefs.getBoolean("vip_no_wechat_record", false)) {
				StatService.onEvent(mContext, "200370", "noWecahtNoPay", 1);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("vip_no_wechat_record", true);
				editor.apply();
			}
			CommonUtils.showToast(mContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
			return;
		}
		GameApi2.getPayOrder("", amount, "聊天女仆" + subject + "会员增值服务",
				payType, 1, new GameApi2.PayOrderCallback() {
					@Override public void onSuccess6(String response) {
						CommonUtils.log("wechat->" + response);
						try {
							JSONObject data = new JSONObject(response);
							if (data.getInt("ret") == 0) {
								String prepayId = data.getString("prepay_id");
								String orderId = data.getString("orderid");
								Long createTime = data.getLong("createtime");
								// The prepay id and order id are written to preferences before
								// payment starts; createTime goes straight to the pay call.
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString("wechat_prepay_id", prepayId);
								editor.putString("wechat_order_id", orderId);
								editor.apply();
								CommonUtils.showToast(mContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
								WechatPayManager.getInstance(mContext)
										.pay(prepayId, createTime);
							} else {
								CommonUtils.showToast(mContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
								// A non-zero ret, a parse error and a request failure all send the
								// same "failToprePay" stats event.
								StatService.onEvent(mContext, "200382", "failToprePay", 1);
							}
						} catch (JSONException e) {
							ErrorLogger.log(e);
							CommonUtils.showNetworkError(mContext);
							StatService.onEvent(mContext, "200382", "failToprePay", 1);
						}
					}

					@Override public void onFailure6() {
						CommonUtils.showNetworkError(mContext);
						StatService.onEvent(mContext, "200382", "failToprePay", 1);
					}
				});
	}

	/**
	 * Branches on the parsed resultStatus. "9000" shows the success toast and reloads after 3000
	 * ms, and "8000" shows the pending toast and reloads after 5000 ms. Anything else shows
	 * failure, including a null status from an empty result string. The delayed reloads run on
	 * mHandler's main-thread queue.
	 */
	private void handlePayResult(String result) {
		String resultStatus = new PayResult(result).getResultStatus();
		if (TextUtils.equals(resultStatus, "9000")) {
			CommonUtils.showToast(mContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
			mHandler.postDelayed(() -> loadMarketData(), 3000);
		} else if (TextUtils.equals(resultStatus, "8000")) {
			CommonUtils.showToast(mContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
			mHandler.postDelayed(() -> loadMarketData(), 5000);
		} else {
			CommonUtils.showToast(mContext, "支付失败", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Splits the SDK result on ";" and reads each "key={value}" segment into the field whose key
	 * it starts with.
	 */
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String resultStr) {
			// An empty or null string leaves all three fields null, which handlePayResult treats
			// as failure.
			if (TextUtils.isEmpty(resultStr)) {
				return;
			}

			String[] resultParams = resultStr.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = extractValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = extractValue(resultParam, "memo");
				}
			}
		}

		@Override public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result
					+ "}";
		}

		/**
		 * Returns the text between "key={" and the last "}" of the segment. For example,
		 * "memo={abc}" with key "memo" finds the prefix at 0, starts at index 6 and ends at index
		 * 9, which gives "abc".
		 */
		private String extractValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}

	/**
	 * Static, and holds the activity only through a weak reference; a message that arrives after
	 * the activity has been collected is dropped.
	 */
	static class PayResultHandler extends Handler {
		WeakReference<MarketActivity> activityRef;

		public PayResultHandler(MarketActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MarketActivity activity = activityRef.get();
			if (activity == null) return;

			switch (msg.what) {
				case 0:// 支付宝支付
					// msg.obj is the result String sent by payWithAlipay.
					activity.handlePayResult(msg.obj.toString());
					break;
			}
		}
	}

	class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
		@Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		@Override public void onBindViewHolder(ItemViewHolder holder, int position) {
			bindItemViewHolder(holder, position);
		}

		/**
		 * The count comes from the fixed image table, and binding reads mMarketList at the same
		 * positions, so each position needs both an image and a loaded market entry.
		 */
		@Override public int getItemCount() {
			return WinterLoveItemNames.GIFT_IMAGES.length;
		}

		public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.winter_love_us_market_gift_item_layout, parent, false);
			return new ItemViewHolder(view);
		}

		@SuppressLint("SetTextI18n")
		public void bindItemViewHolder(ItemViewHolder holder, final int position) {
			// position indexes both mMarketList and GIFT_IMAGES, so the server's list order must
			// match the image table.
			final MarketPageBean.MarketBean bean = mMarketList.get(position);

			holder.mImgGoods.setImageResource(WinterLoveItemNames.GIFT_IMAGES[position]);
			holder.mTxtExp.setText(String.valueOf(bean.getExperience()));
			holder.mTxtPrice.setText(String.valueOf(bean.getPrice()));
			// Returning true consumes the long press, so the tap listener does not also fire.
			holder.mImgGoods.setOnLongClickListener(v -> onGiftLongClick(bean, v));
			holder.mImgGoods.setOnClickListener(v -> onGiftClick(bean, position, v));
		}

		private boolean onGiftLongClick(MarketPageBean.MarketBean bean, View v) {
			ToastUtils.show(bean.getName());
			return true;
		}

		private void onGiftClick(MarketPageBean.MarketBean bean, int position, View v) {
			// Strictly less-than, so coins equal to the price count as affordable.
			if (mUser.getCoin() < bean.getPrice()) {
				// 乐币不足，显示充值界面
				ToastUtils.show("乐币不足哦，快快补充些吧");
				showPayDialog();
			} else {
				// 买买买，打开购买框
				mSendGiftDialog = new SendGiftDialog();
				Bundle args = new Bundle();
				// Integer division gives the affordable maximum; for example, 250 coins at price
				// 60 gives 4.
				int count = mUser.getCoin() / bean.getPrice();
				// The grid position, not a server id, is passed as goods_id; the dialogs add 1
				// when they call the server.
				args.putInt("goods_id", position);
				args.putInt("max_count", count);
				args.putParcelable("goods", bean);
				mSendGiftDialog.setArguments(args);
				mSendGiftDialog.show(getSupportFragmentManager(), "SendGiftDialog");
			}
		}

		class ItemViewHolder extends RecyclerView.ViewHolder {

			@BindView(R.id.iv_gift) ImageView mImgGoods;
			@BindView(R.id.tv_exp) TextView mTxtExp;
			@BindView(R.id.tv_price) TextView mTxtPrice;

			ItemViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}
		}
	}
}
