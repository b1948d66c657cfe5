/*
 * Shows a per-conversation menu in a PopupWindow whose list is filled from a fixed set of labels.
 * The constructor inflates the popup layout, fills menuItems, attaches ChatMenuAdapter and a click
 * handler, then sizes the window from the screen width. A tapped row first dismisses the popup and
 * then passes its position and view to the listener from setOnMenuItemClickListener. That listener
 * must be set before the first tap.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsato.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMenuPopup extends PopupWindow {
	private View menuView;
	private ListView listView;
	private Activity activity;
	private List<String> menuItems;
	private OnChatMenuItemClickListener itemClickListener;
	/**
	 * Fixed at construction; only the adapter reads it, to choose the tag drawable.
	 */
	private boolean isVip;
	
	public ChatMenuPopup(Activity ac, boolean isTop, boolean isVip){
		super(ac);
		this.activity = ac;
		this.isVip = isVip;
		LayoutInflater inflater = (LayoutInflater) ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.menu_popup, null);
		
		listView = (ListView) menuView.findViewById(R.id.publis_list);
		menuItems = new ArrayList<String>();
		
		WindowManager windowManager = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		addMenuItems(isTop);
		listView.setAdapter(new ChatMenuAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				dismiss();
				itemClickListener.onItemClick2(pos, view);
			}
		});
		
		setContentView(menuView);
		
		// Narrow screens get half the width and others two fifths, so a 480 px screen gives 240
		// and a 1080 px screen gives 432.
		if (screenWidth < 640)
			setWidth(screenWidth/2);
		else
			setWidth(screenWidth*2/5);
		setHeight(LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		setOutsideTouchable(true);
		
		// A transparent ColorDrawable keeps the window see-through while still giving PopupWindow
		// the background it needs to dismiss on outside touches.
		setBackgroundDrawable(new ColorDrawable(0));
		
		// Dismiss when a touch is released below the list
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release point, in menuView's coordinates, with the list's bottom
				// edge, so only a touch lifted on the area below the list closes the popup.
				// Returning false leaves the event for other handlers.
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
	
	public interface OnChatMenuItemClickListener{
		public void onItemClick2(int pos, View view);
	}
	
	class ChatMenuAdapter extends BaseAdapter{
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
			
			view = activity.getLayoutInflater().inflate(R.layout.menuitem_socialchat, null);
			
			TextView tv= (TextView) view.findViewById(R.id.mi_sc_tv);
			ImageView iv = (ImageView) view.findViewById(R.id.mi_sc_iv_tag);
			// Rows 0 and 1 carry a tag icon chosen by isVip; every other row uses GONE so the
			// hidden icon takes no space.
			if (position == 0 || position == 1) {
				iv.setVisibility(View.VISIBLE);
				if(isVip)
					iv.setImageResource(R.drawable.iv_menutag_isvip);
				else
					iv.setImageResource(R.drawable.iv_menutag_novip);
			}
			else
				iv.setVisibility(View.GONE);
			tv.setText(menuItems.get(position));
			
			return view;
		}
	}
	
	/**
	 * Always adds six labels, and isTop only swaps the text of the second, so each position
	 * reported to the listener keeps its meaning in both cases.
	 */
	private void addMenuItems(boolean isTop){
		menuItems.add("设置备注");
		if(isTop)
			menuItems.add("取消置顶");
		else{
			menuItems.add("置顶好友");
		}
		menuItems.add("清除聊天记录");
		menuItems.add("查看资料");
		menuItems.add("拉黑");
		menuItems.add("举报");
	}
	
	public void setOnMenuItemClickListener(OnChatMenuItemClickListener listener){
		this.itemClickListener=listener;
	}
}
