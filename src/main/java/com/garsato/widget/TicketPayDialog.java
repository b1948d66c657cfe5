/*
 * Shows a ticket purchase dialog that lists packages, lets the user pick one and a pay method, and
 * hands the chosen amount, description and method to OnPaySelectedListener. create reads the
 * package list from the "robot_talk" preferences or a built-in default, parses it into maps that
 * MealAdapter renders, and wires two radio buttons kept opposite through setPayTypeChecked.
 * selectedIndex and payType are Builder fields: the adapter rows and radio listeners write them,
 * and the pay button reads them. setListener and setWechatInstalled must be called before create,
 * since create reads both.
 */
package com.garsato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.garsato.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;

public class TicketPayDialog extends Dialog {

    public TicketPayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private TicketPayDialog dialog;
        private Context context;
        private Activity activity;
        /**
         * Defaults to true. When false, the WeChat radio won't stay checked and payType ends at 0.
         */
        private boolean wechatInstalled;

        private List<Map<String, Object>> meals;  // 套餐列表
        /**
         * Tag icons indexed by tag value: tag 1 uses index 0 and tag 2 uses index 1. Other tags
         * show no icon.
         */
        private static final int[] vipIcons = new int[] {
                R.drawable.iv_vip_xianshi,
                R.drawable.iv_vip_tehui
        };
        private RelativeLayout layout;

        private TextView titleView;
        private ListView mealList;
        private RadioButton aliRadio, wechatRadio;
        private Button payButton;
        private ImageButton closeButton;

        private int selectedIndex;  // 选中的套餐索引
        private int payType;        // 支付类型（0 - 支付宝，1 - 微信）
        private int payAmount;      // 支付金额（单位为分）
        private OnPaySelectedListener listener;

        public Builder(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
            wechatInstalled = true;
        }

        public Builder setWechatInstalled(boolean wechatInstalled) {
            this.wechatInstalled = wechatInstalled;
            return this;
        }

        public Builder setListener(OnPaySelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public TicketPayDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new TicketPayDialog(context, R.style.CommonDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            layout = (RelativeLayout) inflater.inflate(R.layout.dialog_pay, null);
            // The dialog content is 92% of the display width. For example, 1080px gives (int)
            // 993.6, which is 993px.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.92),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ViewStub vsPlus = (ViewStub) layout.findViewById(R.id.vs_pay_dialog_vip);
            // The stub is inflated before any lookup of views from its layout, since those views
            // can't be found until then.
            vsPlus.inflate();

            titleView = (TextView) layout.findViewById(R.id.pay_tv_title);
            titleView.setText("购买机票");

            mealList = (ListView) layout.findViewById(R.id.pay_lv_meal);
            // Empty ViewStubs serve as header and footer. MealAdapter still sees meal positions
            // starting at 0, because the ListView wraps it and offsets for the header.
            mealList.addHeaderView(new ViewStub(context));
            mealList.addFooterView(new ViewStub(context));

            aliRadio = (RadioButton) layout.findViewById(R.id.pay_rb_way_ali);
            wechatRadio = (RadioButton) layout.findViewById(R.id.pay_rb_way_wechat);
            payButton = (Button) layout.findViewById(R.id.pay_btn_pay);
            closeButton = (ImageButton) layout.findViewById(R.id.pay_ib_close);

            // 读取机票套餐配置，没有时使用内置套餐
            meals = new ArrayList<>();

            SharedPreferences preferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
            String strInfo = preferences.getString("ticket_pay_info", "");
            // An empty or missing stored value falls back to three built-in packages with ids 1 to
            // 3.
            if (strInfo.equals("")) {
                strInfo = "[{\"id\":1,\"time\":\"10张机票额外送4张\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":20,\"discountMoney\":12,\"tip\":\"\"}," +
                        "{\"id\":2,\"time\":\"6张机票额外送2张\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":12,\"discountMoney\":8,\"tip\":\"\"}," +
                        "{\"id\":3,\"time\":\"1张机票\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":2,\"discountMoney\":2,\"tip\":\"\"}]";
            }

            JSONArray array;
            try {
                // Only id, time, tag and discountMoney are kept. A missing field or bad JSON
                // throws and is logged. meals then keeps the entries parsed before the failure and
                // is not reversed.
                array = new JSONArray(strInfo);
                for(int i = 0;i < array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    Map<String, Object> meal = new HashMap<>();
                    meal.put("id", object.getInt("id"));
                    meal.put("time", object.getString("time"));
                    meal.put("tag", object.getInt("tag"));
                    meal.put("discountMoney", object.getInt("discountMoney"));
                    meals.add(meal);
                }
                // An empty list is left as is. If the first entry's id is not 1, the whole list is
                // reversed rather than sorted, so stored data is expected in either ascending or
                // descending id order.
                if (!meals.isEmpty() && (Integer)meals.get(0).get("id") != 1) {
                    Collections.reverse(meals);
                }
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }

            MealAdapter adapter = new MealAdapter(context);
            // The adapter's constructor resets selectedIndex to 0, so the first package starts
            // selected.
            mealList.setAdapter(adapter);

            // The pay button is wired only when a listener was set before create; otherwise
            // tapping pay does nothing.
            if (listener != null) {
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meals.isEmpty()) {
                            return;
                        }
                        Map<String, Object> meal = meals.get(selectedIndex);
                        String time = (String) meal.get("time");
                        // discountMoney is in yuan, as the row text shows, and the amount passed
                        // on is in fen: discountMoney 12 gives 1200. The listener is called on
                        // every tap, and the dialog stays open.
                        payAmount = ((Integer) meal.get("discountMoney")) * 100;

                        listener.onPaySelected(payAmount, time, payType);
                    }
                });
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            aliRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Order matters here. setPayTypeChecked unchecks the WeChat radio, whose
                    // listener also writes payType, so assigning payType after that call makes
                    // this radio's value win. For example, checking this radio turns WeChat off,
                    // the WeChat listener sets payType to 1, and then this line sets it to 0.
                    setPayTypeChecked(0, isChecked);
                    payType = 0;
                }
            });
            wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (wechatInstalled) {
                        setPayTypeChecked(1, isChecked);
                        payType = 1;
                    } else {
                        // Without WeChat, any check is undone. The re-entrant call from
                        // setChecked(false) checks the Ali radio, which sets payType to 0. The
                        // toast shows only for the user's check, not for the undo.
                        if (isChecked) {
                            CommonUtils.showToast(context, "没有安装微信，无法使用微信支付", Toast.LENGTH_SHORT);
                        }
                        wechatRadio.setChecked(false);
                        setPayTypeChecked(1, false);
                    }
                }
            });

            // 默认勾选微信支付
            if (wechatInstalled) {
                // Unchecking Ali and then checking WeChat fires the WeChat listener, which also
                // sets payType to 1. Without WeChat installed, the radios keep their layout state
                // and payType stays 0 until a radio is tapped.
                aliRadio.setChecked(false);
                wechatRadio.setChecked(true);
                payType = 1;
            }

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            return dialog;
        }

        /**
         * Keeps the two radios opposite. Index 0 is the Ali radio, so WeChat is set to the inverse
         * of its state; any other index sets Ali to the inverse of the WeChat state. setChecked
         * notifies only when the state changes, which stops the mutual listener calls after one
         * round.
         */
        private void setPayTypeChecked(int index, boolean isChecked) {
            if (index == 0) {
                wechatRadio.setChecked(!isChecked);
            } else {
                aliRadio.setChecked(!isChecked);
            }
        }

        /**
         * Holds a row's child views and is stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        public static class ViewHolder {
            ImageView tagIcon;
            TextView itemText, moneyText;
            RadioButton radio;
        }

        public class MealAdapter extends BaseAdapter {

            private Context context;

            public MealAdapter(Context context) {
                this.context = context;

                // 默认选中第一个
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

            /**
             * Rows are recycled, so every bound field, including tag visibility and both click
             * listeners, is reset here for the current position.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.listitem_select_ticket_meal, null);
                    holder = new ViewHolder();
                    holder.tagIcon = (ImageView) convertView.findViewById(R.id.ticket_meal_tag);
                    holder.itemText = (TextView) convertView.findViewById(R.id.ticket_meal_item);
                    holder.moneyText = (TextView) convertView.findViewById(R.id.ticket_meal_money);
                    holder.radio = (RadioButton) convertView.findViewById(R.id.ticket_meal_rb);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Map<String, Object> meal = meals.get(position);
                String itemStr = (String) meal.get("time");
                int tag = (int) meal.get("tag");
                int money = (int) meal.get("discountMoney");

                holder.itemText.setText(itemStr);
                if (tag > 0 && tag < 3) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                    holder.tagIcon.setImageResource(vipIcons[tag - 1]);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }
                holder.moneyText.setText("￥" + money + "元");
                // Only the row at selectedIndex shows as checked. Tapping a row or its radio
                // changes selectedIndex and redraws the list, so the old choice is unchecked. The
                // radio has its own listener because it handles its own clicks instead of passing
                // them to the row.
                holder.radio.setChecked(selectedIndex == position);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        MealAdapter.this.notifyDataSetChanged();
                    }
                });
                holder.radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        MealAdapter.this.notifyDataSetChanged();
                    }
                });

                return convertView;
            }
        }
    }

    public interface OnPaySelectedListener {
        void onPaySelected(int amount, String time, int type);
    }
}
