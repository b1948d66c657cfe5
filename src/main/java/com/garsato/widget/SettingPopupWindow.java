package com.garsato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The settings menu of the own social profile: item 0 opens the VIP page (its text says whether
 * the user is VIP), item 1 the message settings. A tap closes the menu and goes to the listener.
 */
public class SettingPopupWindow extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int action, View anchor);
    }

    private OnMenuItemClickListener listener;

    public SettingPopupWindow(Context context, boolean isVip) {
        super(context);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        String[] items = {isVip ? "我的VIP" : "开通VIP", "消息设置"};
        for (int i = 0; i < items.length; i++) {
            final int action = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setPadding(30, 20, 30, 20);
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(action, v);
                }
            });
            menu.addView(item);
        }
        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
