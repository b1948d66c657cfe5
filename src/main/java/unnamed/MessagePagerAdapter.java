/*
 * Pages a list of game items into ViewPager pages of at most six cells, like the category pager,
 * with a back button that returns to the category games view. It builds a map from each item's
 * text to its is_new value and shares that map with every page's MessageGridAdapter in avg mode. A
 * cell click clears the new marker both on screen and in the stored AVGGAMELIST game_list JSON.
 * Without the time-limited flag, a level-locked item opens the mode dialog instead. Otherwise the
 * click sends a statistics event, sends the item's word as a chat message and hides the overlay.
 */
package unnamed;

import com.garsato.activity.HttpConfig;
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
import com.garsato.ui.homepage.HomepageActivity;
import com.garsato.ui.homepage.TalkingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePagerAdapter extends PagerAdapter {

    private List<View> pages;
    private Map<String, Integer> newFlags;
    /**
     * Used only as the loop variable in the constructor; the click handler declares its own local.
     */
    private Map<String,Object> item;
    private int level;
    private boolean isVip;

    private SharedPreferences sp;

    @SuppressWarnings("unchecked")
    public MessagePagerAdapter(final Context context, final TalkingView talkingView, List<Map<String, Object>> items) {
        sp = context.getSharedPreferences("robot_talk", context.MODE_PRIVATE);
        // The level and the flag are read once here, so the lock check in the click handler uses
        // the values from construction time.
        level = sp.getInt("level", 1);
        boolean isVipKey = sp.getBoolean("sdpovkstmwtm", false);
        long isVipTime = sp.getLong("jsfaiukaekq", 0);
        long currentTime = System.currentTimeMillis() / 1000;
        if (isVipKey && isVipTime > currentTime) {
            isVip = true;
        } else {
            isVip = false;
        }

        newFlags = new HashMap<>();
        // Every item needs a String text and an int is_new, because a missing is_new fails the int
        // unboxing. Items with equal text share one entry, and the last one wins.
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            newFlags.put((String) item.get("text"), (int) item.get("is_new"));
        }
        pages = new ArrayList<>();
        // Same ceiling division as the category pager: 7 items give 2 pages, and the second page
        // has one cell.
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
                    talkingView.showAvgGames();
                }
            });
            // Every page except the last gets six items from the list; the last gets whatever
            // remains.
            final List<Map<String, Object>> subItems = i != pageCount ? items.subList((i - 1) * 6, i * 6) : items.subList((i - 1) * 6, items.size());
            gridView.setAdapter(new MessageGridAdapter(context, subItems, newFlags,"avg"));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Map<String, Object> item = subItems.get(i);
                    // word is both the key used to find the game in the stored JSON and the
                    // message that is sent.
                    String words = (String) item.get("word");
                    MessageViewHolder holder = (MessageViewHolder) view.getTag();
                    if (holder.newIcon != null) {
                        holder.newIcon.setVisibility(View.GONE);
                        String gameListJson = sp.getString("AVGGAMELIST", null);
                        try {
                            // stop stays true until a match is saved, and the while condition
                            // checks it, so the search ends at the first matching game across all
                            // categories.
                            boolean stop = true;
                            JSONObject game_list = new JSONObject(gameListJson);
                            JSONObject differend_game_list = game_list.getJSONObject("game_list");
                            // Walks every category array under game_list, in key order, looking
                            // for the first game whose word equals the clicked word.
                            Iterator differentGames = differend_game_list.keys();
                            while (differentGames.hasNext() && stop) {
                                String category = differentGames.next().toString();
                                JSONArray avgGamesList = differend_game_list.getJSONArray(category);
                                for (int j = 0; j < avgGamesList.length(); j++) {
                                    JSONObject game = avgGamesList.getJSONObject(j);
                                    if (game.getString("word").equals(words)) {
                                        // org.json containers hold references, so this put already
                                        // changes the tree. The puts that follow store the same
                                        // objects, and the whole tree is then written back to
                                        // AVGGAMELIST.
                                        game.put("is_new", 0);
                                        avgGamesList.put(j, game);
                                        differend_game_list.put(category, avgGamesList);
                                        game_list.put("game_list", differend_game_list);
                                        String game_list_new = game_list.toString();
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("AVGGAMELIST", game_list_new);
                                        editor.apply();
                                        stop = false;
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Invalid stored JSON, or a game without a word key, ends here. The
                            // click still goes on to the lock check and the send.
                            ErrorLogger.log(e);
                        }
                    }
                    // Example: stored level 2, level_lock 4 and an icon mapped to 4 open the mode
                    // dialog and nothing is sent. The new marker was already cleared above.
                    if (item.containsKey("level_lock") && !isVip) {
                        int levelLock = (int) item.get("level_lock");
                        if (level < levelLock && HttpConfig.levelIconMap.containsKey(levelLock)) {
                            talkingView.showModeDialog();
                            return;
                        }
                    }
                    // Unlike the category pager, the event id comes from the item itself, and
                    // items without one send no event.
                    String eventId = (String) item.get("event_id");
                    if (eventId != null) {
                        StatService.onEvent(context, eventId, words);
                    }
                    ((HomepageActivity) (talkingView.activity)).defaultLevel = 90;
                    // Before this send, defaultLevel on the hosting HomepageActivity is set to 90.
                    // That cast requires talkingView.activity to be a HomepageActivity.
                    talkingView.sendMessage(words);
                    talkingView.setHandleFlag(true);
                    talkingView.hideOverlay();
                }
            });
            pages.add(container);
        }
    }


    @Override
    public int getCount() {
        return pages.size();
    }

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

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
