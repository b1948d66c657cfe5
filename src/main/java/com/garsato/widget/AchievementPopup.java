/*
 * Builds a full-screen popup showing the user's level, title, days to the next level, a notice
 * line and a grid of up to eight achievement badges followed by a view-all cell. The constructor
 * first fills the views from cached values in the robot_talk preferences. It then rebuilds the
 * grid from the local achievement database and the list cached in ach_sp. After that it may start
 * two network requests: one refreshes level info when the last refresh is over a day old, the
 * other downloads the achievement list only when no version is stored. Both callbacks write their
 * results back to preferences, or to the database, so the next popup starts from them.
 * BadgeAdapter renders the maps built by refreshAchievements, and both the adapter and the grid's
 * click listener depend on the listFull outcome decided there.
 */
package com.garsato.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;
import com.garsato.ui.AchievementActivity;
import com.garsato.ui.vip.VipActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.util.AchDBOperation;
import com.garsato.activity.HttpConfig;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;

/**
 * 女仆成就的弹出窗口
 *
 */
public class AchievementPopup extends PopupWindow {
    /**
     * Bundled large badge drawables, indexed by badge number minus one; getView loads a remote
     * image for badge numbers past the end of this array, so its length of 11 is the cut-off
     * between local and remote icons.
     */
    final public static int[] badgeIcons = {
            R.drawable.iv_badge_1_large,
            R.drawable.iv_badge_2_large,
            R.drawable.iv_badge_3_large,
            R.drawable.iv_badge_4_large,
            R.drawable.iv_badge_5_large,
            R.drawable.iv_badge_6_large,
            R.drawable.iv_badge_7_large,
            R.drawable.iv_badge_8_large,
            R.drawable.iv_badge_9_large,
            R.drawable.iv_badge_10_large,
            R.drawable.iv_badge_11_large
    };

    /**
     * Root of the inflated layout; a tap on it that no child consumes dismisses the popup.
     */
    private FrameLayout contentView;
    /**
     * Used for preferences, the achievement database, stats and inflation, while activity below
     * starts the other screens and supplies the display size.
     */
    private Context context;
    private Activity activity;
    /**
     * The robot_talk preferences: cached level, title, next-level data, notice text, last level
     * refresh time in seconds and the one-time VIP stats flag.
     */
    private SharedPreferences prefs;

    // 当前等级
    private TextView curLevelText;
    // 下一等级
    private TextView nextLevelText;
    // 多少天到下一等级
    private TextView daysText;
    // 最新发布的公告
    private TextView newsText;
    // 当前成就列表名
    private TextView numsText;
    private GridView achievementGrid;
    private Button levelUpButton;

    // 成就不足8项时为true，此时只显示“查看全部”一格
    private boolean listFull;

    /**
     * 实例化女仆成就
     *
     * @param con 上下文
     */
    public AchievementPopup(final Context con, Activity act) {
        super(act);

        context = con;
        activity = act;
        prefs = con.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // Set for real by refreshAchievements, which runs later in this constructor before the
        // grid can be tapped.
        listFull = true;

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = (FrameLayout) inflater.inflate(R.layout.popup_achievement, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        curLevelText = (TextView) contentView.findViewById(R.id.ach_tv_curlevel);
        nextLevelText = (TextView) contentView.findViewById(R.id.ach_tv_nextlevel);
        daysText = (TextView) contentView.findViewById(R.id.ach_tv_days);
        newsText = (TextView) contentView.findViewById(R.id.ach_tv_news);
        numsText = (TextView) contentView.findViewById(R.id.ach_tv_nums);
        achievementGrid = (GridView) contentView.findViewById(R.id.ach_gv_achievement);
        // When listFull the grid holds only the view-all cell, so any tap opens
        // AchievementActivity; otherwise only position 8, the cell after the eight badges, does,
        // and badge taps do nothing. The popup is dismissed before the activity starts.
        achievementGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!listFull && position == 8) {
                    StatService.onEvent(context, "300001", "checkallach", 1);
                    dismiss();
                    Intent intent = new Intent(activity, AchievementActivity.class);
                    activity.startActivity(intent);
                } else if (listFull) {
                    StatService.onEvent(context, "300001", "checkallach", 1);
                    dismiss();
                    Intent intent = new Intent(activity, AchievementActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        levelUpButton = (Button) contentView.findViewById(R.id.ach_btn_levelup);
        levelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stats event is sent only on the first tap ever, because the flag is saved as
                // true and never reset here; every tap then opens VipActivity and closes the
                // popup.
                boolean vipSpeedRecord = prefs.getBoolean("vip_speed_record", false);
                if (!vipSpeedRecord) {
                    StatService.onEvent(context, "200399", "vipSpeed", 1);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("vip_speed_record", true);
                    editor.apply();
                }

                Intent intent = new Intent(activity, VipActivity.class);
                activity.startActivity(intent);
                dismiss();
            }
        });

        // 显示默认数据
        String curTitle = prefs.getString("self_title", "初次见面");
        curLevelText.setText("Lv." + prefs.getInt("self_level", 1) + "  " + curTitle);
        String nextTitle = prefs.getString("self_next_title", "初入家门");
        nextLevelText.setText("Lv." + prefs.getInt("self_next_level", 2) + "  " + nextTitle);
        int nextDay = prefs.getInt("self_next_day", 7);
        daysText.setText(nextDay + "");
        // Replaces the plain number set on the line above with the styled tip.
        showUpgradeDays(nextDay);
        newsText.setText("                      " + prefs.getString("self_prior", "发天气，你懂的"));

        // 刷新当前的成就列表
        refreshAchievements();

        // Stored in seconds; the default 0 makes the gap far larger than 86400, so a first popup
        // always requests level info, and later ones only after more than 24 hours.
        long lastUpdateLevelInfoTime = prefs.getLong("last_update_level_info", 0);
        if ((System.currentTimeMillis() / 1000 - lastUpdateLevelInfoTime) > 24 * 60 * 60) {
            refreshLevelInfo();
        }

        // Runs after the grid is built from cache; it returns without a request once a version has
        // been stored.
        loadAchievements();

        setContentView(contentView);
        // Sized to the whole display so the translucent background covers the screen; being
        // focusable and outside-touchable lets the back key and outside touches close it.
        setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x9A000000));
    }

    /**
     * Styles the first four characters and the last one with signTextStyle, leaving the spaced
     * number in the default style; days 7 gives "升级还需 7 天", length 8, with spans 0–4 and 7–8.
     */
    private void showUpgradeDays(int days) {
        SpannableString days_tip = new SpannableString("升级还需 " + days + " 天");
        days_tip.setSpan(new TextAppearanceSpan(context, R.style.signTextStyle), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        days_tip.setSpan(new TextAppearanceSpan(context, R.style.signTextStyle), days_tip.length() - 1, days_tip.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        daysText.setText(days_tip, TextView.BufferType.SPANNABLE);
    }

    private void loadAchievements() {
        // Requests the achievement list only while ach_sp holds version 0; after a successful
        // reply stores its version, later popups skip the request unless that version is 0.
        final SharedPreferences sp = context.getSharedPreferences("ach_sp", Context.MODE_PRIVATE);
        Long storedVersion = Long.valueOf(sp.getLong("ach_version", 0));
        if (storedVersion == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("openid", HttpConfig.getOpenid(context));
            params.put("channelid", "2001");
            params.put("version", "0");
            params.put("token", LoginTokenStore.loadToken());
            HttpHelper.postForm(context, "https://www.app.example/index.php?mod=garsato&act=getAchiContent",
                    params,
                    new HttpHelper.StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int ret = json.getInt("ret");
                                // Only ret 0 is handled; any other code, and onFailure, leave
                                // every cache unchanged.
                                if (ret == 0) {
                                    Long version = json.getLong("version");  // 新的版本号
                                    SharedPreferences.Editor editor = context.getSharedPreferences("ach_sp", Context.MODE_PRIVATE).edit();
                                    editor.putLong("ach_version", version);
                                    // The whole response is cached as ach_data;
                                    // refreshAchievements reads its achi object for the total
                                    // count and for unearned badges.
                                    editor.putString("ach_data", response);
                                    editor.putLong("ach_update_time", System.currentTimeMillis() / 1000);
                                    editor.apply();

                                    JSONObject achContent = json.getJSONObject("achi");  // 获取成就
                                    AchDBOperation ad = new AchDBOperation(context);
                                    // achi is keyed by the strings "0", "1" and so on, so entries
                                    // are read by index up to its length; a missing key throws,
                                    // ends the loop in the catch, and skips the grid refresh,
                                    // though the preferences above are already saved.
                                    for (int i = 0; i < achContent.length(); i++) {
                                        JSONObject singleAch = achContent.getJSONObject(i + "");
                                        String achItem = singleAch.getString("tag");
                                        String achName = singleAch.getString("title");
                                        String achDesc = singleAch.getString("desc");
                                        int achBadge = singleAch.getInt("badge");
                                        int achComplete = singleAch.getInt("complete");
                                        // Completed entries are inserted only when no row exists
                                        // for their tag, so repeated downloads add no duplicates;
                                        // nothing here removes rows.
                                        if (achComplete == 1) {
                                            Cursor achCursor = ad.getGotAch(achItem);
                                            if (achCursor.getCount() == 0) {
                                                ad.addGotAch(achItem, achName, achDesc, achBadge);
                                            }
                                            achCursor.close();
                                        }
                                    }
                                    refreshAchievements();
                                }
                            } catch (JSONException e) {
                                ErrorLogger.log(e);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    }
            );
        }
    }

    /**
     * Each field group in the reply updates its view and its robot_talk key on its own, so a reply
     * carrying only some fields changes only those.
     */
    private void refreshLevelInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(context));
        params.put("channelid", "2001");
        params.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://www.app.example/api.php?cmd=getNick", params, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // A reply arriving after the popup closed is dropped unsaved, and because the
                // refresh time is not stored, the next popup requests again.
                if (!isShowing()) {
                    return;
                }

                SharedPreferences.Editor editor = prefs.edit();
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.has("level") && json.has("title")) {
                        String curTitle = "Lv." + json.get("level").toString() + "  " + json.get("title").toString();
                        curLevelText.setText(curTitle);
                        editor.putInt("self_level", json.getInt("level"));
                        editor.putString("self_title", json.getString("title"));
                    }

                    if (json.has("next_day")) {
                        showUpgradeDays(json.getInt("next_day"));
                        editor.putInt("self_next_day", json.getInt("next_day"));
                    }

                    if (json.has("next_level") && json.has("next_title")) {
                        String nextTitle = "Lv." + json.get("next_level").toString() + "  " + json.get("next_title").toString();
                        nextLevelText.setText(nextTitle);
                        editor.putInt("self_next_level", json.getInt("next_level"));
                        editor.putString("self_next_title", json.getString("next_title"));
                    }

                    if (json.has("next_prior")) {
                        newsText.setText("                      " + json.get("next_prior").toString());
                        editor.putString("self_prior", json.getString("next_prior"));
                        // The refresh time is saved only when next_prior is present, so a reply
                        // without it keeps the 24-hour check due.
                        editor.putLong("last_update_level_info", System.currentTimeMillis() / 1000);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    CommonUtils.showToast(context, "获取等级和称号失败", Toast.LENGTH_SHORT);
                }
                // Applied even after a JSONException, so values put before the failing field are
                // still saved.
                editor.apply();
            }

            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "获取等级和称号失败", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 刷新成就列表
     */
    private void refreshAchievements() {
        // Builds either nine grid cells or one. It lists earned badges from the database first, at
        // most eight, then unearned ones from the cached list in order until eight are reached,
        // then a trailing view-all cell. For example, 3 earned plus a cached list with 20 more
        // gives 3 + 5 + 1 = 9 cells. With no cached list and 3 earned, eight is never reached, the
        // badges are cleared, and only the view-all cell remains.
        Context achContext = context;
        SharedPreferences achSp = achContext.getSharedPreferences("ach_sp", Context.MODE_PRIVATE);
        String achStr = achSp.getString("ach_data", null);
        // Fallback total shown when no list is cached or the cached one fails to parse.
        int totalCount = 23;
        if (achStr != null) {
            try {
                JSONObject json = new JSONObject(achStr);
                JSONObject achContent = json.getJSONObject("achi");  // 获取成就
                totalCount = achContent.length();
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
        AchDBOperation ad = new AchDBOperation(context);
        Cursor cursor = ad.getAllGotAch();
        int achCount = cursor.getCount();
        numsText.setText("我的称号（" + achCount + "/" + totalCount + ")");

        List<Map<String, Object>> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                int badge;
                String item = cursor.getString(cursor.getColumnIndex("achitem"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                // The first character of the title becomes the badge tip; an empty title throws
                // here, and that row is logged and skipped, so it still counts in achCount but
                // gets no cell.
                String single = title.substring(0, 1);
                badge = cursor.getInt(cursor.getColumnIndex("badge"));
                Map<String, Object> map = new HashMap<>();
                map.put("item", item);
                map.put("title", title);
                map.put("single", single);
                map.put("badge", badge);
                map.put("got", 1);
                items.add(map);
            } catch (Exception dne) {
                ErrorLogger.log(dne);
            }
        }
        cursor.close();
        // Keeps only the first eight earned badges in cursor order.
        if (items.size() > 8) {
            items = items.subList(0, 8);
        } else if (items.size() < 8) {
            int remainSize = 8 - items.size();
            if (achStr != null) {
                try {
                    JSONObject json = new JSONObject(achStr);
                    JSONObject achContent = json.getJSONObject("achi");  // 获取成就
                    for (int i = 0; i < achContent.length(); i++) {
                        if (remainSize <= 0) {
                            break;
                        }
                        JSONObject singleAch = achContent.getJSONObject(i + "");
                        String achItem = singleAch.getString("tag");
                        String achName = singleAch.getString("title");
                        int achBadge = singleAch.getInt("badge");

                        // Added only when its tag has no database row, which skips earned badges
                        // already listed.
                        Cursor achCursor = ad.getGotAch(achItem);
                        if (achCursor.getCount() == 0) {
                            String single = achName.substring(0, 1);
                            Map<String, Object> map = new HashMap<>();
                            map.put("item", achItem);
                            map.put("title", achName);
                            map.put("single", single);
                            map.put("badge", achBadge);
                            map.put("got", 0);
                            items.add(map);
                            remainSize--;
                        }
                        achCursor.close();
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }
        }

        // Any count other than eight is dropped, so the grid shows a full badge set or none before
        // the view-all cell.
        if (items.size() != 8) {
            items.clear();
        }

        // The view-all cell; its values are never drawn, because getView shows only the view-all
        // text at position 8 or when fullList.
        Map<String, Object> map = new HashMap<>();
        map.put("item", "");
        map.put("title", "");
        map.put("single", "");
        map.put("badge", 1);
        map.put("got", 0);
        items.add(map);
        // Nine cells means eight badges plus view-all, giving false; a single cell means the
        // badges were dropped, giving true.
        listFull = items.size() != 9;
        BadgeAdapter adapter = new BadgeAdapter(items, listFull);
        achievementGrid.setAdapter(adapter);
    }

    /**
     * Child views of one item_badge cell, kept as the cell's tag so a recycled cell needs no
     * findViewById.
     */
    final public class ViewHolder {
        public ImageView colorImage;
        public TextView tipText;
        public TextView nameText;
        public TextView jumpAllText;
    }

    /**
     * getItem returns null, so the grid and its click listener work by position alone.
     */
    class BadgeAdapter extends BaseAdapter {
        private Map<String, Object> currentItem;
        private List<Map<String, Object>> items;
        private boolean fullList;

        public BadgeAdapter(List<Map<String, Object>> list, boolean full) {
            this.items = list;
            this.fullList = full;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_badge, null);

                viewHolder = new ViewHolder();
                viewHolder.colorImage = (ImageView) convertView.findViewById(R.id.item_badge_iv_color);
                viewHolder.tipText = (TextView) convertView.findViewById(R.id.item_badge_tv_tip);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_badge_tv_name);
                viewHolder.jumpAllText = (TextView) convertView.findViewById(R.id.item_badge_tv_jumpall);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The view-all text replaces the badge views for the whole list when fullList, or for
            // the trailing cell at position 8.
            if (fullList || position == 8) {
                viewHolder.colorImage.setVisibility(View.INVISIBLE);
                viewHolder.tipText.setVisibility(View.INVISIBLE);
                viewHolder.nameText.setVisibility(View.INVISIBLE);
                viewHolder.jumpAllText.setVisibility(View.VISIBLE);
            } else {
                currentItem = items.get(position);
                String item = (String) currentItem.get("item");
                int badge = (Integer) currentItem.get("badge");
                // Zero-based for indexing badgeIcons; targetPosition below restores the stored
                // one-based number.
                badge--;
                String single = (String) currentItem.get("single");
                String title = (String) currentItem.get("title");
                int got = (Integer) currentItem.get("got");

                if (got == 1) {
                    // These festival tags use fixed drawables whatever their badge number.
                    if ("christmas".equals(item)) {
                        viewHolder.colorImage.setImageResource(R.drawable.iv_badge_9_large);
                    } else if ("newyear".equals(item)) {
                        viewHolder.colorImage.setImageResource(R.drawable.iv_badge_10_large);
                    } else if ("lanternFestival".equals(item)) {
                        viewHolder.colorImage.setImageResource(R.drawable.iv_badge_11_large);
                    } else {
                        // Badge numbers 1 to 11 use bundled icons, so badge 3 maps to
                        // badgeIcons[2]; 12 and above load a numbered PNG from the badge server
                        // through Glide.
                        int targetPosition = badge + 1;
                        if (targetPosition > badgeIcons.length) {
                            String imageUrl = "http://badges.example/" +
                                    "garsato/mImgPhoto/badge/iv_badge_" +
                                    targetPosition +
                                    "_large.png";
                            // Catches only exceptions thrown while Glide sets up the load, falling
                            // back to the first bundled icon; a download failing later does not
                            // reach this catch.
                            try {
                                Glide.with(context).load(imageUrl).into(viewHolder.colorImage);
                            } catch (Exception e) {
                                viewHolder.colorImage.setImageResource(badgeIcons[0]);
                            }
                        } else {
                            viewHolder.colorImage.setImageResource(badgeIcons[badge]);
                        }
                    }
                } else {
                    // Unearned badges all share one not-earned drawable, and still show their tip
                    // and title.
                    viewHolder.colorImage.setImageResource(R.drawable.iv_badge_false_large);
                }
                viewHolder.tipText.setText(single);
                viewHolder.nameText.setText(title);
                // For the newyear tag the single-character tip is hidden.
                if ("newyear".equals(item)) {
                    viewHolder.tipText.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

}
