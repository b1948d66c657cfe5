/*
 * Shows a small menu in a PopupWindow with three text-only rows. The constructor inflates the
 * shared menu_popup layout, fills menuItems according to isVip, attaches FriendMenuAdapter and a
 * row-click handler, and sizes the window from the screen width. A tap dismisses the popup and
 * then forwards the row position and view to the listener from setOnMenuItemClickListener. That
 * listener needs to be registered before the first tap.
 */
package com.garsato.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsato.activity.R;

import java.util.ArrayList;
import java.util.List;

public class FriendMenuPopup extends PopupWindow {
	private View menuView;
	private ListView listView;
	private Activity activity;
	private List<String> menuItems;
	private OnFriendMenuItemClickListener itemClickListener;
	
	public FriendMenuPopup(Activity ac,boolean isVip){
		super(ac);
		this.activity=ac;
		
		LayoutInflater inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.menu_popup, null);
		
		listView = (ListView) menuView.findViewById(R.id.publis_list);
		menuItems = new ArrayList<String>();
		
		WindowManager windowManager = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		addMenuItems(isVip);
		listView.setAdapter(new FriendMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				dismiss();
				itemClickListener.onItemClick3(pos, view);
			}
		});
		
		setContentView(menuView);
		
		// The width is half the screen below 640 px and two fifths otherwise, so a 720 px screen
		// gives 720*2/5 = 288.
		if (screenWidth < 640)
			setWidth(screenWidth/2);
		else
			setWidth(screenWidth*2/5);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		setOutsideTouchable(true);
		
		// Without a background drawable PopupWindow would not dismiss on outside touches; colour 0
		// keeps it fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		
		// Dismiss when a touch is released below the list
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_UP below the list's bottom edge, measured in menuView's
				// coordinates, closes the popup. Returning false leaves the touch unconsumed.
				int bottom = menuView.findViewById(R.id.publis_list).getBottom();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y>bottom){
						dismiss();
					}
				}
				return false;
			}
		});
	}
	
	public interface OnFriendMenuItemClickListener{
		public void onItemClick3(int pos, View view);
	}
	
	class FriendMenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			
			// Each row shows only its label, so unlike the chat menu there is no tag icon to set.
			view = activity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
			
			TextView tv= (TextView) view.findViewById(R.id.menulist_tv_name);
			
			tv.setText(menuItems.get(position));
			
			return view;
		}
	}
	
	/**
	 * Always yields three rows, and isVip only changes the first label, so positions 0 to 2 keep
	 * the same meaning for the listener.
	 */
	private void addMenuItems(boolean isVip){
        if(isVip){
        	menuItems.add("会员中心");
        }else{
        	menuItems.add("去广告");
        }
        
		menuItems.add("聊天设置");
		menuItems.add("消息震动");
	}
	
	public void setOnMenuItemClickListener(OnFriendMenuItemClickListener listener){
		this.itemClickListener=listener;
	}
}
