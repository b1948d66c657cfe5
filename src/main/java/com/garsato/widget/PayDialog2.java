/*
 * Builds a payment dialog whose middle section depends on a numeric type code: a membership plan
 * list, a gift with adjustable count, a prop purchase, a coin package list, or a fixed amount.
 * Callers set options on Builder and then call createDialog, which inflates the shared layout,
 * finds the pay-way radios and the pay button, inflates one ViewStub section and binds the pay
 * button to PayListener or GiftListener. Click handlers read and write Builder fields (count,
 * totalPrice, payWay, selectedIndex), so the values passed to a listener are whatever those fields
 * hold when the button is pressed. The setters must be called before createDialog, because the
 * init methods read them while wiring the handlers.
 */
package com.garsato.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.ui.dailyaction.night.PayCoinAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.activity.HttpConfig;
import unnamed.PropInfo;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.ViewUtils;

public class PayDialog2 extends Dialog {

    /**
     * Only reachable from Builder.createDialog, which passes the hosting Activity and a dialog
     * theme.
     */
    protected PayDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds both the configuration and the live UI state for one dialog; the pay-button handlers
     * read these fields, so a Builder should not be reused while its dialog is showing.
     */
    public static class Builder {

        /**
         * The Activity is used for the Dialog and for the screen width; the application context
         * below is used for inflation, strings, preferences and toasts.
         */
        private Activity activity;
        private Context context;
        private PayListener payListener;
        private GiftListener giftListener;

        /**
         * Updated by the gift checkbox and passed unchanged to GiftListener.onGiftPay.
         */
        private boolean directSend = true; //是否直接赠送，默认是
        private PropInfo propInfo;
        private int itemType;
        /**
         * Item count shown in gift and prop modes; the +/- handlers keep it at 1 or more once it
         * is 1 or higher.
         */
        private int count;
        /**
         * The unit depends on the mode: in gift mode it is a display amount rounded to two
         * decimals, while in prop and plan modes it is a value the code divides or multiplies by
         * 100 (see initPropView and loadMeals).
         */
        private float totalPrice;

        private boolean hasWechat;
        private boolean isRenewal;

        /**
         * Defaults to WeChat being available and to a first purchase rather than a renewal.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            hasWechat = true;
            isRenewal = false;
        }

        public Builder setHasWechat(boolean hasWechat) {
            this.hasWechat = hasWechat;
            return this;
        }

        public Builder setItemType(int type) {
            this.itemType = type;
            return this;
        }

        public Builder setRenewal(boolean isRenewal) {
            this.isRenewal = isRenewal;
            return this;
        }

        /**
         * The price given here is the total for `number` items; initGiftView derives the unit
         * price by dividing the two.
         */
        public Builder setGiftInfo(int type, int number, float price) {
            this.itemType = type;
            this.count = number;
            this.totalPrice = price;
            return this;
        }

        public Builder setPropInfo(PropInfo info) {
            this.propInfo = info;
            return this;
        }

        public Builder setPayListener(PayListener listener) {
            this.payListener = listener;
            return this;
        }

        public Builder setGiftListener(GiftListener listener) {
            this.giftListener = listener;
            return this;
        }

        /* 初始化会员套餐 */
        private void initVipView(View layout) {
            ViewStub vipStub = layout.findViewById(R.id.vs_pay_dialog_vip);
            vipStub.inflate();
            titleView = layout.findViewById(R.id.pay_tv_title);
            // Only the title changes for a renewal; the plans themselves come from loadMeals
            // either way.
            if (isRenewal) {
                titleView.setText("会员续费");
            }
            //会员套餐
            mealList = layout.findViewById(R.id.pay_lv_meal);
            // Adds zero-size header and footer entries. ListView shifts positions by one before
            // handing them to MealAdapter, so the adapter still sees plain indexes into meals.
            mealList.addHeaderView(new ViewStub(context));
            mealList.addFooterView(new ViewStub(context));
        }

        /**
         * 初始化送礼物布局
         */
        private void initGiftView(View layout) {
            //通过stub载入布局
            ViewStub giftStub = layout.findViewById(R.id.vs_pay_dialog_gift);
            // ViewStub.inflate can succeed only once, so each init method must run at most once
            // per layout.
            giftStub.inflate();
            //找到这些控件并初始化
            ImageView giftImage = layout.findViewById(R.id.iv_img_gift);
            TextView giftName = layout.findViewById(R.id.tv_gift_name);
            ImageButton addButton = layout.findViewById(R.id.btn_count_increase);
            ImageButton subButton = layout.findViewById(R.id.btn_count_decrease);
            final TextView giftCount = layout.findViewById(R.id.tv_gift_count);
            final TextView giftTotal = layout.findViewById(R.id.tv_gift_total);
            CheckBox isDirectSend = layout.findViewById(R.id.cb_direct_send);

            // itemType is used as a direct index into HttpConfig's parallel icon and name arrays,
            // so it must be within their length.
            giftImage.setImageResource(HttpConfig.giftIcons[itemType]);
            giftName.setText(HttpConfig.giftNames[itemType]);
            giftCount.setText(String.valueOf(count));
            giftTotal.setText(String.valueOf(totalPrice));
            isDirectSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    directSend = isChecked;
                }
            });
            // 类型小于8的礼物不显示+和-号
            if (itemType < 8) {
                // 隐藏+和-号
                ViewUtils.hide(addButton);
                ViewUtils.hide(subButton);
                // A fully transparent background, so the count shows as plain text once the
                // stepper buttons are hidden.
                giftCount.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                // The unit price is computed once from the initial values, e.g. total 3.0 for
                // count 3 gives 1.0. A starting count of 0 would make this a division by zero.
                final float singlePrice = totalPrice / count;
                // 设置加号的监听器
                addButton.setOnClickListener(v -> {
                    count += 1;
                    giftCount.setText(String.valueOf(count));
                    totalPrice = count * singlePrice;
                    // Rounds to two decimals to hide float error: 0.1f unit × 3 gives about
                    // 0.3000001, becomes 30 after ×100 and round, then 0.3.
                    totalPrice = (float) (Math.round(totalPrice * 100)) / 100;
                    giftTotal.setText(String.valueOf(totalPrice));
                });
                // 设置减号的监听器
                subButton.setOnClickListener(v -> {
                    // The count never drops below 1. A click at 1 leaves both the count and the
                    // total unchanged.
                    if (count <= 1) {
                        return;
                    }
                    count -= 1;
                    giftCount.setText(String.valueOf(count));
                    totalPrice = count * singlePrice;
                    totalPrice = (float) (Math.round(totalPrice * 100)) / 100;
                    giftTotal.setText(String.valueOf(totalPrice));
                });
            }
        }

        /**
         * 初始化道具布局
         */
        private void initPropView(View layout) {
            //通过stub载入布局
            ViewStub propStub = layout.findViewById(R.id.vs_pay_any_number);
            propStub.inflate();
            //找到这些控件并初始化
            ImageView propPhoto = layout.findViewById(R.id.iv_prop);
            TextView propName = layout.findViewById(R.id.tv_name);
            ImageButton addButton = layout.findViewById(R.id.btn_count_increase);
            ImageButton subButton = layout.findViewById(R.id.btn_count_decrease);
            final TextView propCount = layout.findViewById(R.id.tv_count);
            final TextView propTotal = layout.findViewById(R.id.tv_total);

            final float singlePrice = propInfo.getPrice();
            // The total starts at one unit's price even though count comes from propInfo. It is
            // recomputed as count × unit only after the first +/- click.
            totalPrice = singlePrice;
            count = propInfo.getCount();
            propPhoto.setImageResource(propInfo.getImageRes());
            propName.setText(propInfo.getName());
            // Example: a prop price of 250 shows as 2.5. After + with count 2 the total becomes
            // 500 and shows 5.0.
            propTotal.setText(String.valueOf(totalPrice / 100f));
            propCount.setText(String.valueOf(count));
            addButton.setOnClickListener(v -> {
                count += 1;
                propCount.setText(String.valueOf(count));
                totalPrice = count * singlePrice;
                propTotal.setText(String.valueOf(totalPrice / 100f));
            });
            subButton.setOnClickListener(v -> {
                if (count <= 1) {
                    return;
                }
                count -= 1;
                propCount.setText(String.valueOf(count));
                totalPrice = count * singlePrice;
                propTotal.setText(String.valueOf(totalPrice / 100f));
            });
            // 设置购买按钮的监听器
            if (payListener != null) {
                payButton.setOnClickListener(v -> {
                    // Sends the hundredths total as an int along with the current count and the
                    // payment way selected at click time.
                    payListener.onPayClick((int) totalPrice, count, payWay);
                });
            }
        }

        /**
         * 初始化充值币布局
         */
        private void initCoinView(View layout) {
            //通过stub载入布局
            ViewStub coinStub = layout.findViewById(R.id.vs_pay_dialog_coin);
            coinStub.inflate();
            //找到这些控件并初始化
            ListView lvPayList = layout.findViewById(R.id.list_pay_coin);
            // Each entry needs id (int), content and price (both strings). parseItems stores price
            // as a String, not a number.
            String payPoint = "[{\"id\":1,\"content\":\"购180送18（推荐）\",\"price\":\"18\"},{\"id\":2,\"content\":\"购380送50（推荐）\",\"price\":\"38\"},{\"id\":3,\"content\":\"60个\",\"price\":\"6\"},{\"id\":4,\"content\":\"购680送120\",\"price\":\"68\"},{\"id\":5,\"content\":\"购1280送288\",\"price\":\"128\"}]";
            List<Map<String, Object>> dataList = parseItems(payPoint);
            final PayCoinAdapter adapter = new PayCoinAdapter(context, dataList);
            lvPayList.setAdapter(adapter);
            // 设置购买监听器
            if (payListener != null) {
                payButton.setOnClickListener(view -> {
                    int price = adapter.getSelectedPrice();
                    // Passes -1 as the count because a package has no quantity.
                    payListener.onPayClick(price, -1, payWay);
                });
            }
        }

        /**
         * 初始化固定金额的布局
         */
        private void initPriceView(View layout, int viewId) {
            //通过stub载入布局
            ViewStub onlyStub = layout.findViewById(R.id.vs_pay_dialog_only_price);
            onlyStub.inflate();
            //找到这些控件并初始化
            TextView contentView = layout.findViewById(R.id.pay_tv_content);
            // The string resource must hold one integer format placeholder, which receives viewId.
            String content = String.format(context.getString(R.string.pay_txt_only_price), viewId);
            SpannableString spannableString = new SpannableString(content);
            // Colors characters 8 to 9 (end index 10 is exclusive) red. The formatted text must be
            // at least 10 characters or setSpan throws.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 8, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(spannableString);
            if (payListener != null) {
                // 设置购买监听器
                payButton.setOnClickListener(view -> payListener.onPayClick(viewId * 100, -1, payWay));
            }
        }

        /**
         * Turns a JSON array into maps with id (Integer), content and price (Strings). If any
         * element lacks a key, the error is logged and the entries parsed before it are returned.
         * Invalid JSON gives an empty list.
         */
        private List<Map<String, Object>> parseItems(String jsonValue) {
            List<Map<String, Object>> dataList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(jsonValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    int id = jsonObject.getInt("id");
                    map.put("id", id);
                    String content = jsonObject.getString("content");
                    map.put("content", content);
                    String price = jsonObject.getString("price");
                    map.put("price", price);
                    dataList.add(map);
                }
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            return dataList;
        }

        // 支付用的参数
        private int payWay;

        /* 用于选择会员套餐的布局 */
        private List<Map<String, Object>> meals;
        private ListView mealList;
        /**
         * Indexed by tag - 1, so only tags 1 and 2 select an image.
         */
        private static final int[] vipTags = {R.drawable.iv_vip_xianshi, R.drawable.iv_vip_tehui};

        private TextView titleView;
        private RadioButton aliRadio, wechatRadio;
        private Button payButton;
        private ImageButton closeButton;

        /**
         * Caches one plan row's child views in the row's tag, so recycled rows skip findViewById.
         */
        public static class ViewHolder {
            TextView monthView;
            TextView endDayView;
            TextView singleMoneyView;
            RelativeLayout discountLayout;
            TextView discountMoneyView;
            TextView originalMoneyView;
            ImageView tagImage;
            RadioButton checkBox;
        }

        // 用于根据界面控件的状态，选择不同的套餐
        public class MealAdapter extends BaseAdapter {

            private Context context;

            public MealAdapter(Context context) {
                this.context = context;
                // Constructing the adapter resets the selection to the first plan.
                selectedIndex = 0;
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
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listitem_select_meal, null);
                    viewHolder = new ViewHolder();
                    viewHolder.monthView = convertView.findViewById(R.id.select_meal_tv_month);
                    viewHolder.endDayView = convertView.findViewById(R.id.select_meal_tv_endday);
                    viewHolder.singleMoneyView = convertView.findViewById(R.id.select_meal_tv_single_money);
                    viewHolder.discountLayout = convertView.findViewById(R.id.select_meal_ll_discount);
                    viewHolder.discountMoneyView = convertView.findViewById(R.id.select_meal_tv_discount_money);
                    viewHolder.originalMoneyView = convertView.findViewById(R.id.select_meal_tv_original_money);
                    viewHolder.tagImage = convertView.findViewById(R.id.select_meal_iv_tag);
                    viewHolder.checkBox = convertView.findViewById(R.id.select_meal_rb);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                Map<String, Object> map = meals.get(position);
                String time = (String) map.get("time");
                // The casts require discount, tag, normalMoney and discountMoney to be stored as
                // Integer, as loadMeals does. Any other type throws ClassCastException.
                int discount = (Integer) map.get("discount");           //1 有优惠 0无优惠
                int tag = (Integer) map.get("tag");                     //0 没标签  1|2 显示标签
                String end = (String) map.get("end");
                int normalMoney = (Integer) map.get("normalMoney");
                int discountMoney = (Integer) map.get("discountMoney");
                String tip = (String) map.get("tip");
                viewHolder.monthView.setText(time);
                if (discount == 1) {                        //有优惠
                    // A tag outside 1..2 hides the image instead of indexing past vipTags.
                    if (tag <= 0 || tag >= 3) {             //不显示标签
                        viewHolder.tagImage.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagImage.setVisibility(View.VISIBLE);
                        viewHolder.tagImage.setImageResource(vipTags[tag - 1]);
                    }
                    // end must not be null. An empty string hides the note but keeps its space
                    // (INVISIBLE, not GONE) so rows stay aligned.
                    if (!end.equals("")) {
                        viewHolder.endDayView.setVisibility(View.VISIBLE);
                        viewHolder.endDayView.setText ("(" + end + ")");
                        // Notes containing this word are shown in red and all others in grey.
                        if (end.contains("开通")) {
                            viewHolder.endDayView.setTextColor(Color.parseColor("#FF0000"));
                        } else {
                            viewHolder.endDayView.setTextColor(Color.parseColor("#666666"));
                        }
                    } else {
                        viewHolder.endDayView.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.discountLayout.setVisibility(View.VISIBLE);
                    viewHolder.singleMoneyView.setVisibility(View.GONE);
                    viewHolder.discountMoneyView.setText("￥" + discountMoney + "元");
                    viewHolder.originalMoneyView.setText(tip);
                } else {                                        //没有优惠
                    viewHolder.tagImage.setVisibility(View.GONE);
                    viewHolder.endDayView.setVisibility(View.INVISIBLE);
                    viewHolder.discountLayout.setVisibility(View.GONE);
                    viewHolder.singleMoneyView.setVisibility(View.VISIBLE);
                    viewHolder.singleMoneyView.setText("￥" + normalMoney + "元");
                }
                // Only the row at selectedIndex is checked. Clicking the row or its radio moves
                // the selection and redraws every row, which unchecks the others.
                viewHolder.checkBox.setChecked(selectedIndex == position);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        }

        /**
         * Defaults to 0, and MealAdapter's constructor resets it to 0. Its value is a position in
         * meals.
         */
        private int selectedIndex;//选择的第几个套餐，默认从0开始

        /**
         * 读取本地保存的套餐信息，没有时使用默认套餐
         */
        private void loadMeals() {
            meals = new ArrayList<>();
            String jsonValue;
            final SharedPreferences preferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            // The stored value must be a JSON array whose objects carry id, time, discount, tag,
            // end, normalMoney, discountMoney and tip. A missing key stops parsing and leaves the
            // plans read so far.
            jsonValue = preferences.getString("new_pay_info", "");
            // 如果本地没有保存数据
            if (jsonValue.equals("")) {
                // The default list has four plans with ids 1 to 4, so it needs no reordering.
                jsonValue = "[{\"id\":1,\"time\":\"3个月\",\"discount\":1,\"tag\":1,\"end\":\"\",\"normalMoney\":18,\"discountMoney\":14,\"tip\":\"(4.5元/月)\"},{\"id\":2,\"time\":\"2个月\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":12,\"discountMoney\":10,\"tip\":\"(5元/月)\"},{\"id\":3,\"time\":\"12个月\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":72,\"discountMoney\":48,\"tip\":\"(4元/月)\"},{\"id\":4,\"time\":\"1个月\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":6,\"discountMoney\":6,\"tip\":\"\"}]";
            }
            try {
                JSONArray jsonArray = new JSONArray(jsonValue);
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    int id = jsonObject.getInt("id");
                    map.put("id", id);
                    String time = jsonObject.getString("time");
                    map.put("time", time);
                    int discount = jsonObject.getInt("discount");
                    map.put("discount", discount);
                    int tag = jsonObject.getInt("tag");
                    map.put("tag", tag);
                    String end = jsonObject.getString("end");
                    map.put("end", end);
                    int normalMoney = jsonObject.getInt("normalMoney");
                    map.put("normalMoney", normalMoney);
                    int discountMoney = jsonObject.getInt("discountMoney");
                    map.put("discountMoney", discountMoney);
                    String tip = jsonObject.getString("tip");
                    map.put("tip", tip);
                    meals.add(map);
                }
                // Only the first entry is checked. A stored list whose first id is not 1 is
                // assumed to be in reverse order and is flipped as a whole. An empty list is left
                // as is.
                if (!meals.isEmpty() && (Integer) meals.get(0).get("id") != 1) {
                    // For example, stored ids [4,3,2,1] become [1,2,3,4]. The check is skipped if
                    // parsing threw, because the exception jumps past it.
                    Collections.reverse(meals);
                }
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            if (payListener != null) {
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If parsing left no plans, the click does nothing.
                        if (meals.isEmpty()) {
                            return;
                        }
                        Map<String, Object> map = meals.get(selectedIndex);
                        // discountMoney is always charged, even for plans with discount 0. With
                        // the default data, 14 becomes 1400.
                        totalPrice = (Integer) map.get("discountMoney") * 100;
                        payListener.onPayClick((int) totalPrice, -1, payWay);
                        // The reported event depends only on the selected position, not the plan
                        // id. Positions 0 and 1 report a different event for renewals.
                        if (selectedIndex == 0) {
                            if (!isRenewal) {
                                StatService.onEvent(context, "200366", "buyVIP", 1);
                            } else {
                                StatService.onEvent(context, "200379", "buyVIP", 1);
                            }
                        } else if (selectedIndex == 1){
                            if (!isRenewal) {
                                StatService.onEvent(context, "200367", "buyVIP", 1);
                            } else {
                                StatService.onEvent(context, "200380", "buyVIP", 1);
                            }
                        } else if (selectedIndex == 2){
                            // For positions 2 and 3, a preference flag makes the event report only
                            // once per flag. The flag is written with apply, which saves it
                            // asynchronously.
                            if (!preferences.getBoolean("vip_oneyear_app", false)) {
                                StatService.onEvent(context, "200443", "buyVIPApp1", 1);
                                SharedPreferences.Editor  editor = preferences.edit();
                                editor.putBoolean("vip_oneyear_app", true);
                                editor.apply();
                            }
                        } else if (selectedIndex == 3){
                            if (!preferences.getBoolean("vip_twoyear_app", false)) {
                                StatService.onEvent(context, "200444", "buyVIPApp2", 1);
                                SharedPreferences.Editor  editor = preferences.edit();
                                editor.putBoolean("vip_twoyear_app", true);
                                editor.apply();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Gift mode sends to GiftListener. PayListener is never called here, and without a gift
         * listener the pay button does nothing.
         */
        private void initGiftButton() {
            if (giftListener != null) {
                payButton.setOnClickListener(view -> onGiftPayClick("购买礼物", view));
            }
        }

        private void onGiftPayClick(String name, View view) {
            // Passes the current rounded total, count, payment way and direct-send choice, with
            // the fixed label from initGiftButton.
            giftListener.onGiftPay(view, totalPrice, name, payWay, count, directSend);
        }

        /**
         * 创建支付对话框
         *
         * @param which 创建弹出框的类型编号
         * @return 返回弹出框
         */
        public PayDialog2 createDialog(int which) {
            // The pay-way radios, pay button and close button must be found before the switch,
            // because the init methods bind payButton.
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            View layout = inflater.inflate(R.layout.dialog_pay, null);
            aliRadio = layout.findViewById(R.id.pay_rb_way_ali);
            wechatRadio = layout.findViewById(R.id.pay_rb_way_wechat);
            payButton = layout.findViewById(R.id.pay_btn_pay);
            closeButton = layout.findViewById(R.id.pay_ib_close);

            // 初始化dialog
            final PayDialog2 dialog = new PayDialog2(activity, R.style.CommonDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 获取屏幕宽度
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            // 宽度为屏幕的92%，高度自适应
            dialog.setContentView(layout, new ViewGroup.LayoutParams((int) (width * 0.92), ViewGroup.LayoutParams.WRAP_CONTENT));

            // 根据对话框的不同类型选择不同的布局
            switch (which) {
                case 0:
                    initVipView(layout);
                    loadMeals();
                    MealAdapter adapter = new MealAdapter(context);
                    // The adapter is set only after loadMeals, because getCount reads meals
                    // immediately.
                    mealList.setAdapter(adapter);
                    break;
                case 1:
                    initGiftView(layout);
                    initGiftButton();
                    break;
                case 2:
                    initPriceView(layout, 8);
                    break;
                case 3:
                    initCoinView(layout);
                    break;
                case 4:
                    initPriceView(layout, 4);
                    break;
                case 7:
                    initPriceView(layout, 5);
                    break;
                case 5:
                case 6:
                case 8:
                    initPriceView(layout, 3);
                    break;
                case 100:
                    initPropView(layout);
                    break;
                default:
                    break;
            }

            // 设置关闭按钮的监听器
            closeButton.setOnClickListener(view -> dialog.dismiss());

            // 设置支付方式的监听器
            aliRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onAliChecked(buttonView, isChecked));
            wechatRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onWechatChecked(buttonView, isChecked));

            // 有微信时默认使用微信支付
            if (hasWechat) {
                aliRadio.setChecked(false);
                wechatRadio.setChecked(true);
                payWay = 1;
            }

            // 点击外部不可取消
            dialog.setCanceledOnTouchOutside(false);
            // 可以取消
            dialog.setCancelable(true);

            return dialog;
        }

        /**
         * payWay is set after updateRadio on purpose. Unchecking the other radio runs its
         * callback, which briefly sets the other way, and this assignment then replaces it.
         */
        private void onAliChecked(CompoundButton buttonView, boolean isChecked) {
            updateRadio(0, isChecked);
            payWay = 0;
        }

        /**
         * Without WeChat, a tap shows a toast and unchecks WeChat. The nested callbacks then check
         * the Alipay radio, whose handler sets payWay to 0.
         */
        private void onWechatChecked(CompoundButton buttonView, boolean isChecked) {
            if (hasWechat) {
                updateRadio(1, isChecked);
                payWay = 1;
            } else {
                if (isChecked) {
                    CommonUtils.showToast(context, "没有安装微信，无法使用微信支付", Toast.LENGTH_SHORT);
                }
                wechatRadio.setChecked(false);
                updateRadio(1, false);
            }
        }

        /**
         * 当选中某种支付方式时刷新另一种支付方式的选中状态
         *
         * @param curMode  当前选中的支付方式
         * @param checked 当前支付方式是否选中
         */
        private void updateRadio(int curMode, boolean checked) {
            if (curMode == 0) {
                wechatRadio.setChecked(!checked);
            } else {
                aliRadio.setChecked(!checked);
            }
        }
    }

    /**
     * totalPrice is in the unit each mode computes (hundredths for props, plans and fixed
     * amounts). number is -1 when the purchase has no count.
     */
    public interface PayListener {
        void onPayClick(int totalPrice, int number, int payWay);
    }

    /**
     * totalPrice is the gift total rounded to two decimals. wayString is the label passed from
     * initGiftButton.
     */
    public interface GiftListener {
        void onGiftPay(View view, float totalPrice, String wayString, int payWay, int count, boolean directSend);
    }
}
