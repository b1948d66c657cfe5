/*
 * Binds an image picker grid through SimpleAdapter and adds two things: the cell at the caller-set
 * index shows a selected mark, and a download label is shown for background images with no local
 * file. icon keeps the last selected mark view that was bound, for getIcon.
 */
package com.garsato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsato.activity.R;
import com.garsato.util.Common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridImgAdapter extends SimpleAdapter {

    // 当前选中的视图的position
    public int index = -1;
    // 选中的图标
    private ImageView icon;
    /**
     * Counts binds of position 0. After the first, later position-0 binds return SimpleAdapter's
     * view without the mark or label changes.
     */
    private int mCount=0;
    String imgtype;
    HashMap<Integer, Integer> map;
    HashMap<Integer, String> bgMap;

    public GridImgAdapter(Context context, List<Map<String, Object>> items, int resource, String[] from, int[] to,
            String imgtype, HashMap<Integer, Integer> map, HashMap<Integer, String> bgMap) {
        super(context, items, resource, from, to);
        this.imgtype = imgtype;
        this.map = map;
        this.bgMap = bgMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == 0)
            mCount++;
        if (mCount > 1 && position == 0) {
            ;
        } else {
            // With index at -1, no cell shows the selected mark.
            if (position == index) {
                icon = (ImageView) view.findViewById(R.id.selectedIcon);
                icon.setVisibility(View.VISIBLE);
            }
            TextView tv = (TextView) view.findViewById(R.id.downloadIcon);
            tv.setText(R.string.download);
            tv.setVisibility(View.VISIBLE);
            if (imgtype.equals("bg")) {
                // For "bg", the position maps through map to a key in bgMap, which gives the name
                // passed to Common.getImgFile. A non-null result hides the download label, and for
                // any other imgtype the label is always hidden.
                if (Common.getImgFile(bgMap.get(map.get(position))) != null) {
                    tv.setVisibility(View.INVISIBLE);
                }
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    public ImageView getIcon() {
        return icon;
    }
}
