/*
 * Builds every page of a message pager up front, six messages per GridView page. Each page is
 * bound to a MessageGridAdapter in "avg" mode, over a flags map built from each message's "text"
 * and "is_new" entries. A back button on each page returns to the avg game list through the
 * TalkingView. Tapping a message does several things in turn. If its badge is showing, it clears
 * the message's new flag in memory and in the saved AVGGAMELIST JSON. It reports the message's
 * event id if there is one, sets the host activity's poll interval to 90 seconds, sends the
 * message's "word" text through the TalkingView, and hides the addition panel.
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

public class MessagePagerAdapter extends PagerAdapter {
    SharedPreferences preferences;
    private Map<String, Integer> newFlags;
    /**
     * Only used as the loop variable while the flags map is built. The page loop's int current
     * shadows it.
     */
    private Map<String, Object> current;
    public MessagePagerAdapter(final Context context, final TalkingView talkingView, List<Map<String, Object>> array) {
        this.preferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        messages = array;
        newFlags = new HashMap<String, Integer>();
        for (int i = 0; i < array.size(); i++) {
            current = array.get(i);
            // Each message needs an Integer "is_new" entry; if one is missing, the unboxing
            // throws. Messages with the same text share one flag, and the last one wins.
            newFlags.put((String) current.get("text"), ((Integer) current.get("is_new")).intValue());
            
        }
            
        pages = new ArrayList<View>();
        // six items per page
        int total = 0;
        // Same ceiling division as the game pager: 7 messages give 2 pages, and the second page
        // holds index 6 only.
        if(messages.size()%6==0)
            total = messages.size()/6;
        else
            total = messages.size()/6+1;
        for (int i = 1; i <= total; i++) {
            final int current = i;
            View v = LayoutInflater.from(context).inflate(R.layout.message_grid_layout, null);
            final GridView grid = (GridView) v.findViewById(R.id.message_grid);
            ImageView back = (ImageView) v.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    talkingView.showAvgGames();
                }
            });
            final List<Map<String, Object>> pageItems;
            if(i!=total)
                pageItems = messages.subList(6*(current-1), 6*current);
            else
                pageItems = messages.subList(6*(current-1), messages.size());

            grid.setAdapter(new MessageGridAdapter(context, pageItems, newFlags, "avg"));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Map<String, Object> message = pageItems.get(position);
                    String text = (String)message.get("word");
                    GridItemHolder holder = (GridItemHolder) view.getTag();
                    if(holder.newBadge != null) {
                        holder.newBadge.setVisibility(View.GONE);
                        // Setting the flag to 0 keeps the badge hidden when MessageGridAdapter
                        // rebinds this cell.
                        newFlags.put((String) message.get("text"), 0);
                        String jsonStr = preferences.getString("AVGGAMELIST", null);
                        try {
                            // The saved game_list maps each key to an array of objects. The first
                            // object found whose "word" equals the tapped word gets is_new set to
                            // 0, and the whole tree is saved. hasListed together with break then
                            // ends both loops. With no match, nothing is written. A missing key,
                            // or an item without "word", throws a JSONException that is only
                            // printed.
                            JSONObject allList = new JSONObject(jsonStr);
                            JSONObject gameList = allList.getJSONObject("game_list");
                            boolean hasListed = true;
                            Iterator<?> keys = gameList.keys(); //键值对

                            while(keys.hasNext() && hasListed) {
                                String key = keys.next().toString(); //拿到key值
                                JSONArray items = gameList.getJSONArray(key); //拿到数组
                                for (int j = 0; j < items.length(); j++) {
                                    JSONObject item = items.getJSONObject(j); //拿到对象
                                    if (item.getString("word").equals(text)) {
                                        //遍历找到并设置同key值不显示new状态
                                        item.put("is_new", 0);
                                        items.put(j, item);
                                        gameList.put(key, items);
                                        allList.put("game_list", gameList);
                                        String finalStr = allList.toString();
                                        SharedPreferences.Editor edit = preferences.edit();
                                        edit.putString("AVGGAMELIST", finalStr);
                                        edit.commit();
                                        hasListed = false;
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Messages without an "event_id" are still sent but are not reported.
                    String eventid = (String) message.get("event_id");
                    if (eventid != null)
                        StatService.onEvent(context, eventid, text);
                    ((WeChartActivity)talkingView.activity).pollIntervalSeconds = 90;
                    talkingView.sendText(text);
                    talkingView.setHandleFlag(true);
                    talkingView.hideAddition();
                }
            });
            pages.add(v);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    private List<Map<String, Object>> messages;
    private List<View> pages;

}
