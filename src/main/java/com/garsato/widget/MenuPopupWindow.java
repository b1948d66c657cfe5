/*
 * Shows a drop-down menu of six fixed text entries in a popup sized to the screen width. The
 * constructor inflates the layout, fills the list from initList() through a SimpleAdapter, and
 * sizes and configures the window. Tapping an entry dismisses the popup and reports the entry's
 * position to the listener registered with setOnSelectChangedListener. That listener must be
 * registered before the menu is shown and tapped.
 */
package com.garsato.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.garsato.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuPopupWindow extends PopupWindow {

    private onSelectChangedListener mOnSelectChangedListener;
    private View view;
    private ListView mListView;
    /**
     * Adapter rows, each a map whose "name" key is bound to the row text view. initList() fills it
     * once, before the adapter is created.
     */
    private List<Map<String, Object>> mList;
    private Context context;

    public MenuPopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.menu_popup, null);

        this.mListView = (ListView) this.view.findViewById(R.id.publis_list);
        mList = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Raw display width in pixels, used only to size the popup.
        final int width = wm.getDefaultDisplay().getWidth();
        initList();
        SimpleAdapter adapter = new SimpleAdapter(context, mList, R.layout.menu_list_item, new String[]{"name"}, new int[]{R.id.pli_name});
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The position is the row index in initList() order, from 0 for chat settings to 5
                // for about.
                mOnSelectChangedListener.onSelectChanged(position);
            }
        });

        this.setContentView(view);

        // Narrow screens get half the width and wider ones two fifths: 480 px gives 240, and 1080
        // px gives 432.
        if (width < 640) {
            this.setWidth(width / 2);

        } else {
            this.setWidth(width * 2 / 5);
        }
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable and outside-touchable, with a non-null background, lets the popup take
        // key events and close on touches outside it.
        this.setFocusable(true);

        this.setOutsideTouchable(true);

        // A zero-alpha colour, so the background satisfies that requirement without drawing
        // anything.
        ColorDrawable dw = new ColorDrawable(0x000000);

        this.setBackgroundDrawable(dw);

        // dismiss when the touch is released below the list
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The list bottom is read at touch time because it is known only after layout.
                // Returning false leaves the event for other handlers.
                final int height = view.findViewById(R.id.publis_list).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the release counts, so a touch that starts on the list and lifts below
                    // its bottom also dismisses the popup.
                    if (y > height) {
                        dismiss();
                    }
                }
                return false;
            }
        });

    }

    private int getChannel() {
        int channel;
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = ai.metaData.getInt("BaiduMobAd_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channel = 0;

        }
        return channel;

    }

    /**
     * The order here fixes the positions reported to the listener; adding or reordering entries
     * shifts them.
     */
    private void initList() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", "聊天设置");
        mList.add(map);
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("name", "震动设置");
        mList.add(map1);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("name", "截屏分享");
        mList.add(map2);
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("name", "清除聊天记录");
        mList.add(map3);
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("name", "账号绑定");
        mList.add(map4);
        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("name", "关于");
        mList.add(map5);
    }

    public void setOnSelectChangedListener(onSelectChangedListener mOnSelectChangedListener) {
        this.mOnSelectChangedListener = mOnSelectChangedListener;
    }

    /**
     * Callback that receives the tapped row's position.
     */
    public interface onSelectChangedListener {
        void onSelectChanged(int position);
    }

}
