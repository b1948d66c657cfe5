/*
 * Lets the user pick a chat bubble style from a grid, storing and syncing the choice for VIP users
 * and sending everyone else to VipActivity. VIP status comes from two preference values and is
 * read in initData, then read again in each onResume. Grid positions run opposite to stored bubble
 * types, so every lookup converts with length-1-position. The back button and the back key both
 * end in finishWithResult, which returns RESULT_OK and sets a refresh flag in "social_sp" only
 * after a VIP choice was stored.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BubbleSettingActivity extends BaseActivity {
    /**
     * Drawables in grid order: position p shows entry p, but the stored type is length-1-p. With
     * these 30 entries, position 0 is type 29 and the last entry (position 29) is type 0, which is
     * also the type used when none is stored.
     */
    private static final int[] bubbleResIds = {R.drawable.iv_bubble_dragon, R.drawable.iv_bubble_mom,
            R.drawable.iv_bubble_pig, R.drawable.iv_bubble_yh, R.drawable.iv_bubble_springfs, R.drawable.iv_bubble_valentine,
            R.drawable.iv_bubble_frog, R.drawable.iv_bubble_honor, R.drawable.iv_bubble_yuandan, R.drawable.iv_bubble_winter,
            R.drawable.iv_bubble_ghost, R.drawable.iv_bubble_qixi, R.drawable.iv_bubble_shujia, R.drawable.iv_bubble_fathersday2,
            R.drawable.iv_bubble_fathersday1, R.drawable.iv_bubble_liuyi, R.drawable.iv_bubble_duanwu, R.drawable.iv_bubble_mayday,
            R.drawable.iv_bubble_yanwenzi, R.drawable.iv_bubble_year, R.drawable.iv_bubble_edict, R.drawable.iv_bubble_neon,
            R.drawable.iv_bubble_bus, R.drawable.iv_bubble_kiwi, R.drawable.iv_bubble_autumn, R.drawable.iv_bubble_guoqin,
            R.drawable.iv_bubble_midautumn, R.drawable.iv_bubble_lighthouse, R.drawable.iv_bubble_surfing, R.drawable.iv_bubble_default};

    private Context context;
    private SharedPreferences prefs;

    private GridView gridView;
    /**
     * Cached VIP state, recomputed in onResume so preference changes made while another screen was
     * in front are picked up on return.
     */
    private boolean isVip;
    /**
     * Selected type in type numbering, not grid position; stays 0 unless the VIP check passes.
     */
    private int bubbleType;

    private String from;
    /**
     * Set once a VIP selection is stored; finishWithResult uses it to pick the result code.
     */
    private boolean changed;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bubblesetting);
    }

    @Override
    protected void onViewClick(View v) {
        // Only the back button is registered with this listener, so every click here closes the
        // screen.
        finishWithResult();
    }

    @Override
    protected void initData() {
        context = this;
        prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);

        isVip = false;
        bubbleType = 0;
        // VIP requires the flag to be true and the stored expiry, compared in seconds, to be later
        // than now; for example, expiry 1000 with now 999 counts, and expiry 999 does not.
        boolean isVip = prefs.getBoolean("sdpovkstmwtm", false);
        long vipEnd = prefs.getLong("jsfaiukaekq", 0);
        long now = System.currentTimeMillis() / 1000;
        if (isVip && vipEnd > now) {
            this.isVip = true;
            // The stored type is read only for VIP users; others keep 0, so the grid marks the
            // last cell.
            bubbleType = prefs.getInt("bubble_type", 0);
        }

        changed = false;
        from = getIntent().getStringExtra("from");
    }

    @Override
    protected void initViews() {
        findViewById(R.id.bubbleset_ib_back).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.bubbleset_gv_list);
        gridView.setAdapter(new BubbleAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the grid lists bubble types in reverse order
                int newBubble = (bubbleResIds.length - 1) - position;
                // Grid position of the current selection, needed to find the cell whose check mark
                // must be cleared.
                int oldBubble = (bubbleResIds.length - 1) - bubbleType;
                // Tapping the already selected bubble does nothing, for VIP and non-VIP users
                // alike.
                if (isVip && newBubble != bubbleType) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("bubble_type", newBubble);
                    editor.commit();

                    // getChildAt counts only visible cells, so the first visible position is
                    // subtracted: selection at position 12 with first visible 8 is child 4. When
                    // that cell is scrolled off, the result is null and getView draws it correctly
                    // later from bubbleType.
                    View oldView = gridView.getChildAt(oldBubble - gridView.getFirstVisiblePosition());
                    if (oldView != null) {
                        ImageView oldImage = (ImageView) oldView.findViewById(R.id.gi_bubble_iv_select);
                        oldImage.setVisibility(View.GONE);
                    }

                    // The tapped cell is on screen, so its mark is set directly instead of
                    // rebuilding the grid.
                    ImageView selectImage = (ImageView) view.findViewById(R.id.gi_bubble_iv_select);
                    selectImage.setVisibility(View.VISIBLE);

                    // Updated so cells recycled later through getView mark the new choice.
                    bubbleType = newBubble;
                    changed = true;

                    editor = prefs.edit();
                    editor.putBoolean("bubble_change", true);
                    editor.commit();

                    // Runs after bubbleType is updated because the request sends that field.
                    syncBubble();
                } else if (!isVip && newBubble != bubbleType) {
                    // Non-VIP tap on a different bubble: logged on every tap, with a second event
                    // at most once per local day.
                    StatService.onEvent(context, "200448", "bubbleToVIP", 1);

                    Calendar cal1 = Calendar.getInstance();
                    cal1.set(Calendar.HOUR_OF_DAY, 0);
                    cal1.set(Calendar.MINUTE, 0);
                    cal1.set(Calendar.SECOND, 0);
                    // Start and end of today in local time, in seconds, bounding the stored
                    // last-click time.
                    long start = cal1.getTime().getTime() / 1000;
                    Calendar cal2 = Calendar.getInstance();
                    cal2.set(Calendar.HOUR_OF_DAY, 23);
                    cal2.set(Calendar.MINUTE, 59);
                    cal2.set(Calendar.SECOND, 59);
                    long end = cal2.getTime().getTime() / 1000;
                    long now = prefs.getLong("bubble_click", 0L);
                    // A stored click outside today, including the default 0 on the first tap ever,
                    // counts as today's first; e.g. a click saved yesterday at 23:00 is below
                    // start.
                    if (now < start || now > end) {
                        StatService.onEvent(context, "200449", "bubbleToVIPUser", 1);
                        now = System.currentTimeMillis() / 1000;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("bubble_click", now);
                        editor.commit();
                    }

                    // Opened on every such tap, whether or not the daily event fired.
                    Intent intent = new Intent(context, VipActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void syncBubble() {
        // Shown before the request; a second toast reports the outcome.
        CommonUtils.showToast(context, "设置成功，正在同步中，请稍候", Toast.LENGTH_SHORT);
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", HttpConfig.getOpenid(context));
        params.put("channelid", "2001");
        // Sends the type number, not the grid position.
        params.put("bubble", "" + bubbleType);
        HttpHelper.postForm(context, "http://api.example/index.php?mod=maidpayment&act=setBubble", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "同步失败，爱聊好友将无法看到你设置的气泡", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                // Only ret 0 is success; any other ret, an unparsable body or a missing ret
                // (getInt throws) ends in the same failure toast.
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.getInt("ret") == 0) {
                        CommonUtils.showToast(context, "同步成功，爱聊好友将看到你的专属气泡", Toast.LENGTH_SHORT);
                    } else {
                        CommonUtils.showToast(context, "同步失败，爱聊好友将无法看到你设置的气泡", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(context, "同步失败，爱聊好友将无法看到你设置的气泡", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled; repeated key events fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // A stored change returns RESULT_OK and sets social_chat_refresh to 1 in "social_sp";
        // otherwise the caller gets RESULT_CANCELED. Both use an empty intent.
        if (changed) {
            setResult(RESULT_OK, intent);
            SharedPreferences socialPref = getSharedPreferences("social_sp", MODE_PRIVATE);
            SharedPreferences.Editor editor = socialPref.edit();
            editor.putInt("social_chat_refresh", 1);
            editor.commit();
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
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

        // Only VIP status is refreshed here; bubbleType keeps its value from initData or the last
        // tap.
        isVip = false;
        boolean isVip = prefs.getBoolean("sdpovkstmwtm", false);
        long vipEnd = prefs.getLong("jsfaiukaekq", 0);
        long now = System.currentTimeMillis() / 1000;
        if (isVip && vipEnd > now) {
            this.isVip = true;
        }

        // Registers this screen with the application object each time it comes to the front.
        GarsatoApplication.getInstance().setActivity(this);
    }

    /**
     * One cell per drawable; getItem returns the resource id and getItemId the position.
     */
    class BubbleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bubbleResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return bubbleResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.griditem_bubble, null);

                holder.bubbleImage = (ImageView) convertView.findViewById(R.id.gi_bubble_iv_bubble);
                holder.newImage = (ImageView) convertView.findViewById(R.id.gi_bubble_iv_new);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.gi_bubble_iv_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled cell may still show the badge or check of its earlier position, so
                // both are hidden before being decided again.
                holder.newImage.setVisibility(View.GONE);
                holder.selectImage.setVisibility(View.GONE);
            }

            holder.bubbleImage.setImageResource(bubbleResIds[position]);
            // Only the first cell shows the badge image.
            if (position == 0) {
                holder.newImage.setVisibility(View.VISIBLE);
            }
            // Marks the cell whose position maps back to the current bubbleType.
            if (position == (bubbleResIds.length - 1 - bubbleType)) {
                holder.selectImage.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Holds the three image views of a cell, kept in its tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        public ImageView bubbleImage;
        public ImageView newImage;
        public ImageView selectImage;
    }
}
