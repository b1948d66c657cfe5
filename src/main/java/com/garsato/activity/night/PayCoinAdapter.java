/*
 * List adapter for picking one coin package from a list of maps, each read by its "content" and
 * "price" keys. getView fills a recycled row and checks the radio button only at the selected
 * position. A tap on a row stores the new position and redraws every row, so exactly one button
 * shows as checked. The tap also turns that row's price into an amount in hundredths, which
 * getAmount returns.
 */
package com.garsato.activity.night;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garsato.activity.R;

import java.util.List;
import java.util.Map;

public class PayCoinAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> items;
    /**
     * Index of the checked row. It starts at 0, so the first row shows as chosen before any tap.
     */
    private int selectedPosition;
    /**
     * Chosen price in hundredths; tapping a row whose price is "6.5" sets it to 650.
     */
    private int amount;

    class PayPropViewHolder {
        @BindView(R.id.iv_prop)
        ImageView mImgProp;
        @BindView(R.id.tv_content)
        TextView mTxtContent;
        @BindView(R.id.tv_price)
        TextView mTxtPrice;
        @BindView(R.id.rb_choose)
        RadioButton mRbChoose;

        private PayPropViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public PayCoinAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        initDefaults();
    }

    private void initDefaults() {
        selectedPosition = 0;
        // Default of 18.00 scaled to 1800, the same hundredths unit the click handler uses. It is
        // not read from items, so it holds until a row is tapped, even if row 0 has another price.
        amount = (int) (18.00f * 100);
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        PayPropViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.common_pay_prop_list_item, parent, false);
            holder = new PayPropViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PayPropViewHolder) view.getTag();
        }
        final int position = pos;
        Map<String, Object> item = items.get(position);
        holder.mImgProp.setVisibility(View.GONE);
        String content = (String) item.get("content");
        String price = (String) item.get("price");
        holder.mTxtContent.setText(content);
        holder.mTxtPrice.setText("￥" + price + "元");
        holder.mRbChoose.setChecked(selectedPosition == position);
        // The radio button ignores clicks so that taps reach the row listener, which is the only
        // place the selection changes.
        holder.mRbChoose.setClickable(false);
        view.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
            // Double.valueOf throws if the price string is not numeric. The value is rounded to
            // the nearest int after scaling.
            amount = (int) Math.round(Double.valueOf(price) * 100);
        });
        return view;
    }
}
