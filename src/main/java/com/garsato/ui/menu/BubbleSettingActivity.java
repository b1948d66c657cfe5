/*
 * Lets the user pick a chat bubble style from a grid and stores the choice. initData reads the
 * sdpovkstmwtm flag and bubble_type from the robot_talk preferences, and initViews fills the grid
 * through BubbleAdapter. The click handler either saves a new type, moves the tick mark and sends
 * the type to the server through syncBubbleSetting, or, when isVipUser is false, opens
 * VipActivity. The grid lists BUBBLE_RES_IDS in reverse of the stored index, so grid position p
 * maps to type length-1-p. Both ways of leaving go through finishWithResult, which reports
 * RESULT_OK only after a choice has changed.
 */
package com.garsato.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.ui.vip.VipActivity;

import java.util.Calendar;

import unnamed.ApiParams;
import com.garsato.activity.BaseActivity;
import unnamed.BaseEntityObserver;
import io.reactivex.schedulers.Schedulers;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;

public class BubbleSettingActivity extends BaseActivity {
    // 泡泡图片列表
    private static final int[] BUBBLE_RES_IDS = {
            R.drawable.iv_bubble_dragon,
            R.drawable.iv_bubble_mom,
            R.drawable.iv_bubble_pig,
            R.drawable.iv_bubble_yh,
            R.drawable.iv_bubble_springfs,
            R.drawable.iv_bubble_valentine,
            R.drawable.iv_bubble_frog,
            R.drawable.iv_bubble_honor,
            R.drawable.iv_bubble_yuandan,
            R.drawable.iv_bubble_winter,
            R.drawable.iv_bubble_ghost,
            R.drawable.iv_bubble_qixi,
            R.drawable.iv_bubble_shujia,
            R.drawable.iv_bubble_fathersday2,
            R.drawable.iv_bubble_fathersday1,
            R.drawable.iv_bubble_liuyi,
            R.drawable.iv_bubble_duanwu,
            R.drawable.iv_bubble_mayday,
            R.drawable.iv_bubble_yanwenzi,
            R.drawable.iv_bubble_year,
            R.drawable.iv_bubble_edict,
            R.drawable.iv_bubble_neon,
            R.drawable.iv_bubble_bus,
            R.drawable.iv_bubble_kiwi,
            R.drawable.iv_bubble_autumn,
            R.drawable.iv_bubble_guoqin,
            R.drawable.iv_bubble_midautumn,
            R.drawable.iv_bubble_lighthouse,
            R.drawable.iv_bubble_surfing,
            R.drawable.iv_bubble_default
    };

    /**
     * robot_talk preferences, opened in initData; onResume and the click handler read from it, so
     * initData must run before them.
     */
    private SharedPreferences prefs;
    /**
     * Mirrors the sdpovkstmwtm flag and decides whether a tap saves a bubble or opens VipActivity.
     */
    private boolean isVipUser;
    /**
     * Stored bubble index, counted from the end of BUBBLE_RES_IDS; for example, 0 ticks the last
     * grid cell, iv_bubble_default. It stays 0 when the flag was false at initData.
     */
    private int bubbleType;
    /**
     * Set once any new bubble is saved; finishWithResult uses it to choose RESULT_OK and to flag
     * the social chat for a refresh.
     */
    private boolean bubbleChanged;
    private GridView gridView;
    private String fromSource;
    private Context context;

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Re-reads the flag each time the screen comes back, for example from VipActivity, so the
        // next tap follows the current value; bubbleType is not reloaded here and keeps what
        // initData set.
        isVipUser = false;
        Boolean isVip = prefs.getBoolean("sdpovkstmwtm", false);
        if (isVip) {
            isVipUser = true;
        }
        ((GarsatoApplication) getApplication()).setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first press is handled; repeats from a held key fall through to super.
        // Consuming the press routes the exit through finishWithResult, so the caller still gets a
        // result code.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_bubblesetting);
    }

    @Override
    protected void initData() {
        context = this;
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        isVipUser = false;
        bubbleType = 0;
        // Without the flag the stored bubble_type is ignored, and type 0 (the last cell) is shown
        // as selected.
        Boolean isVip = prefs.getBoolean("sdpovkstmwtm", false);
        if (isVip) {
            isVipUser = true;
            // 获取用户选择的对话气泡
            bubbleType = prefs.getInt("bubble_type", 0);
        }

        bubbleChanged = false;
        fromSource = getIntent().getStringExtra("from");
    }

    @Override
    protected void initViews() {
        // The back button is the only view wired to onViewClick here, so any click in onViewClick
        // means leaving.
        findViewById(R.id.bubbleset_ib_back).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.bubbleset_gv_list);
        gridView.setAdapter(new BubbleAdapter());
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //让排列顺序变成原来的顺序
                position = BUBBLE_RES_IDS.length - 1 - position;
                // position has just been flipped into a type index; oldPosition flips the current
                // type back into a grid position. With 30 bubbles, type 0 lies at grid position
                // 29.
                int oldPosition = BUBBLE_RES_IDS.length - 1 - bubbleType;
                // Tapping the already selected bubble does nothing in either branch.
                if (isVipUser == true && position != bubbleType) {
                    Editor editor = prefs.edit();
                    editor.putInt("bubble_type", position);
                    // The choice is saved before the grid and server updates, so it stays stored
                    // whatever the later request returns.
                    editor.apply();

                    // getChildAt counts only on-screen children, so the grid position is offset by
                    // the first visible one. A cell scrolled off screen gives null, and its tick
                    // is later cleared by getView using the updated bubbleType.
                    View oldChild = gridView.getChildAt(oldPosition - gridView.getFirstVisiblePosition());
                    if (oldChild != null) {
                        ((ImageView)oldChild.findViewById(R.id.gi_bubble_iv_select)).setVisibility(View.GONE);
                    }
                    ImageView viewImage = (ImageView)view.findViewById(R.id.gi_bubble_iv_select);
                    viewImage.setVisibility(View.VISIBLE);
                    // Must change before any later getView call, so recycled cells tick the new
                    // choice and not the old one.
                    bubbleType = position;
                    bubbleChanged = true;

                    // 标记聊天样式已更改
                    Editor oldEditor = prefs.edit();
                    oldEditor.putBoolean("bubble_change", true);
                    oldEditor.apply();

                    syncBubbleSetting();
                }
                else if (isVipUser == false) {
                    // For these users bubbleType is 0, so only the last cell (the default) is
                    // exempt; a tap on any other cell is counted and leads to VipActivity.
                    if (position != bubbleType) {
                        StatService.onEvent(context, "200448", "bubbleToVIP", 1);
                        Calendar curTime = Calendar.getInstance();
                        curTime.set(Calendar.HOUR_OF_DAY,0);//时
                        curTime.set(Calendar.MINUTE,0);//分
                        curTime.set(Calendar.SECOND,0);//秒
                        // Start of today in epoch seconds; milliseconds are not cleared, but the
                        // division drops them.
                        long begin = curTime.getTime().getTime() / 1000;

                        curTime = Calendar.getInstance();
                        curTime.set(Calendar.HOUR_OF_DAY,23);//时
                        curTime.set(Calendar.MINUTE,59);//分
                        curTime.set(Calendar.SECOND,59);//秒
                        long end = curTime.getTime().getTime() / 1000;

                        // bubble_click holds the last counted tap time in seconds, or 0 if never
                        // set. A value outside today's window means this is the first such tap
                        // today, so event 200449 fires at most once per day; a tap stored
                        // yesterday, for example, is below begin.
                        long timeClick = prefs.getLong("bubble_click", 0);
                        if (timeClick < begin || timeClick > end) {
                            StatService.onEvent(context, "200449", "bubbleToVIPUser", 1);
                            timeClick = System.currentTimeMillis() / 1000;
                            Editor editor = prefs.edit();
                            editor.putLong("bubble_click", timeClick);
                            editor.apply();
                        }
                        Intent intent = new Intent(context, VipActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        finishWithResult();
    }

    /**
     * Shared by the back key and the back button, so the caller always gets a code matching
     * bubbleChanged.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (bubbleChanged) {
            setResult(RESULT_OK, intent);

            // 标记好友页聊天需要刷新
            SharedPreferences socialSp = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
            Editor socialEditor = socialSp.edit();
            socialEditor.putInt("social_chat_refresh", 1);
            socialEditor.commit();
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Feeds BUBBLE_RES_IDS to the grid in array order. It marks cell 0 as new and ticks the cell
     * that matches bubbleType.
     */
    class BubbleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return BUBBLE_RES_IDS.length;
        }

        @Override
        public Object getItem(int position) {
            return BUBBLE_RES_IDS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BubbleViewHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                holder = new BubbleViewHolder();
                // Inflated without a parent; the holder is kept in the view tag so recycled views
                // skip the findViewById calls.
                convertView = inflater.inflate(R.layout.griditem_bubble, null);
                holder.bubbleImage = (ImageView) convertView.findViewById(R.id.gi_bubble_iv_bubble);
                holder.newImage = (ImageView) convertView.findViewById(R.id.gi_bubble_iv_new);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.gi_bubble_iv_select);
                convertView.setTag(holder);
            } else {
                holder = (BubbleViewHolder) convertView.getTag();
                // A recycled view keeps the badges of the cell it showed before, so both are
                // hidden before being set again.
                holder.newImage.setVisibility(View.GONE);
                holder.selectImage.setVisibility(View.GONE);
            }

            holder.bubbleImage.setImageResource(BUBBLE_RES_IDS[position]);
            if (position == 0) {
                holder.newImage.setVisibility(View.VISIBLE);
            }
            // Converts the stored type to its grid position, the same mapping the click handler
            // uses.
            if (position == BUBBLE_RES_IDS.length-1-bubbleType) {
                holder.selectImage.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    class BubbleViewHolder {
        public ImageView bubbleImage;
        public ImageView newImage;
        public ImageView selectImage;
    }

    /**
     * Runs after the choice is already saved. It sends the login token and the new bubbleType on
     * an io thread and shows the success toast on the main thread; other outcomes are left to
     * BaseEntityObserver.
     */
    private void syncBubbleSetting() {
        ToastUtils.showToast("设置成功，正在同步中，请稍候");
        RetrofitFactory.getInstance()
                .getApi()
                .request(ApiParams.bubbleTypeParams(LoginTokenStore.loadToken(), bubbleType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity data) {
                        ToastUtils.showToast("同步成功，爱聊好友将看到你的专属气泡");
                    }
                });
    }
}
