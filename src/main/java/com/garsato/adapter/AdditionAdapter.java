/*
 * Binds grid cells for the addition panels, choosing one of three layouts by type. "all" shows an
 * icon image with a label and a new mark. "guide" fills only position 2. Any other type, such as
 * "avg", draws the label over the icon as its background and shows a new mark. Each cell keeps an
 * AdditionHolder in its tag. The holder's iv is left pointing at the mark only while the mark is
 * visible, and the AVG adapters' click handlers rely on that.
 */
package com.garsato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.activity.R;

import java.util.List;
import java.util.Map;

public class AdditionAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	
	private Context context;
	
	// 是否显示new标记
	private Map<String, Integer> showNew;
	
	// 区分是哪个界面调用的
	private String type;

	/**
	 * type must be non-null, since getView calls equals on it.
	 */
	public AdditionAdapter (Context context, List<Map<String, Object>> list, Map<String, Integer> showNew, String type) {
		this.list = list;
		this.context = context;
		this.showNew = showNew;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type.equals("all")) {
			AdditionHolder holder;
			if (null == convertView) {
				holder = new AdditionHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.message_grid_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.item_tv);
				ImageView image = (ImageView) convertView.findViewById(R.id.item_iv);
				ImageView iv = (ImageView) convertView.findViewById(R.id.is_new);
				holder.tv = tv;
				holder.iv = iv;
				holder.image = image;
				convertView.setTag(holder);
			} else {
				holder = (AdditionHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			// Each entry needs an Integer "icon", used as a drawable resource ID, and a String
			// "text".
			int imgBg = (Integer) map.get("icon");
			String text = (String) map.get("text");
			holder.image.setImageResource(imgBg);
			holder.tv.setText(text);
			int is_new = 0;
			// A label missing from showNew counts as 0, and only a value of 1 shows the mark.
			if (showNew.get(text) != null) {
				is_new = showNew.get(text);
			}
			holder.iv = (ImageView) convertView.findViewById(R.id.is_new);
			if (is_new==1 && holder.iv!=null) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				// Clearing iv tells click handlers there is no mark to hide; the mark is hidden
				// here and iv is looked up again on each bind.
				if (holder.iv != null) {
					holder.iv.setVisibility(View.GONE);
				}
				holder.iv = null;
			}
		} else if (type.equals("guide")) {
			AdditionHolder holder;
			if (null == convertView) {
				holder = new AdditionHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.message_grid_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.item_tv);
				ImageView image = (ImageView) convertView.findViewById(R.id.item_iv);
				ImageView iv = (ImageView) convertView.findViewById(R.id.is_new);
				holder.tv = tv;
				holder.iv = iv;
				holder.image = image;
				// Guide cells start with the mark hidden and never show it.
				holder.iv.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (AdditionHolder) convertView.getTag();
			}
			// Only the cell at position 2 gets an icon and white text. Other cells stay as
			// inflated, or keep whatever a recycled view held.
			if (position == 2) {
				Map<String, Object> map = list.get(position);
				int imgBg = (Integer) map.get("icon");
				String name = (String) map.get("text");
				holder.image.setImageResource(imgBg);
				holder.tv.setText(name);
				holder.tv.setTextColor(Color.parseColor("#FFFFFF"));
			}
		} else {
			AdditionHolder holder;
			if (null == convertView) {
				holder = new AdditionHolder();
				// This layout has no separate image view, so holder.image stays null for these
				// cells.
				convertView = LayoutInflater.from(context).inflate(R.layout.message_grid_pitem, null);
				TextView tv = (TextView) convertView.findViewById(R.id.item_tv);
				ImageView iv = (ImageView) convertView.findViewById(R.id.is_new);
				holder.tv = tv;
				holder.iv = iv;
				convertView.setTag(holder);
			} else {
				holder = (AdditionHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			int imgBg = (Integer) map.get("icon");
			String text = (String) map.get("text");
			// Here the icon becomes the label's background instead of going into an ImageView.
			holder.tv.setBackgroundResource(imgBg);
			holder.tv.setText(text);
			int is_new = 0;
			if (showNew.get(text) != null) {
				is_new = showNew.get(text);
			}
			// The mark is looked up again on each bind because an earlier bind may have set
			// holder.iv to null.
			holder.iv = (ImageView) convertView.findViewById(R.id.is_new);
			if (is_new==1 && holder.iv!=null) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				if (holder.iv != null) {
					holder.iv.setVisibility(View.GONE);
				}
				holder.iv = null;
			}
		}
		return convertView;
	}
	
}
