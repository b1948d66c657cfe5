package com.garsato.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsato.R;
import com.garsato.ui.ActionEntryActivity;
import com.garsato.ui.maidmode.EntertainmentSelectActivity;
import com.garsato.ui.maidmode.MaidModeDialog2;
import com.garsato.widget.AchievementPopup;

import com.garsato.activity.HttpConfig;
import com.garsato.util.HttpLoader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.Header;

import unnamed.AvgPagerAdapter;
import unnamed.ChatSettings;
import unnamed.LoginTokenStore;
import unnamed.MessageGridAdapter;
import unnamed.MessagePagerAdapter;
import unnamed.ModeChangedEvent;

/**
 * The maid chat screen (content view of HomepageActivity): the stored conversation, the input bar,
 * the "+" menu pager. Messages live in robot_chat.db (MessageDao); a typed line is stored, posted
 * to api.php?cmd=chatCallback and the reply is stored and shown.
 */
public class TalkingView extends LinearLayout {
    private static final String TAG = "TalkingView";
    private static final String CHAT_URL = "https://www.app-server.example/api.php?cmd=chatCallback";
    /** Message type of the user's own lines; the maid's replies keep the server's type (1 text, 2 voice). */
    private static final int TYPE_SELF = 0;
    private static final int TYPE_VOICE = 2;
    private static final int PAGE_SIZE = 20;
    /** Chat modes (channel ids) in the order of MaidModeDialog2's head icons. */
    private static final int[] MODE_IDS = {2001, 2755, 2752, 2753, 2754, 2750, 2900, 2901};

    public Activity activity;
    /** The "new" badge on the "+" button. */
    public ImageView avatarView;

    private Context context;
    private SharedPreferences prefs;
    private MessageDao messageDao;
    private ScrollView scrollView;
    private LinearLayout messageList;
    private EditText input;
    private TextView levelText;
    private ImageView vipIcon;
    private ImageView modeIcon;
    private View vipGuide;
    private MediaPlayer mediaPlayer;
    private boolean handleFlag;
    private ViewPager viewPager;
    private LinearLayout pageSelect;

    public TalkingView(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        messageDao = new MessageDao(context);
        LayoutInflater.from(context).inflate(R.layout.talking_view, this, true);
        scrollView = (ScrollView) findViewById(R.id.talk_scroll);
        messageList = (LinearLayout) findViewById(R.id.talk_messages);
        input = (EditText) findViewById(R.id.talk_input);
        levelText = (TextView) findViewById(R.id.talk_level);
        vipIcon = (ImageView) findViewById(R.id.talk_vip_icon);
        modeIcon = (ImageView) findViewById(R.id.talk_mode_icon);
        vipGuide = findViewById(R.id.talk_vip_guide);
        avatarView = (ImageView) findViewById(R.id.talk_plus_new);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageSelect = (LinearLayout) findViewById(R.id.page_select);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pageSelect.getChildCount(); i++) {
                    ((ImageView) pageSelect.getChildAt(i)).setImageResource(i == position ? R.drawable.page_focused : R.drawable.page_unfocused);
                }
            }
        });
        findViewById(R.id.talk_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getVisibility() == View.VISIBLE) {
                    hideOverlay();
                } else {
                    showMenuGrid();
                }
            }
        });
        findViewById(R.id.talk_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                input.setText("");
                sendMessage(text);
            }
        });
        levelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAchievementPopup();
            }
        });
        vipGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVipGuide();
            }
        });
        int level = prefs.getInt("level", 0);
        if (level > 0) {
            setLevelDesc(level, prefs.getString("title", ""));
        }
        applyChatMode(prefs.getInt("np_mode", 2001));
        loadHistory();
    }

    /** Shows the newest page of stored messages, oldest first. */
    private void loadHistory() {
        List<ChatSettings> page = new ArrayList<>();
        Cursor cursor = messageDao.queryMessages(Integer.MAX_VALUE, PAGE_SIZE);
        while (cursor.moveToNext()) {
            ChatSettings msg = new ChatSettings();
            msg.setName(cursor.getString(cursor.getColumnIndex("content")));
            msg.setMode(cursor.getInt(cursor.getColumnIndex("type")));
            msg.setDetail(cursor.getString(cursor.getColumnIndex("ref")));
            msg.setStage(cursor.getInt(cursor.getColumnIndex("isfail")));
            page.add(0, msg);
        }
        cursor.close();
        for (ChatSettings msg : page) {
            addBubble(msg);
        }
        scrollToBottom();
    }

    private View addBubble(ChatSettings msg) {
        boolean self = msg.getMode() == TYPE_SELF;
        View item = LayoutInflater.from(context).inflate(self ? R.layout.talking_item_self : R.layout.talking_item_npc, messageList, false);
        TextView text = (TextView) item.findViewById(R.id.talk_item_text);
        if (msg.getMode() == TYPE_VOICE) {
            final String url = msg.getName();
            text.setText("[语音]");
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(url);
                }
            });
        } else {
            text.setText(msg.getName());
        }
        if (self && msg.getStage() == 1) {
            item.findViewById(R.id.talk_item_fail).setVisibility(View.VISIBLE);
        }
        messageList.addView(item);
        return item;
    }

    /** Stores and shows the user's line, then posts it; the reply goes to handleResponse. */
    public void sendMessage(String text) {
        ChatSettings msg = new ChatSettings();
        msg.setName(text);
        msg.setMode(TYPE_SELF);
        msg.setVoice(String.valueOf(System.currentTimeMillis() / 1000));
        final int msgId = messageDao.insertMessage(msg);
        final View bubble = addBubble(msg);
        scrollToBottom();

        RequestParams params = new RequestParams();
        params.put("openid", HttpConfig.getOpenid(context));
        params.put("channelid", String.valueOf(prefs.getInt("np_mode", 2001)));
        params.put("token", LoginTokenStore.loadToken());
        params.put("msg", text);
        HttpLoader.post(CHAT_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                messageDao.updateFailFlag(msgId, 1);
                bubble.findViewById(R.id.talk_item_fail).setVisibility(View.VISIBLE);
            }
        });
    }

    /** A reply of the robot server: {"openid","ref","ret_message","type"}; stored and shown. */
    public void handleResponse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String text = obj.optString("ret_message", "");
            if (TextUtils.isEmpty(text)) {
                return;
            }
            ChatSettings msg = new ChatSettings();
            msg.setName(text);
            msg.setMode(obj.optInt("type", 1));
            msg.setDetail(obj.optString("ref", ""));
            msg.setTone(obj.optString("openid", ""));
            msg.setVoice(String.valueOf(System.currentTimeMillis() / 1000));
            messageDao.insertMessage(msg);
            addBubble(msg);
            scrollToBottom();
        } catch (JSONException e) {
            Log.e(TAG, "bad reply " + json, e);
        }
    }

    /** startActive's reply when its type asks for the screen: its message shows as a reply. */
    public void onReceiveActiveData(String json) {
        handleResponse(json);
    }

    /** A line of the maid that is shown but not stored (greeting). */
    public void addMessage(String text) {
        ChatSettings msg = new ChatSettings();
        msg.setName(text);
        addBubble(msg);
        scrollToBottom();
    }

    public void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /** Redraws the conversation from the store (after a bubble or avatar change). */
    public void clearMessages() {
        messageList.removeAllViews();
        loadHistory();
    }

    /** Deletes the stored conversation. */
    public void clearHistory() {
        messageDao.deleteAll();
        messageList.removeAllViews();
    }

    /** After an account change: redraw from the store with the new level. */
    public void reset() {
        setLevelDesc(prefs.getInt("level", 1));
        clearMessages();
    }

    public void setLevelDesc(int level) {
        setLevelDesc(level, prefs.getString("title", ""));
    }

    public void setLevelDesc(int level, String title) {
        levelText.setText("Lv." + level + " " + title);
    }

    /** vipstatus broadcast: 1 = VIP; a lapsed VIP (fee paid before) sees the renewal guide. */
    public void setVipStyle(int status, int fee) {
        vipIcon.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        vipGuide.setVisibility(status != 1 && fee > 0 ? View.VISIBLE : View.GONE);
    }

    public void dismissVipGuide() {
        vipGuide.setVisibility(View.GONE);
    }

    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void playVoice(String url) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "voice " + url, e);
        }
    }

    public void applyChatMode(int mode) {
        for (int i = 0; i < MODE_IDS.length; i++) {
            if (MODE_IDS[i] == mode) {
                modeIcon.setImageResource(MaidModeDialog2.ModeDialogController.modeHeadSelectedIcons[i]);
            }
        }
    }

    /** The dialogs of a tab open on the tab host's window. */
    private Activity host() {
        return activity.getParent() != null ? activity.getParent() : activity;
    }

    public void showModeDialog() {
        hideOverlay();
        new MaidModeDialog2.ModeDialogController(host())
                .setModeChangeListener(new MaidModeDialog2.ModeChangeListener() {
                    @Override
                    public void onModeChange(int modeId) {
                        EventBus.getDefault().post(new ModeChangedEvent(modeId));
                    }
                })
                .buildDialog().show();
    }

    /** The "+" menu: games, modes, photos, jokes and stories, achievements. */
    public void showMenuGrid() {
        avatarView.setVisibility(View.GONE);
        JSONObject gameList = readGameList();
        Map<String, Integer> newFlags = new HashMap<>();
        if (gameList != null) {
            JSONObject showNew = gameList.optJSONObject("if_show_new");
            newFlags.put("游戏", showNew == null ? 0 : showNew.optInt("加号"));
            if (showNew != null && showNew.optInt("加号") > 0) {
                try {
                    showNew.put("加号", 0);
                    prefs.edit().putString("AVGGAMELIST", gameList.toString()).apply();
                } catch (JSONException e) {
                    Log.e(TAG, "AVGGAMELIST", e);
                }
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(gridItem("游戏", R.drawable.talk_menu_game));
        items.add(gridItem("模式", R.drawable.talk_menu_mode));
        items.add(gridItem("美图", R.drawable.talk_menu_photo));
        items.add(gridItem("娱乐", R.drawable.talk_menu_fun));
        items.add(gridItem("成就", R.drawable.talk_menu_ach));
        items.add(gridItem("活动", R.drawable.talk_menu_event));
        final View page = LayoutInflater.from(context).inflate(R.layout.message_grid_layout, null);
        GridView grid = (GridView) page.findViewById(R.id.message_grid);
        page.findViewById(R.id.back).setVisibility(View.GONE);
        grid.setAdapter(new MessageGridAdapter(context, items, newFlags, "all"));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        int level = prefs.getInt("level", 1);
                        if (!isVip() && level < HttpConfig.gameUnlockLevel) {
                            Toast.makeText(context, "Lv." + HttpConfig.gameUnlockLevel + "解锁游戏", Toast.LENGTH_SHORT).show();
                        } else {
                            showAvgGames();
                        }
                        break;
                    case 1:
                        showModeDialog();
                        break;
                    case 2:
                        showPhotos();
                        break;
                    case 3:
                        hideOverlay();
                        activity.startActivity(new Intent(activity, EntertainmentSelectActivity.class));
                        break;
                    case 5:
                        hideOverlay();
                        activity.startActivity(new Intent(activity, ActionEntryActivity.class));
                        break;
                    default:
                        showAchievementPopup();
                        break;
                }
            }
        });
        showPages(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /** The AVG game categories of the cached list (AVGGAMELIST: game_list by category, if_show_new). */
    public void showAvgGames() {
        JSONObject gameList = readGameList();
        if (gameList == null) {
            return;
        }
        JSONObject games = gameList.optJSONObject("game_list");
        JSONObject showNew = gameList.optJSONObject("if_show_new");
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Integer> newFlags = new HashMap<>();
        if (games != null) {
            Iterator<String> keys = games.keys();
            while (keys.hasNext()) {
                String category = keys.next();
                items.add(gridItem(category, R.drawable.avg_category_bg));
                newFlags.put(category, showNew == null ? 0 : showNew.optInt(category));
            }
        }
        AvgPagerAdapter adapter = new AvgPagerAdapter(context, this, items, newFlags);
        showPages(adapter);
    }

    /** The games of one category; a tap sends the game's word as a chat line. */
    public void showCategoryGames(String category) {
        JSONObject gameList = readGameList();
        JSONArray games = gameList == null || gameList.optJSONObject("game_list") == null ? null
                : gameList.optJSONObject("game_list").optJSONArray(category);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; games != null && i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            Map<String, Object> item = gridItem(game.optString("text"), R.drawable.avg_game_bg);
            item.put("word", game.optString("word"));
            item.put("is_new", game.optInt("is_new"));
            if (game.has("level_lock")) {
                item.put("level_lock", game.optInt("level_lock"));
            }
            if (game.has("event_id")) {
                item.put("event_id", game.optString("event_id"));
            }
            items.add(item);
        }
        showPages(new MessagePagerAdapter(context, this, items));
    }

    private void showPages(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        pageSelect.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(i == 0 ? R.drawable.page_focused : R.drawable.page_unfocused);
            pageSelect.addView(dot, new LinearLayout.LayoutParams(24, 24));
        }
        viewPager.setVisibility(View.VISIBLE);
        pageSelect.setVisibility(View.VISIBLE);
    }

    public void hideOverlay() {
        viewPager.setVisibility(View.GONE);
        pageSelect.setVisibility(View.GONE);
    }

    private JSONObject readGameList() {
        String json = prefs.getString("AVGGAMELIST", null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "AVGGAMELIST", e);
            return null;
        }
    }

    private static Map<String, Object> gridItem(String text, int icon) {
        Map<String, Object> item = new HashMap<>();
        item.put("text", text);
        item.put("icon", icon);
        return item;
    }

    private boolean isVip() {
        return prefs.getBoolean("sdpovkstmwtm", false) && prefs.getLong("jsfaiukaekq", 0) > System.currentTimeMillis() / 1000;
    }

    /** Level, title and badges; its "view all" opens AchievementActivity. */
    private void showAchievementPopup() {
        hideOverlay();
        new AchievementPopup(context, host()).showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    /** The maid's photos; the day's free and reward-video photo orders are drawn on first use. */
    private void showPhotos() {
        hideOverlay();
        if ("".equals(prefs.getString("Free_List_Data", ""))) {
            prefs.edit().putString("Free_List_Data", shuffledIds(HttpConfig.freePhotoCount))
                    .putString("Inspire_List_Data", shuffledIds(HttpConfig.inspirePhotoCount)).apply();
        }
        new PhotoShowDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "PhotoShowDialog");
    }

    private static String shuffledIds(int count) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ids.add(i);
        }
        Collections.shuffle(ids);
        return new JSONArray(ids).toString();
    }

    public void setHandleFlag(boolean handleFlag) {
        this.handleFlag = handleFlag;
    }
}
