/*
 * Activity that shows two lists in one pull-to-refresh list view: chat conversations, fetched by a
 * form POST and parsed from JSON, and "other messages", fetched through the Retrofit API as beans.
 * The field listType picks which list and adapter are active, and each response parser drops its
 * result when listType no longer matches. loadMode, offset and pageSize drive paging: pull-down
 * resets to the first page and pull-up advances by one page. A registered receiver stores incoming
 * social messages in the local database and reloads the chat list, or defers the reload while the
 * other list is showing. Rows open other tabs through the parent IndexActivity after the row's
 * details are written to the "social_sp" preferences.
 */
package com.garsato.ui.social;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.social.SocialOtherMsgBean;
import com.garsato.connect.MessageHolder;
import com.garsato.ui.IndexActivity;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshListView;

import com.garsato.activity.BaseActivity;
import com.garsato.activity.HttpConfig;
import unnamed.MaidInfo;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.EmojiParser;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import unnamed.LoginTokenStore;
import unnamed.ChatMessageDao;
import unnamed.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.request.RequestOptions;

/**
 * Implements the radio-group listener itself, so tab changes arrive in onCheckedChanged.
 */
public class SocialMsgActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    TextView titleView;
    ImageButton backButton;
    RadioGroup tabGroup;
    RadioButton msgTab;
    private RadioButton profileTab;
    PullToRefreshListView listView;
    MsgAdapter msgAdapter;
    SysMsgAdapter sysMsgAdapter;
    List<Map<String, Object>> msgList;
    List<Map<String, Object>> sysMsgList;
    /**
     * Scratch row map shared by both parsers and both adapters' getView; each of them overwrites
     * it, so after binding it holds whatever row was bound last, not the clicked row.
     */
    Map<String, Object> currentItem;
    SocialMsgReceiver receiver;
    Vibrator vibrator;
    int screenWidth;
    Context context;
    SharedPreferences prefs;
    ChatMessageDao msgDao;
    IndexActivity indexActivity;
    /**
     * Mirrors the "show_social_pro_0217" preference and decides which profile-tab icon is drawn;
     * onResume compares it with the preference to redraw only on change.
     */
    private boolean profileTabShown;
    /**
     * Set when the user enters the other-messages list from the chat list; showSysMsgs or
     * refreshMsgAdapter consumes it by re-attaching its own adapter to the list view.
     */
    private boolean resetSysAdapter;
    /**
     * Set when a social message arrives while the other-messages list is showing; the back button
     * consumes it by reloading the chat list.
     */
    private boolean pendingReload;
    String openId;
    /**
     * offset is the start index sent to the server and pageSize the row count; load-more adds
     * pageSize to offset, so pages run 0, 10, 20 with the default size of 10.
     */
    int offset, pageSize;
    int loadMode; //加载模式（0刷新，1加载更多）
    int listType; //列表类型（0消息列表，1系统消息列表）
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs is assigned only in initData, so the cached-list read below depends on initData
        // having run before this point.
        super.onCreate(savedInstanceState);

        // 注册广播
        receiver = new SocialMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("social_chat_message");
        // From Android 13 (TIRAMISU), dynamically registered receivers must declare export status;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // 加载本地聊天列表数据
        String chatJson = prefs.getString("social_chat_list", "");
        // Draws the last cached first page at once, before onResume fetches a fresh copy; loadMode
        // is 0 here from initData, so parseChatList treats it as a refresh.
        if (!TextUtils.isEmpty(chatJson)) {
            parseChatList(chatJson);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-selects the message tab on return; its id has no case in onCheckedChanged, so this
        // only resets the highlight and starts no navigation.
        msgTab.setChecked(true);
        StatService.onResume(this);

        // Every resume starts again from the first page of whichever list is active.
        offset = 0;
        pageSize = 10;
        loadMode = 0;
        if(listType==0){
            // 加载远程聊天列表数据
            loadChatList();
            titleView.setText("消息");
        }else{
            loadSysMsgs();
            titleView.setText("其他消息");
        }

        // Retries the parent lookup in case it was null when initData ran; the navigation calls
        // below dereference it.
        if (indexActivity == null) {
            indexActivity = (IndexActivity) getParent();
        }

        // Clears the unread flag for chats now that this screen is visible.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("social_chat_new_msg", false);
        editor.apply();

        // Sends the app-wide "update_page" broadcast with page 7 to whatever receivers listen for
        // it.
        Intent intent=new Intent();
        intent.setAction("update_page");
        intent.putExtra("page",7);
        sendBroadcast(intent);

        //清空消息通知
        NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm!=null){
            // Cancels the notification posted with id 1, removing it from the tray once the user
            // is here.
            nm.cancel(1);
        }

        //我的按钮图标
        boolean tPro = prefs.getBoolean("show_social_pro_0217",false);
        // Redraws the icon only when the stored flag differs from the field, e.g. after the flag
        // was set elsewhere since the last resume.
        if(tPro!=profileTabShown){
            profileTabShown = tPro;

            // Not yet opened draws rb_profile_true and opened draws rb_profile_false, matching the
            // choice made in initViews and onCheckedChanged.
            if(!profileTabShown){
                Drawable top=getResources().getDrawable(R.drawable.rb_profile_true);
                profileTab.setCompoundDrawablesWithIntrinsicBounds(null,top,null,null);
            }else{
                Drawable top=getResources().getDrawable(R.drawable.rb_profile_false);
                profileTab.setCompoundDrawablesWithIntrinsicBounds(null,top,null,null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Stops a vibration started by the receiver so it does not continue while the screen is in
        // the background.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消广播
        if (receiver != null) {
            // Balances the registration in onCreate.
            unregisterReceiver(receiver);
        }
    }

    // 社交消息广播类
    public class SocialMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only holds this action, but the check keeps other actions out if more are
            // added to the filter.
            if (intent.getAction().equals("social_chat_message")) {
                // 获取消息实例
                MessageHolder msgHolder = (MessageHolder) intent.getBundleExtra("holder")
                        .getSerializable("message");

                // 提取json
                String json;
                // If the JSON cannot be obtained, the message is logged and dropped with no
                // reload.
                try {
                    json = msgHolder.getJson();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }

                String cmd = msgHolder.getCmd();
                // A bottle message only sets a change flag in "robot_talk"; commit writes it
                // synchronously, so a reader opened right after sees it on disk.
                if (cmd.equals("AdminBottleForward")) {
                    // 漂流瓶留言

                    SharedPreferences sp = getSharedPreferences("robot_talk", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("bottlelist_is_changed", true);
                    editor.commit();

                } else if (cmd.equals("AdminSocialForward")) {
                    // 社交消息
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // For Vibrator.vibrate(long[], int) the array alternates off and on times:
                    // wait 100 ms, buzz 400 ms, pause 100 ms, buzz 400 ms.
                    long[] pattern = {100, 400, 100, 400};
                    // Vibration is on unless the "vibrator" setting in "robot_talk" is false.
                    boolean isVibrate = getSharedPreferences("robot_talk", MODE_PRIVATE).getBoolean("vibrator", true);
                    if (isVibrate)
                        vibrator.vibrate(pattern, -1); // -1表示不重复

                    try {
                        // Every field read here is required; a missing key throws JSONException,
                        // which is caught at the end of this try and skips both the save and the
                        // reload.
                        JSONObject jsonNode = new JSONObject(json);
                        String content = jsonNode.getString("content"); // 消息内容
                        String createTime = jsonNode.getString("createtime"); // 消息创建时间
                        String opIcon = jsonNode.getString("opicon"); // 发消息人的头像
                        int opUserId = jsonNode.getInt("opuserid"); // 发消息人的id
                        int type = jsonNode.getInt("type"); // 消息类型
                        String refer = jsonNode.getString("refer"); // 配置信息

                        // 转换为本地保存的消息类型
                        int msgType = 4;
                        if (type == 2) {
                            msgType = 5;
                        } else if (type == 3) {
                            msgType = 6;
                        } else if (type == 10) {
                            msgType = 11;
                        } else if (type == 11) {
                            msgType = 12;
                        }

                        // 判断数据库中是否有指定消息
                        boolean hasDuplicate = msgDao.hasDuplicate(String.valueOf(opUserId),
                                Long.valueOf(createTime), msgType, content, refer);
                        if (!hasDuplicate) {
                            // 数据库中没有

                            // 获取本机openId
                            String nickName = prefs.getString("social_nick", "");
                            // This local openId is read from the "social_userid" preference and
                            // shadows the field of the same name, which comes from HttpConfig.
                            String openId = prefs.getString("social_userid", "");

                            // 保存到数据库
                            MaidInfo msg = new MaidInfo();
                            msg.setTitle(String.valueOf(opUserId));
                            msg.setSummary(content);
                            msg.setGreeting(createTime);
                            msg.setBirthday(opIcon);
                            msg.setHobby(nickName);
                            msg.setSignature(openId);
                            msg.setLevel(msgType);
                            msg.setTagline(refer);
                            msg.setFans(1);
                            msgDao.insert(msg);

                            // Only type 1 messages with a non-empty refer go further; the
                            // preference flags below are set for each such message, whether or not
                            // a type id is found.
                            if (type == 1 && !refer.equals("")) {
                                // refer must split on ";" into at least three segments and the
                                // second-to-last must be "type:N"; for "a;type:5;b" the segment
                                // "type:5" yields showId 5.
                                String[] referArr = refer.split(";");
                                if (referArr.length >= 3) {
                                    String[] typeArr = referArr[referArr.length - 2].split(":");
                                    if (typeArr.length == 2 && typeArr[0].equals("type")) {
                                        String typeId = typeArr[1];
                                        try {
                                            int showId = Integer.parseInt(typeId);
                                            // 记录显示的id和时间
                                            SharedPreferences sharedPreferences = getSharedPreferences("social_gift_sp", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            // Keys are prefixed with the sender id, so each sender
                                            // keeps only the latest shown id and its create time.
                                            editor.putInt(opUserId + "_gift_show_id", showId);
                                            editor.putLong(opUserId + "_gift_show_time", Long.valueOf(createTime));
                                            editor.apply();
                                        } catch (NumberFormatException e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                }

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("social_is_alter", true);
                                editor.putBoolean("social_is_alter_forlist", true);
                                editor.apply();
                            }
                        }

                        // Reloads even when the message was a duplicate; while the other-messages
                        // list is active the reload is deferred to the back button, since
                        // parseChatList would discard the result.
                        offset = 0;
                        pageSize = 10;
                        loadMode = 0;
                        // 加载远程聊天列表数据
                        if(listType==0){
                            loadChatList();
                        }else{
                            pendingReload=true;
                        }
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_socialmsg);
    }

    @Override
    protected void initData() {
        context = this;
        // All screen state in this class goes to the "social_sp" file; the receiver also uses
        // "robot_talk" and "social_gift_sp".
        prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        indexActivity = (IndexActivity) getParent();
        // Sent as "openid" with each chat-list request.
        openId = HttpConfig.getOpenid(context);

        // 初始化数据
        msgList = new ArrayList<Map<String, Object>>();
        sysMsgList = new ArrayList<Map<String, Object>>();

        //获得屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        offset = 0;
        pageSize = 10;
        loadMode = 0;
        listType = 0;
        // Used only by the receiver, for duplicate checks and inserts.
        msgDao = new ChatMessageDao(context);
        // Both flags start cleared; they are only set by user actions and incoming messages.
        resetSysAdapter = false;
        pendingReload=false;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.socialmsg_tv_title);

        backButton = (ImageButton) findViewById(R.id.socialmsg_ib_back);
        tabGroup = (RadioGroup) findViewById(R.id.socialmsg_rg_tab);
        msgTab = (RadioButton) findViewById(R.id.socialmsg_rb_msg);
        profileTab = (RadioButton) findViewById(R.id.socialmsg_rb_profile);
        listView = (PullToRefreshListView) findViewById(R.id.socialmsg_lv_list);

        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);

        // BOTH enables pull-down and pull-up, which RefreshListener maps to refresh and load-more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new RefreshListener());

        // Seeds the field that onResume later compares with the preference; when the tab was
        // already opened the layout's default icon is left as is.
        profileTabShown = prefs.getBoolean("show_social_pro_0217",false);
        if(!profileTabShown){
            Drawable top=getResources().getDrawable(R.drawable.rb_profile_true);
            profileTab.setCompoundDrawablesWithIntrinsicBounds(null,top,null,null);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.socialmsg_ib_back:// 返回按钮
                // Ends any running refresh spinner before the list is swapped or the tab changes.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }

                // 当前是否显示消息列表
                boolean isChatContent = false;
                // The chat list counts as showing when the child at index 1 of the inner list view
                // carries a MsgViewHolder tag; with fewer than two children the result is null and
                // the else branch runs.
                View itemView = listView.getRefreshableView().getChildAt(1);
                if(listType==0){
                    if (itemView != null && itemView.getTag() instanceof MsgViewHolder) {
                        isChatContent = true;
                    }
                }

                // From the chat list, back goes to the list tab; from the other-messages list, it
                // returns to the chat list in place.
                if (isChatContent) {
                    // 在聊天列表
                    indexActivity.selectSocialListTab();
                } else {
                    // 不在聊天列表
                    listType = 0;
                    loadMode = 0;
                    titleView.setText("消息");
                    listView.setAdapter(msgAdapter);
                    // Runs the reload that the receiver deferred while the other-messages list was
                    // showing.
                    if(pendingReload){
                        pendingReload = false;
                        loadChatList();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // The list tab has no screen here and hands over to the parent's list tab.
            case R.id.socialmsg_rb_list: // 列表
                StatService.onEvent(context, "4001002", "ListButtonClick");
                indexActivity.selectSocialListTab();
                break;
            case R.id.socialmsg_rb_profile: // 我的
            {
                // The first open stores the flag and swaps the icon, so the changed icon persists
                // across restarts.
                if(!profileTabShown){
                    profileTabShown = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("show_social_pro_0217",true);
                    editor.apply();

                    Drawable top=getResources().getDrawable(R.drawable.rb_profile_false);
                    profileTab.setCompoundDrawablesWithIntrinsicBounds(null,top,null,null);
                }

                StatService.onEvent(context, "4001004", "OwnButtonClick");
                indexActivity.selectSocialProfileTab();
            }
            break;
            default:
                break;
        }
    }

    // 刷新监听器(0,刷新;1，加载更多)
    class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // 刷新
            loadMode = 0;
            // Refresh resets paging and pageSize, so the next parse clears its list before adding
            // rows.
            offset = 0;
            pageSize = 10;
            if(listType==0){
                // 加载远程聊天列表数据
                loadChatList();
                StatService.onEvent(context, "4001017", "MsgListRefresh");
            }else if(listType==1){
                loadSysMsgs();
                StatService.onEvent(context, "4001019", "SysMsgListRefresh");
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // 加载更多
            loadMode = 1;
            // Load-more keeps pageSize and advances offset, e.g. from 10 to 20; the parser then
            // appends rather than clears.
            offset = offset + pageSize;
            if(listType==0){
                // 加载远程聊天列表数据
                loadChatList();
                StatService.onEvent(context, "4001018", "MsgListLoadMore");
            }else if(listType==1){
                loadSysMsgs();
                StatService.onEvent(context, "4001020", "SysMsgListLoadMore");
            }
        }

    }

    // 消息的ViewHolder
    class MsgViewHolder {
        public ImageView headView;
        public RelativeLayout newMsgLayout;
        public ImageView newMsgIcon;
        public TextView newMsgCount;
        public TextView nickView;
        public TextView lastMsgView;
        public TextView lastTimeView;
        public ImageView vipIcon;
        public ImageView starIcon;
        public TextView deleteView;
        public RelativeLayout contentLayout;
        public SwipeMenuLayout swipeLayout;

        /**
         * Row data is copied into the holder at bind time so the click lambdas read this row's ids
         * even after currentItem changes.
         */
        public String msgId;
        public String opUserId;
        public String headUrl;
        public int newMsgNum;

        MsgViewHolder() {
            msgId = "";
            opUserId = "";
            headUrl = "";
            newMsgNum = 0;
        }
    }

    // 系统消息的ViewHolder
    class SysMsgViewHolder {
        public ImageView headView;
        public ImageView newMsgIcon;
        public TextView nickView;
        public TextView lastMsgView;
        public TextView lastTimeView;
        public RelativeLayout contentLayout;

        public String msgId;
        public String opUserId;
        public String headUrl;
        public int isNew;
    }

    // 消息的Adapter
    class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            final MsgViewHolder holder;
            // A new row view is inflated only when there is none to recycle; recycled views bring
            // their holder back through the tag.
            if (convertView == null) {
                holder = new MsgViewHolder();
                convertView = inflater.inflate(R.layout.listitem_msglist, null);
                holder.headView = (ImageView) convertView
                        .findViewById(R.id.msglist_iv_head);
                holder.newMsgLayout = (RelativeLayout) convertView.findViewById(R.id.msglist_rl_newmsg);
                holder.newMsgIcon = (ImageView) convertView
                        .findViewById(R.id.msglist_iv_newmsg);
                holder.newMsgCount = (TextView) convertView
                        .findViewById(R.id.msglist_tv_newmsg);
                holder.nickView = (TextView) convertView
                        .findViewById(R.id.msglist_tv_nick);
                holder.lastMsgView = (TextView) convertView
                        .findViewById(R.id.msglist_tv_lastmsg);
                holder.lastTimeView = (TextView) convertView
                        .findViewById(R.id.msglist_tv_lasttime);
                holder.vipIcon = (ImageView) convertView
                        .findViewById(R.id.msglist_iv_vip);
                holder.starIcon = (ImageView) convertView
                        .findViewById(R.id.msglist_iv_star);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
                holder.deleteView = (TextView) convertView.findViewById(R.id.msglist_tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (MsgViewHolder) convertView.getTag();
            }
            currentItem = msgList.get(position);

            holder.msgId = (String) currentItem.get("id");
            holder.opUserId = (String) currentItem.get("opuserid");
            // An opuserid of "0" marks the aggregated other-messages row, which uses a fixed icon
            // and title instead of a user's avatar and nick.
            if(!"0".equals(holder.opUserId)){
                holder.headUrl = (String) currentItem.get("opheadshow");

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.iv_cover_none)
                        .error(R.drawable.iv_cover_none);
                com.bumptech.glide.Glide.with(context).load(holder.headUrl).apply(options).into(holder.headView);

                String nick = (String) currentItem.get("opnick");
                String remark = (String) currentItem.get("remark");
                // The remark wins over the nick when non-empty; parseChatList always puts a
                // remark, with "" as the default, so this never reads null from parsed rows.
                if (remark.length() > 0) {
                    holder.nickView.setText(remark);
                } else {
                    holder.nickView.setText(nick);
                }
            }else{
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.iv_cover_none);
                com.bumptech.glide.Glide.with(context).load(R.drawable.iv_sysmsg).apply(options).into(holder.headView);
                holder.nickView.setText("其他消息");
            }


            // The unread badge shows only for a count above zero; the else branches hide it on
            // recycled views.
            if (currentItem.containsKey("new_msg_num")) {
                holder.newMsgNum = (Integer) currentItem.get("new_msg_num");
                if (holder.newMsgNum > 0) {
                    holder.newMsgLayout.setVisibility(View.VISIBLE);
                    holder.newMsgCount.setText(holder.newMsgNum + "");
                } else {
                    holder.newMsgLayout.setVisibility(View.GONE);
                }
            } else {
                holder.newMsgLayout.setVisibility(View.GONE);
            }

            String content = (String) currentItem.get("content");
            // The pattern matches one or more "[", then one or more characters in U+4E00–U+9FA5,
            // then "]"; EmojiParser turns these matches into spans in the preview text.
            SpannableString spannableString = EmojiParser.parse(context, content,
                    "\\[+[\u4e00-\u9fa5]+\\]");
            holder.lastMsgView.setText(spannableString);

            // lastupdate is in seconds; the long literal makes the product a long, since
            // 1,700,000,000 × 1000 would overflow an int.
            int lastTime = (Integer) currentItem.get("lastupdate");
            // The format uses the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String time = sdf.format(new Date(lastTime * 1000l));
            holder.lastTimeView.setText(time);

            int vipType = (Integer) currentItem.get("isvip");
            // VIP styling is applied only to real users; both branches set the colour and
            // visibility because recycled views keep their old state.
            if(vipType == 1 && !"0".equals(holder.opUserId)){
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setImageResource(R.drawable.iv_vip_tag_2);
                holder.nickView.setTextColor(Color.parseColor("#ff0000"));
            }else{
                holder.vipIcon.setVisibility(View.GONE);
                holder.nickView.setTextColor(Color.parseColor("#4e3325"));
            }

            int overhead = (Integer) currentItem.get("overhead");
            // overhead was normalised to 0 or 1 by the parser; the star is hidden for the
            // aggregated row.
            if(overhead == 1 && !"0".equals(holder.opUserId)){
                holder.starIcon.setVisibility(View.VISIBLE);
            }else{
                holder.starIcon.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so they capture this row's holder and
            // position, not those of the view's previous row.
            holder.deleteView.setOnClickListener(view->onDeleteClick(holder,view));

            holder.contentLayout.setOnClickListener(v->onItemClick(holder,position,v));

            return convertView;
        }

        private void onItemClick(final MsgViewHolder holder, int position, View view) {
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            // Clicks only act while the chat list is active.
            if(listType==0){
                StatService.onEvent(context, "4001021", "MsgListItemClick");
                // Switches to the other-messages list: paging restarts, the old rows are cleared
                // and resetSysAdapter makes showSysMsgs attach its adapter; the chat adapter stays
                // attached until that response arrives.
                if("0".equals(holder.opUserId)){
                    loadMode = 0;
                    listType=1;
                    offset = 0;
                    pageSize = 10;
                    sysMsgList.clear();
                    titleView.setText("其他消息");
                    resetSysAdapter = true;
                    loadSysMsgs();//拉取
                }else{
                    // Clears the unread count locally at once; nothing here reports the read to
                    // the server.
                    holder.newMsgLayout.setVisibility(View.GONE);
                    if (msgList == null) {
                        return;
                    }
                    if (msgList.isEmpty()) {
                        return;
                    }
                    msgList.get(position).put("new_msg_num", 0);
                    msgAdapter.notifyDataSetChanged();

                    currentItem = msgList.get(position);

                    // The chat tab receives the conversation through these preferences; apply
                    // updates the in-memory values at once, so the tab selected next can read
                    // them.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("social_chat_id", (String) currentItem.get("chatid"));
                    editor.putString("social_chat_opuserid", (String) currentItem.get("opuserid"));
                    editor.putString("social_chat_opusernick", (String) currentItem.get("opnick"));
                    editor.putString("social_chat_opuserremark",(String) currentItem.get("remark"));
                    editor.putInt("social_chat_opuseroverhead",(Integer) currentItem.get("overhead"));
                    editor.putString("social_chat_opuserhead", (String) currentItem.get("opheadshow"));
                    // Clears any content left over from a previous chat, and social_chat_refresh
                    // is set to 1.
                    editor.putString("social_chat_content", null);
                    editor.putInt("social_chat_refresh", 1);
                    editor.putInt("last_last_page", 2);
                    editor.putInt("last_page", 2);
                    editor.putInt("social_chat_opisvip", (Integer) currentItem.get("isvip"));
                    editor.apply();

                    indexActivity.selectSocialChatTab();
                }
            }
        }

        private void onDeleteClick(final MsgViewHolder holder, View view) {
            // The swipe menu is closed at once, while the list is reloaded only after the server
            // confirms the delete.
            deleteChat(holder.opUserId);
            holder.swipeLayout.quickClose();
        }
    }

    // 系统消息列表的Adapter
    class SysMsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sysMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return sysMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            final SysMsgViewHolder holder;
            if (convertView == null) {
                holder = new SysMsgViewHolder();
                convertView = inflater.inflate(R.layout.listitem_sysmsglist, null);
                holder.headView = (ImageView) convertView
                        .findViewById(R.id.smsglist_iv_head);
                holder.newMsgIcon = (ImageView) convertView
                        .findViewById(R.id.smsglist_iv_newmsg);
                holder.nickView = (TextView) convertView
                        .findViewById(R.id.smsglist_tv_nick);
                holder.lastMsgView = (TextView) convertView
                        .findViewById(R.id.smsglist_tv_lastmsg);
                holder.lastTimeView = (TextView) convertView
                        .findViewById(R.id.smsglist_tv_lasttime);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_syscontent);
                convertView.setTag(holder);
            } else {
                holder = (SysMsgViewHolder) convertView.getTag();
            }
            currentItem = sysMsgList.get(position);

            holder.msgId = (String) currentItem.get("id");
            holder.opUserId = (String) currentItem.get("opuserid");
            holder.headUrl = (String) currentItem.get("opheadshow");

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.iv_cover_none)
                    .error(R.drawable.iv_cover_none);
            com.bumptech.glide.Glide.with(context).load(holder.headUrl).apply(options).into(holder.headView);

            holder.nickView.setText((String)currentItem.get("opnick"));
            holder.isNew = (Integer) currentItem.get("isnew");
            // Only isnew 1 shows the new-message dot.
            if(holder.isNew==1){
                holder.newMsgIcon.setVisibility(View.VISIBLE);
            }else{
                holder.newMsgIcon.setVisibility(View.GONE);
            }

            // The preview text is always shown inside square brackets.
            holder.lastMsgView.setText("[" + currentItem.get("content") + "]");

            int lastTime = (Integer) currentItem.get("lastupdate");
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String time = sdf.format(new Date(lastTime * 1000l));
            holder.lastTimeView.setText(time);

            holder.contentLayout.setOnClickListener(v->onSysItemClick(position,v));

            return convertView;
        }

        private void onSysItemClick(int position, View view) {
            // Guards against a click that arrives after the list was cleared by a refresh.
            if(sysMsgList == null){
                return;
            }
            if(sysMsgList.isEmpty()){
                return;
            }

            /**--------设置为已读的判断--------*/
            sysMsgAdapter.notifyDataSetChanged();
            // Marks the row read in the local list only; no request is made here.
            sysMsgList.get(position).put("isnew", 0); //这项数据已读
            currentItem = sysMsgList.get(position);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("last_last_page", 2);
            editor.putInt("last_page", 2);

            // The three profile keys use different prefixes and are written as spelled here; any
            // reader must use the same spelling.
            editor.putString("socail_profile_opuserid", (String) currentItem.get("opuserid"));
            editor.putString("socialop_nick", (String) currentItem.get("opnick"));
            editor.putString("socialop_headurl", (String) currentItem.get("opheadshow"));
            editor.apply();

            StatService.onEvent(context, "4001022", "SysMsgListItemClick");
            // The profile tab is selected after apply, so the in-memory preferences already hold
            // the chosen user.
            indexActivity.selectSocialOpProfileTab();
        }
    }

    /**
     * 删除聊天
     */
    private void deleteChat(String opUserId) {
        // Runs the request on the IO scheduler and delivers results on the main thread, where the
        // list view may be touched.
        RetrofitFactory.getInstance()
                .getApi()
                .deleteSocialChat(ApiParams.ofDeleteChat(LoginTokenStore.loadToken(), opUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<EmptyEntity>() {
                    @Override
                    protected void onSuccess(EmptyEntity result) {
                        // A successful delete reloads the first chat page; the result is dropped
                        // by parseChatList if the other-messages list became active meanwhile.
                        offset = 0;
                        loadMode = 0;
                        loadChatList();
                    }

                    @Override
                    protected void onFailWithData(EmptyEntity result, String errorMessage) {
                        super.onFailWithData(result, errorMessage);
                        // On failure only the refresh spinner is stopped; the deleted row stays in
                        // the list.
                        listView.onRefreshComplete();
                    }
                });
    }

    private void loadChatList() {
        // "show" carries offset and "number" carries pageSize, so the server returns rows offset
        // through offset + pageSize − 1.
        Map<String, String> map = new HashMap<String, String>();
        map.put("openid", openId);
        map.put("channelid", "2001");
        map.put("show", offset + "");
        map.put("number", pageSize + "");
        map.put("token", LoginTokenStore.loadToken());

        HttpHelper.postForm(context, "https://www.social-api.example/index.php?mod=maidSocial&act=GetSocialFriendList",
                map, new HttpHelper.StringCallback() {

                    @Override
                    public void onSuccess(String result) {
                        CommonUtils.log("消息列表>>>" + result);
                        parseChatList(result);
                        // Both callbacks stop the spinner, so a pull gesture ends whether or not
                        // the request worked.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure() {
                        listView.onRefreshComplete();
                    }
                });
    }

    private void parseChatList(String json) {
        // A response that arrives after the user switched to the other-messages list is dropped
        // without touching msgList.
        if (listType != 0) {
            return;
        }
        // On refresh the list is cleared before the response code is checked, so an error reply
        // leaves an empty list.
        if (loadMode == 0) {
            // 刷新模式
            // 清空聊天列表
            msgList.clear();
            if (msgAdapter != null) {
                msgAdapter.notifyDataSetChanged();
            }
        }

        try {
            JSONObject jsonNode = new JSONObject(json);
            int retCode = jsonNode.getInt("ret");
            // Only the first page with code 0 or 720 is cached, so onCreate redraws either the
            // last real page or the empty state.
            if (loadMode == 0 && (retCode == 0 || retCode == 720)) {
                // 保存聊天列表Json
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("social_chat_list", json);
                editor.apply();
            }
            if (retCode == 0) {
                // 操作成功

                // 解析data
                JSONObject dataNode = jsonNode.getJSONObject("data");

                // 解析list
                JSONArray listNode = dataNode.getJSONArray("list");
                for (int i = 0; i < listNode.length(); i++) {
                    JSONObject oneNode = listNode.getJSONObject(i);
                    currentItem = new HashMap<String, Object>();

                    int type = oneNode.getInt("type"); // 最后一句话的类型
                    currentItem.put("type", type);

                    String content;
                    // Type 2 and 3 rows show placeholder text instead of their content; every
                    // other type shows the content string.
                    if (type == 1) {
                        // 文字
                        content = oneNode.getString("content");
                    } else if (type == 2) {
                        // 语音
                        content = "[语音]";
                    } else if (type == 3) {
                        // 图片
                        content = "[图片]";
                    } else {
                        content = oneNode.getString("content");
                    }
                    currentItem.put("content", content);

                    // These fields are required; a missing one throws JSONException, which leaves
                    // rows parsed so far in msgList but skips refreshMsgAdapter.
                    currentItem.put("id", oneNode.getString("id"));
                    currentItem.put("lastupdate", oneNode.getInt("lastupdate"));
                    currentItem.put("opheadshow", oneNode.getString("opheadshow"));
                    currentItem.put("opnick", oneNode.getString("opnick"));
                    currentItem.put("opuserid", oneNode.getString("opuserid"));

                    // 新消息数量
                    int newMsgCount = oneNode.getInt("new_msg_num");
                    currentItem.put("new_msg_num", newMsgCount);

                    // Optional fields get defaults so the Integer and String casts in getView
                    // never see null.
                    if (oneNode.has("isvip")) {
                        currentItem.put("isvip", oneNode.getInt("isvip"));
                    } else {
                        currentItem.put("isvip", 0);
                    }
                    if (oneNode.has("issvip")) {
                        currentItem.put("issvip", oneNode.getInt("issvip"));
                    } else {
                        currentItem.put("issvip", 0);
                    }
                    if (oneNode.has("remark")) {
                        currentItem.put("remark", oneNode.getString("remark"));
                    } else {
                        currentItem.put("remark", "");
                    }
                    if (oneNode.has("overhead")) {
                        // Any non-empty overhead string becomes 1 and an empty or absent one
                        // becomes 0.
                        if (TextUtils.isEmpty(oneNode.getString("overhead"))) {
                            currentItem.put("overhead", 0);
                        } else {
                            currentItem.put("overhead", 1);
                        }
                    } else {
                        currentItem.put("overhead", 0);
                    }

                    // 添加到列表
                    msgList.add(currentItem);
                }

                refreshMsgAdapter();
            } else if (retCode == 720) {
                // 没有聊天列表
                if (loadMode == 0) {
                    ToastUtils.showToast("没有消息，快去找人聊天吧");
                } else {
                    ToastUtils.showToast("没有更多消息");
                }
            } else {
                ToastUtils.showToastResId(R.string.connect_server_error);
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    private void refreshMsgAdapter() {
        // The first successful parse creates and attaches the adapter; later ones only notify it.
        if (loadMode == 0) {
            if (msgAdapter != null) {

                // After returning from the other-messages list, the chat adapter must be attached
                // again before notifying it.
                if (resetSysAdapter) {
                    resetSysAdapter = false;
                    listView.setAdapter(msgAdapter);
                }

                msgAdapter.notifyDataSetChanged();
            } else {
                msgAdapter = new MsgAdapter();
                listView.setAdapter(msgAdapter);
            }
        } else {
            if (msgAdapter == null) {
                msgAdapter = new MsgAdapter();
                listView.setAdapter(msgAdapter);
            } else {
                msgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新系统消息列表
     */
    private void loadSysMsgs(){
        // Requests one page of other messages with the current pageSize and offset; both outcomes
        // stop the refresh spinner.
        RetrofitFactory.getInstance()
                .getApi()
                .getSocialOtherMsg(ApiParams.ofOtherMsgPage(LoginTokenStore.loadToken(), pageSize, offset))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SocialOtherMsgBean>() {
                    @Override
                    protected void onSuccess(SocialOtherMsgBean result) {
                        showSysMsgs(result.getMsg());
                        listView.onRefreshComplete();
                    }

                    @Override
                    protected void onFailWithData(SocialOtherMsgBean result, String errorMessage) {
                        super.onFailWithData(result, errorMessage);
                        listView.onRefreshComplete();
                    }
                });
    }

    private void showSysMsgs(List<SocialOtherMsgBean.MsgBean> msgBeans){
        // A response that arrives after the user went back to the chat list is dropped.
        if (listType != 1) {
            return;
        }
        if (loadMode == 0) {
            sysMsgList.clear();
            if (sysMsgAdapter != null) {
                sysMsgAdapter.notifyDataSetChanged();
            }
        }

        // An empty page shows a toast and returns before any adapter work, so on first entry from
        // the chat list the list view keeps its previous adapter.
        if(msgBeans.isEmpty()){
            ToastUtils.showToast("暂无更多");
            return;
        }

        for (int i = 0; i < msgBeans.size(); i++) {
            SocialOtherMsgBean.MsgBean msgBean = msgBeans.get(i);
            currentItem = new HashMap<String, Object>();

            String content = msgBean.getContent();
            // An empty content falls back to a fixed text so the bracketed preview is never empty.
            if(TextUtils.isEmpty(content)){
                content = "查看了您的个人信息";
            }

            currentItem.put("content", content);
            // Ids are stored as Strings and isnew as the bean's value, matching the casts in
            // SysMsgAdapter.getView.
            currentItem.put("id", String.valueOf(msgBean.getId()));
            currentItem.put("lastupdate", msgBean.getLastupdate());
            currentItem.put("opheadshow", msgBean.getOpheadshow());
            currentItem.put("opnick", msgBean.getOpnick());
            currentItem.put("opuserid", String.valueOf(msgBean.getOpuserid()));
            currentItem.put("isnew", msgBean.getIsnew());

            // 添加到列表
            sysMsgList.add(currentItem);
        }

        // The first non-empty page creates and attaches the adapter; resetSysAdapter re-attaches
        // the existing one when the user comes back from the chat list.
        if (loadMode == 0) {
            if (sysMsgAdapter == null) {
                sysMsgAdapter = new SysMsgAdapter();
                listView.setAdapter(sysMsgAdapter);
            } else {
                if (resetSysAdapter) {
                    resetSysAdapter = false;
                    listView.setAdapter(sysMsgAdapter);
                }

                sysMsgAdapter.notifyDataSetChanged();
            }
        } else {
            if (sysMsgAdapter == null) {
                sysMsgAdapter = new SysMsgAdapter();
                listView.setAdapter(sysMsgAdapter);
            } else {
                sysMsgAdapter.notifyDataSetChanged();
            }
        }
    }
}
