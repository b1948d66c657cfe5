/*
 * Shows a grid of the user's photos, received through the intent as parallel lists, with the
 * current head photo marked, and lets the user pick a different one. Taps update shared selection
 * state: a 0/1 flag per position, the selected index and the selected path. The adapter redraws
 * from this state. On submit, if the chosen path differs from the one the screen opened with, the
 * photo id is posted to the server. On success, the chosen path and id are saved in "social_sp",
 * RESULT_OK is set and the screen finishes. The lists must be filled in initData before the grid
 * is drawn, because the adapter reads them directly.
 */
package com.garsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSelectHeadActivity extends BaseActivity {
    private GridView photoGrid;

    private Context context;
    private SharedPreferences preferences;
    private String openId;

    // 图片相关
    private List<String> paths;
    /**
     * thumbs, paths and photoIds are indexed by grid position. Thumbs are displayed, paths are
     * compared with headShow and saved, and ids are sent to the server. The adapter counts from
     * thumbs but reads selectFlags, which is sized from paths, so the lists are expected to have
     * equal length.
     */
    private List<String> thumbs;
    private List<Integer> photoIds;
    private List<Integer> selectFlags;

    // 所选图片相关
    private String headShow;
    /**
     * Stays -1 when no path matches the current head photo.
     */
    private int selectedIndex; // 所选图片的索引位置
    /**
     * Captured after the stored local head URL has replaced the intent value, so submit can skip
     * the request when nothing changed.
     */
    private String originalHeadShow; // 最初的头像

    // gridView适配器
    private PhotoAdapter photoAdapter;

    /**
     * Caches the two image views of a grid cell in its tag so recycled cells skip findViewById.
     */
    public class GridItemHolder {
        public ImageView photoView;
        public ImageView selectView;
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return thumbs.size();
        }

        @Override
        public Object getItem(int position) {
            return thumbs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the server photo id rather than the position.
            return photoIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.griditem_select_head, null);
                holder = new GridItemHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.gi_sh_iv_photo);
                holder.selectView = (ImageView) convertView.findViewById(R.id.gi_sh_iv_select);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            String url = thumbs.get(position);
            // Picasso loads the thumbnail asynchronously and shows the placeholder drawable if
            // loading fails.
            Picasso.with(context).load(url).error(R.drawable.iv_cover_none).into(holder.photoView);

            // Drawing also writes selectedIndex, so any cell flagged 1 that is rendered becomes
            // the selected index.
            if (selectFlags.get(position) == 1) {
                selectedIndex = position;
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Sends the id at selectedIndex, converted to a string by concatenation.
     */
    private void submitHead() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("channelid", "2001");
        params.put("photoid", photoIds.get(selectedIndex) + "");

        HttpHelper.postForm(context, "http://www.app-server.example/index.php?mod=maidSocial&act=SetCover", params, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    int ret = res.getInt("ret");

                    // ret 0 and ret 730 run identical steps and are both reported as success. Any
                    // other value, or a response that does not parse, shows the timeout toast and
                    // keeps the screen open.
                    if (ret == 0) {
                        CommonUtils.showToast(context, "设置头像成功", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("social_is_alter", true);
                        // The full path is saved rather than the thumbnail. initData prefers this
                        // key over the intent's "headshow", so reopening the screen marks the
                        // newly chosen photo.
                        editor.putString("local_headshow_url", paths.get(selectedIndex));
                        editor.putInt("local_headshow_id", photoIds.get(selectedIndex));
                        editor.commit();

                        Intent intent = new Intent();
                        // The result intent carries no extras; the caller only receives RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (ret == 730) {
                        CommonUtils.showToast(context, "设置头像成功", Toast.LENGTH_SHORT);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("social_is_alter", true);
                        editor.putString("local_headshow_url", paths.get(selectedIndex));
                        editor.putInt("local_headshow_id", photoIds.get(selectedIndex));
                        editor.commit();

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_social_selecthead);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ssh_ib_back :
                finish();
                break;
            case R.id.ssh_ib_submit :
                // Compares paths. For example, if the screen opens on photo A and the user taps B
                // and then A again, headShow equals originalHeadShow and the screen just closes.
                // The analytics event is recorded only when a request is sent.
                if (!headShow.equals(originalHeadShow)) {
                    StatService.onEvent(context, "200470", "selectHeadSubmit", 1);
                    // 设置头像
                    submitHead();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initData() {
        context = this;
        preferences = getSharedPreferences("social_sp", MODE_PRIVATE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        try {
            paths = intent.getStringArrayListExtra("paths");
            thumbs = intent.getStringArrayListExtra("thumbs");
            photoIds = intent.getIntegerArrayListExtra("photoIds");
            headShow = intent.getStringExtra("headshow");
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        }

        // Example: if the intent's headshow is "a.jpg" and the stored value is "b.jpg", headShow
        // becomes "b.jpg". An empty stored value keeps the intent's value.
        String head = preferences.getString("local_headshow_url", "");
        if (!head.equals("")) {
            headShow = head;
        }
        originalHeadShow = headShow;

        selectFlags = new ArrayList<>();
        selectedIndex = -1;
        // Builds one flag per path. If the same path appears twice, both positions are flagged 1
        // and selectedIndex ends at the later one.
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(headShow)) {
                selectFlags.add(1);
                selectedIndex = i;
            } else {
                selectFlags.add(0);
            }
        }

        openId = HttpConfig.getOpenid(context);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ssh_ib_back).setOnClickListener(this);
        findViewById(R.id.ssh_ib_submit).setOnClickListener(this);

        photoGrid = (GridView) findViewById(R.id.ssh_gv_photo);
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);
        // Tapping the selected cell does nothing. Otherwise, with selectedIndex 2 and a tap on
        // position 5, flag 2 becomes 0, flag 5 becomes 1, the grid redraws, and headShow and
        // selectedIndex move to position 5.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedIndex == position) {
                    return;
                }
                // Skips clearing when no photo was selected yet (index -1), which would otherwise
                // be an invalid list index.
                if (selectedIndex >= 0) {
                    selectFlags.set(selectedIndex, 0);
                }
                selectFlags.set(position, 1);
                photoAdapter.notifyDataSetChanged();
                headShow = paths.get(position);
                selectedIndex = position;
            }
        });
    }

    /**
     * Only delegates to the base class, which is expected to drive initLayout, initData and
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with StatService.onResume below so analytics can track time spent on this screen.
        StatService.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(context);
    }
}
