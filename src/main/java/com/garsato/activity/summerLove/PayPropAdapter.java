/*
 * Backs a single-choice list of payment props in which each row is a Map whose "content" and
 * "price" strings fill a recycled row view. The row icon is chosen by the prop type. The row at
 * selectedIndex shows a checked radio button, and clicks on a row go to PayPropItemClickListener
 * along with the adapter, position and price. The constructor calls reset, which selects the first
 * row and sets the limit from the prop type.
 */
package com.garsato.activity.summerLove;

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

public class PayPropAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> items;

    private int propType;

    int limit;
    int selectedIndex;


    public PayPropAdapter(Context context, List<Map<String, Object>> items, int propType) {
        this.context = context;
        this.items = items;
        this.propType = propType;

        reset();
    }

    private void reset() {
        selectedIndex = 0;
        // Type 3 gives 180 and any other type gives 300; for example, propType 3 gives a limit of
        // 180, and propType 1 gives 300.
        limit = propType == 3 ? 180 : 300;
    }


    public int getLimit() {
        return limit;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        PayPropViewHolder holder;
        // A recycled view already carries its holder as a tag, so the ButterKnife lookups run only
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_pay_prop_list_item, null);
            holder = new PayPropViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayPropViewHolder) convertView.getTag();
        }

        Map<String, Object> item = items.get(position);
        holder.mImgProp.setImageResource(propType == 3 ? R.drawable.summer_love_pay_prop_cake : R.drawable.summer_love_pay_prop_choco);

        // The casts throw ClassCastException if a value is not a String; a missing "price" key
        // yields null, which the concatenation below shows as the text "null".
        String content = (String) item.get("content");
        String price = (String) item.get("price");
        holder.mTxtContent.setText(content);
        holder.mTxtPrice.setText("￥" + price + "元");
        // The checked state is set on every bind because a recycled row may still show the
        // previous row's state. Making the button non-clickable leaves the tap to the row's
        // listener.
        holder.mRbChoose.setChecked(selectedIndex == position);
        holder.mRbChoose.setClickable(false);

        // A fresh listener is set on each bind so a recycled view reports the position and price
        // of the row it now shows, not the row it showed before.
        convertView.setOnClickListener(new PayPropItemClickListener(this, position, price));

        return convertView;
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
