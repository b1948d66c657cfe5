/*
 * Shows a one-row popup menu for a topic, using its own menu_topic layout but the same sizing,
 * dismissal and list wiring as the other menu popups. The constructor inflates the layout, adds
 * the single label, attaches TopicMenuAdapter and a click handler, then sizes the window from the
 * screen width. Unlike the other two menus, a tap calls the listener before dismissing, so the
 * listener runs while the popup is still showing.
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

public class TopicMenuPopup extends PopupWindow {
	private View menuView;
	private ListView listView;
	private Activity activity;
	private List<String> menuItems;
	private OnTopicMenuItemClickListener itemClickListener;
	
	public TopicMenuPopup(Activity ac){
		super(ac);
		this.activity=ac;
		
		LayoutInflater inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.menu_topic, null);
		
		listView = (ListView) menuView.findViewById(R.id.publis_list);
		menuItems = new ArrayList<String>();
		
		WindowManager windowManager = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		addMenuItems();
		listView.setAdapter(new TopicMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The listener from setOnMenuItemClickListener must be registered before any tap
				// reaches this handler.
				itemClickListener.onItemClick4(pos, view);
				dismiss();
			}
		});
		
		setContentView(menuView);
		
		// The width is half the screen below 640 px and two fifths otherwise, so a 600 px screen
		// gives 300 and a 1440 px screen gives 576.
		if (screenWidth < 640)
			setWidth(screenWidth/2);
		else
			setWidth(screenWidth*2/5);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		setOutsideTouchable(true);
		
		// A transparent background drawable is what lets the focusable, outside-touchable popup
		// close when the user touches outside it.
		setBackgroundDrawable(new ColorDrawable(0));
		
		// Dismiss when a touch is released below the list
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger in the layout area below the list's bottom edge closes the
				// popup. Returning false lets the touch continue to other handlers.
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
	
	public interface OnTopicMenuItemClickListener{
		public void onItemClick4(int pos, View view);
	}
	
	class TopicMenuAdapter extends BaseAdapter{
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
			
			// Uses the same row layout and text id as FriendMenuPopup, so a change to
			// menu_list_item affects both menus.
			view = activity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
			
			TextView tv= (TextView) view.findViewById(R.id.menulist_tv_name);
			
			tv.setText(menuItems.get(position));
			
			return view;
		}
	}
	
	/**
	 * This is the only row, so every click reports position 0.
	 */
	private void addMenuItems(){
        menuItems.add("删除");
	}
	
	public void setOnMenuItemClickListener(OnTopicMenuItemClickListener listener){
		this.itemClickListener=listener;
	}
}
