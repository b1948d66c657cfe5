/*
 * Runs a chat screen. A click listener routes taps on back, VIP, queue-jump, menu, gift, emoji,
 * voice or text toggle and send buttons; most of them first close the action grid, emoji panel and
 * emoji strip. A touch listener drives press-to-talk recording through the static recordState flag
 * and sends the clip when the finger lifts. A timer task calls fetchSerial, and a profile listener
 * picks the host tab to show from the stored "last_page" value. Shared state includes prefs, the
 * emotionShown flag, pollTimer and hideTipsTask.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.GiftPopupWindow;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SocialChatActivity extends Activity implements GiftPopupWindow.GiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener {

	// Static, so every instance shares it. A press sets 1, sliding far enough up sets 3, sliding
	// back sets 1, a release in state 3 ends at 0 and a sent clip leaves 2.
	private static int recordState = 0; // 0: 闲置 1:录音中 2:录音完成 3: 松开取消
	// Only reset to 0 here, when recording stops on a cancelled release or a cancelled gesture.
	private static double maxAmplitude = 0.0;
	boolean emotionShown;
	Timer pollTimer;
	RelativeLayout textLayout;
	ImageButton tovoiceButton;
	EditText editText;
	RelativeLayout voiceLayout;
	ImageButton pressButton;
	ViewPager emotionPager;
	Context context;
	private Dialog progressDialog;
	private TextView nameText;
	// Holds the raw Y coordinate of the press, not a ratio; ACTION_MOVE measures upward travel
	// from it.
	private float scrollRatio;
	private boolean hasRemark;
	HorizontalScrollView emojiScroll;
	ConfirmDialog dialog;
	TimerTask hideTipsTask;
	private RelativeLayout emoNormalLayout;
	private RelativeLayout emoCuteLayout;
	private int currentTab;
	IndexActivity indexActivity;
	ChatClickListener clickListener;
	String objUserId;
	String opUserId;
	String objInfo;
	int chatState;
	String opHeadUrl;
	String objETime;
	// Chooses what the send button does: when true it toggles the action grid, when false it sends
	// the typed text.
	Boolean enabled;
	VoiceRecorder recorder;
	int pageIndex;
	int screenWidth;
	SharedPreferences prefs;
	SharedPreferences userPrefs;
	long lastMessageTime;
	// When true, leaving the screen needs a confirmation dialog first.
	boolean hasAutoChatted = false;

	class ChatClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sc_ib_back:
				// Only the confirmed exit cancels the poll timer and the tips task; the plain exit
				// in the else branch leaves them running.
				if (hasAutoChatted) {
					dialog = new ConfirmDialog.Builder(context)
							.setWidth(0.23f)
							.setHeight(0.86f)
							.setCancelable(false)
							.setMessage("确认退出排队？退出后需重新排队才能与真人萌萌聊天~？")
							.setMessageColor(R.color.black_light)
							.setCancelText("取消")
							.setCancelColor(R.color.black_light)
							.setConfirmText("确定")
							.setConfirmColor(R.color.black_light)
							.setClickListener(new ConfirmDialog.ClickListener() {

								@Override
								public void onConfirm(View view) {
									dialog.dismiss();
									if (emotionShown) {
										hideActionGrid();
									}
									hideEmojiPanel();
									if (emojiScroll.getVisibility() == View.VISIBLE) {
										emojiScroll.setVisibility(View.GONE);
									}

									// A cancelled Timer cannot schedule new tasks, so the field is
									// cleared rather than kept.
									if (pollTimer != null){
										pollTimer.cancel();
										pollTimer= null;
									}

									if (hideTipsTask != null){
										hideTipsTask.cancel();
										hideTipsTask = null;
									}

									indexActivity.handleBackKey();
								}

								@Override
								public void onCancel(View view) {
									dialog.dismiss();
								}
							}).build();
					dialog.show();

				} else {
					if (emotionShown) {
						hideActionGrid();
					}
					hideEmojiPanel();
					if (emojiScroll.getVisibility() == View.VISIBLE) {
						emojiScroll.setVisibility(View.GONE);
					}
					indexActivity.handleBackKey();
				}
				break;

			case R.id.sc_iv_vip: // 升级VIP
				StatService.onEvent(context, "200402", "toVIP", 1);
				Intent intent1 = new Intent(context, VipActivity.class);
				startActivity(intent1);
				break;

			case R.id.sc_ib_jumpqueue: // 插队
				Intent intent = new Intent(context, VipActivity.class);
				startActivity(intent);
				Editor editor = prefs.edit();
				// Stores only the day of the click, so repeated clicks on one day write the same
				// value.
				editor.putString("jump_queue_button_clicked",
						new SimpleDateFormat("yyyyMMdd").format(new Date()));
				editor.commit();
				break;

			case R.id.sc_ib_more:
				StatService.onEvent(context, "4001049", "ChatMoreClick");
				if (emotionShown) {
					hideActionGrid();
				}
				hideEmojiPanel();
				if (emojiScroll.getVisibility() == View.VISIBLE) {
					emojiScroll.setVisibility(View.GONE);
				}
				// The menu's items depend on whether chatState is 1 and whether a remark exists.
				ChatMenuPopup moreMenu = new ChatMenuPopup(
						SocialChatActivity.this, chatState == 1, hasRemark);
				moreMenu.setOnMenuItemClickListener(SocialChatActivity.this);
				moreMenu.showAsDropDown(v);
				break;

			case R.id.sc_ib_gift:
				if (emotionShown) {
					hideActionGrid();
				}
				hideEmojiPanel();
				// Hiding the soft keyboard needs the focused view's window token, so this only
				// runs when some view has focus.
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) SocialChatActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				toggleGiftPanel();
				break;

			case R.id.sc_ib_emotion:
				if (emotionShown) {
					hideActionGrid();
				}
				if (emojiScroll.getVisibility() == View.VISIBLE) {
					emojiScroll.setVisibility(View.GONE);
				}
				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) SocialChatActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				
				// The first open of the emoji panel clears its "new" badge and saves that in
				// prefs.
				if (findViewById(R.id.sc_iv_emo_new).getVisibility() == View.VISIBLE) {
					findViewById(R.id.sc_iv_emo_new).setVisibility(View.GONE);
					Editor editor_sc = prefs.edit();
					editor_sc.putBoolean("show_sc_emo_0217", true);
					editor_sc.commit();
				}
				switchTab(0);
				break;

			case R.id.sc_ib_tovoice:
				StatService.onEvent(context, "4001057", "ChatToVoiceClick");
				if (emotionShown) {
					hideActionGrid();
				}
				hideEmojiPanel();
				if (emojiScroll.getVisibility() == View.VISIBLE) {
					emojiScroll.setVisibility(View.GONE);
				}
				textLayout.setVisibility(View.GONE);
				voiceLayout.setVisibility(View.VISIBLE);

				if (getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) SocialChatActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			case R.id.sc_ib_tokeyboard:// 切换成文字
				StatService.onEvent(context, "4001058", "ChatToTextClick");
				voiceLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.sc_ib_send:
				// The same button either opens the action grid or sends text, depending on
				// enabled.
				if (enabled) {
					if (emotionShown) {
						hideActionGrid();
					} else {
						StatService.onEvent(context,"4001062" ,"ChatPlusClick");
						if (getCurrentFocus() != null) {
							InputMethodManager imm = (InputMethodManager) SocialChatActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}

						// The 200 ms delay gives the keyboard time to close before the grid is
						// shown.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								showActionGrid();
							}
						}, 200);
					}
					hideEmojiPanel();
					if (emojiScroll.getVisibility() == View.VISIBLE) {
						emojiScroll.setVisibility(View.GONE);
					}
				} else {
					StatService.onEvent(context, "4001059", "ChatSendMsgClick");
					String text = editText.getText().toString();
					// Only a completely empty field is rejected; text of only spaces is still
					// sent.
					if (text.equals("")) {
						CommonUtils.showToast(context, "发送内容不能为空", Toast.LENGTH_SHORT);
					} else {
						sendMessage(text, "", 0, 1);
					}
				}
				break;

			case R.id.sc_edit_msg:// 编辑窗口
				hideAllPanels();
				break;

			case R.id.sc_rl_emo_normal:
				// The tab switches only when it differs from the current one and the pager is on
				// screen. The chosen tab is drawn 36 dp tall in #f9f9e3 and the other 35 dp tall
				// in #fdfdef.
				if (currentTab != 0) {
					if (emotionPager.getVisibility() == View.VISIBLE) {
						RelativeLayout.LayoutParams layoutParams_normal = (RelativeLayout.LayoutParams) emoNormalLayout.getLayoutParams();
						layoutParams_normal.height = CommonUtils.dpToPx(context, 36);
						emoNormalLayout.setLayoutParams(layoutParams_normal);
						emoNormalLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));

						RelativeLayout.LayoutParams layoutParams_cute = (RelativeLayout.LayoutParams) emoCuteLayout.getLayoutParams();
						layoutParams_cute.height = CommonUtils.dpToPx(context, 35);
						emoCuteLayout.setLayoutParams(layoutParams_cute);
						emoCuteLayout.setBackgroundColor(Color.parseColor("#fdfdef"));

						currentTab = 0;
						showEmojiPanel();
					}
				}

				break;
				
			case R.id.sc_rl_emo_cute:
				// The badge is cleared even when the pager is hidden and no tab switch follows.
				if (findViewById(R.id.sc_iv_cute_new).getVisibility() == View.VISIBLE) {
					Editor editor_sc = prefs.edit();
					editor_sc.putBoolean("show_sc_cute_0217", true);
					editor_sc.commit();
					findViewById(R.id.sc_iv_cute_new).setVisibility(View.GONE);
				}
			
				if (currentTab != 1) {
					if (emotionPager.getVisibility() == View.VISIBLE) {
						
						RelativeLayout.LayoutParams layoutParams_cute = (RelativeLayout.LayoutParams) emoCuteLayout.getLayoutParams();
						layoutParams_cute.height = CommonUtils.dpToPx(context, 36);
						emoCuteLayout.setLayoutParams(layoutParams_cute);
						emoCuteLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));
						
						RelativeLayout.LayoutParams layoutParams_normal = (RelativeLayout.LayoutParams) emoNormalLayout.getLayoutParams();
						layoutParams_normal.height = CommonUtils.dpToPx(context, 35);
						emoNormalLayout.setLayoutParams(layoutParams_normal);
						emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));
						
						currentTab = 1;
						// The cute tab rebuilds its pages through initEmoticonPages, while the
						// normal tab uses showEmojiPanel.
						initEmoticonPages();
					}
				}
				
				break;
			}
		}

	}

	class ChatTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				scrollRatio = event.getY();
				try {
					pausePlayback();

					pressButton.setImageResource(R.drawable.release);
					recorder.setRecording(true);

					showRecordDialog();
					startBackgroundTask();
					// State 1 is set only after every start step succeeds; any exception leaves
					// state 3, so the release that follows is treated as a cancel.
					recordState = 1;
				} catch (Exception e) {
					Log.e("TEST", "录音异常>>>" + e.toString());
					recordState = 3;
				}
				break;

			case MotionEvent.ACTION_MOVE: // 滑动
				if (recordState == 1) {
					// Hysteresis keeps the state from flickering. With a press at y=900, reaching
					// y=600 (300 px up) switches to cancel, and it only returns to recording once
					// the finger is back down to y=750 or lower (150 px).
					if (scrollRatio - event.getY() >= 300) {
						recordState = 3;
						nameText.setText("松开手指,取消发送");
					}
				} else if (recordState == 3) {
					if (scrollRatio - event.getY() <= 150) {
						recordState = 1;
						nameText.setText("手指上划,取消发送");
					}
				}
				break;

			case MotionEvent.ACTION_UP: // 抬起
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				pressButton.setImageResource(R.drawable.press2talk);
				// Releasing in the cancel state stops the recorder and discards the clip without
				// sending it.
				if (recordState == 3) {
					recordState = 2;
					try {
						recorder.setRecording(false);
						maxAmplitude = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					recordState = 0;
					return false;
				}

				StatService.onEvent(context, "4001060", "ChatSendVoiceClick");

				try {
					// setRecording(false) returns the clip length. Zero or less is rejected as too
					// short, and values above 100 are capped, so 130 is sent as 100.
					Integer len = recorder.setRecording(false);
					int i = len;
					if (i <= 0) {
						CommonUtils.showToast(context, "说话时间太短", Toast.LENGTH_SHORT);
						// Setting state 3 here leaves the flag in the cancel state after the
						// too-short message.
						recordState = 3;
						return true;
					}
					if (i > 100) {
						len = 100;
					}
					SharedPreferences recNumPreferences = getSharedPreferences(
							"recNum", 0);
					// The file name comes from the "num" counter in the "recNum" prefs, defaulting
					// to 1, so num 7 gives /records/rec_7.amr under external storage. The counter
					// is read here but not changed.
					int fileName = recNumPreferences.getInt("num", 1);
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/records" + "/rec_"
							+ fileName + ".amr";
					sendAudio(path, len);
					recordState = 2;
					return false;
				} catch (IllegalStateException e1) {
					GarsatoUtils
							.logDebug("发送语音异常>>>" + e1.toString());
					CommonUtils.showToast(context, "录音异常", Toast.LENGTH_SHORT);
					recordState = 3;
					return false;
				}

			// A system-cancelled gesture stops the recorder, resets the button and dialog and
			// marks state 2. Nothing is sent.
			case MotionEvent.ACTION_CANCEL: // 取消
				pressButton.setImageResource(R.drawable.press2talk);
				try {
					recorder.setRecording(false);
					maxAmplitude = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				recordState = 2;
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			
			default:
				break;
			}

			// Returning false lets the view's own touch handling run as well.
			return false;
		}

	}

	class ItemTag {
		public int position = 0;
		public String tag = "";
	}

	// When scheduled on a Timer, fetchSerial runs on that timer's background thread, not on the UI
	// thread.
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			fetchSerial();
		}
	}

	public final class ItemHolder { 
		public ImageView avatar;
		public TextView nameText;
		public TextView timeText;
		public ImageView badge;
	}

	public final class AudioItem { 
		public String text;  
		public View itemView = null;  
	}  

	class TextHolder { 
		public TextView label;
	}

	class ProfileClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// A "last_page" of 4 goes back and 6 shows the twenty tab. Any other value, including
			// the missing-key default of -1, records 5 and the other user's id and head URL before
			// showing the eight tab.
			int tab = prefs.getInt("last_page", -1);
			if (tab == 4) {
				indexActivity.handleBackKey();
			} else if (tab == 6) {
				indexActivity.showTwentyTab();
			} else {
				Editor editor = prefs.edit();
				editor.putInt("last_page", 5);
				editor.putString("socail_profile_opuserid", opUserId);
				editor.putString("socialop_headurl", opHeadUrl);
				editor.commit();
				indexActivity.showEightTab();
			}
		}

	}

}
