/*
 * Splits a list of category items into ViewPager pages of at most six grid cells, each page built
 * once in the constructor with a back button that returns the talking view to its menu grid. Each
 * page's GridView uses MessageGridAdapter in "avg" mode over a sublist of the shared items list.
 * Tapping a cell that currently shows its new marker hides the marker and writes a zero for that
 * category into the if_show_new object of the AVGGAMELIST JSON in the robot_talk preferences. It
 * then asks the talking view to show that category's games and sends a statistics event when the
 * category has a mapped event id.
 */
package unnamed;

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
import com.garsato.R;
import com.garsato.ui.homepage.TalkingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AvgPagerAdapter extends PagerAdapter {

    /**
     * Maps category text to a statistics event id. Categories missing from this map still open
     * their games but send no event.
     */
    private static final Map<String, String> EVENT_IDS = new HashMap<>();

    static {
        EVENT_IDS.put("后宫争斗", "200090");
        EVENT_IDS.put("乱世穿越", "200091");
        EVENT_IDS.put("悬疑推理", "200092");
        EVENT_IDS.put("自黑测试", "200093");
        EVENT_IDS.put("情迷都市", "200094");
        EVENT_IDS.put("智眼双全", "200391");
    }

    private List<View> pages;
    /**
     * Handed unchanged to each page's MessageGridAdapter, which uses it to decide whether a cell
     * shows its new marker.
     */
    private Map<String, Integer> newFlags;
    private List<Map<String, Object>> items;
    /**
     * The robot_talk preferences, which the click handlers read and rewrite after construction.
     */
    SharedPreferences sp;

    @SuppressWarnings("unchecked")
    public AvgPagerAdapter(final Context context, final TalkingView talkingView, List<Map<String, Object>> items,
                           Map<String, Integer> newFlags) {

        sp = context.getSharedPreferences("robot_talk", context.MODE_PRIVATE);
        this.items = items;
        this.newFlags = newFlags;
        pages = new ArrayList<>();
        // Ceiling division by the page size of six: 13 items give 13/6 + 1 = 3 pages, 12 items
        // give exactly 2, and an empty list gives none.
        int pageCount = items.size() % 6 == 0 ? items.size() / 6 : items.size() / 6 + 1;
        for (int i = 1; i <= pageCount; i++) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View container = inflater.inflate(R.layout.message_grid_layout, null);
            GridView gridView = container.findViewById(R.id.message_grid);

            ImageView imageView = container.findViewById(R.id.back);
            imageView.setVisibility(View.VISIBLE);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    talkingView.showMenuGrid();
                }
            });

            // Every page except the last takes a full slice of six; the last takes the remainder,
            // so with 13 items page 3 covers index 12 alone. subList returns views backed by
            // items, not copies.
            final List<Map<String, Object>> subItems = i != pageCount ? items.subList((i - 1) * 6, i * 6) : items.subList((i - 1) * 6, items.size());
            gridView.setAdapter(new MessageGridAdapter(context, subItems, newFlags,"avg"));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The grid position i here shadows the page counter and indexes within this
                    // page's slice only.
                    Map<String, Object> item = subItems.get(i);
                    String categoryName = (String) item.get("text");
                    MessageViewHolder holder = (MessageViewHolder) view.getTag();
                    // The grid adapter leaves newIcon non-null only for a cell it bound as flagged
                    // new, so a cell whose marker is already cleared skips the preference rewrite.
                    if (holder.newIcon != null) {
                        holder.newIcon.setVisibility(View.GONE);
                        String gameListJson = sp.getString("AVGGAMELIST", null);
                        try {
                            JSONObject game_list = new JSONObject(gameListJson);
                            JSONObject if_show_new = game_list.getJSONObject("if_show_new");
                            // The category name keys the entry, and the updated object replaces
                            // if_show_new before the whole list is written back.
                            if_show_new.put(categoryName, 0);
                            game_list.put("if_show_new", if_show_new);
                            String game_list_new = game_list.toString();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("AVGGAMELIST", game_list_new);
                            editor.apply();
                        } catch (JSONException e) {
                            // A stored string that is not valid JSON or lacks if_show_new ends
                            // here, with the marker already hidden on screen; navigation below
                            // still runs.
                            ErrorLogger.log(e);
                        }
                    }
                    talkingView.showCategoryGames(categoryName);
                    String eventId = EVENT_IDS.get(categoryName);
                    if (eventId != null) {
                        StatService.onEvent(context, eventId, categoryName);
                    }
                }
            });
            pages.add(container);
        }
    }


    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * Pages live for the whole life of the adapter, so destroying one only detaches its view, and
     * instantiateItem re-adds the same instance later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = pages.get(position);
        ((ViewPager) container).addView(view);
        return view;
    }

    /**
     * This works because instantiateItem returns the page view itself as the key object.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
