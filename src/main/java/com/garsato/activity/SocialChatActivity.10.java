/*
 * Runs a one-to-one social chat screen. onCreate checks whether the WeChat app is installed,
 * builds the layout, registers a receiver for the "schat_message" broadcast and requests a photo
 * upload signature when none is stored; onPause and onDestroy stop timers, panels, the vibrator
 * and the receiver. Gifts and voice clips are posted through HttpHelper, and photos go through the
 * upload SDK; stored messages are saved with chatDao and drawn with createBubbleView. A repeating
 * poll (startPolling, then fetchSerial) shows the user's queue position as local bubbles and stops
 * itself when the server returns 0 or -1. Values such as last_page, the chat store time and gift
 * counts are passed to other screens through prefs.
 */
package com.garsato.activity;
import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.ChatDao;
import com.garsato.util.CommonUtils;
import com.garsato.bean.ChatMessage;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.MarqueeTextView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint warnings about inner Handler classes and SimpleDateFormat are switched off for the whole
 * class.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener {
	
	public final class ItemHolder {
		public ImageView avatar;
		public ImageView badge;
		public TextView nameText;
		public TextView timeText;
	}
	/** 动画播放 */
	AnimationDrawable animationDrawable; 
	// Read once in onCreate: when true, the add guide is shown and giftPending is set to true;
	// otherwise giftPending is false.
	boolean hasLoadedRecords;
	// Reset to false whenever fetchSerial stops the queue poll.
	boolean hasAutoChatted = false;
	
	// Set to false in onCreate when the WeChat app is not installed on the device.
	private boolean hasWeChat;
	IWXAPI wxApi;

	ChatDao chatDao;
	// onPause calls hideActionGrid only while this is true.
	boolean emotionShown;
	boolean giftPending;
	TextView titleText;
	ImageButton actionButton;
	private List<Map<String, Object>> giftList;
	private GiftAdapter giftAdapter;
	private List<Map<String, Object>> giftConfigList;
	private RelativeLayout giftBanner;
	private MarqueeTextView giftMarquee;
	// Holds the photo upload signature read from "newphotosign". uploadPhoto passes it as the auth
	// for every upload task, so it must be filled before a photo is sent.
	private String lastText;
	HorizontalScrollView emojiScroll;
	ElasticScrollView scrollView;
	AlertDialog alertDialog;
	Timer hideTimer;
	TimerTask autoTask;
	IndexActivity indexActivity;
	ChatClickListener chatClickListener;
	// Sent as "openid" for gifts and voice uploads, while userId is sent for the queue poll and is
	// set as the sender of outgoing messages.
	String openId;
	ArrayList<GridView> gridViews;
	String userId;
	String opUserId;
	String nickName;
	String chatUserId;
	BroadcastReceiver messageReceiver;
	int currentPage;
	int pageCount;
	SharedPreferences prefs;
	SharedPreferences userPrefs;
	// Epoch seconds of the last bubble this screen added. 0 means none yet, so no time line is
	// inserted before the first one.
	long lastMessageTime;
	// Both flags are set back to false in onPause.
	private boolean autoPlayDone = false;
	// When true at the moment a gift succeeds, the gift banner is not scheduled to hide after 20
	// seconds.
	private boolean giftBannerPinned = false;
	// 图片上传失败后已重新获取签名的次数
	private int tipIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 检查是否安装了微信
		hasWeChat = true;
		// The WeChat check runs before super.onCreate and only sets hasWeChat.
		wxApi = WXAPIFactory.createWXAPI(
				SocialChatActivity.this, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if (!wxApi.isWXAppInstalled()) {
			hasWeChat = false;
		}

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_socailchat);
		// These run before the title text and userPrefs are used below.
		initFields();
		initViews();
		handler = new ActivityHandler(this);
		
		titleText.setText(nickName);
		// 注册广播接收者
		messageReceiver = new SocialChatReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("schat_message");
		// Stays registered until onDestroy unregisters it.
		registerReceiver(messageReceiver, intentfilter);
		
		if (hasLoadedRecords) {
			showSocialAddGuide();
			giftPending = true;
		} else {
			giftPending = false;
		}
		
		lastText = userPrefs.getString("newphotosign", "");
		if (lastText.equals("")) {
			// With an empty path, the signature is fetched without a pending photo. uploadPhoto
			// calls the same method with a real file when the signature needs renewing.
			fetchPhotoSign("");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue poll so RefreshTask cannot fire after the activity is gone.
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		if (mediaPlayer != null) mediaPlayer.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(appContext);
		// Every panel and the gift banner are hidden, so the screen reopens in its default state.
		if (emotionShown) {
			hideActionGrid();
		}
		hideEmojiPanel();
		if (emojiScroll.getVisibility() == View.VISIBLE) {
			emojiScroll.setVisibility(View.GONE);
		}
		
		if (vibrator != null) {
			vibrator.cancel();
		}
		autoPlayDone = false;
		giftBannerPinned = false;
		giftBanner.setVisibility(View.GONE);
		// autoTask is released in the same block as hideTimer, so the two are cleared together.
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
			autoTask.cancel();	
			autoTask = null;
		}
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer = null;
		}
	}
	
	Vibrator vibrator;
	Context appContext;
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Back returns to the seventh tab of the hosting IndexActivity.
			indexActivity.showSevenTab();
		}
		
	}
	
	class TextHolder {
		public TextView label;
	}
	
	// 个人信息点击
	class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// last_page records which screen opened this one. A value of 4 goes back and 6 goes to
			// the twentieth tab. Any other value, including the -1 default, stores 5 with the
			// opponent's id and head URL before the eighth tab opens.
			int preStep = prefs.getInt("last_page", -1);
			if (preStep == 4) {
				indexActivity.handleBackKey();
			} else if (preStep == 6) {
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
		
	public final class AudioItem{
		public String text;
		public View itemView = null;
	}
	
	// 滚动到底部
	public void scrollToBottom(){    
		// Posting the scroll lets it run after pending layout, so newly added bubbles are counted.
		// The large y value reaches the end of the content.
		scrollView.post(new Runnable() { 
			@Override
			public void run() {
				scrollView.scrollTo(0, 100000);
			}     
		 });
	} 
	
	// Posts the gift to the server. On ret 0, it stores a type 1 message, draws it, plays the gift
	// animation, refreshes the gift counts and shows a marquee banner.
	public void sendGift(final String type) {
		Map<String, String> params = new HashMap<String, String>();
      	params.put("openid", openId);
      	params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		params.put("gift", type);
		HttpHelper.postForm(appContext, "https://online.chatapp.example/index.php?mod=maidSocial&act=socialGift", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String data) {
				CommonUtils.log("GiftUtil->sendGift->" + data);
				try {
					JSONObject result = new JSONObject(data);
					int ret = result.getInt("ret");
					if(ret == 0) {
						// When tryAutoChat returns true, nothing else happens: no toast, no stored
						// message and no count refresh.
						if (tryAutoChat()) {
							return;
						}
						CommonUtils.showToast(appContext, "赠送成功", Toast.LENGTH_SHORT);
						Long now = System.currentTimeMillis() / 1000;
						String time = String.valueOf(now);
						ChatMessage msg = new ChatMessage();

						String tips = "";
						String giftName = "";
						// Finds the gift's tips and name by id. If no config entry matches, both
						// stay empty strings.
						for (Map<String, Object> item : giftConfigList) {
							String id = (String) item.get("id");
							if (id.equals(type)) {
								tips = (String) item.get("tips");
								giftName = (String) item.get("name");
								break;
							}
						}

						// Example: type "3", tips "hi" and name "Rose" give
						// "tips:hi;type:3;name:Rose;".
						String extra = "tips:" + tips + ";type:" + type + ";name:" + giftName + ";";
						msg.setOpenId(userId);
						// The content is fallback text saying the gift needs a newer version to
						// view, and the gift details travel in the extra field.
						msg.setContent("*您收到了一份礼物，由于版本过低无法查看，请升级到最新版*");
						msg.setTime(time);
    					msg.setChatUserId(chatUserId);
    					msg.setNickName(nickName);
    					msg.setOpUserId(opUserId);
    					msg.setExtra(extra);
    					msg.setType(1);
    					int id = chatDao.insert(msg);

    					// 立刻在显示创建这条消息
    					if(lastMessageTime > 0) {
    						if (Math.abs(now - lastMessageTime) > 300) {
    							addTimeLine(now, -1);
    						}
    					}
    					lastMessageTime = now;
    					
    					SharedPreferences.Editor editor = prefs.edit();
    					editor.putLong("social_chat_storetime", now);
    					// last_page 2 is recorded together with the store time.
    					editor.putInt("last_page", 2);
        				editor.commit();

						createBubbleView(msg, -1, id);

						showGiftAnimation(type);

						// "available" maps each gift id to a remaining count, and -1 is shown as
						// 0. If a gift id is missing, getInt throws, the loop stops and the
						// adapter is not refreshed.
						JSONObject available = result.getJSONObject("available");
						editor.putString("social_gift_available", available.toString());
	    				editor.commit();
						for (Map<String, Object> item : giftList) {
							String key = (String) item.get("id");
							int num = available.getInt(key);
							if (num == -1) {
								num = 0;
							}
							item.put("num", num);
						}
						if (giftAdapter != null) {
							giftAdapter.notifyDataSetChanged();
						}
						String name = prefs.getString("social_nick", "你");
						// Uses the user's own nickname, or "你" when none is stored.
						giftMarquee.setText("「" + name + "」赠送「" + nickName + "」" + giftName + "×1~ 还等什么，快慷慨送礼吧！");
						giftBanner.setVisibility(View.VISIBLE);
						// Whether the banner is pinned is checked only now. Pinning it later does
						// not cancel the 20-second hide.
						if (!giftBannerPinned) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									giftBanner.setVisibility(View.GONE);
								}
							}, 20 * 1000);
						}

					} else if(ret == 571) {
						// Codes 571 to 574 each show their own failure toast. Any other non-zero
						// ret shows nothing.
						CommonUtils.showToast(appContext, "赠送失败，非会员无法赠送会员礼物", Toast.LENGTH_SHORT);
					} else if(ret == 572) {
						CommonUtils.showToast(appContext, "拥有的礼物数量不够，赠送失败", Toast.LENGTH_SHORT);
					} else if(ret == 573) {
						CommonUtils.showToast(appContext, "没有该礼物，赠送失败", Toast.LENGTH_SHORT);
					} else if(ret == 574) {
						CommonUtils.showToast(appContext, "赠送失败，不能给自己送礼物", Toast.LENGTH_SHORT);
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure() {
				// Any transport failure shows a single timeout toast.
				CommonUtils.showToast(appContext, "请求超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		});
	}
	
	class RefreshTask extends TimerTask {
        @Override  
        public void run() {
            fetchSerial();  
        }  
    }
	
	Timer pollTimer;
	TimerTask hideTask;
	// Does nothing while pollTimer exists. Otherwise it drops any leftover task and starts a new
	// one that first runs after 1 second and then every 60 seconds.
	public void startPolling() {
		if (null == pollTimer) {
			if (null == hideTask) {
				hideTask = new RefreshTask();
				pollTimer = new Timer();
				pollTimer.schedule(hideTask, 1000, 60 * 1000);
			} else {  
	            hideTask.cancel();  
	            hideTask = null;  
	            
				hideTask = new RefreshTask();
				pollTimer = new Timer();
				pollTimer.schedule(hideTask, 1000, 60 * 1000);
	        }  
		}
	}

	// This endpoint reports status in "retCode" rather than "ret". A positive serial adds a queue
	// notice, 0 stops polling, and -1 adds a disconnect notice before stopping.
	public void fetchSerial() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", userId);
		params.put("channelid", "2001");
		HttpHelper.postForm(appContext, "https://www.chatapp.example/index.php?mod=maidSocial&act=GetSerial", params, new HttpHelper.StringCallback() {
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(appContext);
			}

			@Override
			public void onSuccess(final String data) {
				CommonUtils.log("getSerial->" + data);
				try {
					JSONObject result = new JSONObject(data);
					int ret = result.getInt("retCode");
					if (ret == 0) {
						JSONObject obj = result.getJSONObject("data");
						int serial = obj.getInt("serial");
						if (serial > 0) {
							// Example: serial 3 tells the user that three people are ahead of them
							// in the queue.
							String tips = "你前面有" + serial + "人正在排队，等待时可发【真心话】先了解大萌萌~\nVIP用户和高等级用户可直接插队到最前面！";
							long now = System.currentTimeMillis() / 1000;

							// The notice is shown from the opponent's side with type 4 and flag 1,
							// and is not stored in chatDao. The id passed is 0.
							ChatMessage msg = new ChatMessage();
							msg.setOpenId(String.valueOf(opUserId));
							msg.setContent(tips);
							msg.setTime("" + now);
							msg.setChatUserId(chatUserId);
							msg.setNickName(nickName);
							msg.setOpUserId(userId);
							msg.setType(4);
							msg.setExtra("");
							msg.setFlag(1);

							createBubbleView(msg, -1, 0);

						} else if (serial == 0) {
							// The timer and its task are both cleared, so a later startPolling can
							// schedule again.
							pollTimer.cancel();
							pollTimer = null;

							hideTask.cancel();
				            hideTask = null;

							hasAutoChatted = false;
						} else if (serial == -1) {
							long now = System.currentTimeMillis() / 1000;

							ChatMessage msg = new ChatMessage();
							msg.setOpenId(String.valueOf(opUserId));
							msg.setContent("由于您长时间没有给萌萌聊天，跟萌萌的连接已断开。");
							msg.setTime("" + now);
							msg.setChatUserId(chatUserId);
							msg.setNickName(nickName);
							msg.setOpUserId(userId);
							msg.setType(4);
							msg.setExtra("");
							msg.setFlag(1);

							createBubbleView(msg, -1, 0);
							pollTimer.cancel();
							pollTimer = null;

							hideTask.cancel();
				            hideTask = null;
							hasAutoChatted = false;
						}
					}
				} catch(Exception e) {
					// Any parse or runtime error is printed and the poll continues on its
					// schedule.
					e.printStackTrace();
				}
			}
		});
	}
	
	// Uploads an image file with the current signature. On success, sendMessage runs on the UI
	// thread with the returned URL as a type 3 message.
	public void uploadPhoto(final String imageFile) {
		UploadManager uploadManager = new UploadManager(appContext, "YOUR_UPLOAD_APP_ID", Const.FileType.Photo, null);
		PhotoUploadTask uploadTask = new PhotoUploadTask(imageFile,	new IUploadTaskListener() {
			
			@Override
			public void onUploadStateChange(ITask.TaskState state) {
				//这里忽略
			}
			
			@Override
			public void onUploadSucceed(final FileInfo result) {
				runOnUiThread(new Runnable() {
				    public void run() {
				    	sendMessage("", result.url, 0, 3);
				    }
				});
			}
			
			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
				//这里忽略
			}
			
			@Override
			public void onUploadFailed(final int ret, final String msg) {
				Log.e("TEST", "upload failed, ret:" + ret + " msg:" + msg);
				runOnUiThread(new Runnable() {
				    public void run() {
				// For this fixed set of codes, the first failure (tipIndex 0) counts up and
				// fetches a new signature for the same file. Later failures and all other codes
				// show the reload dialog instead.
				if (ret == -97 || ret == -96 || ret == -81 || ret == -80
						|| ret == -77 || ret == -76 || ret == -74 || ret == -73
						|| ret == -72 || ret == -70) {
					if (tipIndex != 0) {
						try {
							// Falls back to an unthemed dialog if the themed builder throws.
							alertDialog = new AlertDialog.Builder(appContext, R.style.Theme_dialog).create();
						} catch (Throwable e) {
							alertDialog = new AlertDialog.Builder(appContext).create();
						}
						
						alertDialog.setCancelable(true);
						alertDialog.show();
						Window window = alertDialog.getWindow();
						window.setContentView(R.layout.dialog_reloadimg);
						TextView reOp = (TextView) window.findViewById(R.id.reloadimg_tv_reload);
						TextView ccOp = (TextView) window.findViewById(R.id.reloadimg_tv_cancel);
						ccOp.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
									alertDialog = null;
								}
							}
						});
						reOp.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (alertDialog != null && alertDialog.isShowing()) {
									alertDialog.dismiss();
									alertDialog = null;
								}
								// Retry starts a fresh upload of the same file with whatever
								// signature lastText now holds.
								uploadPhoto(imageFile);
							}
						});
					} else {
						tipIndex ++;
						fetchPhotoSign(imageFile);
					}
				} else {
					try {
						alertDialog = new AlertDialog.Builder(appContext, R.style.Theme_dialog).create();
					} catch (Throwable e) {
						alertDialog = new AlertDialog.Builder(appContext).create();
					}
					alertDialog.setCancelable(true);
					alertDialog.show();
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.dialog_reloadimg);
					TextView reOp = (TextView) window.findViewById(R.id.reloadimg_tv_reload);
					TextView ccOp = (TextView) window.findViewById(R.id.reloadimg_tv_cancel);
					ccOp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
								alertDialog = null;
							}
						}
					});
					reOp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
								alertDialog = null;
							}
							uploadPhoto(imageFile);
						}
					});
				}
				    }
				});
			}
		});

		uploadTask.setBucket("utaoimg");//设置要上传到的bucket
		uploadTask.setAuth(lastText);  //上传鉴权签名
		// A new UploadManager is created for each call.
		uploadManager.upload(uploadTask);
	}
	
	// Stores and draws the voice message before uploading it, so the bubble appears at once. Each
	// upload failure path calls showResendButton with the message id.
	public void sendAudio(String audioFile, int audioDuration) {
		long now = System.currentTimeMillis() / 1000;

		ChatMessage msg = new ChatMessage();
		msg.setOpenId(userId);
		msg.setTime("" + now);
		msg.setChatUserId(chatUserId);
		msg.setNickName(nickName);
		msg.setOpUserId(opUserId);
		msg.setType(2);
		msg.setExtra(audioFile);
		msg.setDuration(audioDuration);
		final int id = chatDao.insert(msg);

		// 立刻在显示创建这条消息
		if(lastMessageTime > 0) {
			if (Math.abs(now - lastMessageTime) > 300) {
				addTimeLine(now, -1);
			}
		}
		lastMessageTime = now;
		SharedPreferences.Editor laterEdit = prefs.edit();
		laterEdit.putLong("social_chat_storetime", now);
		laterEdit.commit();
		View view = createBubbleView(msg, -1, id);
        final View errorView = view.findViewById(R.id.error);
        // The message and its database id are kept on the bubble view.
        view.setTag(R.id.social_chat_msg_obj, msg);
        view.setTag(R.id.social_chat_msg_id, id);
        
        SharedPreferences preNum = getSharedPreferences("recNum", Context.MODE_PRIVATE);
		// Counts sent recordings. The default of 1 means the first send writes 2.
		int dataNUm = preNum.getInt("num", 1);
		SharedPreferences.Editor editor = preNum.edit();
		editor.putInt("num", dataNUm+1);
		editor.commit();
        // 上传语音文件
        Map<String, String> params = new HashMap<String, String>();
		params.put("channelid", "2001");
		params.put("openid", openId);
		try {
			File tempfile = new File(audioFile);
			HttpHelper.upload(appContext, "https://www.chatapp.example/index.php?mod=maidSocial&act=UploadSocialAudio", tempfile, "file1", params, new HttpHelper.StringCallback() {
				@Override
				public void onFailure() {
					showResendButton(errorView, id);
				}

				@Override
				public void onSuccess(String data) {
					CommonUtils.log("uploadAudioFile>>>>>"+data);
					// A response of one character or less is treated as a failed upload.
					if (data.length() > 1) {
						try {
							JSONObject obj = new JSONObject(data);
							int ret = obj.getInt("ret");
							if (ret == 0) {
								String extra = obj.getString("path");
								// The server path of the uploaded audio is handed to resendReply
								// along with the stored id and its error view.
								resendReply(extra, id, errorView);
							} else {
								showResendButton(errorView, id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showResendButton(errorView, id);
						}
					} else {
						showResendButton(errorView, id);
					}
				}
			});
		} catch (IOException e1) {
			e1.printStackTrace();
			showResendButton(errorView, id);
		}
	}
}
