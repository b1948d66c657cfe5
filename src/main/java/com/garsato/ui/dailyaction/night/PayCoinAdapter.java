/*
 * Lists pay options from maps that hold "content" and "price" strings, and tracks which row is
 * chosen. Tapping a row makes its radio button the only checked one and converts its price to
 * hundredths, which getSelectedPrice returns.
 */
package com.garsato.ui.dailyaction.night;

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

import com.garsato.R;

import java.util.List;
import java.util.Map;

public class PayCoinAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> items;
    /**
     * Price of the chosen row in hundredths. It is 1800 until a row is tapped, whatever row 0's
     * price is.
     */
    private int selectedPrice;
    /**
     * Index of the checked row; row 0 is checked until another row is tapped.
     */
    private int selectedIndex;

    public PayCoinAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        initDefaults();
    }

    private void initDefaults() {
        selectedIndex = 0;
        selectedPrice = 1800;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PayPropViewHolder holder;
        // Rows are recycled. A new row inflates the layout and stores its holder as the tag, and a
        // reused row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.common_pay_prop_list_item, parent, false);
            holder = new PayPropViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayPropViewHolder) convertView.getTag();
        }
        Map<String, Object> item = items.get(position);
        // The image view is hidden on every row.
        holder.mImgProp.setVisibility(View.GONE);
        final String content = (String) item.get("content");
        // selectItem parses price with Double.valueOf, which throws on a non-numeric string.
        final String price = (String) item.get("price");
        holder.mTxtContent.setText(content);
        holder.mTxtPrice.setText("￥" + price + "元");
        holder.mRbChoose.setChecked(selectedIndex == position);
        // The radio button does not take taps itself, so taps reach the row listener set below,
        // the only way to change the selection.
        holder.mRbChoose.setClickable(false);
        convertView.setOnClickListener(view -> selectItem(position, price, view));
        return convertView;
    }

    private void selectItem(int position, String price, View view) {
        selectedIndex = position;
        // notifyDataSetChanged redraws every row, which unchecks the previously chosen radio
        // button.
        notifyDataSetChanged();
        // A price of "6" becomes 600 and "18" becomes 1800; the scaled value is rounded to the
        // nearest hundredth.
        selectedPrice = (int) Math.round(Double.valueOf(price) * 100);
    }

    public int getSelectedPrice() {
        return selectedPrice;
    }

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
}
