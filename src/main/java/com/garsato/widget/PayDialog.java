/*
 * Builds a VIP payment dialog that lists plans ("meals") and two payment methods, then reports the
 * chosen plan, amount and method to a PayListener. PayDialogBuilder collects options through
 * chained setters, and create() reads them all at once, so they must be called before it. create()
 * loads plan JSON from setConfigs, else from the "new_pay_info" preference, else a built-in list.
 * It parses that JSON into maps shared with MealAdapter, then wires the radio buttons and the pay
 * button. The adapter and the pay handler share selectedMealIndex, while the radio listeners
 * maintain selectedPayWay.
 */
package com.garsato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.activity.R;
import com.garsato.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends Dialog {
	/**
	 * Instances come from PayDialogBuilder.create(), which passes the dialog theme.
	 */
	public PayDialog(Context context, int theme) {
		super(context, theme);
	}

	public interface PayListener {
		/**
		 * savedMoney is the plan's discountMoney times 100, month is its "time" text, and
		 * selectedMethod is 1 for WeChat and 0 for Alipay.
		 */
		public void onPayRequested(View v, int savedMoney, String month,
				int selectedMethod);
	}

	public static class PayDialogBuilder {
		private RelativeLayout contentLayout;
		private PayDialog payDialog;
		private Context context;
		private Activity activity;

		private TextView titleText;
		private ListView mealList;
		private RadioButton aliRadio;
		private RadioButton wechatRadio;
		private Button payButton;
		private ImageButton closeButton;

		private List<Map<String, Object>> meals;

		private int selectedPayWay;
		private int selectedMealIndex;
		private int selectedAmount;

		private PayListener payListener;

		private boolean wechatAvailable;
		private boolean renewal;
		private String title;
		private String configs;

		/**
		 * Indexed by tag - 1, so only tags 1 and 2 get an icon.
		 */
		private static final int[] TAG_ICON_RES = {
				R.drawable.iv_vip_xianshi, R.drawable.iv_vip_tehui };

		/**
		 * WeChat counts as available and the dialog as a first purchase, not a renewal, unless the
		 * setters say otherwise.
		 */
		public PayDialogBuilder(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
			this.wechatAvailable = true;
			this.renewal = false;
		}

		/**
		 * Keeps the two payment radios exclusive by setting the other radio to the opposite state:
		 * method 0, used by the Alipay listener, drives the WeChat radio; any other value drives
		 * the Alipay radio.
		 */
		private void setPayWayChecked(int method, boolean checked) {
			if (method == 0) {
				this.wechatRadio.setChecked(!checked);
			} else {
				this.aliRadio.setChecked(!checked);
			}
		}

		public PayDialogBuilder setPayListener(PayListener listener) {
			this.payListener = listener;
			return this;
		}

		public PayDialogBuilder setWechatAvailable(boolean available) {
			this.wechatAvailable = available;
			return this;
		}

		public PayDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** The meals as a JSON array in the format of the saved "new_pay_info". */
		public PayDialogBuilder setConfigs(String configs) {
			this.configs = configs;
			return this;
		}

		/**
		 * Reads the builder's meals list and writes selectedMealIndex, which the pay handler
		 * reads.
		 */
		public class MealAdapter extends BaseAdapter {
			private Context context;

			public MealAdapter(Context context) {
				this.context = context;
				// Each new adapter, and so each create(), starts with the first plan selected.
				selectedMealIndex = 0;
			}

			@Override
			public int getCount() {
				return meals.size();
			}

			@Override
			public Object getItem(int position) {
				return meals.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				MealViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.listitem_select_meal, null);
					holder = new MealViewHolder();
					holder.monthText = (TextView) convertView
							.findViewById(R.id.select_meal_tv_month);
					holder.endDayText = (TextView) convertView
							.findViewById(R.id.select_meal_tv_endday);
					holder.singleMoneyText = (TextView) convertView
							.findViewById(R.id.select_meal_tv_single_money);
					holder.discountLayout = (RelativeLayout) convertView
							.findViewById(R.id.select_meal_ll_discount);
					holder.discountMoneyText = (TextView) convertView
							.findViewById(R.id.select_meal_tv_discount_money);
					holder.originalMoneyText = (TextView) convertView
							.findViewById(R.id.select_meal_tv_original_money);
					holder.tagIcon = (ImageView) convertView
							.findViewById(R.id.select_meal_iv_tag);
					holder.mealRadio = (RadioButton) convertView
							.findViewById(R.id.select_meal_rb);
					convertView.setTag(holder);
				} else {
					holder = (MealViewHolder) convertView.getTag();
				}

				Map<String, Object> item = meals.get(position);
				String monthString = (String) item.get("time");
				// These casts rely on create() storing discount and tag as Integer and the other
				// fields as String; a map of another shape throws ClassCastException here.
				int discount = (Integer) item.get("discount");
				int tag = (Integer) item.get("tag");
				String endDay = (String) item.get("end");
				String originalMoney = (String) item.get("normalMoney");
				String discountMoney = (String) item.get("discountMoney");

				holder.monthText.setText(monthString);
				// discount 1 shows the discounted price with the original struck through, plus an
				// optional tag icon and end note; any other value shows only normalMoney.
				if (discount == 1) {
					if (tag > 0 && tag < 3) {
						holder.tagIcon.setVisibility(View.VISIBLE);
						holder.tagIcon.setImageResource(TAG_ICON_RES[tag - 1]);
					} else {
						holder.tagIcon.setVisibility(View.GONE);
					}

					if (!endDay.equals("")) {
						holder.endDayText.setVisibility(View.VISIBLE);
						holder.endDayText.setText("(" + endDay + ")");
						// Notes containing 开通 are drawn red and others grey; e.g. the default
						// "开通即送小公仔" is red and "5月31日截止" is grey.
						if (endDay.contains("开通")) {
							holder.endDayText
									.setTextColor(Color.parseColor("#FF0000"));
						} else {
							holder.endDayText
									.setTextColor(Color.parseColor("#666666"));
						}
					} else {
						holder.endDayText.setVisibility(View.INVISIBLE);
					}

					holder.discountLayout.setVisibility(View.VISIBLE);

					holder.singleMoneyText.setVisibility(View.GONE);
					holder.discountMoneyText.setText("￥" + discountMoney + "元");
					holder.originalMoneyText.setText("原价:" + originalMoney + "元");
					holder.originalMoneyText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					holder.tagIcon.setVisibility(View.GONE);
					holder.endDayText.setVisibility(View.INVISIBLE);

					holder.discountLayout.setVisibility(View.GONE);
					holder.singleMoneyText.setVisibility(View.VISIBLE);

					holder.singleMoneyText.setText("￥" + originalMoney + "元");
				}

				// Exactly one row is checked: the one matching selectedMealIndex.
				holder.mealRadio.setChecked(selectedMealIndex == position);

				// Row and radio clicks both select the row; the full refresh then resets every
				// radio, so no other row keeps its check.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedMealIndex = position;
						notifyDataSetChanged();
					}
				});

				holder.mealRadio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedMealIndex = position;
						notifyDataSetChanged();
					}
				});

				return convertView;
			}
		}

		public static class MealViewHolder {
			TextView monthText;
			TextView endDayText;
			TextView singleMoneyText;
			RelativeLayout discountLayout;
			TextView discountMoneyText;
			TextView originalMoneyText;
			ImageView tagIcon;
			RadioButton mealRadio;
		}

		public PayDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			payDialog = new PayDialog(context, R.style.Theme_dialog);
			payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			contentLayout = (RelativeLayout) inflater.inflate(
					R.layout.dialog_pay, null);
			// 92% of the display width, truncated: a 1080 px display gives 993 px.
			payDialog.addContentView(contentLayout, new ViewGroup.LayoutParams(
					(int) (activity.getWindowManager().getDefaultDisplay()
							.getWidth() * 0.92), ViewGroup.LayoutParams.WRAP_CONTENT));
			titleText = (TextView) contentLayout.findViewById(R.id.pay_tv_title);
			// An explicit title is applied second, so it overrides the renewal title.
			if (renewal) {
				titleText.setText("会员续费");
			}
			if (title != null) {
				titleText.setText(title);
			}
			mealList = (ListView) contentLayout.findViewById(R.id.pay_lv_meal);
			// Header and footer are added before setAdapter, which older platform versions
			// require.
			ViewStub stub = new ViewStub(context);
			mealList.addHeaderView(stub);
			mealList.addFooterView(new ViewStub(context));
			aliRadio = (RadioButton) contentLayout
					.findViewById(R.id.pay_rb_way_ali);
			wechatRadio = (RadioButton) contentLayout
					.findViewById(R.id.pay_rb_way_wechat);
			payButton = (Button) contentLayout.findViewById(R.id.pay_btn_pay);
			closeButton = (ImageButton) contentLayout
					.findViewById(R.id.pay_ib_close);
			meals = new ArrayList<Map<String, Object>>();

			// fetch pay info..
			final SharedPreferences sp = context.getSharedPreferences(
					"robot_talk", Context.MODE_PRIVATE);
			// Priority is the setConfigs value, then the saved "new_pay_info", then the built-in
			// list whenever the result is empty; a configs of "" also falls back.
			String newPayInfo = configs != null ? configs : sp.getString("new_pay_info", "");

			if (newPayInfo.equals("")) {
				// built-in default meals
				String defaultString = "[" + "{\"id\":1,"
						+ "\"time\":\"2个月\"," + "\"discount\":1,"
						+ "\"tag\":\"1\"," + "\"end\":\"5月31日截止\","
						+ "\"normalMoney\":12," + "\"discountMoney\":10"
						+ "}," + "{\"id\":2," + "\"time\":\"1个月\","
						+ "\"discount\":0," + "\"tag\":\"0\"," + "\"end\":\"\","
						+ "\"normalMoney\":6," + "\"discountMoney\":6" + "},"
						+ "{\"id\":3," + "\"time\":\"1年\","
						+ "\"discount\":1," + "\"tag\":\"0\","
						+ "\"end\":\"开通即送小公仔\"," + "\"normalMoney\":72,"
						+ "\"discountMoney\":54" + "}," + "{\"id\":4,"
						+ "\"time\":\"2年\"," + "\"discount\":1,"
						+ "\"tag\":\"2\"," + "\"end\":\"开通即送大抱枕\","
						+ "\"normalMoney\":144," + "\"discountMoney\":100" + "}";
				newPayInfo = defaultString + "]";
			}

			// org.json coerces types: "tag":"1" yields int 1 from getInt, and normalMoney 12
			// yields "12" from getString. A missing or malformed field throws, which leaves meals
			// with the items parsed so far and skips the reversal.
			try {
				JSONArray array = new JSONArray(newPayInfo);
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Map<String, Object> detail = new HashMap<String, Object>();
					detail.put("id", item.getInt("id"));
					detail.put("time", item.getString("time"));
					detail.put("discount", item.getInt("discount"));
					detail.put("tag", item.getInt("tag"));
					detail.put("end", item.getString("end"));
					detail.put("normalMoney", item.getString("normalMoney"));
					detail.put("discountMoney", item.getString("discountMoney"));
					meals.add(detail);
				}
				// The list is only reversed, not sorted: ids 4,3,2,1 become 1,2,3,4, while 2,1,3
				// becomes 3,1,2. The pay handler's analytics go by list position after this step.
				if (!meals.isEmpty() && !meals.get(0).get("id").equals(1)) {
					Collections.reverse(meals);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			MealAdapter mealAdapter = new MealAdapter(context);
			mealList.setAdapter(mealAdapter);

			// Without a listener set before create(), the pay button gets no handler and does
			// nothing.
			if (payListener != null) {
				payButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards an empty or short meals list, e.g. after a parse failure.
						if (selectedMealIndex >= meals.size()) {
							return;
						}
						Map<String, Object> item = meals
								.get(selectedMealIndex);
						String month = (String) item.get("time");
						// Rounding absorbs double error: "10" gives 1000, and "0.29" gives
						// 28.999999999999996 before rounding and 29 after. A non-numeric value
						// throws NumberFormatException.
						selectedAmount = (int) Math.round(Double.parseDouble((String) item
								.get("discountMoney")) * 100);
						// The listener runs before the analytics, and nothing here dismisses the
						// dialog.
						payListener.onPayRequested(v, selectedAmount, month,
								selectedPayWay);
						// Positions 0 and 1 log an event on every click, with the event chosen by
						// renewal. Positions 2 and 3 log only while their preference flag is
						// unset, and the flag is committed right after.
						if (selectedMealIndex == 0) {
							// pay1
							if (renewal == false) {
								StatService.onEvent(context, "200366",
										"buyVIP", 1);
							} else if (renewal == true) {
								StatService.onEvent(context, "200379",
										"buyVIP", 1);
							}
						} else if (selectedMealIndex == 1) {
							// pay2
							if (renewal == false) {
								StatService.onEvent(context, "200367",
										"buyVIP", 1);
							} else if (renewal == true) {
								StatService.onEvent(context, "200380",
										"buyVIP", 1);
							}
						} else if (selectedMealIndex == 2) {
							// 购买一年app
							if (!sp.getBoolean("vip_oneyear_app", false)) {
								StatService.onEvent(context, "200443",
										"buyVIPApp1", 1);
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("vip_oneyear_app", true);
								edit.commit();
							}
						} else if (selectedMealIndex == 3) {
							// 购买两年app
							if (!sp.getBoolean("vip_twoyear_app", false)) {
								StatService.onEvent(context, "200444",
										"buyVIPApp2", 1);
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("vip_twoyear_app", true);
								edit.commit();
							}
						}
					}
				});
			}

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payDialog.dismiss();
				}
			});

			// The two listeners trigger each other. Tapping Alipay unchecks WeChat, whose listener
			// runs first and sets selectedPayWay to 1. This outer listener then sets it to 0. The
			// tapped method wins because the assignment comes after setPayWayChecked.
			aliRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					setPayWayChecked(0, isChecked);
					selectedPayWay = 0;
				}
			});

			wechatRadio
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (wechatAvailable) {
								setPayWayChecked(1, isChecked);
								selectedPayWay = 1;
							} else {
								// Only an attempt to check WeChat shows the toast. The radio is
								// forced back off and Alipay is checked, and the Alipay listener
								// sets selectedPayWay to 0.
								if (isChecked) {
									CommonUtils
											.showToast(context,
													"没有安装微信，无法使用微信支付",
													Toast.LENGTH_SHORT);
								}
								wechatRadio.setChecked(false);
								setPayWayChecked(1, false);
							}
						}
					});

			// Runs after the listeners exist, so checking WeChat goes through its listener too. If
			// WeChat is unavailable, selectedPayWay stays at its default 0, Alipay.
			if (wechatAvailable) {
				aliRadio.setChecked(false);
				wechatRadio.setChecked(true);
				selectedPayWay = 1;
			}

			// The back key cancels the dialog; outside taps do not.
			payDialog.setCanceledOnTouchOutside(false);
			payDialog.setCancelable(true);
			return payDialog;
		}

		public PayDialogBuilder setRenewal(boolean renewal) {
			this.renewal = renewal;
			return this;
		}
	}

}
