/*
 * Shows the social chat conversation list and a second list of system messages inside a parent
 * IndexActivity, switching between them through listType on one pull-to-refresh list view.
 * requestMsgList and requestSysMsgList post paged form requests built from the shared start,
 * pageSize and loadMode fields. Their callbacks hand the JSON text to showMsgList or
 * showSysMsgList, which either replace or extend msgList or sysMsgList and rebind MsgAdapter or
 * SysMsgAdapter. The first-page responses are cached in SharedPreferences, so onCreate and the
 * system-list entry can paint them before the network reply arrives. SocialMsgReceiver stores
 * pushed chat messages through ChatDao, vibrates, and reloads the conversation list now or sets
 * pendingReload; taps and long presses hand the chosen row to other tabs through prefs or delete a
 * friend.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.app.NotificationManager;
import android.app.Service;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.connect.MessageHolder;
import com.garsato.model.ChatMessage;
import unnamed.HttpHelper;
import com.garsato.pulltorefresh.library.PullToRefreshBase;
import com.garsato.pulltorefresh.library.PullToRefreshListView;
import com.garsato.util.ChatDao;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ConfirmDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener {
	
	/*  上下文 */
	Context context;
	
	/* 首选项变量操作对象 */
	SharedPreferences prefs;
	
	/**
	 * Taken from getParent in initData, and again in onResume if it is still null; every tab
	 * switch (showSixTab, showEightTab, showTenTab, showTwelveTab) goes through it.
	 */
	IndexActivity indexActivity;
	
	/* 基本数据变量 */
	String openId;
	/**
	 * Conversation rows as maps built in showMsgList and read by key in MsgAdapter. showMsgList
	 * always fills isvip, issvip, remark and overhead, so the adapter's casts find a value;
	 * new_msg_num may be absent.
	 */
	List<Map<String,Object>> msgList;
	/**
	 * Scratch map shared by both parsers, both adapters' getView and onItemClick. Each of them
	 * overwrites it, so its value only means something right after the line that set it.
	 */
	Map<String,Object> currentItem;
	/**
	 * System-message rows from showSysMsgList, shown by SysMsgAdapter while listType is 1.
	 */
	List<Map<String,Object>> sysMsgList;
	/**
	 * Both adapters are created lazily by the first successful parse of their list, so each stays
	 * null until then; the show methods check for that.
	 */
	MsgAdapter msgAdapter;
	SysMsgAdapter sysMsgAdapter;
	
	/* 广播接收器 */
	SocialMsgReceiver receiver;
	
	/* 震动 */
	Vibrator vibrator;
	
	/* 当前手机屏幕宽度 */
	int screenWidth;
	
	/**
	 * Local chat store; the receiver asks it whether a pushed message is already saved before
	 * writing it.
	 */
	ChatDao messageStore;
	
	/* 列表请求可变参数 */
	int start;					//请求开始标记
	/**
	 * Also the step for start: each pull-up adds it, so with 10 the offsets run 0, 10, 20. Every
	 * first-page request resets start to 0.
	 */
	int pageSize;				//请求页大小
	/**
	 * 0 makes the next show method clear its list and rewrite the prefs cache; 1 appends rows and
	 * leaves the cache alone.
	 */
	int loadMode;				//是下拉还是加载更多
	
	/**
	 * 0 shows msgList with MsgAdapter and 1 shows sysMsgList with SysMsgAdapter; click, long
	 * press, refresh, resume and back handling all branch on it.
	 */
	int listType;				//当前列表类型：消息、系统消息
	/**
	 * Set by the receiver while listType is 1, so the conversation list is reloaded once the back
	 * button returns to it.
	 */
	boolean pendingReload;		//系统消息列表显示时收到新消息，返回时刷新消息列表
	
	ImageButton backButton;		//后退按钮
	TextView titleView;			//标题：消息、系统消息
	RadioGroup tabGroup;		//底部选项卡
	RadioButton msgTab;			//消息标签
	private RadioButton profileTab;		//我标签
	PullToRefreshListView listView;	//列表
	ConfirmDialog dialog;		//确认对话框
	/**
	 * Mirrors the show_social_pro_0217 pref: while false, the profile tab keeps the
	 * rb_profile_true drawable until that tab is picked.
	 */
	private boolean profileIconShown;

	/**
	 * 广播接收器
	 */
	public class SocialMsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the social_chat_message action is handled, which is also the only action the
			// filter in onCreate adds.
			if(intent.getAction().equals("social_chat_message")){
				Bundle holderBundle = intent.getBundleExtra("holder");
				// The holder travels as a Serializable under key message, inside a bundle stored
				// as the holder extra.
				MessageHolder holder = (MessageHolder)holderBundle.getSerializable("message");
				
				String json = null;
				try{
					// A failure here ends handling before any pref, vibration or database work is
					// done.
					json = holder.getJson();
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				
				String cmd = holder.getCmd();
				
				/* 瓶子消息 */
				if(cmd.equals("AdminBottleForward")){
					// A bottle push only flags the bottle list as changed in the robot_talk prefs;
					// nothing on this screen is refreshed.
					SharedPreferences shared_prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefs_editor = shared_prefs.edit();
					prefs_editor.putBoolean("bottlelist_is_changed", true);
					prefs_editor.commit();
				}
				else if(cmd.equals("AdminSocialForward")){
					/* 设置震动参数 */
					vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
					// Vibrator pattern: wait 100 ms, buzz 400 ms, wait 100 ms, buzz 400 ms; the
					// repeat index -1 plays it once.
					long[] pattern = {100, 400, 100, 400};
					
					/* 根据设置震动 */
					SharedPreferences talkPrefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
					// Vibration defaults to on when the robot_talk prefs hold no vibrator entry.
					boolean isVibrator = talkPrefs.getBoolean("vibrator", true);
					if(isVibrator){
						vibrator.vibrate(pattern, -1);
					}
					
					try{
						// Any missing key below throws JSONException, which skips both saving and
						// the list refresh.
						JSONObject jsonObj = new JSONObject(json);
						String content = jsonObj.getString("content");
						String createTime = jsonObj.getString("createtime");
						String opIcon = jsonObj.getString("opicon");
						int opUserId = jsonObj.getInt("opuserid");
						int contentType = jsonObj.getInt("type");
						String mediaPara = jsonObj.getString("refer");
						
						// Maps the pushed content type to the stored message type: 1 to 4, 2 to 5,
						// 3 to 6; any other value keeps the default 4.
						int messageType = 4;
						if(contentType == 1){
							messageType = 4;
						}else if(contentType == 2){
							messageType = 5;
						}else if(contentType == 3){
							messageType = 6;
						}
						
						/* 判断本地是否已经存入数据库 */
						boolean isSaved = messageStore.isMessageSaved(
								String.valueOf(opUserId), 
								Long.valueOf(createTime),
								messageType,
								content,
								mediaPara);
						
						/* 本地已经存入则不进行存入和相关刷新操作 */
						if(!isSaved){
							/* 本地未存入则存入数据库 */
							String myNick = prefs.getString("social_nick", "");
							String myUserId = prefs.getString("social_userid", "");
							
							// The message is saved as unread and stamped with this user's nick and
							// id from social_sp, each defaulting to an empty string.
							ChatMessage msg = new ChatMessage();
							
							msg.setOpUserId(String.valueOf(opUserId)); //信息对方的id
							msg.setContent(content); //聊天内容
							msg.setCreateTime(createTime); //聊天时间
							msg.setOpIcon(opIcon); //对方头像
							msg.setMyNick(myNick); //自己呢称
							msg.setMyUserId(myUserId); //自己id
							msg.setMessageType(messageType);	//信息类型
							msg.setMediaPara(mediaPara); //多媒体参数
							msg.setUnread(1); //未读消息
							
							messageStore.saveMessage(msg);
							
							/* 文字消息带多媒体参数 */
							if(contentType == 1 && !mediaPara.equals("")){
								/* 内容为礼物 */
								String[] mediaAry = mediaPara.split(";");
								// The gift id comes from the second-to-last ;-separated part, when
								// there are at least three parts and that part reads
								// type:<number>. For example a;type:7;b gives the part type:7 and
								// gift id 7.
								if(mediaAry.length >= 3){
									String typePara = mediaAry[mediaAry.length - 2];
									String[] typeParaAry = typePara.split(":");
									if(typeParaAry.length == 2){
										if(typeParaAry[0].equals("type")){
											String giftId = typeParaAry[1];
											try{
												int intGiftId = Integer.parseInt(giftId);
												
												SharedPreferences giftPrefs =
													getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = giftPrefs.edit();
												// Stored per sender with the push's createtime,
												// under keys such as 12_gift_show_id and
												// 12_gift_show_time for opUserId 12.
												editor.putInt(opUserId + "_gift_show_id", intGiftId);
												editor.putLong(opUserId + "_gift_show_time", Long.valueOf(createTime));
												editor.commit();
											}catch(NumberFormatException ex){
												ex.printStackTrace();
											}
										}
									}
								}
								
								/* 设置有新消息 */
								SharedPreferences.Editor prefs_editor = prefs.edit();
								// These new-message flags are set only inside the text-with-media
								// branch, so a plain text, voice or image push leaves them
								// unchanged.
								prefs_editor.putBoolean("social_is_alter", true);
								prefs_editor.putBoolean("social_is_alter_forlist", true);
								prefs_editor.commit();
							}
						}
						
						/* 刷新页面数据 */
						if(listType == 0){
							// When the conversation list is on screen, its first page is reloaded
							// right away, even for a duplicate message; otherwise the reload waits
							// for the back button through pendingReload.
							start = 0;
							pageSize = 10;
							loadMode = 0;
							listType = 0;
							
							requestMsgList();
						}else{
							pendingReload = true;
						}
					}catch(JSONException ex){
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 删除好友
	 * @param opUserId
	 */
	private void deleteFriend(String opUserId){
		// Posts the friend removal. Only a reply whose ret is 0 reloads the first page of
		// conversations; a reply without ret, or with another value, changes nothing.
		Map<String, String> deleteFriendMap = new HashMap<String, String>();
		deleteFriendMap.put("openid", openId);
		deleteFriendMap.put("channelid", "2001");
		deleteFriendMap.put("opuserid", opUserId);
		HttpHelper.postForm(context, "http://www.social-service.example/index.php?mod=maidSocial&act=DelSocialFriend",
				deleteFriendMap, new HttpHelper.StringCallback() {
					@Override
					public void onSuccess(String response) {
						try{
							JSONObject responseJson = new JSONObject(response);
							if(responseJson.has("ret")){
								int ret = responseJson.getInt("ret");
								if(ret == 0){
									start = 0;
									loadMode = 0;
									requestMsgList();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
						CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
						listView.onRefreshComplete();
					}
		});
	}

	/**
	 * Row holder for MsgAdapter, kept as the row view's tag. onItemClick and onItemLongClick read
	 * opUserId and the views from it, so it reflects the data last bound to that row.
	 */
	class MsgViewHolder{
		public ImageView headView; //头像
		public RelativeLayout newMsgLayout; //新消息布局
		public ImageView newMsgIcon;
		public TextView newMsgCountView; //新消息个数
		public TextView nickView; //呢称
		public TextView lastMsgView; //最后一条消息
		public TextView lastTimeView; //最后一条消息时间
		public ImageView vipIcon; //vip标识
		public ImageView starIcon;	//星标
		
		public String id = "";
		public String opUserId = "";
		public String opHeadUrl = "";
		public int newMsgNum = 0;
	}
	
	/**
	 * Row holder for SysMsgAdapter, kept as the row view's tag.
	 */
	class SysMsgViewHolder{
		public ImageView headView;
		public ImageView newMsgIcon;
		public TextView nickView;
		public TextView lastMsgView;
		public TextView lastTimeView;
		
		public String id;
		public String opUserId;
		public String opHeadUrl;
		public int isNew;
	}
	
	/**
	 * 消息显示适配器
	 */
	class MsgAdapter extends BaseAdapter{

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
		public View getView(int p, View v, ViewGroup parent) {
			LayoutInflater mInflater = getLayoutInflater();
			MsgViewHolder viewHolder = null;
			
			// Child views are inflated and looked up only for a new row; a recycled row brings its
			// holder back through the tag.
			if(v == null){
				viewHolder = new MsgViewHolder();
				v = mInflater.inflate(R.layout.listitem_msglist, null);
				viewHolder.headView = (ImageView)v.findViewById(R.id.msglist_iv_head);
				viewHolder.newMsgLayout = (RelativeLayout)v.findViewById(R.id.msglist_rl_newmsg);
				viewHolder.newMsgIcon = (ImageView)v.findViewById(R.id.msglist_iv_newmsg);
				viewHolder.newMsgCountView = (TextView)v.findViewById(R.id.msglist_tv_newmsg);
				viewHolder.nickView = (TextView)v.findViewById(R.id.msglist_tv_nick);
				viewHolder.lastMsgView = (TextView)v.findViewById(R.id.msglist_tv_lastmsg);
				viewHolder.lastTimeView = (TextView)v.findViewById(R.id.msglist_tv_lasttime);
				viewHolder.vipIcon = (ImageView)v.findViewById(R.id.msglist_iv_vip);
				viewHolder.starIcon = (ImageView)v.findViewById(R.id.msglist_iv_star);
				v.setTag(viewHolder);
			}else{
				viewHolder = (MsgViewHolder)v.getTag();
			}
			
			// Holder fields are rewritten on every bind, because the holder may belong to a
			// recycled row.
			currentItem = msgList.get(p);
			
			viewHolder.id = (String)currentItem.get("id");
			viewHolder.opUserId = (String)currentItem.get("opuserid");
			// opuserid "0" marks the system-message entry: it gets a fixed icon and title, and
			// further down it never shows the VIP badge or the star.
			if(viewHolder.opUserId.equals("0")){
				/* 系统消息另行处理 */
				Picasso.with(context).load(R.drawable.iv_sysmsg)
				.into(viewHolder.headView);
				viewHolder.nickView.setText("系统消息");
			}else{
				viewHolder.opHeadUrl = (String)currentItem.get("opheadshow");
				/* 头像 */
				Picasso.with(context).load(viewHolder.opHeadUrl)
				.placeholder(R.drawable.iv_cover_none)
				.error(R.drawable.iv_cover_none)
				.into(viewHolder.headView);
				
				/* 呢称 */
				String opNick = (String)currentItem.get("opnick");
				String remark = (String)currentItem.get("remark");
				// A non-empty remark replaces the nickname. showMsgList stores an empty string
				// when the server sent none, so remark is not null here.
				if(remark.length() > 0){
					viewHolder.nickView.setText(remark);
				}else{
					viewHolder.nickView.setText(opNick);
				}
			}
			
			/* 新消息个数 */
			if(currentItem.containsKey("new_msg_num")){
				viewHolder.newMsgNum = (Integer)currentItem.get("new_msg_num");
				if(viewHolder.newMsgNum > 0){
					viewHolder.newMsgLayout.setVisibility(View.VISIBLE);
					viewHolder.newMsgCountView.setText(viewHolder.newMsgNum + "");
				}else{
					viewHolder.newMsgLayout.setVisibility(View.GONE);
				}
			}else{
				viewHolder.newMsgLayout.setVisibility(View.GONE);
			}
			
			/* 最后一条消息 */
			String msg = (String)currentItem.get("content");
			// The last message text goes through the emoji builder, which is given the screen
			// width measured in initData.
			viewHolder.lastMsgView.setText(CommonUtils.buildEmojiText(context, screenWidth, msg));
			
			/* 最后信息更新时间 */
			int lastUpdate = (Integer)currentItem.get("lastupdate");
			SimpleDateFormat dateFmt = new SimpleDateFormat("MM-dd HH:mm");
			String timeStr = dateFmt.format(new Date(lastUpdate * 1000L));
			viewHolder.lastTimeView.setText(timeStr);
			
			/* 根据vip状态进行相关显示 */
			Integer isVip = (Integer)currentItem.get("isvip");
			
			// VIP rows get a red nickname and either the SVIP or the VIP badge. All other rows,
			// the system entry included, get the default colour and no badge, which also resets a
			// recycled row.
			if(isVip == 1 && !viewHolder.opUserId.equals("0")){
				Integer isSVip = (Integer)currentItem.get("issvip");
				if(isSVip == 1){
					viewHolder.vipIcon.setVisibility(View.VISIBLE);
					viewHolder.vipIcon.setImageResource(R.drawable.iv_msg_svip);
					viewHolder.nickView.setTextColor(Color.parseColor("#ff0000"));
				}else{
					viewHolder.vipIcon.setVisibility(View.VISIBLE);
					viewHolder.vipIcon.setImageResource(R.drawable.iv_vip_tag_2);
					viewHolder.nickView.setTextColor(Color.parseColor("#ff0000"));
				}
			}else{
				viewHolder.vipIcon.setVisibility(View.GONE);
				viewHolder.nickView.setTextColor(Color.parseColor("#4e3325"));
			}
			
			/* 设置星标 */
			Integer isOverhead = (Integer)currentItem.get("overhead");
			// overhead is 1 for any non-empty overhead value from the server; see showMsgList.
			if(isOverhead == 1 && !viewHolder.opUserId.equals("0")){
				viewHolder.starIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.starIcon.setVisibility(View.GONE);
			}
			
			return v;
		}
		
	}
	
	/**
	 * 系统消息列表适配器
	 */
	class SysMsgAdapter extends BaseAdapter{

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
		public View getView(int p, View v, ViewGroup parent) {
			LayoutInflater mInflater = getLayoutInflater();
			SysMsgViewHolder viewHolder = null;
			
			if(v == null){
				viewHolder = new SysMsgViewHolder();
				v = mInflater.inflate(R.layout.listitem_sysmsglist, null);
				viewHolder.headView = (ImageView)v.findViewById(R.id.smsglist_iv_head);
				viewHolder.newMsgIcon = (ImageView)v.findViewById(R.id.smsglist_iv_newmsg);
				viewHolder.nickView = (TextView)v.findViewById(R.id.smsglist_tv_nick);
				viewHolder.lastMsgView = (TextView)v.findViewById(R.id.smsglist_tv_lastmsg);
				viewHolder.lastTimeView = (TextView)v.findViewById(R.id.smsglist_tv_lasttime);
				v.setTag(viewHolder);
			}else{
				viewHolder = (SysMsgViewHolder)v.getTag();
			}
			
			currentItem = sysMsgList.get(p);
			
			viewHolder.id = (String)currentItem.get("id");
			viewHolder.opUserId = (String)currentItem.get("opuserid");
			viewHolder.opHeadUrl = (String)currentItem.get("opheadshow");
			/* 头像 */
			Picasso.with(context).load(viewHolder.opHeadUrl)
			.placeholder(R.drawable.iv_cover_none)
			.error(R.drawable.iv_cover_none)
			.into(viewHolder.headView);
			
			/* 呢称 */
			String opNick = (String)currentItem.get("opnick");
			viewHolder.nickView.setText(opNick);
			
			/* 是否是最新消息 */
			viewHolder.isNew = (Integer)currentItem.get("isnew");
			if(viewHolder.isNew == 1){
				viewHolder.newMsgIcon.setVisibility(View.VISIBLE);
			}else{
				viewHolder.newMsgIcon.setVisibility(View.GONE);
			}
			
			/* 最后一条消息 */
			String lastMsg = (String)currentItem.get("content");
			// System content is shown inside brackets, so the text hello appears as [hello].
			lastMsg = "[" + lastMsg + "]";
			viewHolder.lastMsgView.setText(lastMsg);
			
			/* 最后信息更新时间 */
			int lastUpdate = (Integer)currentItem.get("lastupdate");
			SimpleDateFormat dateFmt = new SimpleDateFormat("MM-dd HH:mm");
			String timeStr = dateFmt.format(new Date(lastUpdate * 1000L));
			viewHolder.lastTimeView.setText(timeStr);
			
			return v;
		}
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_socialmsg);
	}

	@Override
	protected void onViewClick(View v) {
		switch(v.getId()){
		case R.id.socialmsg_ib_back:
			// A running refresh spinner is stopped before leaving either list.
			if(listView.isRefreshing()){
				listView.onRefreshComplete();
			}
			// On the conversation list, back leaves for the parent's sixth tab. On the system list
			// it returns to conversations and sends no request, unless a push arrived in the
			// meantime.
			if(listType == 0){
				indexActivity.showSixTab();
			}else if(listType == 1){
				listType = 0;
				loadMode = 0;
				titleView.setText("消息");
				listView.setAdapter(null);
				listView.setAdapter(msgAdapter);
				if(pendingReload){
					pendingReload = false;
					start = 0;
					pageSize = 10;
					requestMsgList();
				}
			}
			break;
		}
	}

	@Override
	protected void initData() {
		// context is this activity; it is set first because the fields below and ChatDao use it.
		context = this;
		prefs = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		// The activity runs inside IndexActivity, whose tab methods carry out all navigation away
		// from this screen.
		indexActivity = (IndexActivity)getParent();
		
		openId = HttpConfig.getOpenid(context);
		msgList = new ArrayList<Map<String,Object>>();
		sysMsgList = new ArrayList<Map<String,Object>>();
		
		// The screen width in pixels is kept for the emoji text builder in MsgAdapter.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		
		// Start on the first page of the conversation list, in replace mode.
		start = 0;
		pageSize = 10;
		loadMode = 0;
		listType = 0;
		
		messageStore = new ChatDao(context);
	}

	@Override
	protected void initViews() {
		titleView = (TextView)findViewById(R.id.socialmsg_tv_title);
		backButton = (ImageButton)findViewById(R.id.socialmsg_ib_back);
		tabGroup = (RadioGroup)findViewById(R.id.socialmsg_rg_tab);
		msgTab = (RadioButton)findViewById(R.id.socialmsg_rb_msg);
		profileTab = (RadioButton)findViewById(R.id.socialmsg_rb_profile);
		listView = (PullToRefreshListView)findViewById(R.id.socialmsg_lv_list);

		// The activity itself is the click, check-change, item-click and long-click listener;
		// refresh events go to the separate RefreshListener.
		backButton.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		/* 设定列表下拉刷新 */
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Mode.BOTH enables pull-down (first page) and pull-up (next page); RefreshListener maps
		// both onto the paging fields.
		listView.setOnRefreshListener(new RefreshListener());
		
		/* 是否显示底部选项卡新提醒标识 */
		profileIconShown = prefs.getBoolean("show_social_pro_0217", false);
		if(!profileIconShown){
			Drawable drawMeIco = this.getResources().getDrawable(R.drawable.rb_profile_true);
			profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawMeIco, null, null);
		}
	}
	
	/**
	 * Pull-down resets paging and reloads the current list from offset 0. Pull-up advances start
	 * by one page and appends: start 10 with pageSize 10 becomes 20. Both log a statistics event
	 * for the current list type.
	 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2{
		
		/* 下拉刷新 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			start = 0;
			loadMode = 0;
			pageSize = 10;
			
			if(listType == 0){
				requestMsgList();
				StatService.onEvent(context, "4001017", "MsgListRefresh");
			}else if(listType == 1){
				requestSysMsgList();
				StatService.onEvent(context, "4001019", "SysMsgListRefresh");
			}
		}
		
		/* 上拉加载更多 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// pageSize is not reset here, so pull-up keeps the page size left by the last
			// first-page request.
			start = start + pageSize;
			loadMode = 1;
			
			if(listType == 0){
				requestMsgList();
				StatService.onEvent(context, "4001018", "MsgListLoadMore");
			}else if(listType == 1){
				requestSysMsgList();
				StatService.onEvent(context, "4001020", "SysMsgListLoadMore");
			}
		}
		
	}

	/**
	 * 选项卡切换事件处理
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		/* 选项卡切换处理 */
		switch(checkedId){
		// The list tab leaves for the parent's sixth tab. The message tab has no case, so checking
		// it does nothing here.
		case R.id.socialmsg_rb_list:
			StatService.onEvent(context, "4001002", "ListButtonClick");
			indexActivity.showSixTab();
			break;
		case R.id.socialmsg_rb_profile:
			// The first pick of the profile tab clears its marker for good by storing true, then
			// the parent's eighth tab is shown.
			if(!profileIconShown){
				profileIconShown = true;
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("show_social_pro_0217", true);
				editor.commit();
				
				Drawable drawMeIco = this.getResources().getDrawable(R.drawable.rb_profile_false);
				profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawMeIco, null, null);
			}
			
			StatService.onEvent(context, "4001004", "OwnButtonClick");
			indexActivity.showEightTab();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* 注册广播接受器 */
		receiver = new SocialMsgReceiver();
		// Only social_chat_message broadcasts reach SocialMsgReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("social_chat_message");
		// From API 33 the flag form is used, marking the receiver as not exported so broadcasts
		// from other apps are not delivered; older versions lack that overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
		
		/* 首选项显示 */
		String socialMsgListStr = prefs.getString("social_chat_list", null);
		// The cached first page is painted at once. prefs must already be set by initData, and
		// loadMode is still 0, so showMsgList clears the list and rewrites the same cache.
		if(socialMsgListStr != null){
			this.showMsgList(socialMsgListStr);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the receiver registered in onCreate.
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/* 正在刷新则结束刷新 */
		if(listView.isRefreshing()){
			listView.onRefreshComplete();
		}
		
		/* 根据当前显示的列表类型做处理 */
		if(listType == 0){
			// Row data is read from the tapped view's holder tag, which the last getView bind
			// filled.
			StatService.onEvent(context, "4001021", "MsgListItemClick");
			MsgViewHolder viewHolder = (MsgViewHolder)view.getTag();
			
			/* 进入系统信息列表 */
			if(viewHolder.opUserId.equals("0")){
				// Entering the system list resets paging, empties the old rows and shows the
				// cached response first, then requests fresh data. Because loadMode is 0, the
				// reply clears and replaces that cached view.
				loadMode = 0;
				listType = 1;
				start = 0;
				pageSize = 10;
				sysMsgList.clear();
				
				titleView.setText("系统消息");
				
				/* 首选项缓存显示 */
				String listStr = prefs.getString("social_sys_msg_list", null);
				if(listStr != null){
					showSysMsgList(listStr);
				}
				
				/* 网络请求最新的列表 */
				requestSysMsgList();
			}else{
				/* 隐藏该聊天新消息标识 */
				viewHolder.newMsgLayout.setVisibility(View.GONE);
				// List positions run one ahead of msgList indices here, so position 1 is
				// msgList[0].
				msgList.get(position - 1).put("new_msg_num", 0);
				msgAdapter.notifyDataSetChanged();
				
				/* 获取选中项 */
				currentItem = msgList.get(position - 1);
				
				/* 点击切换到单聊页面 */
				SharedPreferences.Editor editor = prefs.edit();
				
				/* 记录单聊参数到prefs */
				editor.putString("social_chat_id", (String)currentItem.get("chatid"));
				editor.putString("social_chat_opuserid", (String)currentItem.get("opuserid"));
				editor.putString("social_chat_opusernick", (String)currentItem.get("opnick"));
				editor.putString("social_chat_opuserremark", (String)currentItem.get("remark"));
				// overhead, isvip and issvip are always present as Integer, because showMsgList
				// defaults them to 0.
				editor.putInt("social_chat_opuseroverhead", (Integer)currentItem.get("overhead"));
				editor.putString("social_chat_opuserhead", (String)currentItem.get("opheadshow"));
				editor.putString("social_chat_content", null);
				editor.putInt("social_chat_refresh", 1); //是否需要发送刷新消息列表广播
				editor.putInt("last_last_page", 2);
				editor.putInt("last_page", 2);
				
				editor.putInt("social_chat_opisvip", (Integer)currentItem.get("isvip"));
				editor.putInt("social_chat_opissvip", (Integer)currentItem.get("issvip"));
				
				// commit writes synchronously, so every chat hand-off value is stored before
				// showTenTab switches tabs.
				editor.commit();
				
				/* 切换到单聊页面 */
				indexActivity.showTenTab();
			}
		}else if(listType == 1){
			/* 隐藏未查看的标识 */
			sysMsgList.get(position - 1).put("isnew", 0);
			// The marker is cleared locally only; position - 1 uses the same offset as for
			// msgList.
			sysMsgAdapter.notifyDataSetChanged();
			
			/* 获取选中项 */
			currentItem = sysMsgList.get(position - 1);
			
			/* 点击显示该用户的个人简历 */
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("last_last_page", 2);	//记录最初页面为消息列表
			editor.putInt("last_page", 2);
			editor.putString("socail_profile_opuserid", (String)currentItem.get("opuserid"));
			editor.putString("socialop_nick", (String)currentItem.get("opnick"));
			editor.putString("socialop_headurl", (String)currentItem.get("opheadshow"));
			editor.commit();
			
			StatService.onEvent(context, "4001022", "SysMsgListItemClick");
			// Opens the parent's twelfth tab after the profile hand-off values are committed.
			indexActivity.showTwelveTab();
		}
	}

	/**
	 * 显示系统消息列表
	 * @param resultStr
	 */
	private void showSysMsgList(String resultStr){
		// In replace mode the old rows are cleared and the raw response is cached before it is
		// parsed or its ret is checked.
		if(loadMode == 0){
			sysMsgList.clear();
			if(sysMsgAdapter != null){
				sysMsgAdapter.notifyDataSetChanged();
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("social_sys_msg_list", resultStr);
			editor.commit();
		}
		try{
			JSONObject resultJson = new JSONObject(resultStr);
			
			int ret = resultJson.getInt("ret");
			if(ret == 0){
				JSONObject dataJson = resultJson.getJSONObject("data");
				JSONArray listArray = dataJson.getJSONArray("list");
				// An empty page only shows a toast; rows already shown stay, except in replace
				// mode, where they were cleared above.
				if(listArray.length() == 0){
					/* 没有更多消息 */
					CommonUtils.showToast(context, "没有更多系统消息", Toast.LENGTH_SHORT);
				}else{
					for(int i = 0; i < listArray.length(); i++){
						JSONObject item = listArray.getJSONObject(i);
						currentItem = new HashMap<String, Object>();
						// type defaults to 1 when absent, and in that case no type key is stored
						// in the row.
						int type = 1;
						if(item.has("type")){
							type = item.getInt("type");
							currentItem.put("type", type);
						}
						
						// Content by type: 1 and unknown types use the server text, 2 and 3 get
						// voice and image placeholders, and 101 and 103 get the profile-view text.
						// An empty or single-space text also falls back to the profile-view text.
						String content = "";
					
						if(type == 1){
							content = item.getString("content");
						}
						else if(type == 2){
							content = "[语音]";
						}
						else if(type == 3){
							content = "[图片]";
						}
						else if(type == 101 || type == 103){
							content = "查看了您的个人信息";
						}
						else{
							content = item.getString("content");
						}
						
						if(content.equals("") || content == null || content.equals(" ")){
							content = "查看了您的个人信息";
						}
						
						currentItem.put("content", content);
						
						// A missing id, lastupdate, opheadshow, opnick, opuserid or isnew throws
						// JSONException, which stops the rest of the page and shows the timeout
						// toast; rows already added stay.
						currentItem.put("id", item.getString("id"));
						currentItem.put("lastupdate", item.getInt("lastupdate"));
						currentItem.put("opheadshow", item.getString("opheadshow"));
						currentItem.put("opnick", item.getString("opnick"));
						currentItem.put("opuserid", item.getString("opuserid"));
						currentItem.put("isnew", item.getInt("isnew"));
						
						sysMsgList.add(currentItem);
					}
					
					// Replace mode attaches the adapter again so the whole list is rebound; append
					// mode only notifies the existing adapter.
					if(loadMode == 0){
						if(sysMsgAdapter == null){
							sysMsgAdapter = new SysMsgAdapter();
							listView.setAdapter(null);
							listView.setAdapter(sysMsgAdapter);
						}else{
							listView.setAdapter(null);
							listView.setAdapter(sysMsgAdapter);
							sysMsgAdapter.notifyDataSetChanged();
						}
					}else{
						if(sysMsgAdapter == null){
							sysMsgAdapter = new SysMsgAdapter();
							listView.setAdapter(sysMsgAdapter);
						}else{
							sysMsgAdapter.notifyDataSetChanged();
						}
					}
				}
			}else if(ret == 720){
				// A ret of 720 gets the same end-of-list toast as an empty page.
				CommonUtils.showToast(context, "没有更多系统消息", Toast.LENGTH_SHORT);
			}else{
				CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		}catch(JSONException e){
			e.printStackTrace();
			CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 请求系统消息列表
	 */
	private void requestSysMsgList(){
		// Posts the current start and pageSize as form fields. Both callbacks stop the refresh
		// spinner, and success hands the raw text to showSysMsgList.
		Map<String, String> reqMap = new HashMap<String, String>();
		
		reqMap.put("openid", openId);
		reqMap.put("channelid", "2001");
		reqMap.put("start", start + "");
		reqMap.put("number", pageSize + "");
		
		HttpHelper.postForm(context, "https://www.social-service.example/index.php?mod=maidSocial&act=GetSysMsgList", reqMap, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String response) {
				showSysMsgList(response);
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		/* 正在刷新则结束刷新 */
		if(listView.isRefreshing()){
			listView.onRefreshComplete();
		}
		
		/* 根据当前显示的列表类型做处理 */
		if(listType == 0){
			// The system entry (opuserid "0") is ignored; every other row gets a confirm dialog
			// naming that row.
			MsgViewHolder viewHolder = (MsgViewHolder)view.getTag();
			
			/* 系统消息不做处理 */
			if(!viewHolder.opUserId.equals("0")){
				final String opUserId = viewHolder.opUserId;
				// The name is read from the row's TextView, so it is the remark when one is set.
				final String nickname = (String)viewHolder.nickView.getText();
				
				dialog = new ConfirmDialog.Builder(context)
			     .setMessage("删除 [" + nickname + "]").setConfirmListener(new View.OnClickListener() {
		  			@Override
		  			public void onClick(View clickedView) {
		  				// dialog is the field assigned just above, so it refers to this dialog
		  				// when confirm is tapped.
		  				deleteFriend(opUserId);
		  				dialog.dismiss();
		  			}
		  		})
		
		  		.create();
				dialog.show();
			}
		}
		// Returning true consumes the long press on every list type, so onItemClick does not also
		// fire for it.
		return true;
	}
	
	/**
	 * 显示消息列表
	 * @param resultStr
	 */
	private void showMsgList(String resultStr){
		
		CommonUtils.log("消息列表>>>" + resultStr);
		
		// Replace mode empties msgList before parsing. The cache below is rewritten only for ret 0
		// or 720, whereas showSysMsgList caches every reply.
		if(loadMode == 0){
			msgList.clear();
			if(msgAdapter != null){
				msgAdapter.notifyDataSetChanged();
			}
		}
		
		try{
			JSONObject resultJson = new JSONObject(resultStr);
			int ret = resultJson.getInt("ret");
			if(loadMode == 0 && (ret == 0 || ret == 720)){
				/* 保存到首选项中 */
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("social_chat_list", resultStr);
				editor.commit();
			}
			if(ret == 0){
				JSONObject dataJson = resultJson.getJSONObject("data");
				JSONArray listArray = dataJson.getJSONArray("list");
				
				for(int i = 0; i < listArray.length(); i++){
					JSONObject item = listArray.getJSONObject(i);
					currentItem = new HashMap<String, Object>();
					
					/* 获取最后一条信息属性，可以为1：文本、2：语音、3：图片 */
					int type = item.getInt("type");
					currentItem.put("type", type);
					
					String content = null;
					
					/* 根据不同的聊天模式来处理 */
					if(type == 1){
						/* 文字 */
						content = item.getString("content");
					}
					/* 语音 */
					else if(type == 2){
						content = "[语音]";
					}
					/* 图片 */
					else if(type == 3){
						content = "[图片]";
					}
					else{
						/* 默认为文字 */
						content = item.getString("content");
					}
					currentItem.put("content", content);
					
					currentItem.put("id", item.getString("id"));
					currentItem.put("lastupdate", item.getInt("lastupdate"));
					currentItem.put("opheadshow", item.getString("opheadshow"));
					currentItem.put("opnick", item.getString("opnick"));
					currentItem.put("opuserid", item.getString("opuserid"));
					// new_msg_num is optional, which is why MsgAdapter checks containsKey before
					// reading it.
					if(item.has("new_msg_num")){
						currentItem.put("new_msg_num", item.getInt("new_msg_num"));
					}
					
					if(item.has("isvip")){
						currentItem.put("isvip", item.getInt("isvip"));
					}else{
						currentItem.put("isvip", 0);
					}
					
					if(item.has("issvip")){
						currentItem.put("issvip", item.getInt("issvip"));
					}else{
						currentItem.put("issvip", 0);
					}
					
					if(item.has("remark")){
						currentItem.put("remark", item.getString("remark"));
					}else{
						currentItem.put("remark", "");
					}
					
					// overhead becomes 1 for any non-empty value and 0 for an empty or absent one.
					if(item.has("overhead")){
						String overhead = item.getString("overhead");
						if(overhead.equals("")){
							currentItem.put("overhead", 0);
						}else{
							/* 星标值须为数字 */
							long mms = Long.valueOf(overhead);
							currentItem.put("overhead", 1);
						}
					}else{
						currentItem.put("overhead", 0);
					}
					
					msgList.add(currentItem);
				}
				// Replace mode attaches the adapter again. Append mode only notifies it, unless
				// this is the first adapter, so rows added by a pull-up appear after the current
				// ones.
				if(loadMode == 0){
					if(msgAdapter == null){
						listView.setAdapter(null);
						msgAdapter = new MsgAdapter();
						listView.setAdapter(msgAdapter);
					}else{
						listView.setAdapter(null);
						listView.setAdapter(msgAdapter);
						msgAdapter.notifyDataSetChanged();
					}
				}else{
					if(msgAdapter == null){
						listView.setAdapter(null);
						msgAdapter = new MsgAdapter();
						listView.setAdapter(msgAdapter);
					}else{
						msgAdapter.notifyDataSetChanged();
					}
				}
			}else if(ret == 720){
				// A ret of 720 adds no rows. On a first page, whose list was already cleared
				// above, the toast invites the user to start chatting; on a later page it says
				// there is nothing more.
				if(loadMode == 0){
					CommonUtils.showToast(context, "没有消息，快去找人聊天吧", Toast.LENGTH_SHORT);
				}else{
					CommonUtils.showToast(context, "没有更多消息", Toast.LENGTH_SHORT);
				}
			}
			else{
				CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		}catch(JSONException e){
			e.printStackTrace();
			CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 请求消息列表
	 */
	private void requestMsgList(){
		// Uses the same paging fields as requestSysMsgList; showMsgList runs before the spinner is
		// stopped.
		Map<String, String> reqMap = new HashMap<String, String>();
		
		reqMap.put("openid", openId);
		reqMap.put("channelid", "2001");
		reqMap.put("start", start + ""); //start
		reqMap.put("number", pageSize + ""); //number
		
		HttpHelper.postForm(context, "https://www.social-service.example/index.php?mod=maidSocial&act=GetSocialFriendList", reqMap, new HttpHelper.StringCallback() {

			@Override
			public void onSuccess(String response) {
				showMsgList(response);
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure() {
				CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				listView.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(context);
		
		/* 震动效果关闭 */
		if(vibrator != null){
			// Stops any vibration the receiver started, so it does not continue after the screen
			// is left.
			vibrator.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Checks the message tab again when this screen returns; that id has no case in
		// onCheckedChanged, so no navigation follows.
		msgTab.setChecked(true);
		
		StatService.onResume(context);
		
		/* 重置变量 */
		start = 0;
		// Every resume reloads the first page of whichever list listType selects.
		pageSize = 10;
		loadMode = 0;
		
		if(listType == 1){
			/* 请求列表 */
			requestSysMsgList();
			
			titleView.setText("系统消息");
		}else if(listType == 0){
			/* 请求列表 */
			requestMsgList();
			
			titleView.setText("消息");
		}
		
		// Fetched again when still null, because the clicks that follow rely on the parent's tab
		// methods.
		if(indexActivity == null){
			indexActivity = (IndexActivity)getParent();
		}
		
		/* 设置无新消息 */
		SharedPreferences.Editor prefs_editor = prefs.edit();
		// Clears the social_chat_new_msg flag in social_sp each time this screen resumes.
		prefs_editor.putBoolean("social_chat_new_msg", false);
		prefs_editor.commit();
		
		/* 请求页面是否有新消息情况 */
		Intent intent = new Intent();
		intent.setAction("update_page");
		// An update_page broadcast carrying page 7 is sent on every resume.
		intent.putExtra("page", 7);
		sendBroadcast(intent);
		
		/* 清除新消息通知栏 */
		NotificationManager manager = (NotificationManager)getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Removes the notification posted with id 1, if there is one.
		manager.cancel(1);
		
		/* 底部选项卡标识检测 */
		boolean showIcon = prefs.getBoolean("show_social_pro_0217", false);
		// Brings the profile tab drawable back in line when the pref no longer matches the field:
		// false shows rb_profile_true and true shows rb_profile_false.
		if(showIcon != profileIconShown){
			profileIconShown = showIcon;
			if(!showIcon){
				/* 未显示，则添加按钮和标识 */
				Drawable drawable = this.getResources().getDrawable(R.drawable.rb_profile_true);
				profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}else{
				Drawable drawable = this.getResources().getDrawable(R.drawable.rb_profile_false);
				profileTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
		}
	}
	
}
