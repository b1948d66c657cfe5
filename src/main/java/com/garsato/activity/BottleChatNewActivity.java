/*
 * Runs a one-to-one chat for a drift bottle, with the partner taken from the bottle_uid value in
 * the robot_talk preferences. Each time init runs (from onCreate and again on every resume), it
 * first draws the cached conversation JSON, then getBasicInfo fetches the first ten messages on a
 * background thread, and descHandler clears the list, redraws it and caches the result; pulling
 * down fetches the next ten. Text is shown locally and then posted, while a voice note is
 * recorded, uploaded, and its returned path is posted as a reply. Worker threads hand results to
 * Handler fields built on the main thread, pushed messages arrive through ChatReceiver, and
 * preMessageTime, shared by every path, decides where time dividers go.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.connect.MessageHolder;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.KeyboardLayout;
import unnamed.ChatSettings;
import unnamed.EmotionData;
import com.garsato.util.AsynImageLoader;
import com.garsato.util.AudioCache;
import com.garsato.util.ExpressionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted inside IndexActivity: the keyboard layout in onCreate and the back button
 * both reach the host through getParent().
 */
public class BottleChatNewActivity extends Activity {
	/**
	 * One player shared by every voice bubble. It is null when nothing is loaded, and each
	 * completion listener releases it and sets it back to null, so the click handlers read null as
	 * "build a new player".
	 */
	private MediaPlayer mp = null; //播放音频
	private EditText et_msg_info;//编辑框
	private ViewPager viewPager;//表情
	private GridView gridView1;//第1页的表情
	private GridView gridView2;//第2页的表情
	private GridView gridView3;//第3页的表情
	private GridView gridView4;//第4页的表情
	private ImageView page0;//第0页的小标记
    private ImageView page1;//第一页的小标记
    private ImageView page2;//小标记
    private ImageView page3;//小标记
    /**
     * Resource ids for emoji page one. Index i here and in expressionImageNames describe the same
     * emoji; both are filled from EmotionData row 0 when the emoji button is released, and the
     * fields below hold rows 1 to 3.
     */
    private int[] expressionImages;//表情的资源文件
    private String[] expressionImageNames;//表情的名字
    private int[] expressionImages1;
    private String[] expressionImageNames1;
    private int[] expressionImages2;
    private String[] expressionImageNames2;
    private int[] expressionImages3;
    private String[] expressionImageNames3;
    private ArrayList<GridView> grids;//GridView的集合
    /**
     * Animation of the bubble now playing. It is replaced each time playback starts and stopped by
     * stopAudio, by pause and by completion.
     */
    AnimationDrawable animationDrawable;
    /**
     * Sent with text replies. init reloads it from preferences, keeping "0" when nothing is
     * stored, and sendHandler sets it back to "0" after every reply.
     */
    private String bottleid="0";//瓶子的序列号
    private String usericon;//主人的头像
    private String opuserid;//对方的id
    /**
     * Opened on the robot_talk file. It holds the cached conversation keyed by the partner id,
     * plus SELFICON, OPICON, descStart, bottleid and the change flag read elsewhere.
     */
    private SharedPreferences sp;//记录本地聊天记录
    private BroadcastReceiver receiver;
    private String usercontent=null;//草稿
    /**
     * Time in seconds of the last message placed in the list, used by every path that adds a
     * message. It stays zero until the first one, so the first message never gets a divider above
     * it.
     */
    private long preMessageTime;
    /**
     * Only the width is read, to choose the emoji image size in the send handler and in addView.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Recreated by each init. onRecord(true) starts recording; onRecord(false) returns the length,
     * and a value of zero or less is treated as too short to send.
     */
    private Recording rec;
    /**
     * Downloads partner voice notes in the background; getPath then gives the local source handed
     * to the player.
     */
    private AudioCache audioCache;
    private ElasticScrollView elasticScrollView = null; //弹性滑动的ScrollView
    /**
     * Action string that ChatReceiver filters on; pushes must be broadcast with it to reach this
     * screen.
     */
    public final static String MESSAGEACT = "chat_message"; //聊天消息广播
    boolean sdCardExist = true;
    /**
     * Source of the bubble clicked last. A click on a different source stops the current player
     * and starts a new one; a click on the same source toggles pause.
     */
    private String ref_url = null; //当前播放的语音的url
    private AsynImageLoader imgloader;
    public final ScheduledExecutorService scheduler=Executors.newScheduledThreadPool(1);
    private String lastestContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //无标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.bottle_chat);

        // The same preferences file is opened again under the name pref by the network threads, so
        // descStart writes there are shared with this field.
        sp=getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imgloader = new AsynImageLoader(this);
		/*软键盘状态变化*/
		KeyboardLayout mainView = (KeyboardLayout)getParent().findViewById(R.id.keyboardLayout);
        // The layout belongs to the parent activity's window. Only state -3 is acted on, and it
        // scrolls the list to its newest message.
        mainView.setOnkbdStateListener(new KeyboardLayout.OnKbdStateListener() {
        	public void onKbdStateChanged(int state) {
        		switch (state) {
                case -3:
                	ScrollBottom();
                    break;
                default:
                    break;
                }
        	}
		});
        	
        // init runs again on every onResume. Only the receiver registration below happens once per
        // instance, and onDestroy undoes it.
        init();
        receiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BottleChatNewActivity.MESSAGEACT);
		// Registered for the life of the instance, not only while it is visible, so pushes still
		// add bubbles while another screen of the host is shown.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 初始化界面
	 */
	private void init(){
		// Resets the per-conversation fields before they are read again from preferences, so
		// values left over from an earlier conversation do not carry into the next request.
		usercontent=null;
		bottleid="0";
		usericon=null;
		lastestContent="";
        opuserid=sp.getString("opuserid",null);
        // This read decides opuserid. It keys the cached history, it is sent with every request,
        // and it is compared with each message's opuserid to tell own messages from the partner's.
        opuserid=sp.getString("bottle_uid",null);
        Log.e("","opuserid="+opuserid);
        // The stored bottleid replaces the default "0" only when one exists.
        if(sp.getString("bottleid", null)!=null){
        	bottleid=sp.getString("bottleid", null);
        }
        Log.e("","bottleid="+bottleid);
        
		// A new recorder and cache are made on every init, so a resume discards state held by the
		// previous ones.
		rec=new Recording(BottleChatNewActivity.this);
		audioCache=new AudioCache();
		elasticScrollView=(ElasticScrollView)this.findViewById(R.id.bc_contain_msg);
        et_msg_info=(EditText)this.findViewById(R.id.bc_msgInfo);
        viewPager=(ViewPager)this.findViewById(R.id.bc_viewpager);
        /*恢复原来聊天记录*/
        String str=sp.getString(opuserid, null);
        // Draws the cached JSON that descHandler wrote, so the list is not empty while
        // getBasicInfo runs; descHandler later clears the list and draws the fresh copy.
        if(str!=null){
        	addView(str);
        }
        /*获取基本信息*/
        getBasicInfo();	
        
        /*点击编辑框初始状态*/
        et_msg_info.setOnClickListener(new View.OnClickListener() {				
			// Both the click and the touch route to showKeyboard, which hides the emoji pager and
			// scrolls to the bottom.
			public void onClick(View arg0) {
				showKeyboard();
			}
		});
        et_msg_info.setOnTouchListener(new View.OnTouchListener() {
			// Returning false leaves the touch unconsumed, so the EditText still takes focus and
			// opens the soft keyboard.
			public boolean onTouch(View v, MotionEvent event) {
				showKeyboard();
				return false;
			}
		});
        
		/*发送语音按钮*/
		ImageButton toVoice=(ImageButton)this.findViewById(R.id.to_voice);
		toVoice.setOnClickListener(new View.OnClickListener() {			
			// Swaps the text bar for the press-to-talk bar and hides the emoji pager and its page
			// markers.
			public void onClick(View arg0) {
				(BottleChatNewActivity.this.findViewById(R.id.bc_rl_bottom)).setVisibility(View.GONE);
				
				(BottleChatNewActivity.this.findViewById(R.id.rl_bottom_i)).setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
				(BottleChatNewActivity.this.findViewById(R.id.bc_page_select)).setVisibility(View.GONE);
				// hideSoftInputFromWindow needs the focused view's window token, so the call is
				// skipped when nothing has focus.
				if(getCurrentFocus()!=null){
				((InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								BottleChatNewActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		/*发送键盘按钮*/
		ImageButton toKeyboard=(ImageButton)this.findViewById(R.id.btn_keyboard);
		toKeyboard.setOnClickListener(new View.OnClickListener() {				
			// Restores the text bar. It does not reopen the emoji pager that the voice button hid.
			public void onClick(View arg0) {
				(BottleChatNewActivity.this.findViewById(R.id.bc_rl_bottom)).setVisibility(View.VISIBLE);
				
				(BottleChatNewActivity.this.findViewById(R.id.rl_bottom_i)).setVisibility(View.GONE);
			}
		});
		
		/*录音按钮*/
		ImageButton audio=(ImageButton)this.findViewById(R.id.voice);
		// Press starts a recording and release finishes it. The handler returns false, so other
		// touch handling on the button still runs.
		audio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_DOWN:
	            		try{
	            			// Stops any playing bubble first, so the recording does not pick up
	            			// playback.
	            			stopAudio(); //停止播放
							((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.release));
							rec.onRecord(true);
	            		}catch(IllegalStateException e){
	            			e.printStackTrace();
	            		}
	            		break;
	            	case MotionEvent.ACTION_UP: 
	            		((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.press2talk));
	            		try{
		                	Log.i("MediaRecorder", "doing stop");
		                	// The Integer is unboxed in the comparison below; a length of zero or
		                	// less shows a toast and returns before anything is sent.
		                	Integer duration = rec.onRecord(false);
		                	if (duration<=0){
		                		Toast.makeText(BottleChatNewActivity.this, "说话时间太短",2000).show();
		                		return true;
		                	}
		                	// Clamped to 100 because the length also sets the bubble width in
		                	// addView, where the right padding is duration+25: a 12 gives 37, and
		                	// any longer recording is held at 125.
		                	if (duration>100) duration=100;
		                	// This local sp hides the field for the rest of the block, so the
		                	// stored_time written below goes to the recNum file rather than
		                	// robot_talk.
		                	SharedPreferences sp = getSharedPreferences("recNum", Context.MODE_PRIVATE);
		                    int recNum = sp.getInt("num", 0);
		                    // The path is rebuilt from the stored counter, not advanced here. With
		                    // num 3 it is records/rec_3.amr under external storage, and the same
		                    // string is used both to play the bubble locally and as the upload
		                    // source.
		                    String audio_url = Environment.getExternalStorageDirectory()+"/records/rec_"+recNum+".amr";
		                    //将文件发送到服务器
		                    ChatSettings msg = new ChatSettings();
		                    msg.setDetail(audio_url);
		                    msg.setLevel(duration);
		                    // Mode 4 sends addView to the own-voice branch, which plays the local
		                    // file directly.
		                    msg.setMode(4);
					        //记录发送语音文件事件        
					        String time = String.valueOf(System.currentTimeMillis());
							Long messageTime = Long.valueOf(time);
							// A value above ten digits is taken as milliseconds and divided down
							// to seconds. For example, 12345678901234 becomes 12345678901, while a
							// ten-digit value passes through unchanged.
							if(messageTime>9999999999L) messageTime = messageTime/1000;
							// A divider is added when more than 300 seconds separate this message
							// from the previous one. For example, with a previous time of 1000 and
							// a new time of 1400, the gap is 400 and a divider goes in; a gap of
							// 300 does not add one.
							if (preMessageTime>0 && Math.abs(messageTime-preMessageTime)>300){
								addTimeSplit(messageTime,-1);
							}
							
							preMessageTime = messageTime;           
							//存入本地记录
							SharedPreferences.Editor editor=sp.edit();
							editor.putLong("stored_time", messageTime);
							editor.commit();
							
		                    int msg_id = 1;
		                    // Appended at the end (position -1), tagged with message id 1, and the
		                    // inflated view is returned so its error icon can be found.
		                    View send_view = addView(msg,-1,msg_id);
		                    View err = (View)send_view.findViewById(R.id.error);
		                    View err_view = err;
		                    BottleChatNewActivity.ViewHolder vh = new BottleChatNewActivity.ViewHolder();
		                    vh.sq_id = msg_id;
		                    vh.type = 4;
		                    // The holder on the error icon records the message id and type 4, so
		                    // whoever receives the error view from a failed upload can tell what
		                    // it belongs to.
		                    err_view.setTag(vh);
		                    ScrollBottom();
		                    // The upload runs on its own thread. On failure, the error view
		                    // travels with the message to httpHandler; on success, the reply is
		                    // posted by OnReceiveAudioRes.
		                    uploadAudioFile(audio_url,msg_id,err_view);
	                	}catch(IllegalStateException e){
	                		e.printStackTrace();
	                	}
	            		break;
            	}
            	return false;
			}
			
		});
		
		/*表情按钮*/
		ImageButton action=(ImageButton)this.findViewById(R.id.bc_more_action);
		// Pressing shows the active icon and hides the keyboard; releasing toggles the emoji
		// pager.
		action.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_DOWN:
						((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.emotion_true));
						if(getCurrentFocus()!=null){
						((InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										BottleChatNewActivity.this.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						}
	            		break;
	            	case MotionEvent.ACTION_UP:
	            		((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.emotion_false));
		        		/*表情*/
		        		gridView1 = (GridView) findViewById(R.id.emoGrid);
		        		gridView2 = (GridView) findViewById(R.id.emoGrid2);
		        		gridView3 = (GridView) findViewById(R.id.emoGrid3);
		        		gridView4 = (GridView) findViewById(R.id.emoGrid4);
		        		// The rows of EmotionData are taken in page order, rows 0 to 3 for pages
		        		// one to four, and the arrays must stay index-aligned with their names.
		        		expressionImages=EmotionData.emojiImages[0];
		        		expressionImageNames=EmotionData.emojiNames[0];
		        		expressionImages1=EmotionData.emojiImages[1];
		        		expressionImageNames1=EmotionData.emojiNames[1];
		        		expressionImages2=EmotionData.emojiImages[2];
		        		expressionImageNames2=EmotionData.emojiNames[2];
		        		expressionImages3=EmotionData.emojiImages[3];
		        		expressionImageNames3=EmotionData.emojiNames[3];
		 
		    			/*表情分页的页标*/
		        		page0 = (ImageView) findViewById(R.id.bc_page0_select);
		        		page1 = (ImageView) findViewById(R.id.bc_page1_select);
		        		page2 = (ImageView) findViewById(R.id.bc_page2_select);
		        		page3 = (ImageView) findViewById(R.id.bc_page3_select);
		        		// Opening the pager resets the markers to page one and rebuilds the pager,
		        		// so it always reopens on the first page. Closing hides the pager and the
		        		// marker row.
		        		if(viewPager.getVisibility()==View.GONE){
		        			findViewById(R.id.bc_viewpager).setVisibility(View.VISIBLE);
		        			(BottleChatNewActivity.this.findViewById(R.id.bc_page_select)).setVisibility(View.VISIBLE);
		        			page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
		        			page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		        			page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		        			page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
		        			initViewPager();
		        		}else{
		        			viewPager.setVisibility(View.GONE);
		        			(BottleChatNewActivity.this.findViewById(R.id.bc_page_select)).setVisibility(View.GONE);
		        		}
		        		break;
	            	}
				// Returning true consumes every event, so no click listener on this button would
				// fire.
				return true;
			}
		  
		});
        
		/*发送按钮*/		
		ImageButton send=(ImageButton)this.findViewById(R.id.bc_send_msginfo);
		send.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				// Kept final so the network thread below can read it after the field is cleared.
				final String messagecontent=et_msg_info.getText().toString();
				final LayoutInflater inflater=LayoutInflater.from(BottleChatNewActivity.this);
				View view=inflater.inflate(R.layout.messageto, null);
				ImageView headshow = (ImageView)view.findViewById(R.id.iv_user_photo);
				ImageView un_use = (ImageView)view.findViewById(R.id.btn_to_teach);
				un_use.setVisibility(View.GONE);
				// The user's avatar comes from a local image file; when it cannot be decoded, a
				// bundled default is used as the background.
				Bitmap bmp = BitmapFactory.decodeFile(HttpConfig.getImgDirectory()+"/qlimguserIcon.png");
				if(bmp!=null){
					headshow.setImageBitmap(bmp);
				}
				else{
					headshow.setBackgroundResource(R.drawable.self60_1);
				}
				TextView tv=(TextView)view.findViewById(R.id.tv_show_tomsg);
				// Only an exactly empty string is refused; text made only of spaces is still sent.
				if(messagecontent.equals("")){
					Toast.makeText(BottleChatNewActivity.this, "发送内容不能为空", Toast.LENGTH_LONG).show();
				}else{
					// Matches "/:" followed by one or more characters that are neither in the CJK
					// range 一–龥 nor a slash. In "hi/:abc你", the match is "/:abc".
					String zhengze = "/:[^一-龥/]+";	    				
    				int emotion_width = 60;
    				Log.e("", screenWidth+"screenWidth");
    				// Emoji size follows screen width: above 1000 gives 270, above 700 gives 90,
    				// below 350 gives 36, and anything else gives 60. A 720-wide screen therefore
    				// gets 90 and a 480-wide screen gets 60.
    				if(screenWidth>1000){
    					emotion_width = 270;
    				}else if(screenWidth>700){
    					emotion_width = 90;  
    				}else if(screenWidth<350){
    					emotion_width = 36;
    				}else{
    					emotion_width=60;
    				}
    				// The text, pattern and size are handed to ExpressionUtil, which returns the
    				// span shown in the bubble.
    				SpannableString ss = ExpressionUtil.getExpressionString(BottleChatNewActivity.this, messagecontent, zhengze, emotion_width);
    				tv.setText(ss);
    				/*记录这条消息发送的时间*/
    				String time = String.valueOf(System.currentTimeMillis());
					Long messageTime = Long.valueOf(time);
					if(messageTime>9999999999L) messageTime = messageTime/1000;
					
					if (preMessageTime>0 && Math.abs(messageTime-preMessageTime)>300){
						addTimeSplit(messageTime, -1);
					}
					
					
					preMessageTime = messageTime;
					SharedPreferences.Editor editor=sp.edit();
					editor.putLong("stored_time", messageTime);
					editor.commit();
					
					// The bubble is shown and the field cleared before the request is made, so the
					// message appears even if sending fails later.
					elasticScrollView.addItem(view);
					ScrollBottom();
					et_msg_info.setText("");
					new Thread(new Runnable() {
 						@Override
 						public void run() {
 							String url="http://api.example/api.php?cmd=bottle";
 							HttpPost hp=new HttpPost(url);
 							DefaultHttpClient dhc=new DefaultHttpClient();
 							// Connection and read timeouts of 5000 ms each; a timeout ends in the
 							// IOException branch and shows the network toast.
 							dhc.getParams().setParameter("http.connection.timeout", 5000);
 							dhc.getParams().setParameter("http.socket.timeout", 5000);
 							List<NameValuePair> params=new ArrayList<NameValuePair>();
 							String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
 							params.add(new BasicNameValuePair("openid",openid));
 							params.add(new BasicNameValuePair("channelid", "2001"));
 							params.add(new BasicNameValuePair("method", "replyBottleV2"));
 							params.add(new BasicNameValuePair("opuserid", opuserid));
 							params.add(new BasicNameValuePair("content", messagecontent));
 							params.add(new BasicNameValuePair("bottleid", bottleid));
 							// Type 1 marks a text reply, with an empty refer. The voice path sends
 							// type 2 with the uploaded path as refer.
 							params.add(new BasicNameValuePair("type", "1"));
 							params.add(new BasicNameValuePair("refer", ""));
 							try{
 								hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
 								HttpResponse hr=dhc.execute(hp);
 								// Only a 200 reply reaches sendHandler and sets the change flag;
 								// any other status is ignored.
 								if(hr.getStatusLine().getStatusCode()==200){
 										String str=EntityUtils.toString(hr.getEntity());
 										Message message=sendHandler.obtainMessage(1, str);
 										sendHandler.sendMessage(message);
 										SharedPreferences.Editor editor = sp.edit();
 										// Written from the worker thread and read elsewhere as a
 										// sign that the bottle list needs reloading.
 										editor.putBoolean("bottlelist_is_changed", true);
 										editor.commit();
 								}   				
 							}catch (UnsupportedEncodingException e) {
 								e.printStackTrace();
 							}catch (ClientProtocolException e) {
 								// The toast is passed to errorHandler because a Toast must be
 								// shown from the main thread.
 								String str="网络繁忙，请检查您的网络连接";
 								Message message=errorHandler.obtainMessage(1, str);
 								errorHandler.sendMessage(message);
 								e.printStackTrace();
 							} catch (IOException e) {
 								String str="网络繁忙，请检查您的网络连接";
 								Message message=errorHandler.obtainMessage(1, str);
 								errorHandler.sendMessage(message);
 								e.printStackTrace();
 							}
 						}
 					}).start();
				}
				
			}
		});
		
		/*取消按钮,回到漂流瓶主页*/
		ImageButton back=(ImageButton)this.findViewById(R.id.bc_back);
		back.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {				
				// The cast only holds while the activity runs inside IndexActivity; that host
				// decides what back does.
				IndexActivity index = (IndexActivity)getParent();
				index.handleBackKey();
			}
		});
		/*获取漂流瓶的消息handler*/
		final Handler handler=new Handler(){
			// Handles one page fetched by pull-to-refresh. Each entry is added at position 1
			// rather than appended, and finishRefresh then ends the pull state.
			public void handleMessage(Message message){
				String str=message.obj.toString();
				Log.e("tag", "handlermessage="+str);
				try {
					JSONObject json=new JSONObject(str);
					String picurl1=json.getString("opicon");
					String picurl2=json.getString("icon");
					JSONArray list=json.getJSONArray("user_bottle_list");
					for(int i=0;i<list.length();i++){
						JSONObject camp=list.getJSONObject(i);
						final String content= camp.getString("content");
						String listopuserid=camp.getString("opuserid");
						int type = camp.getInt("type");
						final String refer= camp.getString("ref");
						ChatSettings tMessage = new ChatSettings();
						tMessage.setName(content);
						tMessage.setDetail(refer);
						String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
						tMessage.setTone(openid);
						final LayoutInflater inflater=LayoutInflater.from(BottleChatNewActivity.this);
						// An entry whose opuserid equals the partner id is drawn as the user's own
						// message. Own text gets an empty tone and mode 0, so addView uses the
						// outgoing-text layout.
						if(listopuserid.equals(opuserid)){  // 获取用户消息
							if(type==1){ // 文本
								tMessage.setTone("");
								tMessage.setMode(0);
							}else if( type == 2){ // 语音
								tMessage.setMode(4);
							}
						}else if(type == 1) {  // 获取对方消息
							// Partner messages keep the openid as their tone and use mode 5 for
							// text or mode 2 for voice. A type other than 1 or 2 leaves the mode
							// unset.
							tMessage.setMode(5);
						}else if(type == 2){ //获取对方语音
							tMessage.setMode(2);
						}
						// Each entry is tagged with message id 1, the same id used for every
						// bubble here.
						addView(tMessage,1,1);
					}
					// Skipped when the JSON fails to parse, because the exception jumps past it.
					elasticScrollView.finishRefresh();
					} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		};
		// Each pull starts its own thread; the result goes to the local handler above.
		elasticScrollView.setonRefreshListener(new ElasticScrollView.RefreshListener() {
			public void onRefresh() {
				Thread thread=new Thread(new Runnable(){
					@Override
					public void run() {
						String url="http://api.example/api.php?cmd=bottle";
						HttpPost hp=new HttpPost(url);
						DefaultHttpClient dhc=new DefaultHttpClient();
						dhc.getParams().setParameter("http.connection.timeout", 5000);
						dhc.getParams().setParameter("http.socket.timeout", 5000);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
						params.add(new BasicNameValuePair("openid",openid));
						params.add(new BasicNameValuePair("channelid", "2001"));
						params.add(new BasicNameValuePair("method", "desc"));
						SharedPreferences pref = BottleChatNewActivity.this.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
						// descStart is raised by 10 before the request. getBasicInfo stores 0, so
						// the first pull asks for start 10 and the next for 20. The commit happens
						// before the network call, so a failed pull still advances the offset.
						int i = pref.getInt("descStart",0);
						i = i + 10;
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("descStart", i);
						editor.commit();
						params.add(new BasicNameValuePair("start", i+""));
						// Ten messages are requested per page, matching the step added to
						// descStart.
						params.add(new BasicNameValuePair("num", 10+""));
						params.add(new BasicNameValuePair("opuserid", opuserid));
						try{
							hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
							HttpResponse hr=dhc.execute(hp);
							if(hr.getStatusLine().getStatusCode()==200){
								String str=EntityUtils.toString(hr.getEntity());
								Message message=handler.obtainMessage(1, str);
								handler.sendMessage(message);
							}
						}catch (UnsupportedEncodingException e) {
							// Each failure ends the pull on the main thread, because finishRefresh
							// touches the view.
							BottleChatNewActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									elasticScrollView.finishRefresh();
								}
							});
							e.printStackTrace();
						}catch (ClientProtocolException e) {
							BottleChatNewActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									elasticScrollView.finishRefresh();
								}
							});
							e.printStackTrace();
						}catch (IOException e) {
							BottleChatNewActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									elasticScrollView.finishRefresh();
								}
							});
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
			
		});
	}
	//恢复历史记录
	private void addView(String str){
		try{
			JSONObject json=new JSONObject(str);
			// A reply is accepted when it has no result field or when result is 0; any other
			// result draws nothing.
			if(!json.has("result")||json.getInt("result")==0){
				String opicon=json.getString("opicon");
				String icon=json.getString("icon");
				SharedPreferences.Editor editor=sp.edit();
				// Both icons are cached in preferences because addView reads them from there for
				// each bubble.
				editor.putString("SELFICON", icon);
				editor.putString("OPICON", opicon);
				editor.commit();
				JSONArray list=json.getJSONArray("user_bottle_list");
				// Walks the list from its last element to its first, appending each one, so the
				// list's last element is drawn at the top.
				for(int i=list.length()-1;i>=0;i--){
					JSONObject camp=list.getJSONObject(i);
					String content= camp.getString("content");
					String listopuserid=camp.getString("opuserid");
					int type = camp.getInt("type");
					final String refer= camp.getString("ref");
					final String time = camp.getString("createtime");
					ChatSettings msg = new ChatSettings();
					String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
					msg.setTone(openid);
					msg.setName(content);
					int msg_type = 0;
					// Own text gets msg_type 1 with an empty tone, which leads to the
					// outgoing-text branch. Own voice gets 4. Partner text and voice get 5 and 2,
					// and any other type leaves 0.
					if(listopuserid.equals(opuserid)){
						if(type==1){ // 文本
							msg_type = 1;
							msg.setTone("");
						}else if( type == 2){ // 语音
							msg_type = 4;
						}
					}else{   						
						if(type==1){
							msg_type = 5;
						}else if( type == 2){
							msg_type = 2;
						}
					}
					// The creation time is kept in the voice field as text. The same string is
					// parsed below, and a non-numeric value throws NumberFormatException, which
					// the JSONException handler does not catch.
					msg.setVoice(time);
					msg.setMode(msg_type);
					msg.setDetail(refer);
					Long messageTime = Long.valueOf(time);
					if(messageTime>9999999999L) messageTime = messageTime/1000;
					if (preMessageTime>0 && Math.abs(messageTime-preMessageTime)>300){
						addTimeSplit(messageTime, -1);
					}
					
					preMessageTime = messageTime;
					SharedPreferences.Editor editor2=sp.edit();
					editor2.putLong("stored_time", messageTime);
					editor2.commit();
					// Appended at the end with id 1, which also scrolls to the bottom after each
					// entry.
					addView(msg, -1, 1);
				}
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Pauses rather than releases, so the same player can resume. Nothing happens when no player
	 * exists or it is not playing.
	 */
	public void stopAudio() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
			animationDrawable.stop();
		}
	}
	/*表情初始化*/
	private void initViewPager(){
		// Rebuilt every time the pager opens. Page one is filled at once; pages two to four start
		// as empty inflated grids and are filled in onPageSelected.
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gridView1 = (GridView) inflater.inflate(R.layout.gridview, null);
		//生成24个表情的列表项
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // One map per emoji, keyed "image" to its resource id, which SimpleAdapter binds to the
        // emoImage view in each cell.
        for (int i = 0; i < expressionImages.length; i++)
        {
        	Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image",expressionImages[i]);
            listItems.add(listItem);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this,
                listItems, R.layout.emotion,
                new String[]{"image"}, new int[]{R.id.emoImage});

        //为GridView设置适配器
        gridView1.setAdapter(simpleAdapter);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
            	// The tapped emoji becomes an ImageSpan laid over its own name. The edit text
            	// therefore holds the name while showing the picture, and that name is what gets
            	// sent.
            	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages[position%expressionImages.length]);
		        ImageSpan imageSpan = new ImageSpan(BottleChatNewActivity.this, bitmap);
		        // substring(0, length) returns the whole name, so the span covers every character
		        // of it.
		        SpannableString spannableString = new SpannableString(expressionImageNames[position].substring(0, expressionImageNames[position].length()));
		        spannableString.setSpan(imageSpan, 0, expressionImageNames[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        et_msg_info.append(spannableString);
            }
        });
        // The grid order in this list fixes the page order and the index that onPageSelected
        // receives.
        grids.add(gridView1);
        gridView2 = (GridView) inflater.inflate(R.layout.gridview2, null);
        grids.add(gridView2);
        gridView3 = (GridView) inflater.inflate(R.layout.gridview3, null);
        grids.add(gridView3);
        gridView4 = (GridView) inflater.inflate(R.layout.gridview4, null);
        grids.add(gridView4);
        /** 填充ViewPager的数据适配器 */
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Pages are the GridViews themselves, so identity comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(grids.get(position));
                return grids.get(position);
            }
        };
        viewPager.setAdapter(mPagerAdapter);
        // Updates the markers and fills grids two to four when their page is selected.
        viewPager.setOnPageChangeListener(new GuidePagerChangeListener());
	}
	
	/** 表情分页切换监听器 */
    class GuidePagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }


        @Override
        public void onPageSelected(int index) {
            // Each selection moves the focused marker and, for pages 1 to 3, builds a new adapter
            // and click listener for that page's grid. Every visit repeats this work.
            switch (index) {
            case 0:
            	page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
    			page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                break;
            case 1: 
            	page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
    			page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			
    			List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		        for (int i = 0; i < expressionImages1.length; i++)
		        {
		        	Map<String, Object> listItem = new HashMap<String, Object>();
		            listItem.put("image",expressionImages1[i]);
		            listItems1.add(listItem);
		        }
		        SimpleAdapter simpleAdapter1 = new SimpleAdapter(BottleChatNewActivity.this,
		                listItems1, R.layout.emotion,
		                new String[]{"image"}, new int[]{R.id.emoImage});
    			gridView2.setAdapter(simpleAdapter1);
    			gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,
		                                    long id)
		            {
		            	// Same span-insertion rule as page one, using the row 1 arrays; pages
		            	// three and four below use rows 2 and 3.
		            	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages1[position%expressionImages1.length]);
				        ImageSpan imageSpan = new ImageSpan(BottleChatNewActivity.this, bitmap);
				        SpannableString spannableString = new SpannableString(expressionImageNames1[position].substring(0, expressionImageNames1[position].length()));
				        spannableString.setSpan(imageSpan, 0, expressionImageNames1[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        et_msg_info.append(spannableString);
		            }
		        });
                break;
            case 2:
            	page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
    			page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		        for (int i = 0; i < expressionImages2.length; i++)
		        {
		        	Map<String, Object> listItem = new HashMap<String, Object>();
		            listItem.put("image",expressionImages2[i]);
		            listItems2.add(listItem);
		        }
		        SimpleAdapter simpleAdapter2 = new SimpleAdapter(BottleChatNewActivity.this,
		                listItems2, R.layout.emotion,
		                new String[]{"image"}, new int[]{R.id.emoImage});
    			gridView3.setAdapter(simpleAdapter2);
    			gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,
		                                    long id)
		            {
		            	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages2[position%expressionImages2.length]);
				        ImageSpan imageSpan = new ImageSpan(BottleChatNewActivity.this, bitmap);
				        SpannableString spannableString = new SpannableString(expressionImageNames2[position].substring(0, expressionImageNames2[position].length()));
				        spannableString.setSpan(imageSpan, 0, expressionImageNames2[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        et_msg_info.append(spannableString);
		            }
		        });
    			
                break;
            case 3:
            	page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
    			page3.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
    			List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
		        for (int i = 0; i < expressionImages3.length; i++)
		        {
		        	Map<String, Object> listItem = new HashMap<String, Object>();
		            listItem.put("image",expressionImages3[i]);
		            listItems3.add(listItem);
		        }
		        SimpleAdapter simpleAdapter3 = new SimpleAdapter(BottleChatNewActivity.this,
		                listItems3, R.layout.emotion,
		                new String[]{"image"}, new int[]{R.id.emoImage});
    			gridView4.setAdapter(simpleAdapter3);
    			gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,
		                                    long id)
		            {
		            	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages3[position%expressionImages3.length]);
				        ImageSpan imageSpan = new ImageSpan(BottleChatNewActivity.this, bitmap);
				        SpannableString spannableString = new SpannableString(expressionImageNames3[position].substring(0, expressionImageNames3[position].length()));
				        spannableString.setSpan(imageSpan, 0, expressionImageNames3[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        et_msg_info.append(spannableString);
		            }
		        });
                break;
            }
        }

    }
	
	/**
	 * Scrolls to the newest message and closes the emoji pager and its markers, so the keyboard
	 * and the pager are not shown together.
	 */
	private void showKeyboard(){
		ScrollBottom();
		if(viewPager.getVisibility()==View.VISIBLE){
			viewPager.setVisibility(View.GONE);
			LinearLayout layout=(LinearLayout)this.findViewById(R.id.bc_page_select);
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posted rather than run at once, so the scroll happens after views just added have been laid
	 * out.
	 */
	public void ScrollBottom(){
		  	Log.e("","ScrollBottom");
			elasticScrollView.post(new Runnable() {
	
			@Override
			public void run() {
				// A y of 100000 is far past any expected content height, so the view ends at its
				// bottom.
				elasticScrollView.scrollTo(0, 100000);
			}
			});
	}
	
	private void getBasicInfo(){
		// Loads the first page of the conversation off the main thread and passes the raw reply to
		// descHandler.
		Thread thread=new Thread(){
				@Override			
				public void run(){
					String url="http://api.example/api.php?cmd=bottle";
				String encode="UTF-8";
				HttpPost hp=new HttpPost(url);
				DefaultHttpClient dhc=new DefaultHttpClient();
				dhc.getParams().setParameter("http.connection.timeout", 5000);//请求超时
				dhc.getParams().setParameter("http.socket.timeout", 5000);//读取超时			
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
				params.add(new BasicNameValuePair("openid",openid));
				params.add(new BasicNameValuePair("channelid", "2001"));
				params.add(new BasicNameValuePair("method", "desc"));
				params.add(new BasicNameValuePair("opuserid", opuserid));
				// Start 0 is sent and descStart is reset to 0, so the next pull-to-refresh
				// continues from 10.
				int i = 0;
				params.add(new BasicNameValuePair("start", i+""));
				SharedPreferences pref = BottleChatNewActivity.this.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit() ;
				editor.putInt("descStart", i);
				editor.commit();
				params.add(new BasicNameValuePair("num", 10+""));
				try {
					hp.setEntity(new UrlEncodedFormEntity(params,encode));
					HttpResponse hr=dhc.execute(hp);
					if(hr.getStatusLine().getStatusCode()==200){
						String str=EntityUtils.toString(hr.getEntity());
						// Only a 200 reply is passed on. On any failure the cached history drawn
						// by init stays on screen.
						Message message=descHandler.obtainMessage(1, str);
						descHandler.sendMessage(message);			
					}
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();					
				}catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}	
			};		
			thread.start();	
	}
	
	/*
	 * 上传录音到服务器
	 */
	public void uploadAudioFile(final String url,final int msg_id, final View err_view){
    	// Uploads the recorded file on a worker thread and routes the result by whether the
    	// response is empty.
    	Thread thread=new Thread(new Runnable(){
				@Override			
				public void run(){
					// The file path is passed as the url argument, with 0 as the third argument.
					NetworkTools networkTools = new NetworkTools(BottleChatNewActivity.this, url, 0);
					String resp = networkTools.uploadFile();
					// An empty response counts as failure. The message carries the message id in
					// arg2, and its obj is replaced with the error view before sending.
					if(resp=="") {
						Message message = httpHandler.obtainMessage(0, "error");
						message.arg2 = msg_id;
						message.obj = err_view;
						httpHandler.sendMessage(message);
					}
					else{
						// A non-empty response goes to audioRecordHandler, which calls
						// OnReceiveAudioRes on the main thread.
						Message message = audioRecordHandler.obtainMessage(0, resp);
						audioRecordHandler.sendMessage(message);
					}
				}
    	});
    	thread.start();
    }
    
    /*
     * 接收音频上传到服务器信息
     */
    private void OnReceiveAudioRes(String resp){
    	Log.i("uploadAudio", resp);
	    try {
			JSONObject json = new JSONObject(resp);
			int ret = json.getInt("ret");
			// body holds the server-side path of the upload; it becomes the refer of the voice
			// reply. A reply without ret or body throws JSONException and nothing is sent.
			final String audio_path = json.getString("body");
			//发送音频到服务器
			Thread thread=new Thread(new Runnable(){
				@Override			
				public void run(){
					// bottleid is reread from preferences at send time rather than taken from the
					// field.
					bottleid=sp.getString("bottleid", null);
					Log.e("sendVoice", "bottleid = "+bottleid);
					String url="http://api.example/api.php?cmd=bottle";
					HttpPost hp=new HttpPost(url);
					DefaultHttpClient dhc=new DefaultHttpClient();
					dhc.getParams().setParameter("http.connection.timeout", 5000);
					dhc.getParams().setParameter("http.socket.timeout", 5000);
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
					params.add(new BasicNameValuePair("openid",openid));
					params.add(new BasicNameValuePair("channelid", "2001"));
					params.add(new BasicNameValuePair("method", "replyBottleV2"));
					params.add(new BasicNameValuePair("opuserid", opuserid));
					// A voice reply has empty content, type 2, and the uploaded path as refer.
					params.add(new BasicNameValuePair("content", ""));
					params.add(new BasicNameValuePair("bottleid", bottleid));
					params.add(new BasicNameValuePair("type", "2"));
					params.add(new BasicNameValuePair("refer", audio_path));
					try{
						hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
						HttpResponse hr=dhc.execute(hp);
						if(hr.getStatusLine().getStatusCode()==200){
							String str=EntityUtils.toString(hr.getEntity());
							// The outcome is handled like a text reply: sendHandler runs, and the
							// change flag is set.
							Message message=sendHandler.obtainMessage(1, str);
							sendHandler.sendMessage(message);
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean("bottlelist_is_changed", true);
							editor.commit();
						}   				
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (ClientProtocolException e) {
						String str="网络繁忙，请检查您的网络连接";
						Message message=errorHandler.obtainMessage(1, str);
						errorHandler.sendMessage(message);
						e.printStackTrace();
					} catch (IOException e) {
						String str="网络繁忙，请检查您的网络连接";
						Message message=errorHandler.obtainMessage(1, str);
						errorHandler.sendMessage(message);
						e.printStackTrace();
					}
				}
			});
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /*添加时间分割线*/
    private void addTimeSplit(long messageTime,int position){
    	ChatSettings time_msg = new ChatSettings();
    	// Month-day and 24-hour time only; the year is not shown on the divider.
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// messageTime is in seconds and the formatter takes milliseconds, hence the multiplication
		// by 1000.
		String d = sdf.format(messageTime*1000);
		Log.i("date",d);
		time_msg.setName(d);
		time_msg.setMode(7);
		time_msg.setDetail("");
		time_msg.setVoice(messageTime+"");
		
		LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);      
		View v =  mInflater.inflate(R.layout.timeline,null);
		TextView tv = (TextView)v.findViewById(R.id.time_line);
		tv.setText(d);
        // Only the inflated timeline view is added to the list; position is passed straight to
        // addItem, and every caller passes -1.
        elasticScrollView.addItem(v,position);
    }
    /*
     * 添加到view布局
     */
    private View addView(ChatSettings msg,int position,Integer msg_id){
    	// The branch is chosen by mode and tone. An empty tone with any mode other than 4 gives
    	// the outgoing-text layout; then mode 2 is partner voice, 4 is own voice and 5 is partner
    	// text. Any other mode leaves v null, so nothing is added.
    	int type = msg.getMode();
    	View v = null;
		// Both icons were cached by addView(String). An empty string is used when none is stored,
		// and it selects the default avatar.
		String self_icon = sp.getString("SELFICON", "");
		String op_icon = sp.getString("OPICON", "");
		LayoutInflater inflater=LayoutInflater.from(BottleChatNewActivity.this);
		// Incoming messages carry the openid as their tone, so they skip this branch only while
		// that openid is non-empty.
		if(msg.getTone().length()==0 && type!=4){
			v = inflater.inflate(R.layout.messageto, null);
			ImageView headshow = (ImageView)v.findViewById(R.id.iv_user_photo);
			TextView tv=(TextView)v.findViewById(R.id.tv_show_tomsg);
			ImageView view = (ImageView)v.findViewById(R.id.btn_to_teach);
			Bitmap bmp = BitmapFactory.decodeFile(HttpConfig.getImgDirectory()+"/qlimguserIcon.png");
			if(bmp!=null){
				headshow.setImageBitmap(bmp);
			}
			else{
				headshow.setBackgroundResource(R.drawable.self60_1);
			}
			
			String zhengze = "/:[^一-龥/]+";    				
			int emotion_width = 60;
			if(screenWidth>1000){
				emotion_width = 270;
			}else if(screenWidth>700){
				emotion_width = 90;  
			}else if(screenWidth<350){
				emotion_width = 36;
			}else{
				emotion_width=60;
			}
			// A null name is replaced with an empty string before being passed to ExpressionUtil.
			String text = msg.getName();
			if(text==null) text="";
			SpannableString ss = ExpressionUtil.getExpressionString(BottleChatNewActivity.this, text, zhengze, emotion_width);
			tv.setText(ss);
		}else if(type==2){ // 对方语音
			v = inflater.inflate(R.layout.audioinfobottle, null);
			ImageView headshow = (ImageView)v.findViewById(R.id.iv_user_photo);
			// The values "0" through "8" select bundled avatars and an empty string selects the
			// default. Any other value is handed to the async image loader as the image source.
			if(op_icon.equals("0")){
	    		headshow.setBackgroundResource(R.drawable.self60_1);
	    	}else if(op_icon.equals("1")){
	    		headshow.setBackgroundResource(R.drawable.self60_2_0);
	    	}else if(op_icon.equals("2")){
	    		headshow.setBackgroundResource(R.drawable.self60_2_1);
	    	}else if(op_icon.equals("3")){
	    		headshow.setBackgroundResource(R.drawable.self60_3_0);
	    	}else if(op_icon.equals("4")){
	    		headshow.setBackgroundResource(R.drawable.self60_3_1);
	    	}else if(op_icon.equals("5")){
	    		headshow.setBackgroundResource(R.drawable.self60_4_0);
	    	}else if(op_icon.equals("6")){
	    		headshow.setBackgroundResource(R.drawable.self60_4_1);
	    	}else if(op_icon.equals("7")){
	    		headshow.setBackgroundResource(R.drawable.self60_5_0);
	    	}else if(op_icon.equals("8")){
	    		headshow.setBackgroundResource(R.drawable.self60_5_1);
	    	}else if(op_icon.equals("")){
	    		headshow.setBackgroundResource(R.drawable.self60_1);
	    	}else{
	    		imgloader.load(headshow, op_icon);
	    	}
			final ImageView iv = (ImageView)v.findViewById(R.id.button_audio);
			final String audio_url = msg.getDetail();
			//下载语音并显示加载状态
			final TextView pb = (TextView)v.findViewById(R.id.audio_loading);
			// The loading label stays visible until OnReceiveAudio hears back from the download
			// thread.
			pb.setVisibility(View.VISIBLE);
			final View tempv = v;
			// Downloads on a worker thread, then hands the bubble view and its source to
			// AudioHandler, so the label is changed on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AudioHolder ah = new AudioHolder();
					audioCache.downloadFromHttp(audio_url);
					
					ah.url = audio_url;
					ah.view = tempv;
					Message message = AudioHandler.obtainMessage(0,ah);
					AudioHandler.sendMessage(message);
				}
		    }).start();
			
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					try {
						Log.e("",mp+"---mp");
						// Clicks are ignored while the note is still downloading.
						if(pb.getVisibility()==View.VISIBLE) return;
						// No player exists: build one, start playback and the animation once
						// preparation finishes, and reset the icon on completion.
						if (mp==null){
							Log.e("","loading");
							mp = new MediaPlayer();
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer arg0) {
									pb.setVisibility(View.INVISIBLE);
									Log.e("","prepare");
									arg0.start();
									iv.setImageResource(R.drawable.audioplay);
									animationDrawable= (AnimationDrawable) iv.getDrawable();
									animationDrawable.start();
									
								}
							});
							Log.e("", "audio data url" + audioCache.getPath(audio_url));
							// Plays the cached local copy, not the remote url.
							mp.setDataSource(audioCache.getPath(audio_url)); 
							// prepareAsync returns at once; playback begins only in onPrepared.
							mp.prepareAsync();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mplay) {
									// Releasing and nulling the player on completion means the
									// next click takes the new-player path, even on the same
									// bubble.
									mplay.release();
									mp = null;
									if(animationDrawable!=null)
										animationDrawable.stop();
									iv.setImageResource(R.drawable.play_icon3);	
								}
							});
						}else if(!audio_url.equals(ref_url)){ //切换播放界面
							// A different bubble was clicked, so the current player is stopped and
							// released before a new one starts.
							if(mp!=null) { mp.stop(); mp.release(); }
							if(animationDrawable!=null) animationDrawable.stop();
							mp = null;
							mp = new MediaPlayer();
							mp.setDataSource(audioCache.getPath(audio_url)); 
							mp.prepareAsync();
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer arg0) {
									arg0.start();
									iv.setImageResource(R.drawable.audioplay);
									animationDrawable= (AnimationDrawable) iv.getDrawable();
									animationDrawable.start();
									
								}
							});
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mplay) {
									mplay.release();
									mp = null;
									animationDrawable.stop();
									iv.setImageResource(R.drawable.play_icon3);	
								}
							});
						}else{
							// Same bubble: pause when playing, otherwise resume the paused player.
							if (mp!=null && mp.isPlaying()){
								mp.pause();
								animationDrawable.stop();
								iv.setImageResource(R.drawable.play_icon3);	
							}else{
								mp.start();
								iv.setImageResource(R.drawable.audioplay);
								animationDrawable= (AnimationDrawable) iv.getDrawable();
								animationDrawable.start();
								
							}
						}
						// Recorded after every successful click, so the next click can tell a new
						// bubble from the current one.
						ref_url = audio_url;
					} catch (IOException e) {
						Log.e("", e.getMessage().toString());
						e.printStackTrace();
					}
				}
			});
		}else if(type==4){  //自己发送的语音
			v = inflater.inflate(R.layout.messagepostaudio, null);
			ImageView headshow = (ImageView)v.findViewById(R.id.iv_user_photo);
			Bitmap bmp = BitmapFactory.decodeFile(HttpConfig.getImgDirectory()+"/qlimguserIcon.png");
			if(bmp!=null){
				headshow.setImageBitmap(bmp);
			}
			else{
				headshow.setBackgroundResource(R.drawable.self60_1);
			}
			final ImageView iv = (ImageView)v.findViewById(R.id.post_audio);
			final String audio_url = msg.getDetail();
			Integer duration = msg.getLevel();
			final TextView tv = (TextView)v.findViewById(R.id.post_duration);
			// Bubble width grows with the recording length; a 10-second note gives a right padding
			// of 35.
			iv.setPadding(15,0,duration+25,0);  // 按时长改变语音条长度
			// A 12-second note shows as "12'' ".
			tv.setText(duration + "'' ");		
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.e("",mp+"---mp");
						if (mp==null){
							mp = new MediaPlayer();
							// Own notes play straight from the local recording path; nothing is
							// downloaded.
							mp.setDataSource(audio_url); 
							mp.prepareAsync();
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer arg0) {
									arg0.start();
									iv.setImageResource(R.drawable.userplay);
									animationDrawable= (AnimationDrawable) iv.getDrawable();
									animationDrawable.start();
								}
							});
							
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mplay) {
									mplay.release();
									mp = null;
									if(animationDrawable!=null) animationDrawable.stop();
									iv.setImageResource(R.drawable.l3);	
								}
							});
						}else if(!audio_url.equals(ref_url)){ //切换播放界面
							if(mp!=null) { mp.stop(); mp.release(); }
							if(animationDrawable!=null) animationDrawable.stop();
							mp = null;
							mp = new MediaPlayer();
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer arg0) {
									arg0.start();
									iv.setImageResource(R.drawable.userplay);
									animationDrawable= (AnimationDrawable) iv.getDrawable();
									animationDrawable.start();
								}
							});
							mp.setDataSource(audio_url); 
							mp.prepareAsync();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mplay) {
									mplay.release();
									mp = null;
									if(animationDrawable!=null) animationDrawable.stop();
									iv.setImageResource(R.drawable.l3);	
								}
							});
						}else{
							if (mp!=null && mp.isPlaying()){
								mp.pause();
								animationDrawable.stop();
								iv.setImageResource(R.drawable.l3);	
							}else{
								mp.start();
								iv.setImageResource(R.drawable.userplay);
								animationDrawable= (AnimationDrawable) iv.getDrawable();
								animationDrawable.start();
							}
						}
						ref_url = audio_url;
					} catch (IOException e) {
						Log.e("", e.getMessage().toString());
						e.printStackTrace();
					}
				}
			});
		}else if(type == 5){ // 对方发送的文本信息
			// Partner text uses the same avatar choice and emoji sizing as the other branches, and
			// its text is not null-checked.
			v = inflater.inflate(R.layout.messageinfocom, null);
			TextView tv=(TextView)v.findViewById(R.id.tv_show_comemsg);
			ImageView headshow = (ImageView)v.findViewById(R.id.iv_user_photo);
			if(op_icon.equals("0")){
	    		headshow.setBackgroundResource(R.drawable.self60_1);
	    	}else if(op_icon.equals("1")){
	    		headshow.setBackgroundResource(R.drawable.self60_2_0);
	    	}else if(op_icon.equals("2")){
	    		headshow.setBackgroundResource(R.drawable.self60_2_1);
	    	}else if(op_icon.equals("3")){
	    		headshow.setBackgroundResource(R.drawable.self60_3_0);
	    	}else if(op_icon.equals("4")){
	    		headshow.setBackgroundResource(R.drawable.self60_3_1);
	    	}else if(op_icon.equals("5")){
	    		headshow.setBackgroundResource(R.drawable.self60_4_0);
	    	}else if(op_icon.equals("6")){
	    		headshow.setBackgroundResource(R.drawable.self60_4_1);
	    	}else if(op_icon.equals("7")){
	    		headshow.setBackgroundResource(R.drawable.self60_5_0);
	    	}else if(op_icon.equals("8")){
	    		headshow.setBackgroundResource(R.drawable.self60_5_1);
	    	}else if(op_icon.equals("")){
	    		headshow.setBackgroundResource(R.drawable.self60_1);
	    	}else{
	    		imgloader.load(headshow, op_icon);
	    	}
			String zhengze = "/:[^一-龥/]+";    				
			int emotion_width = 60;
			Log.e("", screenWidth+"screenWidth");
			if(screenWidth>1000){
				emotion_width = 270;
			}else if(screenWidth>700){
				emotion_width = 90;  
			}else if(screenWidth<350){
				emotion_width = 36;
			}else{
				emotion_width=60;
			}
			SpannableString ss = ExpressionUtil.getExpressionString(BottleChatNewActivity.this, msg.getName(), zhengze, emotion_width);
			tv.setText(ss);
		}
		
		// Every bubble gets msg_id as its tag. Position -1 appends and scrolls to the bottom; any
		// other position is passed to addItem without scrolling.
		if(v!=null){
			v.setTag(msg_id);
			if(position==-1){
				elasticScrollView.addItem(v);
				ScrollBottom();
			}
			else 
				elasticScrollView.addItem(v,position);
		}
		return v;
    }
    
    
    
	/**
	 * Shows the network-error text passed from worker threads, on the main thread.
	 */
	final Handler errorHandler=new Handler(){
		public void handleMessage(Message message){
			//显示网络错误提示
			String str=message.obj.toString();
 		     Toast.makeText(BottleChatNewActivity.this,str,Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Replaces the whole list with a fresh first page. The raw reply is cached under the partner
	 * id so the next init can draw it before the network answers.
	 */
	final Handler descHandler=new Handler(){
		public void handleMessage(Message message){
			elasticScrollView.clearItems();
			String str=message.obj.toString(); 
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(opuserid, str);
			editor.commit();
			Log.e("", "json="+str);
			addView(str);		
		}
	};
	/*处理录音上传结果*/
	final Handler audioRecordHandler=new Handler(){
		// Moves the upload reply onto the main thread, where OnReceiveAudioRes starts the thread
		// that posts the voice reply.
		public void handleMessage(Message message){
			String resp=(String)message.obj;
			OnReceiveAudioRes(resp);
		}		
	};
	
	/**
	 * Receives failed uploads from uploadAudioFile; the message's obj is the error view.
	 */
	final Handler httpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj.getClass()==TextView.class){
				
			}else{
				String resp = (String)msg.obj;
				try {
					JSONObject json = new JSONObject(resp);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}      		
		}
	};
	
	/**
	 * Carries the bubble view and its audio source from the download thread to AudioHandler.
	 */
	public final class AudioHolder { 
		public View view = null;
		public String url;
	}
	
	final Handler AudioHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BottleChatNewActivity.AudioHolder ah = (BottleChatNewActivity.AudioHolder)msg.obj;
			OnReceiveAudio(ah);
		}
	};
	
	/**
	 * Runs on the main thread after a download attempt. It decides success by asking the cache
	 * whether the file exists, not by any result from the download.
	 */
	private void OnReceiveAudio(AudioHolder ah){
		TextView loading = (TextView)ah.view.findViewById(R.id.audio_loading);
		// A missing file turns the loading label into a failure text; otherwise the label is
		// hidden, which also lets clicks through.
		if(!audioCache.isExit(ah.url)){
			loading.setText("下载失败");
		}else{
			loading.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	/**
	 * Handles the reply to both text and voice sends. Result 556 shows the blocked-account toast;
	 * any other result shows nothing.
	 */
	final Handler sendHandler=new Handler(){
		public void handleMessage(Message message){
			String replyReturn=message.obj.toString();		
			Log.e("","replyReturn="+replyReturn);
			try {
				JSONObject json=new JSONObject(replyReturn);
				if(json.getInt("result")==556){//漂流瓶被封号
					if(json.has("body")){		
						String time="";
						int endtime=json.getJSONObject("body").getInt("blockendtime");
						// Multiplying by 1000L makes the product a long. With an int, any
						// blockendtime above 2147483 would overflow before conversion.
						long lo=endtime*1000L;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
						Date date = new Date(lo);
						time = formatter.format(date);
						time="您的账号因发表不当内容被举报，在"+time+"之前将无法使用传纸条功能"; 
						Toast.makeText(BottleChatNewActivity.this,time,Toast.LENGTH_LONG).show();
					}else{
						String time="您的账号因发表不当内容被举报，暂时无法使用传纸条功能";
						Toast.makeText(BottleChatNewActivity.this,time,Toast.LENGTH_LONG).show();
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whatever the result, even after a parse failure. bottleid goes back to "0" and
			// the stored bottle_content is cleared.
			bottleid="0";
			usercontent=null;
			SharedPreferences.Editor editor=sp.edit();
			editor.putString("bottle_content", usercontent);
			editor.commit();
		}
	};
	
	/**
	 * Tag type for error icons. sq_id and type are set by the record handler; text and date are
	 * not set in this class.
	 */
	final public class ViewHolder{
		public Integer sq_id = null;
		public Integer type = 1;
		public String text;
		public TextView date;
	}
	
	/**
	 * Adds pushed partner messages to the open conversation and marks the bottle list as changed.
	 */
	class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent data) {
			Log.i("WechartActivity", "action = " + data.getAction());
			if(data.getAction().equals(MESSAGEACT)){
				Bundle bundle = data.getBundleExtra("holder");
				MessageHolder holder = (MessageHolder) bundle.getSerializable("message");
				String jsondata = holder.getJson();
				String cmd = holder.getCmd();
				// Only the AdminBottleForward command is handled; every other command is only
				// logged.
				if(cmd.equals("AdminBottleForward")) {
					try{
						JSONObject json=new JSONObject(jsondata);
						String content= json.getString("content");
						String createtime=json.getString("createtime");
						String opicon = json.getString("opicon");
						String op_location = json.getString("oplocation");
						int type = json.getInt("type");
						final String refer = json.getString("refer");
						int opsex = json.getInt("opsex");
						String op_name = json.getString("opname");
						int opUserid_new = json.getInt("opuserid");
						int usrid = json.getInt("userid");
						// opuserid must hold a decimal integer here, or parseInt throws. A push
						// from another user adds no bubble but still sets the change flag below.
						if(opUserid_new==Integer.parseInt(opuserid)){
							ChatSettings tMessage = new ChatSettings();
							tMessage.setName(content);
							if(type==1){ // 文本
								tMessage.setMode(5);
							}else if( type == 2){ // 语音
								tMessage.setMode(2);
							}
							tMessage.setDetail(refer);
							tMessage.setVoice(createtime);
							
							// Same milliseconds-to-seconds and 300-second divider rule as the send
							// paths, applied to the pushed createtime.
							Long messageTime = Long.valueOf(createtime);
							if(messageTime>9999999999L) messageTime = messageTime/1000;
							if (preMessageTime>0 && Math.abs(messageTime-preMessageTime)>300){
								addTimeSplit(messageTime, -1);
							}
							preMessageTime = messageTime;           
							//存入本地记录
							SharedPreferences.Editor editor=sp.edit();
							editor.putLong("stored_time", messageTime);
							editor.commit();
							String openid = HttpConfig.getOpenid(BottleChatNewActivity.this);
							tMessage.setTone(openid);
							// The tone is set to the openid, so a pushed message of type 1 or 2
							// takes the partner text or voice branch.
							View send_view = BottleChatNewActivity.this.addView(tMessage,-1,1);
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("bottlelist_is_changed", true);
						editor.commit();
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				Log.i("BottleChatNewActivity", "jsondata = " + jsondata);
			}
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared first because init draws the cached history again and refetches it.
		elasticScrollView.clearItems();
		init();
		// Reports the resume to the two statistics services; onPause reports the matching pause.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
		Log.e("resume", "OnResume");
		super.onResume();
		final Handler mHandler = new Handler();
		Runnable mRunnable = new Runnable()  
        {      
               @Override      
               public void run()  
               {   
            	   Intent intent = new Intent();
            	   intent.setAction("update_page");
            	   intent.putExtra("page", 3);
            	   getApplicationContext().sendBroadcast(intent);
               }  
        };       
        // After 500 ms, sends the update_page broadcast with page 3 through the application
        // context.
        mHandler.postDelayed(mRunnable,500); //0.5s后开始执行
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the single registration in onCreate.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}
}
