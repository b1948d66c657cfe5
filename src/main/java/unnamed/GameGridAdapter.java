/*
 * Grid adapter for a short list of game titles that picks its cell layout from the list size. In
 * mode 1 it shows an ad icon and ad text in place of the title at one chosen position. Cells are
 * recycled through a GameViewHolder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.R;

import java.util.List;

public class GameGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int selectedPosition;
    private int mode;
    private int layoutId;


    public GameGridAdapter(Context context, List<String> data, int mode, int selectedPosition) {
        this.context = context;
        this.items = data;
        this.mode = mode;
        this.selectedPosition = selectedPosition;
        // Sizes 3, 4 and 5 get matching layouts. Every other size, including 0, 1 and 6 or more,
        // falls back to the two-item layout.
        if (data.size() == 3) {
            layoutId = R.layout.griditem_game_3;
        } else if (data.size() == 4) {
            layoutId = R.layout.griditem_game_4;
        } else if (data.size() == 5) {
            layoutId = R.layout.griditem_game_5;
        } else {
            layoutId = R.layout.griditem_game_2;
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

        GameViewHolder holder;
        if (view == null) {
            holder = new GameViewHolder();
            view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView textView = view.findViewById(R.id.gi_game_tv);
            ImageView adIcon = view.findViewById(R.id.gi_game_ad_iv);
            TextView adText = view.findViewById(R.id.gi_game_ad_tv);
            holder.adIcon = adIcon;
            holder.adText = adText;
            holder.title = textView;
            view.setTag(holder);
        } else {
            holder = (GameViewHolder) view.getTag();
        }
        // Both branches set all three visibilities, so a recycled cell never keeps state from the
        // other branch. In any mode other than 1, or when selectedPosition matches no position,
        // every cell shows its title.
        if (mode == 1 && i == selectedPosition) {
            holder.title.setVisibility(View.GONE);
            holder.adIcon.setVisibility(View.VISIBLE);
            holder.adText.setVisibility(View.VISIBLE);
            // The title text of the ad cell is left as it was, since the title is hidden.
            holder.selected = true;
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.adIcon.setVisibility(View.GONE);
            holder.adText.setVisibility(View.GONE);
            String text = items.get(i);
            holder.title.setText(text);
            holder.selected = false;
        }

        return view;
    }

    /**
     * selected records whether the cell was last bound as the ad cell, for code that reads the
     * holder from the view tag.
     */
    public class GameViewHolder {
        public TextView title;
        public ImageView adIcon;
        public TextView adText;
        public boolean selected;
    }
}
