/*
 * Shows the user's received gifts in a grid and the gift exchanges they can make in a list, both
 * built from three JSON strings. The strings are read from the "social_sp" preferences when all
 * three are cached, and otherwise fetched from the server and then cached. loadGiftData parses the
 * strings into the giftList and exchangeList fields, which GiftAdapter and ExchangeAdapter read
 * directly. An exchange button opens ChangeGiftActivity with request code 1001. When that screen
 * returns RESULT_OK, onActivityResult reloads the cached strings and rebuilds both lists.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.NoScrollListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftActivity extends BaseActivity {
    private Context context;
    /**
     * The "social_sp" preferences hold the cached gift JSON, the summed gift count and the
     * "has_change_record" flag.
     */
    private SharedPreferences prefs;
    private TextView ruleText;
    private GridView giftGrid;
    private ImageView pulldownIcon;
    /**
     * Whether the gift grid currently shows every row (true) or only its first row (false); it
     * flips on each pulldown tap.
     */
    private boolean expanded;
    private NoScrollListView exchangeListView;

    /**
     * Raw JSON object text mapping gift id to how many of that gift were received; the other two
     * strings are parsed in loadGiftData.
     */
    private String receiveJson;
    private String exchangeJson;
    private String convertibleJson;

    /**
     * One map per gift with keys "id", "num", "from", "res" and "convertible", filled by
     * loadGiftData and read by GiftAdapter.
     */
    private List<Map<String, Object>> giftList;
    /**
     * One map per exchange with keys "exchange", "idN", "numN", "textN" and "canChange", filled by
     * loadGiftData and read by ExchangeAdapter.
     */
    private List<Map<String, Object>> exchangeList;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_my_gift);
    }

    /**
     * The back button finishes with RESULT_CANCELED. The pulldown icon toggles the grid's height
     * between one 79dp row and all of its rows.
     */
    @Override
    protected void onViewClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.mg_ib_back:
                setResult(RESULT_CANCELED);
                MyGiftActivity.this.finish();
                break;
            // The pulldown icon is only visible when there are more than four gifts, so giftList
            // has been built and holds at least two rows whenever this branch runs.
            case R.id.mg_iv_pulldown:
                if (!expanded) {
                    pulldownIcon.setImageResource(R.drawable.iv_gift_pullup);
                    ViewGroup.LayoutParams params = giftGrid.getLayoutParams();
                    int itemHeight = CommonUtils.dpToPx(context, 79);
                    int space = CommonUtils.dpToPx(context, 10);
                    int size = giftList.size();
                    // Grow the grid to fit every row of four items
                    if (size % 4 == 0) {
                        // Each row is 79dp, with a 10dp gap between rows. Eight gifts give 2 rows,
                        // so 79*2 + 10*1 = 168dp.
                        params.height = itemHeight * (size / 4) + space * (size / 4 - 1);
                    } else {
                        // A partial last row counts as a full row. Six gifts give 6/4 + 1 = 2 rows
                        // and 6/4 = 1 gap, so again 168dp.
                        params.height = itemHeight * (size / 4 + 1) + space * (size / 4);
                    }
                    giftGrid.setLayoutParams(params);
                    expanded = true;
                } else {
                    // Collapsing sets the height back to a single 79dp row, so only the first four
                    // gifts stay visible.
                    pulldownIcon.setImageResource(R.drawable.iv_gift_pulldown);
                    ViewGroup.LayoutParams params = giftGrid.getLayoutParams();
                    params.height = CommonUtils.dpToPx(context, 79);
                    giftGrid.setLayoutParams(params);
                    expanded = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        context = this;
        prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        expanded = false;
    }

    @Override
    protected void initViews() {
        giftGrid = (GridView) findViewById(R.id.mg_gv_gift);
        pulldownIcon = (ImageView) findViewById(R.id.mg_iv_pulldown);
        exchangeListView = (NoScrollListView) findViewById(R.id.mg_lv_change);
        exchangeListView.addFooterView(new ViewStub(context));
        ruleText = (TextView) findViewById(R.id.mg_tv_rule_5);

        findViewById(R.id.mg_ib_back).setOnClickListener(this);
        pulldownIcon.setOnClickListener(this);

        // Reads the three cached strings. An empty default means nothing has been stored yet.
        receiveJson = prefs.getString("social_gift_receive", "");
        convertibleJson = prefs.getString("social_gift_convertible", "");
        exchangeJson = prefs.getString("social_gift_exchange", "");
        // The data counts as cached only when all three strings are longer than one character. An
        // empty object "{}" passes; a missing key yields "" and forces a network fetch.
        if (receiveJson.length() > 1 && convertibleJson.length() > 1 && exchangeJson.length() > 1) {
            loadGiftData();
        } else {
            fetchGiftData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is the one used by the exchange button. Re-reading the preferences
        // shows any values stored while that screen was open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            receiveJson = prefs.getString("social_gift_receive", "");
            convertibleJson = prefs.getString("social_gift_convertible", "");
            exchangeJson = prefs.getString("social_gift_exchange", "");
            if (receiveJson.length() > 1 && convertibleJson.length() > 1 && exchangeJson.length() > 1) {
                loadGiftData();
            } else {
                fetchGiftData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);
        // Registers this screen with the application object as the current activity on every
        // resume.
        GarsatoApplication.getInstance().setActivity(this);
        // The rule text is shown only while the "has_change_record" preference is true. It is
        // re-checked on each resume, so changes made on other screens show up when the user
        // returns.
        boolean change = prefs.getBoolean("has_change_record", false);
        if (change) {
            ruleText.setVisibility(View.VISIBLE);
        } else {
            ruleText.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the openid and channel id to the server. Only a response with "ret" equal to 0 is
     * acted on; other codes, JSON errors and network failures leave the screen and the cache
     * unchanged.
     */
    private void fetchGiftData() {
        Map<String, String> params = new HashMap<String, String>();
        String openID = HttpConfig.getOpenid(context);
        params.put("openid", openID);
        params.put("channelid", "2001");
        HttpHelper.postForm(context, "http://www.api-host.example/index.php?mod=maidSocial&act=GetSocialUserInfo", params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onSuccess(String responseStr) {
                        try {
                            JSONObject response = new JSONObject(responseStr);
                            int code = response.getInt("ret");
                            if (code == 0) {
                                JSONObject data = response.getJSONObject("data");
                                JSONObject exchange = data.getJSONObject("exchange");
                                exchangeJson = exchange.toString();
                                JSONObject receive = data.getJSONObject("receive");
                                receiveJson = receive.toString();
                                JSONObject convertible = data.getJSONObject("convertible");
                                convertibleJson = convertible.toString();
                                // Sums every received count into the total gift number. For
                                // example, receive {"1":3,"2":5} gives 8.
                                Iterator<String> keyIter = receive.keys();
                                int giftNum = 0;
                                while (keyIter.hasNext()) {
                                    String key = keyIter.next();
                                    giftNum += receive.getInt(key);
                                }
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("social_gift_receive", receiveJson);
                                editor.putString("social_gift_exchange", exchangeJson);
                                editor.putString("social_gift_convertible", convertibleJson);
                                editor.putInt("social_gift_num", giftNum);
                                // The commit completes before loadGiftData runs, so the cache and
                                // the displayed lists match.
                                editor.commit();
                                loadGiftData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Rebuilds both lists from the three JSON string fields, then attaches new adapters. A
     * JSONException part way through stops parsing, and any adapter not yet set is left as it was.
     */
    private void loadGiftData() {
        // New list objects are created here, and the adapters created below read these fields, so
        // no stale adapter is left reading the old lists.
        giftList = new ArrayList<Map<String, Object>>();
        exchangeList = new ArrayList<Map<String, Object>>();

        // Records each gift's convertible count by id, so the exchange loop below can check
        // whether enough gifts are available.
        Map<String, Integer> convertMap = new HashMap<String, Integer>();
        try {
            JSONObject receive = new JSONObject(receiveJson);
            JSONObject convertible = new JSONObject(convertibleJson);
            Iterator<String> keyIter = receive.keys();
            while (keyIter.hasNext()) {
                Map<String, Object> gift = new HashMap<String, Object>();
                String key = keyIter.next();
                gift.put("id", key);
                int id = Integer.parseInt(key);
                int giftNum = receive.getInt(key);
                gift.put("num", giftNum);
                // Gift ids 1 to giftIcons.length use a bundled drawable at index id-1 ("from" 0).
                // Higher ids use a remote image URL built from the id ("from" 1). For example, if
                // giftIcons has 5 entries, id 3 uses giftIcons[2] and id 7 loads a URL.
                if (id <= HttpConfig.giftIcons.length) {
                    gift.put("from", 0);
                    gift.put("res", HttpConfig.giftIcons[id - 1]);
                } else {
                    gift.put("from", 1);
                    gift.put("res", "http://cdn.example/app/img/gift/gift_" + key + ".png");
                }
                // Every received gift id must also appear in the convertible object; otherwise
                // getInt throws and parsing stops.
                int convertNum = convertible.getInt(key);
                convertMap.put(key, convertNum);
                gift.put("convertible", convertNum);
                giftList.add(gift);
            }

            // Keep gifts in ascending id order
            if (!giftList.isEmpty()) {
                // Only the first and last ids are compared, and the whole list is reversed when
                // the last is smaller. For example, ids 3,2,1 become 1,2,3.
                Map<String, Object> firstGift = giftList.get(0);
                Map<String, Object> lastGift = giftList.get(giftList.size() - 1);
                int firstID = Integer.parseInt((String) firstGift.get("id"));
                int lastID = Integer.parseInt((String) lastGift.get("id"));
                if (lastID < firstID) {
                    Collections.reverse(giftList);
                }
            }
            GiftAdapter adapter = new GiftAdapter();
            giftGrid.setAdapter(adapter);
            // The pulldown icon appears only when there are more than four gifts, which is more
            // than the collapsed first row can show.
            if (giftList.size() > 4) {
                pulldownIcon.setVisibility(View.VISIBLE);
            } else {
                pulldownIcon.setVisibility(View.GONE);
            }

            // Each exchange key maps to an object of required gift id to required count. One list
            // row is built per key.
            JSONObject exchange = new JSONObject(exchangeJson);
            Iterator<String> exchangeIter = exchange.keys();
            while (exchangeIter.hasNext()) {
                Map<String, Object> change = new HashMap<String, Object>();
                String key = exchangeIter.next();
                change.put("exchange", key);
                JSONObject receiveForm = exchange.getJSONObject(key);
                Iterator<String> changeIter = receiveForm.keys();
                int index = 1;
                boolean canChange = true;
                // At most the first two requirement entries are read (index 1 and 2), matching the
                // two icon slots in each row.
                while (changeIter.hasNext() && index < 3) {
                    String formKey = changeIter.next();
                    change.put("id" + index, formKey);
                    int formNum = receiveForm.getInt(formKey);
                    change.put("num" + index, formNum);
                    String giftType;
                    // Gift id "2" uses a different measure word from all other ids in the
                    // displayed text.
                    if (formKey.equals("2")) {
                        giftType = "朵";
                    } else {
                        giftType = "个";
                    }
                    // The first requirement gets the consumption prefix, and the second is shown
                    // as "+ N" after it.
                    if (index == 1) {
                        change.put("text" + index, "需消耗" + formNum + giftType);
                    } else {
                        change.put("text" + index, "+ " + formNum + giftType);
                    }
                    // The requirement counts as met when the convertible count is at least the
                    // required count. For example, needing 10 with 12 convertible passes, while
                    // needing 5 with 3 fails.
                    int giftNum = convertMap.get(formKey);
                    boolean flag = true;
                    if (giftNum < formNum) {
                        flag = false;
                    }
                    // A single unmet requirement makes the whole exchange unavailable. For
                    // example, {"1":10,"2":5} with convertible 12 and 3 gives false.
                    canChange = canChange && flag;
                    index++;
                }
                change.put("canChange", canChange);
                exchangeList.add(change);
            }

            // Keep exchanges in ascending id order
            if (!exchangeList.isEmpty()) {
                // Uses the same first-versus-last reversal as the gift list, comparing the
                // exchange keys.
                Map<String, Object> firstChange = exchangeList.get(0);
                Map<String, Object> lastChange = exchangeList.get(exchangeList.size() - 1);
                int firstChangeID = Integer.parseInt((String) firstChange.get("exchange"));
                int lastChangeID = Integer.parseInt((String) lastChange.get("exchange"));
                if (lastChangeID < firstChangeID) {
                    Collections.reverse(exchangeList);
                }
            }
            ExchangeAdapter exchangeAdapter = new ExchangeAdapter();
            exchangeListView.setAdapter(exchangeAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a grid cell's child views so recycled cells skip findViewById.
     */
    public final class GiftViewHolder {
        public TextView numText;
        public TextView convertibleText;
        public ImageView giftIcon;
    }


    /**
     * Binds giftList to grid cells, showing each gift's icon and its convertible count over its
     * received count.
     */
    class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return giftList.size();
        }

        @Override
        public Object getItem(int position) {
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftViewHolder holder = null;
            // A new cell is inflated only when there is no recycled view to reuse. A reused cell's
            // holder comes back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.griditem_mygift, null);
                holder = new GiftViewHolder();
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.gi_mygift_iv);
                holder.convertibleText = (TextView) convertView.findViewById(R.id.gi_mygift_tv_convertible);
                holder.numText = (TextView) convertView.findViewById(R.id.gi_mygift_tv_num);
                convertView.setTag(holder);
            } else {
                holder = (GiftViewHolder) convertView.getTag();
            }
            final Map<String, Object> gift = giftList.get(position);
            // "from" decides how "res" is read: 0 means an Integer drawable id and 1 means a
            // String URL loaded by Picasso, with a placeholder image on error.
            int from = (Integer) gift.get("from");
            if (from == 0) {
                int giftRes = (Integer) gift.get("res");
                holder.giftIcon.setImageResource(giftRes);
            } else {
                String url = (String) gift.get("res");
                Picasso.with(context).load(url).error(R.drawable.iv_cover_none).into(holder.giftIcon);
            }
            int num = (Integer) gift.get("num");
            int convertible = (Integer) gift.get("convertible");
            // The two text views together read as convertible over received. For example, 3 and 8
            // show as "3" and "/8".
            holder.convertibleText.setText("" + convertible);
            holder.numText.setText("/" + num);
            return convertView;
        }
    }

    class ExchangeViewHolder {
        public TextView num1Text;
        public TextView num2Text;
        public ImageView pic1;
        public ImageView pic2;
        public Button changeButton;
    }

    /**
     * Binds exchangeList to rows showing the two required gift icons, their texts and an exchange
     * button. The button's look and behaviour depend on "canChange".
     */
    class ExchangeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return exchangeList.size();
        }

        @Override
        public Object getItem(int position) {
            return exchangeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ExchangeViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_exchange_gift, null);
                holder = new ExchangeViewHolder();
                holder.num1Text = (TextView) convertView.findViewById(R.id.exgift_change_num_1);
                holder.num2Text = (TextView) convertView.findViewById(R.id.exgift_change_num_2);
                holder.pic1 = (ImageView) convertView.findViewById(R.id.exgift_change_pic_1);
                holder.pic2 = (ImageView) convertView.findViewById(R.id.exgift_change_pic_2);
                holder.changeButton = (Button) convertView.findViewById(R.id.exgift_btn_change);
                convertView.setTag(holder);
            } else {
                holder = (ExchangeViewHolder) convertView.getTag();
            }
            Map<String, Object> change = exchangeList.get(position);
            String text1 = (String) change.get("text1");
            holder.num1Text.setText(text1);
            String text2 = (String) change.get("text2");
            holder.num2Text.setText(text2);
            // Uses the same id-to-icon rule as loadGiftData: a bundled drawable for ids up to
            // giftIcons.length, otherwise a URL built from the id.
            String id1 = (String) change.get("id1");
            int idInt1 = Integer.parseInt(id1);
            if (idInt1 <= HttpConfig.giftIcons.length) {
                holder.pic1.setImageResource(HttpConfig.giftIcons[idInt1 - 1]);
            } else {
                String url1 = "http://cdn.example/app/img/gift/gift_" + id1 + ".png";
                Picasso.with(context).load(url1).into(holder.pic1);
            }
            String id2 = (String) change.get("id2");
            int idInt2 = Integer.parseInt(id2);
            if (idInt2 <= HttpConfig.giftIcons.length) {
                holder.pic2.setImageResource(HttpConfig.giftIcons[idInt2 - 1]);
            } else {
                String url2 = "http://cdn.example/app/img/gift/gift_" + id2 + ".png";
                Picasso.with(context).load(url2).into(holder.pic2);
            }
            // An available exchange gets the normal button background, and an unavailable one gets
            // the disabled-looking shape.
            boolean canChange = (Boolean) change.get("canChange");
            if (canChange) {
                holder.changeButton.setBackgroundResource(R.drawable.btn_change_gift);
            } else {
                holder.changeButton.setBackgroundResource(R.drawable.shape_btn_change_no);
            }
            // The listener looks up the row by position when it is clicked, so it acts on whatever
            // exchangeList holds at that time.
            holder.changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> clickChange = exchangeList.get(position);
                    if ((Boolean) clickChange.get("canChange")) {
                        int num1 = (Integer) clickChange.get("num1");
                        int num2 = (Integer) clickChange.get("num2");
                        String id1 = (String) clickChange.get("id1");
                        String id2 = (String) clickChange.get("id2");
                        String exchange = (String) clickChange.get("exchange");
                        Intent intent = new Intent(context, ChangeGiftActivity.class);
                        intent.putExtra("num1", num1);
                        intent.putExtra("num2", num2);
                        intent.putExtra("id1", id1);
                        intent.putExtra("id2", id2);
                        intent.putExtra("exchange", exchange);
                        // Request code 1001 ties the result back to onActivityResult, which
                        // reloads the gift data on RESULT_OK.
                        startActivityForResult(intent, 1001);
                    } else {
                        CommonUtils.showToast(context, "不可兑换，赶紧呼朋唤友送礼物吧~", Toast.LENGTH_SHORT);
                    }
                }
            });
            return convertView;
        }
    }
}
