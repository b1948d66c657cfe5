/*
 * Adapts a list of game option strings to a grid, and picks one of four cell layouts by how many
 * options there are. Each cell shows its string as a title. The exception is mode 1: there, the
 * cell at the selected position shows an ad icon and ad text instead, and its title is left unset.
 * Views are recycled through a GameItemHolder kept in each view's tag.
 */
package com.garsato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsato.activity.R;

import java.util.List;

public class GameGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int mode;
    private int selectedPosition;
    private int layoutRes;

    public GameGridAdapter(Context context, List<String> items, int mode, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.selectedPosition = selectedPosition;
        // Three, four and five items get their own layouts. Any other count, such as 2, 0 or 6,
        // falls back to griditem_game_2.
        if (items.size() == 3) {
            layoutRes = R.layout.griditem_game_3;
        } else if (items.size() == 4) {
            layoutRes = R.layout.griditem_game_4;
        } else if (items.size() == 5) {
            layoutRes = R.layout.griditem_game_5;
        } else {
            layoutRes = R.layout.griditem_game_2;
        }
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
        GameItemHolder holder;
        if (convertView == null) {
            holder = new GameItemHolder();
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);
            holder.title = (TextView) convertView.findViewById(R.id.gi_game_tv);
            holder.adIcon = (ImageView) convertView.findViewById(R.id.gi_game_ad_iv);
            holder.adText = (TextView) convertView.findViewById(R.id.gi_game_ad_tv);
            convertView.setTag(holder);
        } else {
            holder = (GameItemHolder) convertView.getTag();
        }
        // Both branches set all three visibilities, so a recycled cell never keeps the ad or title
        // state of the position it showed before. For example, mode 1 with selectedPosition 2
        // shows the ad views only at position 2, and every other position shows its title.
        if (mode == 1 && position == selectedPosition) {
            holder.title.setVisibility(View.GONE);
            holder.adIcon.setVisibility(View.VISIBLE);
            holder.adText.setVisibility(View.VISIBLE);
            holder.selected = true;
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.adIcon.setVisibility(View.GONE);
            holder.adText.setVisibility(View.GONE);
            holder.title.setText(items.get(position));
            holder.selected = false;
        }

        return convertView;
    }

    public class GameItemHolder {

        public TextView title;
        public ImageView adIcon;
        public TextView adText;
        public boolean selected;

    }

}
