/*
 * Binds maps holding an "icon" resource id and a "text" label to message grid cells in one of
 * three styles chosen by mode. The "all" and "guide" modes inflate message_grid_item with a
 * separate icon and label. Any other mode, such as "avg" or "song", inflates message_grid_pitem
 * and uses the icon as the label's background. In "all" and the other modes, the shared newFlags
 * map, keyed by label text, decides whether the new badge shows. Each cell's GridItemHolder is
 * cached in its tag, and its newBadge field also tells the pager click handlers whether the badge
 * was showing.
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

public class MessageGridAdapter extends BaseAdapter {

    private List<Map<String, Object>> items;
    private Context context;
    private String mode;
    private Map<String, Integer> newFlags;

    public MessageGridAdapter(Context context, List<Map<String, Object>> array, Map<String, Integer> flags, String mode) {
        this.items = array;
        this.context = context;
        this.newFlags = flags;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int arg0, View arg1, ViewGroup arg2) {
        GridItemHolder holder = null;
        // mode must not be null. An adapter keeps one mode, so a recycled view always carries the
        // holder that its own branch created.
        if (mode.equals("all")) {
            if (arg1 == null) {
                holder = new GridItemHolder();
                arg1 = LayoutInflater.from(context).inflate(R.layout.message_grid_item, null);
                TextView tv = (TextView) arg1.findViewById(R.id.item_tv);
                ImageView iv = (ImageView) arg1.findViewById(R.id.item_iv);
                ImageView isNew = (ImageView) arg1.findViewById(R.id.is_new);
                holder.textView = tv;
                holder.newBadge = isNew;
                holder.icon = iv;
                holder.closeButton = (ImageView)arg1.findViewById(R.id.addition_iv_close);
                arg1.setTag(holder);
            } else {
                holder = (GridItemHolder) arg1.getTag();
            }
            Map<String, Object> data = items.get(arg0);
            // The cast fails if the item has no "icon" entry. Only the first five positions get
            // their icon and text; a sixth cell keeps the layout's defaults or whatever the
            // recycled view last held.
            int id = (Integer) data.get("icon");
            String text = (String) data.get("text");
            if (arg0 < 5) {
                holder.icon.setImageResource(id);
                holder.textView.setText(text);
            }
            Integer count = newFlags.get(text);
            // A missing flag counts as 0. For example, flags of 0 or 2 both leave the badge
            // hidden, and only 1 shows it.
            int isNew = count != null ? count.intValue() : 0;
            // The badge appears only for a flag of exactly 1. Otherwise it is hidden and the
            // reference is cleared, which makes the pager click handlers skip the saved-state
            // update; the badge is looked up again on each bind.
            holder.newBadge = (ImageView) arg1.findViewById(R.id.is_new);
            if (isNew == 1 && holder.newBadge != null) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                if (holder.newBadge != null) {
                    holder.newBadge.setVisibility(View.GONE);
                }
                holder.newBadge = null;
            }

        } else if (mode.equals("guide")) {
            if (arg1 == null) {
                holder = new GridItemHolder();
                arg1 = LayoutInflater.from(context).inflate(R.layout.message_grid_item, null);
                TextView tv = (TextView) arg1.findViewById(R.id.item_tv);
                ImageView iv = (ImageView) arg1.findViewById(R.id.item_iv);
                ImageView isNew = (ImageView) arg1.findViewById(R.id.is_new);
                holder.textView = tv;
                holder.newBadge = isNew;
                holder.icon = iv;
                // Guide cells never show the badge, and their newBadge stays non-null.
                holder.newBadge.setVisibility(View.GONE);
                arg1.setTag(holder);
            } else {
                holder = (GridItemHolder) arg1.getTag();
            }
            // Only the third cell gets its icon and text, drawn in white. The other cells keep the
            // layout's defaults.
            if (arg0 == 2) {
                Map<String, Object> data = items.get(arg0);
                int id = (Integer) data.get("icon");
                String text = (String) data.get("text");
                holder.icon.setImageResource(id);
                holder.textView.setText(text);
                holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            if (arg1 == null) {
                holder = new GridItemHolder();
                arg1 = LayoutInflater.from(context).inflate(R.layout.message_grid_pitem, null);
                TextView tv = (TextView) arg1.findViewById(R.id.item_tv);
                ImageView isNew = (ImageView) arg1.findViewById(R.id.is_new);
                holder.textView = tv;
                holder.newBadge = isNew;
                arg1.setTag(holder);
            } else {
                holder = (GridItemHolder) arg1.getTag();
            }
            Map<String, Object> data = items.get(arg0);
            int id = (Integer) data.get("icon");
            String text = (String) data.get("text");
            // Here the icon id is applied as the label's background, not as a separate image.
            holder.textView.setBackgroundResource(id);
            holder.textView.setText(text);
            
            Integer count = newFlags.get(text);
            int isNew = count != null ? count.intValue() : 0;
            // For "avg" pages, this null-or-not result is what both pager adapters test before
            // saving a cleared flag.
            holder.newBadge = (ImageView) arg1.findViewById(R.id.is_new);
            if (isNew == 1 && holder.newBadge != null) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                if (holder.newBadge != null) {
                    holder.newBadge.setVisibility(View.GONE);
                }
                holder.newBadge = null;
            }
            // In "song" mode the first two cells stay visible, and the second one's background is
            // replaced by item_vip_song. Every cell from index 2 on is hidden and given a
            // transparent background.
            if (mode.equals("song")) {
                if (arg0 >= 2) {
                    holder.textView.setVisibility(View.GONE);
                    holder.textView.setBackgroundColor(Color.parseColor("#00000000"));
                }
                if(arg0 == 1) {
                    holder.textView.setBackgroundResource(R.drawable.item_vip_song);
                }
            }
        }
        return arg1;
    }

}
