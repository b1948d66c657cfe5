/*
 * Builds every page of a game category pager up front. The category maps are cut into pages of
 * six, and each page is a GridView bound to a MessageGridAdapter in "avg" mode that shares the
 * caller's flags map. A back button on every page returns to the menu grid through the
 * TalkingView. Tapping a category whose new badge is showing hides the badge and writes a zero for
 * that category into the if_show_new object of the saved AVGGAMELIST JSON. Every tap then opens
 * the category and, when the category has an entry in GAME_IDS, reports a stat event.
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

public class GamePagerAdapter extends PagerAdapter {

    SharedPreferences preferences;
    private Map<String, Integer> newFlags;
    public GamePagerAdapter(final Context context, final TalkingView talkingView, List<Map<String, Object>> array, Map<String, Integer> flags) {
        this.preferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        games = array;
        newFlags = flags;
        pages = new ArrayList<View>();
        // six items per page
        int total = 0;
        // Page count is the ceiling of size over six. For example, 12 games give 2 pages, 13 give
        // 3 with the last page holding index 12 only, and an empty list gives no pages.
        if(games.size()%6==0)
            total = games.size()/6;
        else
            total = games.size()/6+1;
        for (int i = 1; i <= total; i++) {
            final int current = i;
            View v = LayoutInflater.from(context).inflate(R.layout.message_grid_layout, null);
            final GridView grid = (GridView) v.findViewById(R.id.message_grid);
            ImageView back = (ImageView) v.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    talkingView.showMenuGrid();
                }
            });
            final List<Map<String, Object>> pageItems;
            // subList returns views backed by games, so that list must not be structurally changed
            // while these pages are in use.
            if(i!=total)
                pageItems = games.subList(6*(current-1), 6*current);
            else
                pageItems = games.subList(6*(current-1), games.size());

            grid.setAdapter(new MessageGridAdapter(context, pageItems, newFlags, "avg"));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    String category = (String) pageItems.get(position).get("text");
                    GridItemHolder holder = (GridItemHolder) view.getTag();
                    // MessageGridAdapter leaves newBadge non-null only while the badge is shown,
                    // so this branch runs only for categories currently flagged as new. Only the
                    // saved JSON is updated here; newFlags keeps its value.
                    if(holder.newBadge != null) {
                        holder.newBadge.setVisibility(View.GONE);
                        String jsonStr = preferences.getString("AVGGAMELIST", null);
                        try {
                            // If the saved JSON has no if_show_new object, the JSONException is
                            // only printed, and the badge is hidden on screen without the change
                            // being saved.
                            JSONObject allList = new JSONObject(jsonStr);
                            JSONObject newStatus = allList.getJSONObject("if_show_new");
                            newStatus.put(category, 0);
                            allList.put("if_show_new", newStatus);
                            String finalStr = allList.toString();
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("AVGGAMELIST", finalStr);
                            edit.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    talkingView.showGameCategory(category);
                    // Categories missing from GAME_IDS are still opened but are not reported.
                    String eventid = GAME_IDS.get(category);
                    if (eventid != null)
                        StatService.onEvent(context, eventid, category);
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

    private List<Map<String, Object>> games;
    private List<View> pages;
    private static final Map<String, String> GAME_IDS = new HashMap<String, String>();

    static {
        GAME_IDS.put("后宫争斗", "200090");
        GAME_IDS.put("乱世穿越", "200091");
        GAME_IDS.put("悬疑推理", "200092");
        GAME_IDS.put("自黑测试", "200093");
        GAME_IDS.put("情迷都市", "200094");
        GAME_IDS.put("智眼双全", "200391");
        
    }

}
