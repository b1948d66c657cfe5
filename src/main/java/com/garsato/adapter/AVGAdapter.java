/*
 * Shows a list of game entries as pages of six in a ViewPager, each page a GridView bound through
 * AdditionAdapter with type "avg". The constructor builds a text-to-is_new map that every page's
 * grid reads to decide which cells show a new mark. It then inflates all pages up front, so the
 * pager only attaches and detaches them. Tapping a marked cell hides the mark and sets that
 * entry's is_new to 0 in the stored "AVGGAMELIST" JSON. The tap then logs an optional stat event
 * and sends the entry's word to the TalkingView.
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
import com.garsato.activity.WeChartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVGAdapter extends PagerAdapter {
	
	/**
	 * Opens the "robot_talk" preferences, where the tap handler reads and rewrites the game list
	 * JSON.
	 */
	SharedPreferences sp;
	
	private List<Map<String, Object>> list;
	
	// 是否显示new标记
	private Map<String, Integer> showNew;
	
	/**
	 * Holds only the entry being read by the constructor's loop.
	 */
	private Map<String , Object> temp;
	
	private List<View> gridList;
	
	public AVGAdapter (final Context context, final TalkingView tk, List<Map<String, Object>> list) {
		sp = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		this.list = list;
		showNew = new HashMap<String, Integer>();
		// Each entry needs a String "text" and an Integer "is_new", since a missing is_new fails
		// on unboxing. When two entries share a text, the later one's value wins.
		for (int i=0;i<list.size();i++) {
			temp = list.get(i);
			String text=(String)temp.get("text");
			int is_new = (Integer)temp.get("is_new");
			showNew.put(text, is_new);
		}
		
		gridList = new ArrayList<View>();
		int pagesize=6;	//每页显示6个内容
		int page=0;
	    // The page count is the ceiling of size/6. For example, 13 entries give 13/6+1 = 3 pages,
	    // 12 give 2, and an empty list gives 0 pages.
	    if(list.size()%pagesize==0){
	    	page=list.size()/pagesize;
	    }else{
	    	page=list.size()/pagesize+1;
	    }
	    
	    // 对GridView进行赋值
		for (int i = 1; i <= page; i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.message_grid_layout, null);
			GridView additionGrid = (GridView) v.findViewById(R.id.message_grid);
			ImageView back=(ImageView) v.findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tk.initGameSort();
				}
			});
			
			final List<Map<String, Object>> slist; 
			
			// Full pages take six entries each, and the last page takes the remainder. With 13
			// entries, page 3 is subList(12, 13).
			if(i!=page)
				slist=list.subList((i-1)*pagesize, i*pagesize);
			else
				slist=list.subList((i-1)*pagesize, list.size());	
			AdditionAdapter adapter = new AdditionAdapter(context, slist, showNew, "avg");
			additionGrid.setAdapter(adapter);
			additionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Once a match is found, this flag stops the outer loop over categories,
					// because the break below only leaves the inner loop.
					boolean whileFlag = true;
					Map<String, Object> map = slist.get(position);
					final String word = (String) map.get("word");
					// A null iv means AdditionAdapter found no mark showing at bind time, so
					// nothing is stored.
					AdditionHolder holder = (AdditionHolder) view.getTag();
					if (holder.iv != null) {
						holder.iv.setVisibility(View.GONE);
						String gameList = sp.getString("AVGGAMELIST", null);
						try {
							JSONObject json = new JSONObject(gameList);
							JSONObject sortObject = json.getJSONObject("game_list");
							// game_list maps each category key to an array of entries. Only the
							// first entry whose "word" matches is updated.
							Iterator<?> it = sortObject.keys();
							while (it.hasNext() && whileFlag) {
								String sort = it.next().toString();
								JSONArray array = sortObject.getJSONArray(sort);
								for (int i = 0; i < array.length(); i++) {
									JSONObject camp = array.getJSONObject(i);
									String camp_word = camp.getString("word");
									if (camp_word.equals(word)) {
										camp.put("is_new", 0);
										array.put(i, camp);
										sortObject.put(sort, array);
										json.put("game_list", sortObject);
										String newJson = json.toString();
										SharedPreferences.Editor editor = sp.edit();  
										editor.putString("AVGGAMELIST", newJson);
										editor.commit();
										whileFlag = false;
										break;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					String event_id = (String) map.get("event_id");
					if (event_id != null) {
						StatService.onEvent(context, event_id, word);	
					}
					// The activity must be a WeChartActivity for this cast to succeed. delayTime
					// is set before post_msg sends the word, and then the addition panel is
					// closed.
					WeChartActivity weChartActivity = (WeChartActivity) tk.activity;
					weChartActivity.delayTime = 90;
					tk.post_msg(word, false);
					tk.closeAddition();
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
