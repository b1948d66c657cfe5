/*
 * Grid adapter for chat shortcut items, each a map with an icon resource under "icon" and a label
 * under "text". It binds cells differently for the modes "all" and "guide" and for any other mode
 * string, with extra rules for "song" and "avg". The constructor reads a level and a time-limited
 * flag from the robot_talk preferences once, so a change to either takes effect only in a new
 * adapter. The newFlags map decides which cells show a new marker. The holder's newIcon stays
 * non-null only for cells flagged new, and the pager adapters' click handlers rely on that.
 */
package unnamed;

import com.garsato.activity.HttpConfig;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.R;

import java.util.List;
import java.util.Map;

public class MessageGridAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> items;
    private Map<String, Integer> newFlags;
    private String mode;
    private int level;
    /**
     * True only when the stored flag is set and its stored expiry is later than the current time.
     */
    private boolean isVip;


    @SuppressWarnings("unchecked")
    public MessageGridAdapter(Context context, List<Map<String, Object>> data, Map<String, Integer> newFlags, String mode) {
        this.items = data;
        this.context = context;
        this.newFlags = newFlags;
        this.mode = mode;
        SharedPreferences sp = context.getSharedPreferences("robot_talk", context.MODE_PRIVATE);
        level = sp.getInt("level", 1);
        boolean isVipKey = sp.getBoolean("sdpovkstmwtm", false);
        long isVipTime = sp.getLong("jsfaiukaekq", 0);
        // Converted to seconds to match the stored expiry: an expiry of 100 against a current time
        // of 99 counts, and an expiry of 99 does not.
        long currentTime = System.currentTimeMillis() / 1000;
        if (isVipKey && isVipTime > currentTime) {
            isVip = true;
        } else {
            isVip = false;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessageViewHolder holder;
        // The mode is checked on every call and the modes inflate different layouts, so one
        // adapter must keep one mode for recycled views to match their holders.
        if (mode.equals("all")) {
            if (view == null) {
                holder = new MessageViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.message_grid_item, null);
                TextView textView = view.findViewById(R.id.item_tv);
                ImageView iconView = view.findViewById(R.id.item_iv);
                ImageView newIconView = view.findViewById(R.id.is_new);
                ImageView closeSettingsView = view.findViewById(R.id.addition_iv_close);
                holder.text = textView;
                holder.newIcon = newIconView;
                holder.icon = iconView;
                holder.closeIcon = closeSettingsView;
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }

            Map<String, Object> item = items.get(i);
            int iconId = (int) item.get("icon");
            String text = (String) item.get("text");
            // Only the first six cells get icon and text in this mode. Later cells keep whatever
            // the inflated or recycled view holds.
            if (i < 6) {
                holder.icon.setImageResource(iconId);
                holder.text.setText(text);
                // Without the flag and below the global unlock level, the cell labelled 游戏 shows
                // the icon for that unlock level in place of its own.
                if (!isVip && level < HttpConfig.gameUnlockLevel && text.equals("游戏")) {
                    iconId = HttpConfig.levelIconMap.get(HttpConfig.gameUnlockLevel);
                    holder.icon.setImageResource(iconId);
                }
            }

            // Text missing from newFlags counts as not new. A cell not flagged new hides and drops
            // its newIcon reference, and the pager click handlers read that as nothing to clear.
            int newFlag = newFlags.get(text) != null ? newFlags.get(text) : 0;
            // Looked up again from the view because an earlier bind may have set the holder's
            // reference to null.
            holder.newIcon = view.findViewById(R.id.is_new);
            if (newFlag == 1 && holder.newIcon != null) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                if (holder.newIcon != null) {
                    holder.newIcon.setVisibility(View.GONE);
                }
                holder.newIcon = null;
            }

        } else if (mode.equals("guide")) {
            if (view == null) {
                holder = new MessageViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.message_grid_item, null);
                TextView textView = view.findViewById(R.id.item_tv);
                ImageView iconView = view.findViewById(R.id.item_iv);
                ImageView newIconView = view.findViewById(R.id.is_new);
                holder.text = textView;
                holder.newIcon = newIconView;
                holder.icon = iconView;
                // In guide mode the new marker starts hidden and is never shown.
                holder.newIcon.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }
            // Only position 2 gets its icon, its text and a white label. Other cells keep the
            // inflated defaults or whatever a recycled view already holds.
            if (i == 2) {
                Map<String, Object> item = items.get(i);
                int iconId = (int) item.get("icon");
                String text = (String) item.get("text");
                holder.icon.setImageResource(iconId);
                holder.text.setText(text);
                holder.text.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            if (view == null) {
                holder = new MessageViewHolder();
                // Other modes use the pitem layout, which has no separate icon view, so the item's
                // icon becomes the background of the label.
                view = LayoutInflater.from(context).inflate(R.layout.message_grid_pitem, null);
                TextView textView = view.findViewById(R.id.item_tv);
                ImageView newIconView = view.findViewById(R.id.is_new);

                holder.text = textView;
                holder.newIcon = newIconView;
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }

            Map<String, Object> item = items.get(i);
            int iconId = (int) item.get("icon");
            String text = (String) item.get("text");
            holder.text.setBackgroundResource(iconId);
            holder.text.setText(text);

            int newFlag = newFlags.get(text) != null ? newFlags.get(text) : 0;
            holder.newIcon = view.findViewById(R.id.is_new);
            if (newFlag == 1 && holder.newIcon != null) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                if (holder.newIcon != null) {
                    holder.newIcon.setVisibility(View.GONE);
                }
                holder.newIcon = null;
            }

            // Song mode hides labels from position 2 onward and clears their background. It gives
            // position 1 a fixed background drawable.
            if (mode.equals("song")) {
                if (i >= 2) {
                    holder.text.setVisibility(View.GONE);
                    holder.text.setBackgroundColor(Color.parseColor("#00000000"));
                }
                if (i == 1) {
                    holder.text.setBackgroundResource(R.drawable.item_vip_song);
                }
            } else if (mode.equals("avg") && item.containsKey("level_lock") && !isVip) {
                int lockLevel = (int) item.get("level_lock");
                if (level < lockLevel && HttpConfig.levelIconMap.containsKey(lockLevel)) {
                    iconId = HttpConfig.levelIconMap.get(lockLevel);
                    holder.text.setBackgroundResource(iconId);
                    holder.text.setText("");
                }
            }

        }
        return view;
    }
}
