/*
 * Shows the actions fetched from the server in two tabs, time-limited and all-time, and opens the
 * matching screen or dialog when a row is tapped. BaseActivity.onCreate runs initLayout, initData
 * and initViews first, then loadActionList posts the request. It keeps only items whose key has a
 * banner and sorts each into limitTimeList or allTimeList by type. Each load or tab switch points
 * currentList at one of those lists and sets a new ActionListAdapter over it. A per-key date in
 * the robot_talk preferences drives the "new" badge: tapping a row stores the date, and getView
 * compares it with today.
 */
package com.garsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garsato.activity.answermatch.AnswerMatchActivity;
import com.garsato.activity.answermatch.AnswerMatchRankingsActivity;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.dialog.MatchDialog;
import com.garsato.widget.dialog.RulesDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionEntryActivity extends BaseActivity {

    private Context context;
    private String openId;
    private ListView listView;
    /**
     * Starts as its own empty list; after loading it aliases limitTimeList or allTimeList, so the
     * adapter and the item click listener read whichever list the selected tab shows.
     */
    private List<Map<String, Object>> currentList;
    private List<Map<String, Object>> limitTimeList;
    private List<Map<String, Object>> allTimeList;
    /**
     * Maps an action key to its banner drawable and also acts as a whitelist, since loadActionList
     * drops any item whose key is absent.
     */
    private static final Map<String, Integer> bannerResByKey = new HashMap<>();

    /**
     * Type value that marks an item as time-limited; any other type is kept only if it equals
     * alltime.
     */
    private String limitTimeKey = "limittime";
    /**
     * Held in a field so the listener passed to its builder can dismiss it; the listener only runs
     * after create() has assigned it.
     */
    MatchDialog matchDialog;

    /**
     * Holds, per action key, the date that action was last opened.
     */
    private SharedPreferences prefs;

    static {
        bannerResByKey.put("euroaction", R.drawable.entry_euro_banner);
        bannerResByKey.put("goldeggation", R.drawable.entry_goldegg_banner);
        bannerResByKey.put("answeraction", R.drawable.entry_answer_banner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flags are in place before BaseActivity inflates the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Must run after super.onCreate, because initData and initViews set the context, openId
        // and listView that the request and its callback use.
        loadActionList();

    }

    private void showMatchDialog() {
        matchDialog = new MatchDialog.MatchDialogBuilder(context, this).setListener(new MatchDialog.MatchDialogListener() {
            @Override
            public void onStartAnswer() {
                // Only this callback dismisses the dialog; the rules and rankings callbacks leave
                // it showing.
                matchDialog.dismiss();
                Intent intent = new Intent(context, AnswerMatchActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onShowRules() {
                new RulesDialog.RulesDialogBuilder(context, ActionEntryActivity.this).create().show();
            }

            @Override
            public void onShowRankings() {
                Intent intent = new Intent(context, AnswerMatchRankingsActivity.class);
                context.startActivity(intent);
            }
        }).create();
        matchDialog.show();
    }

    private void loadActionList() {

        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        HttpHelper.postForm(context, "http://www.service.example/index.php?mod=maidactionentry&act=getentrylist", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess(String result) {
                CommonUtils.log("actionlist->" + result);

                try {
                    JSONObject list = new JSONObject(result);
                    int ret = list.getInt("ret");
                    // A non-zero ret is reported the same way as a network failure.
                    if (ret == 0) {
                        JSONArray jsonArray = list.getJSONArray("data");
                        // If an item lacks endtime, actionkey or type, getString throws. That ends
                        // the loop early, skips setting the adapter and shows the network error,
                        // while items already sorted stay in their lists.
                        currentList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String endTime = item.getString("endtime");
                            String actionKey = item.getString("actionkey");
                            String type = item.getString("type");

                            Map<String, Object> map = new HashMap<>();
                            map.put("endtime", endTime);
                            map.put("actionkey", actionKey);
                            map.put("type", type);

                            // only actions with a known banner are listed
                            if (bannerResByKey.containsKey(actionKey)) {
                                // Example: actionkey euroaction with type limittime goes to
                                // limitTimeList, the same key with type alltime goes to
                                // allTimeList, and any other type is dropped.
                                if (type.equals(limitTimeKey)) {
                                    limitTimeList.add(map);
                                } else if (type.equals("alltime")) {
                                    allTimeList.add(map);
                                }
                            }
                        }

                        // The time-limited list is shown first after loading; the new adapter
                        // makes the ListView query the count and rows again.
                        currentList = limitTimeList;
                        listView.setAdapter(new ActionListAdapter());
                    } else {
                        CommonUtils.showNetworkError(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(context);
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_actionentry);
    }

    @Override
    protected void onViewClick(View v) {
        // Both buttons are looked up on each click. The tapped tab gets the highlighted background
        // and white text, and the other is cleared to the muted text color.
        Button limittimeBtn = (Button) findViewById(R.id.bt_limitime_action);
        Button alltimeBtn = (Button) findViewById(R.id.bt_alltime_action);

        switch (v.getId()) {
            case R.id.bt_limitime_action:
                limittimeBtn.setBackgroundResource(R.drawable.actionentry_button_bg);
                limittimeBtn.setTextColor(Color.parseColor("#FFFFFF"));
                alltimeBtn.setBackground(null);
                alltimeBtn.setTextColor(Color.parseColor("#b39281"));

                currentList = limitTimeList;
                listView.setAdapter(new ActionListAdapter());

                break;
            case R.id.bt_alltime_action:
                alltimeBtn.setBackgroundResource(R.drawable.actionentry_button_bg);
                alltimeBtn.setTextColor(Color.parseColor("#FFFFFF"));
                limittimeBtn.setBackground(null);
                limittimeBtn.setTextColor(Color.parseColor("#b39281"));

                currentList = allTimeList;
                listView.setAdapter(new ActionListAdapter());
                break;
            case R.id.button_back:
                finish();
                break;

        }
        // Runs after every click, including back; INVISIBLE hides the placeholder but keeps its
        // space in the layout.
        if (currentList.size() == 0) {
            findViewById(R.id.tv_nocontent).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_nocontent).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {
        context = this;
        openId = HttpConfig.getOpenid(context);
        currentList = new ArrayList<>();
        allTimeList = new ArrayList<>();
        limitTimeList = new ArrayList<>();
        // One entry per action key, written when a row is tapped and read by getView.
        prefs = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.lv_action_list);
        // Bound to the still-empty currentList until the request succeeds.
        listView.setAdapter(new ActionListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list the current tab shows, because currentList is swapped
                // together with the adapter.
                String actionKey = (String) currentList.get(position).get("actionkey");
                switch (actionKey) {
                    case "euroaction":
                        Intent goEuro = new Intent(context, EuropeActivity.class);
                        context.startActivity(goEuro);
                        break;
                    case "goldeggation":
                        Intent go = new Intent(context, GoldeggActivity.class);
                        context.startActivity(go);
                        break;
                    case "answeraction":
                        // The answer action opens a dialog offering start, rules and rankings
                        // rather than a screen.
                        showMatchDialog();
                        break;
                }

                // remember the day the action was opened so the "new" badge hides
                view.findViewById(R.id.is_new).setVisibility(View.GONE);
                // getView hides the badge only when this stored string equals today's date
                // formatted as yyyyMMdd.
                String date = CommonUtils.getDate();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(actionKey, date);
                // commit writes the preferences synchronously on the main thread.
                editor.commit();
            }
        });

        findViewById(R.id.bt_limitime_action).setOnClickListener(this);
        findViewById(R.id.bt_alltime_action).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so StatService brackets the time this screen is in the
        // foreground.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Reads the outer currentList field on each call, so it reflects whichever list is assigned at
     * that moment.
     */
    class ActionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the items carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, so no badge or visibility state carries over
            // from a reused view.
            convertView = getLayoutInflater().inflate(R.layout.actionentry_list_item, null);

            Map<String, Object> item = currentList.get(position);
            ImageView actionIV = (ImageView) convertView.findViewById(R.id.iv_action_img);
            TextView endTime = (TextView) convertView.findViewById(R.id.tv_action_endtime);
            ImageView isNew = (ImageView) convertView.findViewById(R.id.is_new);

            String actionkey = (String) item.get("actionkey");
            String endtime = (String) item.get("endtime");
            String type = (String) item.get("type");

            endTime.setText("截止时间：" + endtime);

            // the "new" badge shows unless the action was already opened today
            String date = prefs.getString(actionkey, "");
            String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Example: the empty default and a date from an earlier day both differ from today's
            // string, so the badge shows.
            if (!date.equals(now)) {
                isNew.setVisibility(View.VISIBLE);
            } else {
                isNew.setVisibility(View.GONE);
            }



            // The guard matters because unboxing a missing Integer would throw; after
            // loadActionList's filter every listed key has a banner.
            if (bannerResByKey.containsKey(actionkey)) {
                int bannerRes = bannerResByKey.get(actionkey);
                actionIV.setImageResource(bannerRes);
            }

            // Only time-limited rows show the end time; INVISIBLE keeps rows the same height in
            // both tabs.
            if (type.equals(limitTimeKey)) {
                endTime.setVisibility(View.VISIBLE);
            } else {
                endTime.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }
}
