/*
 * Lets the user pick a new head picture from a grid of photos passed in the starting intent.
 * initData reads the photo paths, thumbnail URLs and ids from the intent. A non-empty locally
 * stored head URL overrides the passed one, and initData then marks the matching path in a
 * parallel list of 0/1 flags. The grid adapter and the click listener share those flags and
 * selectedIndex: a click clears the old flag, sets the new one and redraws the grid. On submit, an
 * unchanged choice closes the screen and a changed choice records a statistics event.
 */
package com.garsato.ui.social;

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

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.R;

import java.util.ArrayList;
import java.util.List;

import com.garsato.activity.BaseActivity;
import com.garsato.activity.HttpConfig;
import unnamed.ErrorLogger;
import com.bumptech.glide.request.RequestOptions;

public class SocialSelectHeadActivity extends BaseActivity {

    private Context context;
    private SharedPreferences prefs;

    /**
     * The three lists are indexed by the same grid position. The adapter counts and draws
     * thumbUrls, item ids come from photoIds, and selection compares and stores photoPaths
     * entries.
     */
    private List<String> photoPaths;// 图片路径
    private List<String> thumbUrls;// 缩略图Url
    private List<Integer> photoIds;// 图片id
    private String headShowUrl;// 头像路径
    /**
     * Snapshot of headShowUrl taken after the stored override, so submit can tell whether the user
     * picked a different path.
     */
    private String originalHeadUrl;// 旧头像路径

    /**
     * One 0/1 entry per photoPaths position, where 1 marks the current head; getView reads it to
     * show or hide the select mark.
     */
    private List<Integer> selectedFlags;// 选择标记
    /**
     * Starts at the index of the flagged path, or -1 if none is flagged. It changes when a flagged
     * row is bound in getView or when the user clicks a different cell.
     */
    private int selectedIndex;// 记录被选中的索引值

    private GridView photoGrid;
    private HeadAdapter adapter;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics service can time this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_social_selecthead);
    }

    @Override
    protected void initData() {
        context = this;
        prefs = getSharedPreferences("social_sp",
                Context.MODE_PRIVATE);
        Intent intent = getIntent();

        if (intent == null) {
            finish();
        }

        try {
            photoPaths = intent.getStringArrayListExtra("paths");
            thumbUrls = intent.getStringArrayListExtra("thumbs");
            photoIds = intent.getIntegerArrayListExtra("photoIds");
            headShowUrl = intent.getStringExtra("headshow");

        } catch (NullPointerException exception) {
            ErrorLogger.log(exception);
            finish();
        }

        // A non-empty stored value replaces the head URL passed in. For example, if the intent
        // gives p1 and the preferences hold p2, p2 is the path that gets marked and compared on
        // submit.
        String localHeadUrl = prefs.getString(
                "local_headshow_url", "");
        if (!localHeadUrl.equals("")) {
            headShowUrl = localHeadUrl;
        }

        // Taken after the override, so the unchanged check in onViewClick starts from the same
        // value the flags were built from.
        originalHeadUrl = headShowUrl;
        selectedFlags = new ArrayList<Integer>();
        selectedIndex = -1;
        // Example: paths [a, b, c] with head b give flags [0, 1, 0] and selectedIndex 1. If no
        // path matches, every flag is 0 and the index stays -1.
        for (int i = 0; i < photoPaths.size(); i++) {
            if (photoPaths.get(i).equals(headShowUrl)) {
                selectedFlags.add(1);
                selectedIndex = i;
            } else {
                selectedFlags.add(0);
            }
        }
        userId = HttpConfig.getOpenid(context);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.ssh_ib_back).setOnClickListener(this);
        findViewById(R.id.ssh_ib_submit).setOnClickListener(this);
        photoGrid = (GridView) findViewById(R.id.ssh_gv_photo);

        adapter = new HeadAdapter();
        photoGrid.setAdapter(adapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectedIndex == position) {// 选择相同头像不响应
                    return;
                }

                // 设置旧有选择标记为0
                if (selectedIndex >= 0) {
                    selectedFlags.set(selectedIndex, 0);
                }
                // 设置当前选中
                selectedFlags.set(position, 1);
                // 更新界面
                adapter.notifyDataSetChanged();
                // 记录当前选择的图片地址
                headShowUrl = photoPaths.get(position);
                selectedIndex = position;
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.ssh_ib_back:
                finish();
                break;

            case R.id.ssh_ib_submit:

                // 未更改头像
                if (headShowUrl.equals(originalHeadUrl)) {
                    finish();
                    break;
                } else {
                    StatService.onEvent(context,"200470","selectHeadSubmit",1);
                    break;

                }

            default:
                break;
        }
    }


    /**
     * Stored as the cell's tag so a recycled cell reuses its two image views without another
     * findViewById.
     */
    public class HeadViewHolder {
        public ImageView photo;
        public ImageView selectMark;
    }

    class HeadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The cell count follows thumbUrls, so selectedFlags and photoPaths must have entries
            // for every position drawn or clicked.
            return thumbUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return thumbUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return photoIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HeadViewHolder headViewHolder;
            // Inflate and tag only when there is no recycled view; otherwise reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.griditem_select_head,
                        null);
                headViewHolder = new HeadViewHolder();
                headViewHolder.photo = (ImageView) convertView
                        .findViewById(R.id.gi_sh_iv_photo);
                headViewHolder.selectMark = (ImageView) convertView
                        .findViewById(R.id.gi_sh_iv_select);
                convertView.setTag(headViewHolder);
            } else {
                headViewHolder = (HeadViewHolder) convertView.getTag();
            }
            String url = thumbUrls.get(position);

            RequestOptions options = new RequestOptions().placeholder(R.drawable.iv_cover_none);
            // Glide shows the placeholder drawable until the thumbnail loads, and loading into a
            // reused ImageView replaces any earlier request for that view.
            Glide.with(context).load(url).apply(options).into(headViewHolder.photo);

            // Both branches set visibility explicitly because a recycled cell may still show the
            // mark from another position.
            if (selectedFlags.get(position) == 1) {
                selectedIndex = position;
                headViewHolder.selectMark.setVisibility(View.VISIBLE);
            } else {
                headViewHolder.selectMark.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
