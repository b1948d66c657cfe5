/*
 * Shows game categories as pages of six in a ViewPager, using the same paging and grid cells as
 * AVGAdapter, with the new-mark map supplied by the caller. Tapping a marked category hides the
 * mark and sets that category to 0 under "if_show_new" in the stored "AVGGAMELIST" JSON. Every tap
 * opens the category through tk.initGame and logs a stat event when the label appears in
 * event_ids. Each page's back arrow returns to the addition panel through tk.initAddition.
 */
package com.garsato.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.garsato.activity.R;
import com.garsato.activity.TalkingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AVGSortAdapter extends PagerAdapter {
	
	/**
	 * Maps category labels to stat event IDs. A label missing from this map logs no event.
	 */
	private static final Map<String, String> event_ids = new HashMap<String, String>();
	static {
        event_ids.put("后宫争斗", "200090");
        event_ids.put("乱世穿越","200091");
        event_ids.put("悬疑推理","200092");
        event_ids.put("自黑测试","200093");
        event_ids.put("情迷都市","200094");
	};
	
	SharedPreferences sp;
	
	private List<Map<String, Object>> list;
	
	// 是否显示new标记
	private Map<String, Integer> showNew;
	
	private List<View> gridList;
	
	public AVGSortAdapter (final Context context, final TalkingView tk, List<Map<String, Object>> list, Map<String, Integer> showNew) {
		sp = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		this.list = list;
		this.showNew = showNew;
	
		
		gridList = new ArrayList<View>();
		int pagesize=6;	//每页显示6个内容
		int page=0;
	    // The page count is the ceiling of size/6, so 7 categories give two pages and the second
	    // holds one cell.
	    if(list.size()%pagesize==0){
	    	page=list.size()/pagesize;
	    }else{
	    	page=list.size()/pagesize+1;
	    }
	    
		for (int i = 1; i <= page; i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.message_grid_layout, null);
			GridView additionGrid = (GridView) v.findViewById(R.id.message_grid);
			ImageView back=(ImageView) v.findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tk.initAddition();
				}
			});

			
			final List<Map<String, Object>> slist; 
			
			if(i!=page)
				slist=list.subList((i-1)*pagesize, i*pagesize);
			else
				slist=list.subList((i-1)*pagesize, list.size());	
			AdditionAdapter adapter = new AdditionAdapter(context, slist, showNew, "avg");
			additionGrid.setAdapter(adapter);
			additionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> map = slist.get(position);
					// Here the key is "text", not "word". The same label serves as the if_show_new
					// key, the initGame argument and the event_ids lookup.
					String word = (String) map.get("text");
					AdditionHolder holder = (AdditionHolder) view.getTag();
					if (holder.iv != null) {
						holder.iv.setVisibility(View.GONE);				
						String gameList = sp.getString("AVGGAMELIST", null);
						try {
							JSONObject json = new JSONObject(gameList);
							// If the stored JSON lacks "if_show_new", the JSONException is caught
							// and printed. initGame still runs because it sits after the try.
							JSONObject if_show_new = json.getJSONObject("if_show_new");
							if_show_new.put(word, 0);
							json.put("if_show_new", if_show_new);
							String newJson = json.toString();
							SharedPreferences.Editor editor = sp.edit();  
							editor.putString("AVGGAMELIST", newJson);
							editor.commit();					
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					tk.initGame(word);
					String event_id = (String) event_ids.get(word);
					if (event_id != null) {
						StatService.onEvent(context, event_id, word);	
					}
				}
			});
			gridList.add(v);
		}
	}
	
	@Override
	public int getCount() {
		return gridList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object){
		((ViewPager)container).removeView(gridList.get(position));
	  }
	
	@Override
	public Object instantiateItem(View container, int position){
		((ViewPager)container).addView(gridList.get(position));
		return gridList.get(position);
	}
	
	
}
