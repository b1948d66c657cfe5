/*
 * Runs a one-to-one social chat screen. It loads stored messages from ChatDao into the
 * ElasticScrollView, posts new messages to the server, and starts WeChat or Alipay payments. A
 * failed send or payment keeps its row with a fail state and shows a tappable error icon. Tapping
 * the icon deletes the row and bubble and repeats the action. The retry handlers read the
 * ChatMessage and row id from tags on the bubble, so those tags must be set before the icon can be
 * tapped. lastMessageTime is shared by loading and sending, and decides where time separators
 * appear between messages more than 300 seconds apart.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.garsato.model.ChatMessage;
import unnamed.HttpHelper;
import com.garsato.util.AudioCache;
import com.garsato.util.ChatDao;
import com.garsato.util.CommonUtils;
import com.garsato.activity.ChatClickListener;
import com.garsato.widget.GiftPopupWindow;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SocialChatActivity extends Activity implements ChatClickListener.ChatUIBridge, GiftPopupWindow.GiftPurchaseListener {
	// Set to false by loadMessages when a query returns no rows, alongside the scroll view's
	// noMoreData flag.
	boolean canLoadMore;
	ChatDao chatDao;
	ImageButton imageButton;
	EditText inputEdit;
	Context appContext;
	ElasticScrollView scrollView;
	IWXAPI wxApi;
	private String platformId;
	IndexActivity indexActivity;
	MessageClickListener clickListener;
	String openId;
	ArrayList<GridView> gridViews;
	String chatUserId;
	String opUserId;
	String nickName;
	String opHeadUrl;
	String headUrl;
	SharedPreferences prefs;
	AudioCache fileHelper;
	// Time of the latest shown message, in seconds. While it is 0 no separator is added, so the
	// first message never gets one.
	long lastMessageTime;

	class TextHolder{ 
		public TextView label;
	}

    // Each time the timer fires, run() calls fetchSerial on the timer's own thread, not the UI
    // thread.
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            fetchSerial();
        }
    }

	/**
	 * Parses the result string returned by the Alipay SDK.
	 */
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * An empty or null string leaves all three fields null. Otherwise the string is split on
		 * ';' and each segment whose prefix matches a key has its braced value taken by gatValue.
		 */
		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult))
				return;

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = gatValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = gatValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = gatValue(resultParam, "memo");
				}
			}
		}

		/**
		 * Returns the text between the "key={" prefix and the last '}' of the segment, so
		 * "memo={done}" with key "memo" gives "done".
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		@Override
		public String toString() {
			// Rebuilds the same key={value} segments joined by ';'. A field that was never set
			// prints as "null".
			return "resultStatus={" + resultStatus + "};memo=" + "{" + memo
					+ "};result={" + result + "}";
		}
	}

	public final class ItemHolder{ 
		   public ImageView avatar;
		   public TextView nameText;
		   public TextView timeText;
		   public ImageView badge;
	}

	public final class AudioItem {
	    String text;
	    View itemView = null;
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tab shown is whatever the host activity's showSevenTab selects.
			indexActivity.showSevenTab();
		}
	}

	class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The stored last_page value picks the exit route: 4 means back-key handling, 6 means
			// showTwentyTab, and any other value (including the default -1) takes the else branch.
			int lastPage = prefs.getInt("last_page", -1);
			if(lastPage == 4) {
				indexActivity.handleBackKey();
			}
			else if(lastPage == 6) {
				indexActivity.showTwentyTab();
			}
			else {
				// Before showEightTab, this records page 5 and the other user's id and head URL,
				// so the next screen can read them from the same preferences.
				SharedPreferences.Editor ed = prefs.edit();
				ed.putInt("last_page", 5);
				ed.putString("socail_profile_opuserid", opUserId);
				ed.putString("socialop_headurl", opHeadUrl);
				ed.commit();
				indexActivity.showEightTab();
			}
		}
	}

	/**
	 * Requests an Alipay order from the server and starts the payment on success.
	 */
	private void requestAliPayOrder(int price, String payfor) {
		// A zero price is raised to 1, so the order request never carries a zero total_fee.
		if(price == 0)
			price = 1;
		// The payfor code sent to the server is 1 by default and 2 only when payfor equals the
		// gift-purchase label.
		int payfor_int = 1;
		if(payfor.equals("购买礼物"))
			payfor_int = 2;
		
		String platformid = platformId;
		String title = "聊天女仆" + payfor + "会员增值服务";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformid", platformid);
		params.put("total_fee", ""+price);
		params.put("trade_body", title);
		params.put("trade_type", "APP");
		params.put("payfor", ""+payfor_int);
		HttpHelper.postForm(appContext, "https://www.app-server.example/index.php?mod=maidpayment&act=AliOrder", params, new HttpHelper.StringCallback(){
			@Override
		    public void onSuccess(String content){
				try {
					CommonUtils.log("aliorder->" + content);
					JSONObject jsonObj = new JSONObject(content);
					
					// ret 0 means an order was created, and its orderInfo string goes to
					// startPayment. Any other ret shows a toast. Unparseable JSON or a transport
					// failure shows the network error.
					if(jsonObj.getInt("ret")==0) {
						String orderInfo = jsonObj.getString("orderInfo");
						CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
						startPayment(orderInfo);
					}else{
						CommonUtils.showToast(appContext, "连接失败，暂时无法支付" , Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showNetworkError(appContext);
				}
			}
			
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(appContext);
			}
		});
	}

	private void addTimeLine(long timeStamp, int pos) {
		// timeStamp is in seconds and is multiplied by 1000 for Date. It is formatted as month-day
		// hour:minute in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String timeStr = sdf.format(new Date(timeStamp*1000));
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timeLayout = inflater.inflate(R.layout.timeline, null);

		TextView timeText = (TextView)timeLayout.findViewById(R.id.time_line);
		timeText.setText(timeStr);
		// pos is the insertion index in the scroll view. loadMessages passes 1 and sendMessage
		// passes -1, so the position matches the bubble it precedes.
		scrollView.addItemView(timeLayout, pos);
	}

	private void showResendButton(final View errorView, final int newId) {
		errorView.setVisibility(View.VISIBLE);
		// Fail state 2 marks a payment failure, which loadMessages later restores with a pay-retry
		// handler rather than a send-retry handler.
		chatDao.updateFailState(newId, 2);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View chatBubble = (View)view.getParent();
				ChatMessage msg = (ChatMessage)chatBubble.getTag(R.id.social_chat_msg_obj);
				int msgId = (Integer)chatBubble.getTag(R.id.social_chat_msg_id);
				chatDao.deleteMessage(msgId);
				scrollView.removeItemView(chatBubble);
				// The retry reads ref as the prepay id and mode as the timestamp argument of
				// sendWeChatPay.
				sendWeChatPay(msg.getRef(), msg.getMode().intValue());
			}
		});
	}

	private void showAudioLoadResult(AudioItem item) {
		TextView loadingText = (TextView)item.itemView.findViewById(R.id.audio_loading);
		// Reports the result of fileHelper.downloadAudio: on false the loading label shows the
		// failure text, and on true the label is hidden.
		if(!fileHelper.downloadAudio(item.text)) {
			loadingText.setText("下载失败");
		} else {
			loadingText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends a message that only carries a reference (type 2, empty content).
	 */
	private void sendReferMessage(String refer, final int newId, final View errorView) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		params.put("content", "");
		params.put("type", "2");
		params.put("refer", refer);
		HttpHelper.postForm(appContext, "https://online.app-server.example/index.php?mod=maidSocial&act=ReplySocialChat", params, new HttpHelper.StringCallback(){
			@Override
			public void onFailure() {
				errorView.setVisibility(View.VISIBLE);
				// Fail state 1 marks a send failure. The row then reloads with a resend handler.
				chatDao.updateFailState(newId, 1);
				
				errorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						View chatBubble = (View)view.getParent();
						ChatMessage msg = (ChatMessage)chatBubble.getTag(R.id.social_chat_msg_obj);
						int msgId = (Integer)chatBubble.getTag(R.id.social_chat_msg_id);
						chatDao.deleteMessage(msgId);
						scrollView.removeItemView(chatBubble);
						// The resend goes through sendMessage with the stored content, so it
						// creates a fresh row and bubble instead of reusing this reference-only
						// request.
						sendMessage(msg.getContent(), msg.getRef(), msg.getMode().intValue(), msg.getType().intValue());
					}
				});
			}

			@Override
		    public void onSuccess(String content){
				CommonUtils.log("sendMessage->" + content);
				try {
					JSONObject jsonObj = new JSONObject(content);
					// 556: the account is blocked for reported content
					if(jsonObj.getInt("ret") == 556) {
						if(jsonObj.has("body")) {
							// blockendtime is read as int seconds; multiplying by 1000L makes the
							// product a long, so it cannot overflow int. For example, 100 becomes
							// 100000 ms.
							long blockTime = jsonObj.getJSONObject("body").getInt("blockendtime")*1000L;
							SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
							String display = format.format(new Date(blockTime));
							CommonUtils.showToast(appContext, "您的账号因发表不当内容被举报，在" + display + "之前将无法使用聊天功能", Toast.LENGTH_SHORT);
						} else {
							CommonUtils.showToast(appContext, "您的账号因发表不当内容被举报，暂时无法使用聊天功能" , Toast.LENGTH_SHORT);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

    private void sendWeChatPay(String prepayId, long timeStamp) {
    	// The nonce and the timestamp string come from CommonUtils, and the timestamp is derived
    	// from the timeStamp argument.
    	String nonceStr = CommonUtils.getNonceStr();
    	String timestamp = CommonUtils.getTimeStamp(timeStamp);
    	String appId = "YOUR_WECHAT_APP_ID";
    	String partnerId = "YOUR_WECHAT_PARTNER_ID";
    	String packageValue = "Sign=WXPay";
    	
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("appid", appId);
		params.put("partnerid", partnerId);
		params.put("prepayid", prepayId);
		params.put("package", packageValue);
		params.put("noncestr", nonceStr);
		params.put("timestamp", timestamp);
		
		// The signature covers exactly the six map entries, keyed by their request names.
		String sign = CommonUtils.getSign(params);
		
		PayReq req = new PayReq();
		// PayReq must carry the same six values that were signed, or its sign would not match its
		// fields.
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;
		
		wxApi.sendReq(req);
    }

	private void loadMessages(String userid, Long time, int page, int max) {
		Cursor result = chatDao.queryMessages(Integer.valueOf(userid), time, Integer.valueOf(page), Integer.valueOf(max));
		// With an empty result, both flags are set so the scroll view stops asking for older
		// pages. The loop below then does nothing.
		if(result.getCount() == 0) {
			if(canLoadMore) {
				canLoadMore = false;
			}
			scrollView.noMoreData = true;
		}
		
		while (result.moveToNext()) {
			int id = result.getInt(result.getColumnIndex("id"));
			String userId = result.getString(result.getColumnIndex("userid"));
			String opUserId = result.getString(result.getColumnIndex("opuserid"));
			String opNick = result.getString(result.getColumnIndex("opnick"));
			String opHead = result.getString(result.getColumnIndex("opheadshow"));
			String content = result.getString(result.getColumnIndex("content"));
			String ref = result.getString(result.getColumnIndex("ref"));
			Integer type = result.getInt(result.getColumnIndex("type"));
			String time_str = result.getString(result.getColumnIndex("time"));
			Integer isfail = result.getInt(result.getColumnIndex("isfail"));

			ChatMessage chatMessage = new ChatMessage();
			chatMessage.setUserId(userId);
			chatMessage.setContent(content);
			chatMessage.setTime(time_str);
			
        	chatMessage.setHeadshow(opHead);
        	chatMessage.setNick(opNick);
        	chatMessage.setOpUserId(opUserId);
        	chatMessage.setType(type);
        	// The table has no mode column. Every send uses mode 0, so a loaded row gets 0 for the retry.
        	chatMessage.setMode(Integer.valueOf(0));
            chatMessage.setRef(ref);
            chatMessage.setFailState(isfail);

            // Each row's bubble is created with position 1, which is the same index addTimeLine
            // uses for separators while loading.
            View messageView = createBubbleView(chatMessage, 1, Integer.valueOf(id));
            // An empty time string skips both the separator and the stored-time update for that
            // row.
            if(!time_str.equals("")) {
            	Long timeStamp = Long.valueOf(time_str);
            	// times stored in milliseconds are converted to seconds
            	if(timeStamp > 9999999999L) {
            		timeStamp = timeStamp/1000;
            	}
            	// A separator goes in only when a previous time exists and the gap exceeds 300
            	// seconds, in either direction, because of Math.abs.
            	if(lastMessageTime > 0 && Math.abs(timeStamp - lastMessageTime) > 300) {
            		addTimeLine(timeStamp, 1);
            	}
        		lastMessageTime = timeStamp;
    			SharedPreferences.Editor ed = prefs.edit();
        		ed.putLong("social_chat_storetime", timeStamp);
        		ed.commit();
            }
            
            // Fail state 1 rows get a resend handler. The continue skips the state-2 check, so
            // each row gets at most one handler.
            if(isfail == 1) {
            	// The tags are set here because the click handler finds the message and row id
            	// through the error icon's parent view.
            	messageView.setTag(R.id.social_chat_msg_obj, chatMessage);
    			messageView.setTag(R.id.social_chat_msg_id, Integer.valueOf(id));
            	
            	final View errorView = messageView.findViewById(R.id.error);
            	errorView.setVisibility(View.VISIBLE);
            	
            	errorView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					View chatBubble = (View)view.getParent();
    					ChatMessage msg = (ChatMessage)chatBubble.getTag(R.id.social_chat_msg_obj);
    					int msgId = (Integer)chatBubble.getTag(R.id.social_chat_msg_id);
    					chatDao.deleteMessage(msgId);
						scrollView.removeItemView(chatBubble);
    					sendMessage(msg.getContent(), msg.getRef(), msg.getMode().intValue(), msg.getType().intValue());
    				}
    			});
            	continue;
            }
            // Fail state 2 rows retry the payment with the stored ref and mode.
            if (isfail == 2) {
				messageView.setTag(R.id.social_chat_msg_obj, chatMessage);
				messageView.setTag(R.id.social_chat_msg_id, Integer.valueOf(id));
            	
            	final View errorView = messageView.findViewById(R.id.error);
            	errorView.setVisibility(View.VISIBLE);
            	
            	errorView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					View chatBubble = (View)view.getParent();
    					ChatMessage msg = (ChatMessage)chatBubble.getTag(R.id.social_chat_msg_obj);
    					int msgId = (Integer)chatBubble.getTag(R.id.social_chat_msg_id);
						chatDao.deleteMessage(msgId);
						scrollView.removeItemView(chatBubble);
    					sendWeChatPay(msg.getRef(), msg.getMode().intValue());
    				}
    			});
            }
		}
		
		// remember the time of the first loaded message
		if(result.getCount() > 0 && result.moveToFirst() && !result.getString(result.getColumnIndex("time")).equals("")) {
			// moveToFirst rewinds the cursor after the loop. This overwrites lastMessageTime with
			// the first row's time, normalised to seconds in the same way as above.
			Long timeStamp = Long.valueOf(result.getString(result.getColumnIndex("time")));
            	if(timeStamp > 9999999999L) {
            		timeStamp = timeStamp/1000;
            	}
            lastMessageTime = timeStamp;
		}
		result.close();
		
		// Scrolling runs after the cursor is closed, once all bubbles and separators have been
		// added.
		scrollToBottom();

		// show a pending gift animation once
		SharedPreferences giftSp = getSharedPreferences("social_gift_sp", Context.MODE_PRIVATE);
		// -1 means no gift is pending for this user. The key is reset and committed before the
		// animation starts, so a later load does not replay it.
		int giftId = giftSp.getInt(userid + "_gift_show_id", -1);
		if(giftId != -1) {
			SharedPreferences.Editor ed = giftSp.edit();
			ed.putInt(userid + "_gift_show_id", -1);
			ed.commit();
			showGiftAnimation("" + giftId);
		}
	}

	private void sendMessage(String content, String refer, int mode, int type) {
		// The time is in whole seconds, matching the unit that loadMessages normalises stored
		// times to.
		long time = System.currentTimeMillis()/1000;
		String time_str = String.valueOf(time);
		
		ChatMessage chatMessage = new ChatMessage();
		
		chatMessage.setUserId(chatUserId);
		chatMessage.setContent(content);
		chatMessage.setRef(refer);
		chatMessage.setTime(time_str);
		
		chatMessage.setHeadshow(headUrl);
		chatMessage.setNick(nickName);
		chatMessage.setOpUserId(opUserId);
        chatMessage.setMode(Integer.valueOf(mode));
        chatMessage.setType(Integer.valueOf(type));
		
		// The row is inserted before the request is sent, so newId exists for updateFailState,
		// updateCreateTime and the bubble tags.
		final int newId = chatDao.insertMessage(chatMessage);

		if(lastMessageTime > 0 && Math.abs(time - lastMessageTime) > 300) {
    		// Position -1 places the separator according to the scroll view's handling of -1, the
    		// same position the bubble below is given.
    		addTimeLine(time, -1);
    	}
		
		lastMessageTime = time;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("social_chat_storetime", time);
		// Sending records last_page 2, which ProfileClickListener treats through its else branch.
		ed.putInt("last_page", 2);
		ed.commit();

        View messageView = createBubbleView(chatMessage, -1, Integer.valueOf(newId));
        final View errorView = messageView.findViewById(R.id.error);

		// The tags go on the bubble before the request starts, so a failure handler that runs
		// later can read them.
		messageView.setTag(R.id.social_chat_msg_obj, chatMessage);
		messageView.setTag(R.id.social_chat_msg_id, Integer.valueOf(newId));
        
        // The input is cleared right away, without waiting for the server response. A retry
        // resends from the stored message, not from the input field.
        inputEdit.setText("");

		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
        params.put("content", content);
		params.put("type", "" + type);
        params.put("refer", refer);
		HttpHelper.postForm(appContext, "https://online.app-server.example/index.php?mod=maidSocial&act=ReplySocialChat", params, new HttpHelper.StringCallback(){
			@Override
			public void onFailure() {
				errorView.setVisibility(View.VISIBLE);
				chatDao.updateFailState(newId, 1);
				
				errorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						View chatBubble = (View)view.getParent();
						ChatMessage msg = (ChatMessage)chatBubble.getTag(R.id.social_chat_msg_obj);
						int msgId = (Integer)chatBubble.getTag(R.id.social_chat_msg_id);
						chatDao.deleteMessage(msgId);
						scrollView.removeItemView(chatBubble);
						sendMessage(msg.getContent(), msg.getRef(), msg.getMode().intValue(), msg.getType().intValue());
					}
				});
			}

			@Override
		    public void onSuccess(String response){
				CommonUtils.log("sendMessage->" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
                     int ret = jsonObj.getInt("ret");
					 // The ret value is acted on only when tryAutoChat returns false. When it
					 // returns true, neither the server create time nor a block notice is
					 // processed.
					 if(!tryAutoChat()) {
						 if(ret == 0) {
	                    	 // On ret 0 the server's createtime replaces the local time stored for
	                    	 // the row.
	                    	 long chatTime = jsonObj.getJSONObject("data").getLong("createtime");
	                     	 chatDao.updateCreateTime(newId, Long.valueOf(chatTime));
	                     } else if(ret == 556) {
	                    	 // the account is blocked for reported content
	                    	 if(jsonObj.has("body")) {
								 long blockTime = jsonObj.getJSONObject("body").getInt("blockendtime")*1000L;
								 SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
								 String display = format.format(new Date(blockTime));
								 CommonUtils.showToast(appContext, "您的账号因发表不当内容被举报，在" + display + "之前将无法使用聊天功能", Toast.LENGTH_SHORT);
							 } else {
								 CommonUtils.showToast(appContext, "您的账号因发表不当内容被举报，暂时无法使用聊天功能" , Toast.LENGTH_SHORT);
							 }
	                     }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets the download url of gifts that are not built in and preloads their images.
	 */
	private void loadGiftImages(List<Map<String, Object>> gifts) {
		for(int i = 0; i < gifts.size(); i++) {
			Map<String, Object> gift = gifts.get(i);
			// Integer.parseInt throws NumberFormatException if a gift's id string is not numeric,
			// which ends the loop.
			int id = Integer.parseInt((String)gift.get("id"));
			// Ids beyond the number of built-in giftIcons get a CDN image URL in "res". With 10
			// built-in icons, id 11 gets the URL of gift_11.png, while ids 1 to 10 are left
			// unchanged.
			if(id > HttpConfig.giftIcons.length) {
				final String url = "http://cdn.app-server.example/img/gift/gift_" + id + ".png";
				gift.put("res", url);

				// Each such gift starts its own thread to preload the bitmap. Exceptions are only
				// printed, so a failed preload leaves the "res" URL in place.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							loadBitmap(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		}
	}

}
