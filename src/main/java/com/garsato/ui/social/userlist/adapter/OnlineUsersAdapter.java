package com.garsato.ui.social.userlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsato.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the online-users and today-ranking lists: one map per row (a user bean under "userKey",
 * or an ad under "adkey"); the list screen fills each row in bindView. The row view's tag is its
 * OnlineUsersViewHolder.
 */
public abstract class OnlineUsersAdapter extends BaseAdapter {
    private final List<Map<String, Object>> data;

    public OnlineUsersAdapter(List<Map<String, Object>> data) {
        this.data = data;
    }

    public abstract View bindView(OnlineUsersViewHolder holder, int position, View contentView);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_user_list_online_item_layout, parent, false);
            convertView.setTag(new OnlineUsersViewHolder(convertView));
        }
        // The list screens return null from bindView for user rows; the row is always convertView.
        bindView((OnlineUsersViewHolder) convertView.getTag(), position, convertView);
        return convertView;
    }
}
