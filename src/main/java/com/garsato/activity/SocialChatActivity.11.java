/*
 * Runs a one-to-one chat screen that is hosted as a tab inside an IndexActivity parent. onResume
 * rebuilds the conversation state from SharedPreferences: the peer's id, name and avatar, and both
 * users' VIP decorations, whose indices are clamped to the bubbleLayouts and widgetLayouts arrays.
 * It also consumes one-shot flags (payment result, remark change, refresh, gift panel) and starts
 * a repeating notice timer for one fixed peer id. SocialChatReceiver takes pushed "schat_message"
 * broadcasts, stores each forwarded chat message through ChatDao, and either draws it in the open
 * conversation or alerts the user about another peer. Adapters feed canned replies and gifts to
 * list and grid views, and ActivityHandler passes payment results back through a weak reference.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.mobstat.StatService;
import com.garsato.connect.MessageHolder;
import com.garsato.model.ChatMessage;
import com.garsato.util.ChatDao;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.MarqueeTextView;
import com.squareup.picasso.Picasso;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chat menu and gift purchase callbacks. Many of the fields below are reloaded from
 * SharedPreferences on every onResume, so they hold the values read at the latest resume.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SocialChatActivity extends Activity implements  ChatMenuPopup.OnChatMenuItemClickListener,GiftPopupWindow.GiftPurchaseListener {
	
	SharedPreferences prefs;
	SharedPreferences userPrefs;
	private SharedPreferences vipPrefs;
	Context appContext;
	IndexActivity indexActivity;//左右滑动容器.
	// Three slots that are all reset to 0 at the end of each onResume.
	private int[] pendTags={0,0,0};
	ButtonClickListener clickListener;
	String opUserId,opHeadUrl,nickName,userId,openId;
	String opRemark;
	String myHeadUrl;
	int opOverhead;
	ChatDao chatDao;
	// Time of the last drawn message, in seconds. The receiver adds a time line when this is above
	// 0 and the new message is more than 300 s away, e.g. 1000 then 1400 gives a gap of 400 and a
	// line. A refresh sets it to 1, so the next real timestamp always gets a line.
	long lastMessageTime;
	Vibrator vibrator;
	boolean canLoadMore;
	boolean giftPending;
	boolean inputShown;
	Boolean firstIn;
	int tabIndex;
	TextView titleText;
	ImageButton moreButton;
	ElasticScrollView scrollView;
	Timer noticeTimer;
	TimerTask noticeTask;
	ArrayList<GridView> gridViews;
	private ImageButton jumpQueueButton;
	private boolean hasVipBubble;   // 对方是否有VIP气泡（限时有效）
	private int bubbleId;           // 对方VIP气泡id
	private int opPendant;           // 对方VIP挂件id
	// True only when the user's own VIP flag is set and the stored expiry, in seconds, is later
	// than now; it gates the user's own bubble and widget and the jump-queue button.
	private boolean vipActive;
	// Index into bubbleLayouts; onResume resets it to 0 when it falls outside the array, e.g. 7
	// with five layouts becomes 0.
	private int bubbleType;
	// Index into widgetLayouts, clamped the same way as bubbleType.
	private int widgetType;
	/**
	 * 打赏相关
	 */
	private List<Map<String,Object>> giftList;
	private boolean isGiftAnimating;
	private RelativeLayout giftBanner;
	private MarqueeTextView giftMarquee;
	int userLevel = 0;
	boolean hasAutoChatted = false;
	private boolean autoPlayDone = false;
	// When true, the gift banner stays visible instead of being hidden 20 s after a gift arrives.
	private boolean giftBannerPinned = false;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(appContext);
		// The lookup happens once, lazily. The cast assumes this activity is always embedded in an
		// IndexActivity, and the back and profile listeners depend on that reference.
		if (indexActivity == null) {
			indexActivity = (IndexActivity) getParent();
		}

		// 检查微信支付回调结果
		int wechatPayResult = userPrefs.getInt("wechat_pay_result", -99);
		if (wechatPayResult != -99) {
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putInt("wechat_pay_result", -99);
			editor.commit();
			switch (wechatPayResult) {
				case 0:// 支付成功
					checkVipStatus(true);
					break;
				default:
					break;
			}
		}

		isGiftAnimating = false;
		bubbleType = 0;
		widgetType = 0;
		vipActive = false;
		userLevel = userPrefs.getInt("level", 0);
		hasAutoChatted = false;

		// 有效期内才使用自己的气泡和挂件
		boolean lb = userPrefs.getBoolean("sdpovkstmwtm", false);
		long la = userPrefs.getLong("jsfaiukaekq", 0L);
		long lc = System.currentTimeMillis() / 1000;
		if (lb && la > lc) {
			vipActive = true;
			bubbleType = userPrefs.getInt("bubble_type", 0);
			widgetType = userPrefs.getInt("widget_type", 0);
		}
		if (bubbleType > bubbleLayouts.length - 1 || bubbleType < 0) {
			bubbleType = 0;
		}
		if (widgetType > widgetLayouts.length - 1 || widgetType < 0) {
			widgetType = 0;
		}
		userId = prefs.getString("social_userid", "");
		opUserId = prefs.getString("social_chat_opuserid", "");
		nickName = prefs.getString("social_chat_opusernick", "");
		opRemark = prefs.getString("social_chat_opuserremark", "");
		opOverhead = prefs.getInt("social_chat_opuseroverhead", 0);
		// The current opHeadUrl is the default, so a missing key keeps the avatar URL from the
		// previous resume.
		opHeadUrl = prefs.getString("social_chat_opuserhead", opHeadUrl);
		myHeadUrl = prefs.getString("local_headshow_url", "");
		if ("".equals(myHeadUrl)) {
			myHeadUrl = prefs.getString("social_headshow", myHeadUrl);
		}

		// 检查对方VIP状态
		hasVipBubble = vipPrefs.getBoolean(opUserId, false);
		bubbleId = vipPrefs.getInt(opUserId + "_bubble", 0);
		opPendant = vipPrefs.getInt(opUserId + "_pendant", 0);
		if (bubbleId > bubbleLayouts.length - 1 || bubbleId < 0) {
			bubbleId = 0;
		}
		if (opPendant > widgetLayouts.length - 1 || opPendant < 0) {
			opPendant = 0;
		}
		long vipEnd = vipPrefs.getLong(opUserId + "_end", 0);
		long vipLast = vipPrefs.getLong(opUserId + "_last", 0);
		long systemTime = System.currentTimeMillis() / 1000;
        if (hasVipBubble) {
            // On expiry the bubble is cleared, the pendant is set to 1, and vipLast is zeroed,
            // which forces the refetch below on this same resume.
            if (vipEnd <= systemTime) {
                hasVipBubble = false;
                bubbleId = 0;
                opPendant = 1;
                vipLast = 0;
            } else {
				// Every branch shows the tag with a red title. Only the value 1 picks the SVIP
				// drawable, and any other value shows the plain VIP tag.
				int opVipId=prefs.getInt("social_chat_opissvip",0);
				//判断是普通VIP还是SVIP
				if(opVipId==0) {
					ImageView vipImage = (ImageView) findViewById(R.id.sc_iv_vip);
					vipImage.setVisibility(View.VISIBLE);
					vipImage.setImageResource(R.drawable.iv_vip_tag_2);
					vipImage.setOnClickListener(clickListener);
					titleText.setTextColor(Color.parseColor("#ff0000"));
				}else if(opVipId==1){
					ImageView vipImage = (ImageView) findViewById(R.id.sc_iv_vip);
					vipImage.setVisibility(View.VISIBLE);
					vipImage.setImageResource(R.drawable.iv_msg_svip);
					vipImage.setOnClickListener(clickListener);
					titleText.setTextColor(Color.parseColor("#ff0000"));
				}else{
					ImageView vipImage = (ImageView) findViewById(R.id.sc_iv_vip);
					vipImage.setVisibility(View.VISIBLE);
					vipImage.setImageResource(R.drawable.iv_vip_tag_2);
					vipImage.setOnClickListener(clickListener);
					titleText.setTextColor(Color.parseColor("#ff0000"));
				}
            }
        }
		// With no active peer VIP, the tag is hidden and the title returns to its normal colour. A
		// refetch happens when the data was never fetched or the last fetch is more than 86400 s
		// old, e.g. last 1000 and now 90000 gives 89000, so it fetches.
		if (!hasVipBubble) {
			ImageView vipImage = (ImageView) findViewById(R.id.sc_iv_vip);
			vipImage.setVisibility(View.GONE);
			titleText.setTextColor(Color.parseColor("#f05a60"));
			// 无VIP 或 VIP已过期
			// 每天最多获取1次
			if (vipLast == 0 || systemTime - vipLast > 24 * 60 * 60) {
				loadOpponentVip(opUserId);
			}
		}

		// 有备注显示备注，否则显示昵称
		if (!opRemark.equals("")) {
			titleText.setText(opRemark);
		} else {
			titleText.setText(nickName);
		}


		// 检查修改备注信息
		boolean changeRemark = prefs.getBoolean("changeRemark", false);
		String changeRemarkName = prefs.getString("changeRemark_name", "");
		if (changeRemark) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("changeRemark", false);
			editor.putString("changeRemark_name", "");
			editor.commit();
		}
		if (changeRemark && !changeRemarkName.equals("")) {
			titleText.setText(changeRemarkName);
		} else if (changeRemark && changeRemarkName.equals("")) {
			opRemark = "";
			titleText.setText(nickName);
		}

		// 处理刷新
		int isRefresh = prefs.getInt("social_chat_refresh", 0);
		// A refresh re-enables loading more, resets the scroll view, and loads up to 10 messages
		// older than now. lastMessageTime is set to 1 so the receiver's greater-than-0 check
		// passes for the next message.
		if (isRefresh == 1) {
			canLoadMore = true;
			scrollView.reset();
			lastMessageTime = 1;

			long timeCurrent = System.currentTimeMillis() / 1000;
			loadMessages(opUserId, timeCurrent, -1, 10);

			clickCount = 0;
			String syncList = prefs.getString("sync_list", "");
			// sync_list holds ids separated by '|'. Appending '|' and searching for "|id|" matches
			// whole ids only, e.g. "|12|345" matches 345 but not 34. Unlisted peers get a full
			// sync from offset 0, and listed peers only fetch details.
			if (!(syncList + "|").contains("|" + opUserId + "|")) {
				messageOffset = 0;
				syncChatDetails();
			} else {
				fetchChatDetails();
			}
		}
		// 把刷新聊天的变量设为不刷新
		SharedPreferences.Editor refreshEditor = prefs.edit();
		refreshEditor.putInt("social_chat_refresh", 0);
		refreshEditor.commit();

		// 发广播通知页面更新
		Intent intent = new Intent();
		intent.setAction("update_page");
		intent.putExtra("page", 8);
		sendBroadcast(intent);

		// autoPlayDone is set before showReceiveRecords runs.
		autoPlayDone = true;
		showReceiveRecords();

		//显示打赏
		if(prefs.getBoolean("send_gift",false)){
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("send_gift",false);
			editor.commit();
			if(!giftPending)
				toggleGiftPanel();
		}
		giftPending=false;

		// 快速上号
		if (opUserId.equals("31030498")) {
			if (vipActive) {
				jumpQueueButton.setVisibility(View.GONE);
			} else {
				// 判断今天是否点过
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String time = sdf.format(new Date());
				String style = prefs.getString("jump_queue_button_clicked", "");

				if (style.equals(time)) { // 今天点过了不再显示
					jumpQueueButton.setVisibility(View.GONE);
				} else {
					jumpQueueButton.setVisibility(View.VISIBLE);
				}
			}

		} else {
			jumpQueueButton.setVisibility(View.GONE);
		}

		// 定时显示公告
		if (opUserId.equals("31030498")) {
			// The task fires 1 s after resume and then every 10 s. TimerTask runs on the timer's
			// own thread, so the notice is posted to the UI thread with runOnUiThread.
			noticeTimer = new Timer();
			noticeTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showRandomNotice();
						}
					});
				}
			};
			noticeTimer.schedule(noticeTask, 1000, 10000);
		}
		pendTags[0] = 0;
		pendTags[1] = 0;
		pendTags[2] = 0;
	}

	int chatState;

	/**
	 * 礼物格子的控件
	 */
	public final class GiftHolder {
		public ImageView giftImage;
		public TextView numText;
		public TextView nameText;
		public ImageView tagImage;
	}

	class TextHolder {
		public TextView label;
	}

	// Lists canned reply strings. Tapping a row sends its text through sendMessage with an empty
	// second argument and 0 and 1 as the last two arguments. Rows are reused through the
	// TextHolder stored as the view tag.
	class ChatAdapter extends BaseAdapter {

		private List<String> chatList;

		public ChatAdapter(List<String> createText) {
			chatList = createText;
		}

		public int getCount() {
			return chatList.size();
		}

		public Object getItem(int position) {
			return chatList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			TextHolder holder=null;

			if (convertView == null) {
				holder = new TextHolder();
				convertView = getLayoutInflater()
						.inflate(R.layout.listitem_options, null);
				holder.label = (TextView) convertView
						.findViewById(R.id.item_option_content);
				convertView.setTag(holder);
			}else {
				holder=(TextHolder) convertView.getTag();
				
			}
			
			
			final String text = chatList.get(position);
			holder.label.setText(text);
			holder.label.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String content=(String) ((TextView) v).getText();
					sendMessage(content,"",0,1);
				}
			});
			return convertView;
		}
	}
	
	int clickCount = 0;
	int messageOffset = 0;

	// Runs onTimerTick on the Timer's background thread, not on the UI thread.
	class TickTask extends TimerTask {
		@Override
		public void run() {
			onTimerTick();
		}
	}

	/**
	 * 解析支付结果字符串
	 */
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult) {
			if (!TextUtils.isEmpty(rawResult)) {
				for (String item : rawResult.split(";")) {
					if (item.startsWith("resultStatus")) {
						resultStatus = getValue(item, "resultStatus");
					}
					if (item.startsWith("result")) {
						result = getValue(item, "result");
					}
					if (item.startsWith("memo")) {
						memo = getValue(item, "memo");
					}
				}
			}
		}

		// 取出 key={...} 中括号内的值
		private String getValue(String content, String key) {
			// Returns the text between "key={" and the last '}' of the item, e.g. "memo={x}" gives
			// substring(6, 7), which is "x".
			String prefix = key + "={";
			int start = content.indexOf(prefix);
			return content.substring(prefix.length() + start, content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}
	}
	
	/**
	 * 处理支付结果消息
	 */
	static class ActivityHandler extends Handler {
		WeakReference<Activity> mActivity;

		ActivityHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SocialChatActivity activity = (SocialChatActivity) mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// 支付结果
				case 0:
					activity.handlePayResult(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 礼物列表适配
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
			GiftHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(appContext).inflate(R.layout.griditem_sendgift, null);
				holder = new GiftHolder();
				holder.giftImage = (ImageView) convertView.findViewById(R.id.gi_sendgift_iv);
				holder.numText = (TextView) convertView.findViewById(R.id.gi_sendgift_tv_num);
				holder.nameText = (TextView) convertView.findViewById(R.id.gi_sendgift_tv_name);
				holder.tagImage = (ImageView) convertView.findViewById(R.id.gi_sendgift_iv_tag);
				convertView.setTag(holder);
			} else {
				holder = (GiftHolder) convertView.getTag();
			}
			Map<String, Object> map = giftList.get(position);
			// from 为0时 res 是本地资源id，否则是图片地址
			if (((Integer) map.get("from")).intValue() == 0) {
				int resId = (Integer) map.get("res");
				holder.giftImage.setImageResource(resId);
			} else {
				String url = (String) map.get("res");
				Picasso.with(appContext).load(url).error(R.drawable.iv_cover_none)
						.into(holder.giftImage);
			}
			int num = (Integer) map.get("num");
			String name = (String) map.get("name");
			// The first cell always shows its count. Any other cell with a count of 0 shows an
			// orange purchase label instead of a number.
			if (position != 0) {
				if (num == 0) {
					holder.numText.setBackgroundColor(Color.parseColor("#fc7459"));
					holder.numText.setText("购买");
				} else {
					holder.numText.setBackgroundColor(Color.parseColor("#56a0b1"));
					holder.numText.setText("" + num);
				}
			} else {
				holder.numText.setBackgroundColor(Color.parseColor("#56a0b1"));
				holder.numText.setText("" + num);
			}
			holder.nameText.setText(name);
			// The VIP tag is shown only when the vip value is exactly 1.
			if (((Integer) map.get("vip")).intValue() == 1) {
				holder.tagImage.setVisibility(View.VISIBLE);
			} else {
				holder.tagImage.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public class SocialChatReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("TEST", "SocialChatActivity action = " + intent.getAction());
			// Only "schat_message" is handled. The "holder" bundle carries a serializable
			// MessageHolder whose cmd selects the branch. AdminBottleForward only marks the bottle
			// list as changed, and AdminSocialForward parses the JSON payload.
			if (intent.getAction().equals("schat_message")) {

				String text = "";
				String fromUserId = "";
				String headShowUrl = "";
				String sendTime = "";
				String refer = "";
				int bubbleTypeValue = -1;// 消息气泡类型


				// 直接取出BundleExtra，然后在取出其中的数据
				Bundle b = intent.getBundleExtra("holder");
				MessageHolder messageHolder = (MessageHolder) b
						.getSerializable("message");
				String message = messageHolder.getJson();
				Log.e("TEST", "SocialChatActivity后台接收到的消息>>>" + message);
				String cmd = messageHolder.getCmd();
				if (cmd.equals("AdminBottleForward")) {
					// 标记漂流瓶列表有更新
					SharedPreferences prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("bottlelist_is_changed", true);
					editor.commit();
				} else if (cmd.equals("AdminSocialForward")) {


					try {
						JSONObject jsonObject = new JSONObject(message);

						text = jsonObject.getString("content");
						sendTime = jsonObject.getString("createtime");
						headShowUrl = jsonObject.getString("opicon");
						String gamerId = jsonObject.getString("opname");
						fromUserId = jsonObject.getInt("opuserid") + "";
						int type=jsonObject.getInt("type");
						refer=jsonObject.getString("refer");
						// Maps the payload type to a bubble type: 1→4, 2→5, 3→6, 10→11. Any other
						// type is shown as 4.
						if(type==1){
							bubbleTypeValue=4;
						}else if(type==2){
							bubbleTypeValue=5;
						}else if(type==3){
							bubbleTypeValue=6;
						}else if(type == 10) {
							bubbleTypeValue=11;
						}else{
							bubbleTypeValue=4;
						}

						// 为了取昵称
						String myNick = prefs.getString("social_nick", "");


						// 初始话插入方法对象
						ChatMessage chatmsg;
						chatmsg = new ChatMessage();
						chatmsg.setOpUserId(String.valueOf(fromUserId));
						chatmsg.setContent(text);
						chatmsg.setCreateTime(sendTime);
						chatmsg.setOpIcon(headShowUrl);
						chatmsg.setNick(myNick);
						chatmsg.setUserId(userId);
						chatmsg.setType(Integer.valueOf(bubbleTypeValue));
						chatmsg.setRefer(refer);
						chatmsg.setStatus(Integer.valueOf(1));// 未读


						// 时间戳，毫秒转为秒
						Long ll = Long.valueOf(sendTime);
                        if (ll>9999999999L) {
                            ll/=1000L;
                        }
						
						// The duplicate check runs before the insert, so isStored reflects whether
						// the message existed before this broadcast.
						boolean isStored=chatDao.containsMessage(String.valueOf(fromUserId), Long.valueOf(sendTime), Integer.valueOf(bubbleTypeValue),text,refer);
						
						int rowId = chatDao.insertMessage(chatmsg);
						
						
						// The message belongs to the open conversation, so it is drawn, scrolled
						// into view, and its unread count cleared.
						if (opUserId.equals(fromUserId + "")) {
							if (lastMessageTime > 0 && Math.abs((ll - lastMessageTime)) > 300) {
								addTimeLine(ll, -1);
							}
							lastMessageTime = ll;

							// Records the latest message time and sets last_page to 2.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putLong("social_chat_storetime", ll);
							editor.putInt("last_page", 2);
							editor.commit();
							createBubbleView(chatmsg, -1, Integer.valueOf(rowId));
							scrollToBottom();
							// A gift's refer is split on ';'. The second-to-last part is
							// "type:<id>" and the last is "name:<name>", e.g. "a;type:7;name:Rose"
							// gives "7" and "Rose". With fewer than three parts the name stays
							// "礼物" and the id stays empty.
							if (bubbleTypeValue==4&&!refer.equals("")) {//礼物
								Log.e("TEST", "test---");
								String name="礼物";//名
								String type2="";//id
								String [] referStrings=refer.split(";");
								if (referStrings.length>=3) {
									String[] keyValue=referStrings[referStrings.length-2].split(":");
									//礼物图片只需要id
									if (keyValue.length==2&&keyValue[0].equals("type")) {
										type2=keyValue[1];
									}
									keyValue=referStrings[referStrings.length-1].split(":");
									if (keyValue.length==2&&keyValue[0].equals("name")) {
										name=keyValue[1];
										if (name.length()<1) {
											name="礼物";
										}
									}
								}
								String rName=prefs.getString("social_nick", "你");
								giftMarquee.setText("「"+nickName+"」赠送「"+rName+"」"+name+"×1~ 还等什么，快慷慨送礼吧！");
								giftBanner.setVisibility(View.VISIBLE);
								// Unless pinned, the banner is hidden 20000 ms later, even if a
								// newer gift has replaced its text in the meantime.
								if(!giftBannerPinned){
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											giftBanner.setVisibility(View.GONE);
										}
									}, 20000);
								}
								showGiftAnimation(type2);
							}
							clearMessageCount(opUserId);
						} else {
							// 如果其他人发来的消息
							if (!isStored) {// 且本地没有存储过
									vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
									long[] pattern = { 100, 400, 100, 400 }; // 停止、开启交替
									SharedPreferences prefs2 = getSharedPreferences(
											"robot_talk", Context.MODE_PRIVATE);
									boolean isVibratorOn = prefs2.getBoolean(
											"vibrator", true);
									if (isVibratorOn)
										vibrator.vibrate(pattern, -1); // -1表示不重复
								
								if (bubbleTypeValue==4&&!refer.equals("")) {//礼物
									String[] referStrings=refer.split(";");
									if (referStrings.length>=3) {
										String[] keyValue=referStrings[referStrings.length-2].split(":");
										//礼物图片只需要id
										if (keyValue.length==2&&keyValue[0].equals("type")) {
											// Saves the sender's gift id and send time in
											// social_gift_sp under keys built from the sender id.
											// A non-numeric id is logged and skipped.
											String mygiftid=keyValue[1];
											int giftId;
											try {
												giftId = Integer.parseInt(mygiftid);
												Context context2=SocialChatActivity.this;
												SharedPreferences prefs3 = context2.getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = prefs3.edit();
												editor.putInt(fromUserId+"_gift_show_id", giftId);
												editor.putLong(fromUserId+"_gift_show_time", Long.valueOf(sendTime));
												editor.commit();
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
											
											
										}
										String name="礼物";//礼物名字
										keyValue=referStrings[referStrings.length-1].split(":");
										if (keyValue.length==2&&keyValue[0].equals("name")) {
											name=keyValue[1];
											if (name.length()<1) {
												name="礼物";
											}
										}
										String rName=prefs.getString("social_nick", "你");
										giftMarquee.setText("「"+nickName+"」赠送「"+rName+"」"+name+"×1~ 还等什么，快慷慨送礼吧！");
										giftBanner.setVisibility(View.VISIBLE);
										if(!giftBannerPinned){
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													giftBanner.setVisibility(View.GONE);
												}
											}, 20000);
										}
									}
									// Both alter flags are set for every unstored message from
									// another peer, gift or not.
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("social_is_alter", true);
									editor.putBoolean("social_is_alter_forlist", true);
									editor.commit();
								}

								
								// The notification text becomes a fixed phrase for a gift (type 1
								// with a refer), a voice message (type 2) or an image (type 3).
								// Other types keep the original content.
								switch (type) {
									case 1:
										if (!refer.equals("")) {
											text = "给您赠送了一个礼物，赶紧点击查看吧！";
										}
										break;
									case 2:
										text = "给你发来语音消息，赶紧去爱聊听听吧！";
										break;
									case 3:
										text = "在爱聊给你发了图片，赶紧点击查看吧！";
										break;
									default:
										break;
								}

								HttpConfig.Notity(SocialChatActivity.this, text, gamerId, text, message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	// 语音消息
	public final class AudioItem {
		public String text;
		public View itemView = null;
	}



	// 自定义标签
	class ItemTag {
		public int position = 0;
		public String tag = "";
	}

	// 返回
	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Goes back by switching the parent to its seventh tab.
			indexActivity.showSevenTab();
		}
	}

	/**
	 * 对方资料点击监听
	 */
	class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Where the peer's profile opens depends on last_page. A value of 4 goes back, 6
			// switches to the twentieth tab, and anything else records 5 with the peer id and
			// avatar, then opens the eighth tab.
			int last_page = prefs.getInt("last_page", -1);
			if (last_page == 4) {
				indexActivity.handleBackKey();
			} else if (last_page == 6) {
				indexActivity.showTwentyTab();
			} else {

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("last_page", 5);
				editor.putString("socail_profile_opuserid", opUserId);
				editor.putString("socialop_headurl", opHeadUrl);
				editor.commit();

				indexActivity.showEightTab();
			}
		}
	}
}
