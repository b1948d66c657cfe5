/*
 * Shows a one-to-one conversation about a single drift bottle with one partner, and lets the user
 * reply with text, inline emoji or recorded voice. On start, init reads the partner id and bottle
 * id from the robot_talk preferences and draws any cached history JSON stored under the partner
 * id. getBasicInfo then fetches the newest ten entries from the bottle API on a worker thread, and
 * descHandler caches and redraws them. Each network call runs on its own thread and returns its
 * result through one of the Handler fields, so view changes are made on the main thread. Outgoing
 * text is drawn before its request is sent; voice is recorded, uploaded, then announced with
 * replyBottleV2; pushed messages arrive through ChatReceiver. Playback state (mp, ref_url,
 * animationDrawable) is shared by every audio bubble, so starting one clip stops the clip that was
 * loaded before.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漂流瓶单条消息页面
 */
@SuppressLint("SimpleDateFormat")
public class BottleChatActivity extends Activity {

    /**
     * Display width in pixels; it picks the emoji span size in the send handler and in both
     * addView methods.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The robot_talk preferences file. It holds the partner and bottle ids, the cached history
     * JSON keyed by partner id, the icon codes, the pending-bottle keys and the descStart paging
     * offset.
     */
    private SharedPreferences sp;
    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;
    private GridView gridView4;
    private EditText et_msg_info;
    private ViewPager viewPager; // 用来放置表情
    private ImageView page0;
    private ImageView page1;
    private ImageView page2;
    private ImageView page3;
    /**
     * Parallel arrays: expressionImages[i] is the drawable drawn for the text
     * expressionImageNames[i]. Page 0 uses the unsuffixed pair and pages 1 to 3 use the numbered
     * pairs; all are filled from EmotionData each time the emoji button is released.
     */
    private int[] expressionImages;
    private String[] expressionImageNames;
    private int[] expressionImages1;
    private String[] expressionImageNames1;
    private int[] expressionImages2;
    private String[] expressionImageNames2;
    private int[] expressionImages3;
    private String[] expressionImageNames3;
    /**
     * The four emoji pages in ViewPager order, rebuilt by initViewPager each time the panel opens.
     */
    private ArrayList<GridView> grids;
    private String lastestContent;
    /**
     * Seconds timestamp of the last message added; 0 means none yet, which suppresses the time
     * divider before the first message. The send, record, history and broadcast paths all update
     * it, so the divider check compares against whichever of them ran last.
     */
    private long preMessageTime;
    /**
     * Broadcast action that ChatReceiver is registered for in onCreate.
     */
    public static final String MESSAGEACT = "chat_message";

    /**
     * Downloads incoming voice clips and maps each URL to a local path; its isExit result tells
     * OnReceiveAudio whether the download produced a file.
     */
    private AudioCache audioCache;

    /**
     * The single player shared by every audio bubble; null means nothing is loaded. Completion
     * listeners release it and set it back to null, so the next tap builds a new one.
     */
    private MediaPlayer mp = null;
    /**
     * onRecord(true) starts capture; onRecord(false) stops it and returns the duration used for
     * the bubble.
     */
    private Recording rec;

    /**
     * Partner's user id, loaded from bottle_uid. It is sent with every request and keys the cached
     * history JSON. It also decides which history rows use the outgoing layouts, and ChatReceiver
     * parses it as an int.
     */
    private String opuserid;
    /**
     * Bottle being answered. "0" is the value kept when no bottleid is stored, and the value
     * restored after sendHandler handles a reply.
     */
    private String bottleid = "0";
    private String usercontent = null;
    private String usericon;
    private ElasticScrollView elasticScrollView = null;

    /**
     * The running animation of whichever bubble started playing last. Pause and stop calls act on
     * it, so it is reassigned every time a bubble starts.
     */
    AnimationDrawable animationDrawable;
    boolean sdCardExist = true;
    /**
     * URL of the clip last tapped. A tap on a bubble whose URL equals it toggles pause and resume
     * on mp; a tap on any other URL stops mp and replaces it.
     */
    private String ref_url = null;

    /**
     * Loads partner avatars whenever the stored icon code is not one of the built-in values "0" to
     * "8" or the empty string.
     */
    private AsynImageLoader imgloader;
    public final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);
    /**
     * Runs on the main thread with the raw body of a replyBottleV2 response, for both text and
     * voice sends. It only reacts to result 556. It then resets bottleid, usercontent and
     * bottle_content for every response, so later text sends use bottleid "0" until init or
     * OnReceiveAudioRes reloads it.
     */
    final Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String replyReturn = msg.obj.toString();
            Log.e("", "replyReturn=" + replyReturn);
            JSONObject json;
            try {
                json = new JSONObject(replyReturn);
                int result = json.getInt("result");
                // Result 556 may carry body.blockendtime in seconds. The toast tells the user the
                // account was reported for improper content, and it names the end time when one is
                // given.
                if (result == 556) {
                    if (json.has("body")) {
                        JSONObject body = json.getJSONObject("body");
                        int blockendtime = body.getInt("blockendtime");
                        // Widened to long before multiplying, so the millisecond value cannot
                        // overflow int. For example, 2,000,000,000 s becomes 2,000,000,000,000 ms,
                        // far beyond the int range.
                        long blockendtimel = blockendtime;
                        blockendtimel = blockendtimel * 1000;
                        // The pattern uses hh, the 12-hour hour field, with no AM/PM marker.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy年MM月dd日 hh:mm");
                        Date date = new Date(blockendtimel);
                        String resultTime = sdf.format(date);
                        String message = "您的账号因发表不当内容被举报，在"
                                + resultTime + "之前将无法使用传纸条功能";
                        Toast.makeText(BottleChatActivity.this, message,
                                Toast.LENGTH_LONG).show();
                    } else {
                        String message = "您的账号因发表不当内容被举报，暂时无法使用传纸条功能";
                        Toast.makeText(BottleChatActivity.this, message,
                                Toast.LENGTH_LONG).show();
                    }
                }

            } catch (JSONException e1) {
                // A malformed body is only logged; the reset below still runs.
                e1.printStackTrace();
            }
            // Reached after every response, whether or not it carried 556 or parsed.
            bottleid = "0";
            usercontent = null;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("bottle_content", null);
            editor.commit();
        }
    };
    /**
     * Shows the string it receives as a long toast. The protocol and I/O catch blocks of the send
     * threads post the network-busy text here.
     */
    final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String errorString = msg.obj.toString();
            Toast.makeText(BottleChatActivity.this, errorString,
                    Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Logs the response it receives and changes no state.
     */
    final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String replyReturn = msg.obj.toString();
            Log.e("", "replyreturn=" + replyReturn);
        }
    };
    /**
     * Receives the desc response from getBasicInfo. It stores the raw JSON under the partner id
     * before rendering, so the next init can draw this history at once from the cache without
     * waiting for the network.
     */
    final Handler descHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = msg.obj.toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(opuserid, json);
            editor.commit();
            Log.e("", "json=" + json);
            addView(json);
        }
    };

    /**
     * Receives upload failures from uploadAudioFile, whose message object is replaced by the
     * bubble's error view. The branch compares the exact runtime class with TextView.class, so a
     * TextView subclass does not take the first branch.
     */
    final Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj.getClass() == TextView.class) {

            } else {
                String info = (String) msg.obj;
                JSONObject json;
                try {
                    json = new JSONObject(info);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Hands the upload thread's server response to OnReceiveAudioRes on the main thread.
     */
    final Handler audioRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resp = (String) msg.obj;
            OnReceiveAudioRes(resp);
        }
    };
    /**
     * Hands a finished background download to OnReceiveAudio on the main thread, carrying the URL
     * and the bubble it belongs to.
     */
    final Handler AudioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AudioHolder ah = (AudioHolder) msg.obj;
            OnReceiveAudio(ah);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because a window feature cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bottle_chat);

        // Opened before init runs, because init reads the partner and bottle ids and the cached
        // history from this file.
        sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取手机屏幕分辨率
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imgloader = new AsynImageLoader(BottleChatActivity.this);
        // The KeyboardLayout is found in the parent activity's layout, so this activity has to be
        // hosted inside a parent and getParent() must not be null here. State -3 from that layout
        // scrolls the conversation to the bottom; other states are ignored.
        KeyboardLayout mainView = (KeyboardLayout) this.getParent()
                .findViewById(R.id.keyboardLayout);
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
        // init runs before the receiver is registered, so opuserid is set before ChatReceiver can
        // compare against it.
        init();
        receiver = new ChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MESSAGEACT);
        // Unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);

    }

    /**
     * Fetches the newest page of history (method desc, start 0, num 10) on a worker thread and
     * hands a 200 response to descHandler. It also resets descStart to 0, which the
     * pull-to-refresh listener advances by ten per refresh, so paging restarts whenever this runs.
     * Any other status, or an exception, leaves the screen as it was.
     */
    private void getBasicInfo() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                String url = "http://api.server.example/api.php?cmd=bottle";
                HttpPost hp = new HttpPost(url);
                DefaultHttpClient dhc = new DefaultHttpClient();
                // Both the connect timeout and the read timeout are 5000 ms, so an unreachable
                // server ends this thread's request within seconds.
                dhc.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                dhc.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 5000);
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                String openid = HttpConfig.getOpenid(BottleChatActivity.this);
                params2.add(new BasicNameValuePair("openid", openid));
                params2.add(new BasicNameValuePair("channelid", "2001"));
                params2.add(new BasicNameValuePair("method", "desc"));
                params2.add(new BasicNameValuePair("opuserid", opuserid));

                int start = 0;
                params2.add(new BasicNameValuePair("start", start + ""));
                // Same robot_talk file as sp, opened again through the activity context.
                SharedPreferences pref = getSharedPreferences("robot_talk",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("descStart", start);
                editor.commit();
                int num = 10;
                params2.add(new BasicNameValuePair("num", num + ""));
                try {
                    hp.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
                    HttpResponse hr = dhc.execute(hp);
                    if (hr.getStatusLine().getStatusCode() == 200) {
                        String str = EntityUtils.toString(hr.getEntity());
                        Message m = descHandler.obtainMessage(1, str);
                        descHandler.sendMessage(m);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Releases the client's connections whether the request succeeded, failed or
                    // threw.
                    dhc.getConnectionManager().shutdown();
                }

            }
        };
        thread.start();
    }

    /**
     * Resets per-bottle state, reads the partner and bottle ids, draws cached history, starts the
     * fresh fetch and wires every control. onCreate and onResume both call it, and onResume clears
     * the list first. On a fresh launch it therefore runs twice, each time issuing another desc
     * request and setting the listeners again.
     */
    private void init() {
        usercontent = null;
        bottleid = "0";
        usericon = null;
        lastestContent = "";
        opuserid = sp.getString("opuserid", null);
        // The partner id used everywhere comes from bottle_uid; it replaces the value read just
        // before it.
        opuserid = sp.getString("bottle_uid", null);
        Log.e("", "opuserid=" + opuserid);
        // Without a stored bottleid, the default "0" set above stays.
        if (sp.getString("bottleid", null) != null)
            bottleid = sp.getString("bottleid", null);
        Log.e("", "bottleid=" + bottleid);

        // A new Recording and a new AudioCache are created on each init.
        rec = new Recording(BottleChatActivity.this);
        audioCache = new AudioCache();
        elasticScrollView = (ElasticScrollView) findViewById(R.id.bc_contain_msg);
        et_msg_info = (EditText) findViewById(R.id.bc_msgInfo);
        viewPager = (ViewPager) findViewById(R.id.bc_viewpager);

        // Cached history for this partner, written by descHandler, is drawn first, so the screen
        // is filled before the network answers.
        String str = sp.getString(opuserid, null);
        if (str != null) {
            addView(str);
        }
        getBasicInfo();

        // Both a click and a touch bring the list to the bottom and close the emoji panel. The
        // touch listener returns false, so the EditText still handles the touch itself and can
        // take focus.
        et_msg_info.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                showKeyboard();
            }

        });
        et_msg_info.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard();
                return false;
            }
        });

        // Switches the bottom bar to voice mode. It hides the text row, shows the press-to-talk
        // row, closes the emoji panel and hides the soft keyboard if a view has focus.
        // btn_keyboard below swaps only the two rows back.
        ImageButton to_voice = (ImageButton) findViewById(R.id.to_voice);
        to_voice.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                findViewById(R.id.bc_rl_bottom).setVisibility(View.GONE);
                findViewById(R.id.rl_bottom_i).setVisibility(View.VISIBLE);
                // 表情框消失
                viewPager.setVisibility(View.GONE);
                findViewById(R.id.bc_page_select).setVisibility(View.GONE);
                // getCurrentFocus() can be null when no view holds focus, so the window token is
                // fetched only when one does.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) BottleChatActivity.this
                            .getSystemService(BottleChatActivity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        ImageButton btn_keyboard = (ImageButton) findViewById(R.id.btn_keyboard);
        btn_keyboard.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                findViewById(R.id.bc_rl_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_bottom_i).setVisibility(View.GONE);
            }
        });
        ImageButton voice = (ImageButton) findViewById(R.id.voice);

        // Press-to-talk: ACTION_DOWN starts recording and ACTION_UP stops it and sends; moves are
        // ignored. Returning false leaves the touch to the button's own handling.
        voice.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // Pauses any clip that is playing before recording begins.
                        stopAudio();
                        ImageButton record = (ImageButton) v;
                        Drawable release = getResources().getDrawable(
                                R.drawable.release);
                        record.setImageDrawable(release);

                        rec.onRecord(true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:

                    ImageButton record = (ImageButton) v;
                    Drawable d = getResources().getDrawable(R.drawable.press2talk);
                    record.setImageDrawable(d);

                    try {
                        Log.i("MediaRecorder", "doing stop");
                        // onRecord(false) stops the recorder and gives the clip length. A length
                        // of 0 or less means no bubble and no upload follow.
                        Integer duration = rec.onRecord(false);
                        if (duration <= 0) {
                            Toast toast = Toast.makeText(
                                    BottleChatActivity.this, "说话时间太短", 2000);
                            toast.show();
                            return true;
                        }
                        // Caps the length at 100, which also limits the bubble's right padding in
                        // addView to 100 + 25 = 125 px.
                        if (duration > 100)
                            duration = Integer.valueOf(100);
                        // This local sp shadows the robot_talk field for the rest of the block, so
                        // stored_time below is written to the recNum file, not to robot_talk.
                        SharedPreferences sp = getSharedPreferences("recNum",
                                Activity.MODE_PRIVATE);
                        int num = sp.getInt("num", 0);
                        // The clip path is rebuilt here from the recNum counter, as rec_<num>.amr
                        // under records on external storage; for num 3 it ends in
                        // /records/rec_3.amr.
                        String audio_url = Environment
                                .getExternalStorageDirectory()
                                + "/records/rec_" + num + ".amr";
                        ChatSettings msg = new ChatSettings();
                        msg.setDetail(audio_url);
                        msg.setLevel(duration);
                        // Mode 4 makes addView draw an outgoing voice bubble that plays from this
                        // local path.
                        msg.setMode(4);

                        String time = String.valueOf(System.currentTimeMillis());
                        Long messageTime = Long.valueOf(time);
                        // Normalizes to seconds. Any current time in milliseconds is above
                        // 9999999999, so it is divided by 1000; for example, 12,345,678,901,234
                        // becomes 12,345,678,901.
                        if (messageTime > 9999999999l) {
                            messageTime = messageTime / 1000;
                        }
                        // A time divider is inserted when there was a previous message and more
                        // than 300 s (5 × 60) have passed. Previous 1,000 and now 1,400 differ by
                        // 400, so a divider goes in; 1,000 and 1,200 differ by 200, so none does.
                        if ((preMessageTime > 0)
                                && (Math.abs(messageTime - preMessageTime) > 5 * 60)) {
                            addTimeSplit(messageTime, -1);
                        }
                        preMessageTime = messageTime;
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("stored_time", messageTime);
                        editor.commit();
                        // Sent voice bubbles use id 1. The same id goes into the error view's
                        // holder and into the upload, whose failure message carries it in arg2.
                        int msg_id = 1;
                        // Position -1 appends at the end and scrolls to the bottom.
                        View send_view = addView(msg, -1, msg_id);
                        View err = send_view.findViewById(R.id.error);

                        View err_view = err;
                        // The holder on the error view records the message id and type 4, so code
                        // that reads the view's tag can tell which voice message it belongs to.
                        BottleChatActivity.ViewHolder vh = new BottleChatActivity.ViewHolder();

                        vh.sq_id = msg_id;

                        vh.type = 4;
                        err_view.setTag(vh);
                        ScrollBottom();
                        // The upload runs on its own thread; the bubble is already visible
                        // whatever the upload's outcome.
                        uploadAudioFile(audio_url, msg_id, err_view);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
                }
                return false;
            }
        });
        // 表情按钮点击
        ImageButton emoji = (ImageButton) findViewById(R.id.bc_more_action);

        // ACTION_DOWN hides the soft keyboard. ACTION_UP loads the four emoji sets and page
        // indicators and toggles the panel. Returning true consumes the whole gesture, so the
        // button gets no ordinary click.
        emoji.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) BottleChatActivity.this
                                .getSystemService(BottleChatActivity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // 动态加载emoji
                    gridView1 = (GridView) findViewById(R.id.emoGrid);
                    gridView2 = (GridView) findViewById(R.id.emoGrid2);
                    gridView3 = (GridView) findViewById(R.id.emoGrid3);
                    gridView4 = (GridView) findViewById(R.id.emoGrid4);
                    expressionImages = EmotionData.emojiImages[0];
                    expressionImageNames = EmotionData.emojiNames[0];
                    expressionImages1 = EmotionData.emojiImages[1];
                    expressionImageNames1 = EmotionData.emojiNames[1];
                    expressionImages2 = EmotionData.emojiImages[2];
                    expressionImageNames2 = EmotionData.emojiNames[2];
                    expressionImages3 = EmotionData.emojiImages[3];
                    expressionImageNames3 = EmotionData.emojiNames[3];
                    page0 = (ImageView) findViewById(R.id.bc_page0_select);
                    page1 = (ImageView) findViewById(R.id.bc_page1_select);
                    page2 = (ImageView) findViewById(R.id.bc_page2_select);
                    page3 = (ImageView) findViewById(R.id.bc_page3_select);

                    // Opening the panel marks page 0 in the indicator and gives the pager a new
                    // adapter built from freshly inflated grids.
                    if (viewPager.getVisibility() == View.GONE) {
                        findViewById(R.id.bc_viewpager).setVisibility(
                                View.VISIBLE);
                        findViewById(R.id.bc_page_select).setVisibility(
                                View.VISIBLE);
                        page0.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_focused));
                        page1.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page2.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        page3.setImageDrawable(getResources().getDrawable(
                                R.drawable.page_unfocused));
                        // 用于自定义表情
                        initViewPager();
                    } else {
                        viewPager.setVisibility(View.GONE);
                        findViewById(R.id.bc_page_select).setVisibility(
                                View.GONE);
                    }
                    break;
                }

                return true;
            }
        });
        // 发送数据按钮
        ImageButton send = (ImageButton) findViewById(R.id.bc_send_msginfo);
        // Draws the outgoing text bubble at once, clears the input, then posts replyBottleV2 with
        // type 1 on a worker thread. The bubble is inflated before the empty check, so for empty
        // input it is discarded and only the toast appears.
        send.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {

                // Declared final so the worker thread below sends the text as it was at click
                // time, after the field has been cleared.
                final String messagecontent = et_msg_info.getText().toString();

                LayoutInflater inflater = LayoutInflater
                        .from(BottleChatActivity.this);
                View view = inflater.inflate(R.layout.messageto, null);
                ImageView headshow = (ImageView) view
                        .findViewById(R.id.iv_user_photo);
                ImageView unuse = (ImageView) view
                        .findViewById(R.id.btn_to_teach);
                unuse.setVisibility(View.GONE);
                // The user's own avatar is a file in the image directory; without it, the default
                // self60_1 drawable is used.
                String path = HttpConfig.getImgDirectory()
                        + "/qlimguserIcon.png";
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    headshow.setImageBitmap(bmp);
                } else {
                    headshow.setBackgroundResource(R.drawable.self60_1);
                }
                TextView tv = (TextView) view.findViewById(R.id.tv_show_tomsg);
                if (messagecontent.equals("")) {
                    Toast userInfoNo = Toast.makeText(BottleChatActivity.this,
                            "发送内容不能为空", Toast.LENGTH_LONG);
                    userInfoNo.show();
                } else {
                    // 聊天内容添加表情并显示
                    String zhengze = "/:[^一-龥/]+";
                    // Emoji size for this path: 60 by default, 90 above 700 px width, 36 below 350
                    // px. Unlike addView, widths above 1000 are not raised to 270. On a 1080 px
                    // screen, a just-sent bubble therefore uses 90 while the same message redrawn
                    // later uses 270.
                    int emotion_width = 60;
                    Log.e("", screenWidth + "screenWidth");
                    if (screenWidth > 700) {
                        emotion_width = (int) (emotion_width * 1.5);
                    } else if (screenWidth < 350) {
                        emotion_width = (int) (emotion_width * 0.6);
                    }
                    SpannableString ss = ExpressionUtil
                            .getExpressionString(BottleChatActivity.this,
                                    messagecontent, zhengze, emotion_width);
                    tv.setText(ss);

                    String time = String.valueOf(System.currentTimeMillis());
                    Long messageTime = Long.valueOf(time);
                    if (messageTime > 9999999999l) {
                        messageTime = messageTime / 1000;
                    }
                    if ((preMessageTime > 0)
                            && (Math.abs(messageTime - preMessageTime) > 5 * 60)) {
                        addTimeSplit(messageTime, -1);
                    }
                    preMessageTime = messageTime;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("stored_time", messageTime);
                    editor.commit();

                    // The bubble is added directly rather than through addView, so no msg_id tag
                    // is set on it.
                    elasticScrollView.addItem(view);
                    ScrollBottom();
                    et_msg_info.setText("");
                    new Thread(new Runnable() {
                        public void run() {
                            String url = "http://api.server.example/api.php?cmd=bottle";
                            HttpPost hp = new HttpPost(url);
                            DefaultHttpClient dhc = new DefaultHttpClient();
                            dhc.getParams().setParameter(
                                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                                    5000);
                            dhc.getParams().setParameter(
                                    CoreConnectionPNames.SO_TIMEOUT, 5000);
                            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                            String openid = HttpConfig
                                    .getOpenid(BottleChatActivity.this);
                            params2.add(new BasicNameValuePair("openid", openid));
                            params2.add(new BasicNameValuePair("channelid",
                                    "2001"));
                            params2.add(new BasicNameValuePair("method",
                                    "replyBottleV2"));
                            params2.add(new BasicNameValuePair("opuserid",
                                    opuserid));
                            params2.add(new BasicNameValuePair("content",
                                    messagecontent));
                            params2.add(new BasicNameValuePair("bottleid",
                                    bottleid));
                            // Text is sent as type 1 with an empty refer; the voice path sends
                            // type 2 with the uploaded path in refer.
                            params2.add(new BasicNameValuePair("type", "1"));
                            params2.add(new BasicNameValuePair("refer", ""));
                            try {
                                hp.setEntity(new UrlEncodedFormEntity(params2,
                                        "UTF-8"));
                                HttpResponse hr = dhc.execute(hp);
                                // Only a 200 response reaches sendHandler and sets
                                // bottlelist_is_changed; any other status is dropped without a
                                // message.
                                if (hr.getStatusLine().getStatusCode() == 200) {
                                    String str = EntityUtils.toString(hr
                                            .getEntity());
                                    Message m = sendHandler.obtainMessage(1,
                                            str);
                                    sendHandler.sendMessage(m);

                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean("bottlelist_is_changed",
                                            true);
                                    editor.commit();
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (ClientProtocolException e) {
                                // Protocol and I/O failures post the network-busy toast text; an
                                // encoding failure is only logged.
                                String str = "网络繁忙，请检查您的网络连接";
                                Message m = errorHandler.obtainMessage(1, str);
                                errorHandler.sendMessage(m);
                                e.printStackTrace();
                            } catch (IOException e) {
                                String str = "网络繁忙，请检查您的网络连接";
                                Message m = errorHandler.obtainMessage(1, str);
                                errorHandler.sendMessage(m);
                                e.printStackTrace();
                            } finally {
                                dhc.getConnectionManager().shutdown();
                            }

                        }
                    }).start();

                }

            }
        });

        // Back is delegated to the hosting IndexActivity.
        ImageButton back = (ImageButton) findViewById(R.id.bc_back);
        back.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                IndexActivity index = (IndexActivity) getParent();
                index.handleBackKey();
            }
        });

        // Handles a page of older history from pull-to-refresh. Rows whose opuserid equals this
        // screen's partner id get mode 0 with an empty tone for type 1 (outgoing text layout) and
        // mode 4 for type 2. Other rows get mode 5 for text and 2 for voice. Each view is inserted
        // at position 1 instead of appended, and finishRefresh runs only when parsing succeeds.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String bottleReturn = msg.obj.toString();
                Log.e("tag", "handlermessage=" + bottleReturn);
                JSONObject json;
                try {
                    json = new JSONObject(bottleReturn);
                    String opicon = json.getString("opicon");
                    String icon = json.getString("icon");
                    JSONArray list = json.getJSONArray("user_bottle_list");

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject camp = list.getJSONObject(i);
                        String content = camp.getString("content");
                        String listopuserid = camp.getString("opuserid");
                        int type = camp.getInt("type");
                        String refer = camp.getString("ref");
                        ChatSettings tMessage = new ChatSettings();
                        tMessage.setName(content);
                        tMessage.setDetail(refer);
                        String openid = HttpConfig
                                .getOpenid(BottleChatActivity.this);
                        // The tone is set to openid so it is non-empty, because addView uses an
                        // empty tone, not the mode, to choose the outgoing text layout.
                        tMessage.setTone(openid);

                        final LayoutInflater inflater = LayoutInflater
                                .from(BottleChatActivity.this);
                        if (listopuserid.equals(opuserid)) {

                            if (type == 1) {
                                tMessage.setTone("");
                                tMessage.setMode(0);
                            } else if (type == 2) {
                                tMessage.setMode(4);
                            }
                        } else {
                            if (type == 1) {
                                tMessage.setMode(5);
                            } else if (type == 2) {
                                tMessage.setMode(2);
                            }

                        }
                        addView(tMessage, 1, 1);
                    }
                    elasticScrollView.finishRefresh();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
        // Each refresh advances descStart by ten before requesting, so successive refreshes ask
        // for start 10, 20, 30, until getBasicInfo resets it to 0.
        elasticScrollView
                .setonRefreshListener(new ElasticScrollView.RefreshListener() {
                    @Override
                    public void onRefresh() {

                        Thread thread = new Thread(new Runnable() {

                            public void run() {

                                String url = "http://api.server.example/api.php?cmd=bottle";
                                HttpPost hp = new HttpPost(url);
                                DefaultHttpClient dhc = new DefaultHttpClient();
                                dhc.getParams()
                                        .setParameter(
                                                CoreConnectionPNames.CONNECTION_TIMEOUT,
                                                5000);
                                dhc.getParams()
                                        .setParameter(
                                                CoreConnectionPNames.SO_TIMEOUT,
                                                5000);
                                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                                String openid = HttpConfig
                                        .getOpenid(BottleChatActivity.this);
                                params2.add(new BasicNameValuePair("openid",
                                        openid));
                                params2.add(new BasicNameValuePair("channelid",
                                        "2001"));
                                params2.add(new BasicNameValuePair("method",
                                        "desc"));
                                SharedPreferences pref = getSharedPreferences(
                                        "robot_talk", Activity.MODE_PRIVATE);
                                int start = pref.getInt("descStart", 0);
                                start += 10;
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("descStart", start);
                                editor.commit();

                                int num = 10;
                                params2.add(new BasicNameValuePair("start",
                                        start + ""));
                                params2.add(new BasicNameValuePair("num", num
                                        + ""));
                                params2.add(new BasicNameValuePair("opuserid",
                                        opuserid));

                                try {
                                    hp.setEntity(new UrlEncodedFormEntity(
                                            params2, "UTF-8"));
                                    HttpResponse hr = dhc.execute(hp);
                                    if (hr.getStatusLine().getStatusCode() == 200) {
                                        String str = EntityUtils.toString(hr
                                                .getEntity());
                                        Message m = handler.obtainMessage(1,
                                                str);
                                        handler.sendMessage(m);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    // finishRefresh has to run on the main thread. On an exception
                                    // the refresh is ended here; on a 200 response it is ended by
                                    // the handler.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            elasticScrollView
                                                    .finishRefresh();
                                        }
                                    });
                                    e.printStackTrace();
                                } catch (ClientProtocolException e) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            elasticScrollView
                                                    .finishRefresh();
                                        }
                                    });
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            elasticScrollView
                                                    .finishRefresh();
                                        }
                                    });
                                    e.printStackTrace();
                                } finally {
                                    dhc.getConnectionManager().shutdown();
                                }
                            }
                        });
                        thread.start();

                    }
                });
    }

    /**
     * Builds one bubble from a ChatSettings and adds it to the list. An empty tone with any mode
     * but 4 gives the outgoing text layout. Otherwise mode 2 is an incoming voice bubble, 4 an
     * outgoing voice bubble and 5 incoming text. Any other combination, such as mode 0 with a
     * non-empty tone, builds nothing and returns null. Position -1 appends and scrolls; any other
     * value inserts at that index.
     */
    private View addView(ChatSettings msg, int position, Integer msg_id) {
        int type = msg.getMode();
        View v = null;
        String myicon = sp.getString("SELFICON", "");
        // OPICON is written by addView(String) from the latest desc response, so partner avatars
        // follow that response.
        String opicon = sp.getString("OPICON", "");
        final LayoutInflater inflater = LayoutInflater
                .from(BottleChatActivity.this);
        if ((msg.getTone().length() == 0) && (type != 4)) {
            v = inflater.inflate(R.layout.messageto, null);

            ImageView headshow = (ImageView) v
                    .findViewById(R.id.iv_user_photo);
            TextView tv = (TextView) v.findViewById(R.id.tv_show_tomsg);
            ImageView view = (ImageView) v
                    .findViewById(R.id.btn_to_teach);
            String path = HttpConfig.getImgDirectory() + "/qlimguserIcon.png";
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp != null) {
                headshow.setImageBitmap(bmp);
            } else {
                headshow.setBackgroundResource(R.drawable.self60_1);
            }
            String zhengze = "/:[^一-龥/]+";

            // Emoji size table: 270 above 1000 px width, 90 above 700, 36 below 350, else 60. For
            // a 720 px screen it is 60 × 1.5 = 90; for 320 px it is 60 × 0.6 = 36.
            int emotion_width = 60;
            if (screenWidth > 1000)
                emotion_width = 270;
            else if (screenWidth > 700)
                emotion_width = (int) (emotion_width * 1.5);
            else if (screenWidth < 350)
                emotion_width = (int) (emotion_width * 0.6);
            String text;
            // A null name is drawn as an empty bubble instead of being passed to ExpressionUtil.
            if (msg.getName() == null) {
                text = "";
            } else {
                text = msg.getName();
            }
            SpannableString ss = ExpressionUtil.getExpressionString(this, text,
                    zhengze, emotion_width);
            tv.setText(ss);
        } else {

            // Incoming voice: the download into audioCache starts at once on a worker thread, and
            // the loading label stays visible until AudioHandler reports the result.
            if (type == 2) {
                v = inflater.inflate(R.layout.audioinfobottle, null);
                ImageView headshow = (ImageView) v
                        .findViewById(R.id.iv_user_photo);

                // Icon codes "0" to "8" and the empty string map to built-in avatars; any other
                // value is passed to imgloader as an image address.
                if (opicon.equals("0")) {
                    headshow.setBackgroundResource(R.drawable.self60_1);
                } else if (opicon.equals("1")) {
                    headshow.setBackgroundResource(R.drawable.self60_2_0);
                } else if (opicon.equals("2")) {
                    headshow.setBackgroundResource(R.drawable.self60_2_1);
                } else if (opicon.equals("3")) {
                    headshow.setBackgroundResource(R.drawable.self60_3_0);
                } else if (opicon.equals("4")) {
                    headshow.setBackgroundResource(R.drawable.self60_3_1);
                } else if (opicon.equals("5")) {
                    headshow.setBackgroundResource(R.drawable.self60_4_0);
                } else if (opicon.equals("6")) {
                    headshow.setBackgroundResource(R.drawable.self60_4_1);
                } else if (opicon.equals("7")) {
                    headshow.setBackgroundResource(R.drawable.self60_5_0);
                } else if (opicon.equals("8")) {
                    headshow.setBackgroundResource(R.drawable.self60_5_1);
                } else if (opicon.equals("")) {
                    headshow.setBackgroundResource(R.drawable.self60_1);
                } else {
                    imgloader.load(headshow, opicon);
                }
                ImageView iv = (ImageView) v.findViewById(R.id.button_audio);
                final String audio_url = msg.getDetail();
                final TextView pb = (TextView) v
                        .findViewById(R.id.audio_loading);
                // The loading label is shown before the download starts and is hidden only by
                // OnReceiveAudio.
                pb.setVisibility(View.VISIBLE);
                final View tempv = v;
                new Thread(new Runnable() {
                    public void run() {
                        AudioHolder ah = new AudioHolder();
                        audioCache.downloadFromHttp(audio_url);
                        ah.url = audio_url;
                        ah.view = tempv;
                        Message msg = AudioHandler.obtainMessage(0, ah);
                        AudioHandler.sendMessage(msg);
                    }
                }).start();
                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            Log.e("", mp + "---mp");
                            // Taps are ignored while the loading label is visible, that is, until
                            // OnReceiveAudio hides it after a successful download. A failed
                            // download leaves the label visible, so that clip cannot be played.
                            if (pb.getVisibility() == View.VISIBLE)
                                return;

                            // Three cases share mp: nothing loaded, a different clip loaded, or
                            // this clip loaded. The first two create a new player from the cached
                            // local file and start it when preparation finishes; the third toggles
                            // pause and resume.
                            if (mp == null) {
                                Log.e("", "loading");
                                mp = new MediaPlayer();
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mplay) {
                                        pb.setVisibility(View.INVISIBLE);
                                        Log.e("", "prepare");
                                        mplay.start();
                                        iv.setImageResource(R.drawable.audioplay);
                                        animationDrawable = (AnimationDrawable) iv
                                                .getDrawable();
                                        animationDrawable.start();
                                    }
                                });
                                Log.e("",
                                        "audio data url"
                                                + audioCache
                                                        .getPath(audio_url));
                                // Plays the local copy from audioCache, not the remote URL.
                                mp.setDataSource(audioCache.getPath(audio_url));
                                mp.prepareAsync();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mplay) {
                                        // Completion releases the player and nulls mp, so the next
                                        // tap on any bubble starts from the nothing-loaded case.
                                        mplay.release();
                                        mp = null;
                                        if (animationDrawable != null)
                                            animationDrawable.stop();
                                        iv.setImageResource(R.drawable.play_icon3);
                                    }
                                });
                            } else if (!audio_url.equals(ref_url)) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                if (animationDrawable != null)
                                    animationDrawable.stop();
                                mp = null;
                                mp = new MediaPlayer();
                                mp.setDataSource(audioCache.getPath(audio_url));
                                mp.prepareAsync();

                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mplay) {
                                        mplay.start();
                                        iv.setImageResource(R.drawable.audioplay);
                                        animationDrawable = (AnimationDrawable) iv
                                                .getDrawable();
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
                            } else {
                                // Same clip as last time: pause it if it is playing; otherwise
                                // start mp again, for example after stopAudio paused it, and
                                // restart the animation.
                                if (mp != null && mp.isPlaying()) {
                                    mp.pause();
                                    animationDrawable.stop();
                                    iv.setImageResource(R.drawable.play_icon3);
                                } else {
                                    mp.start();
                                    iv.setImageResource(R.drawable.audioplay);
                                    animationDrawable = (AnimationDrawable) iv
                                            .getDrawable();
                                    animationDrawable.start();
                                }
                            }
                            // Set after each tap that completes without an exception, so the next
                            // tap can tell this clip from another.
                            ref_url = audio_url;
                        } catch (IOException e) {
                            Log.e("", e.getMessage().toString());
                            e.printStackTrace();
                        }
                    }
                });

            } else if (type == 4) {
                // Outgoing voice: plays straight from the detail string as given, with no download
                // and no loading gate.
                v = inflater.inflate(R.layout.messagepostaudio, null);
                ImageView headshow = (ImageView) v
                        .findViewById(R.id.iv_user_photo);
                String path = HttpConfig.getImgDirectory() + "/qlimguserIcon.png";
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp != null) {
                    headshow.setImageBitmap(bmp);
                } else {
                    headshow.setBackgroundResource(R.drawable.self60_1);
                }
                ImageView iv = (ImageView) v.findViewById(R.id.post_audio);
                final String audio_url = msg.getDetail();
                Integer duration = msg.getLevel();
                TextView tv = (TextView) v.findViewById(R.id.post_duration);
                // Right padding grows with length. A 10 s clip gets 10 + 25 = 35 px; the 100 s cap
                // gets 125 px.
                iv.setPadding(15, 0, duration + 25, 0);
                tv.setText(duration + "'' ");
                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e("", mp + "---mp");
                            // Same three-case logic as the incoming bubble, using the userplay and
                            // l3 images.
                            if (mp == null) {
                                mp = new MediaPlayer();
                                mp.setDataSource(audio_url);
                                mp.prepareAsync();
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mplay) {
                                        mplay.start();
                                        iv.setImageResource(R.drawable.userplay);
                                        animationDrawable = (AnimationDrawable) iv
                                                .getDrawable();
                                        animationDrawable.start();
                                    }
                                });

                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mplay) {
                                        mplay.release();
                                        mp = null;
                                        if (animationDrawable != null)
                                            animationDrawable.stop();
                                        iv.setImageResource(R.drawable.l3);
                                    }
                                });
                            } else if (!audio_url.equals(ref_url)) {
                                if (mp != null) {
                                    mp.stop();
                                    mp.release();
                                }
                                if (animationDrawable != null)
                                    animationDrawable.stop();
                                mp = null;
                                mp = new MediaPlayer();
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mplay) {
                                        mplay.start();
                                        iv.setImageResource(R.drawable.userplay);
                                        animationDrawable = (AnimationDrawable) iv
                                                .getDrawable();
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
                                        if (animationDrawable != null)
                                            animationDrawable.stop();
                                        iv.setImageResource(R.drawable.l3);
                                    }
                                });
                            } else {
                                if (mp != null && mp.isPlaying()) {
                                    mp.pause();
                                    animationDrawable.stop();
                                    iv.setImageResource(R.drawable.l3);
                                } else {
                                    mp.start();
                                    iv.setImageResource(R.drawable.userplay);
                                    animationDrawable = (AnimationDrawable) iv
                                            .getDrawable();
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

            } else if (type == 5) {
                // Incoming text, shown with the partner's avatar.
                v = inflater.inflate(R.layout.messageinfocom, null);
                TextView tv = (TextView) v.findViewById(R.id.tv_show_comemsg);

                ImageView headshow = (ImageView) v
                        .findViewById(R.id.iv_user_photo);
                if (opicon.equals("0")) {
                    headshow.setBackgroundResource(R.drawable.self60_1);
                } else if (opicon.equals("1")) {
                    headshow.setBackgroundResource(R.drawable.self60_2_0);
                } else if (opicon.equals("2")) {
                    headshow.setBackgroundResource(R.drawable.self60_2_1);
                } else if (opicon.equals("3")) {
                    headshow.setBackgroundResource(R.drawable.self60_3_0);
                } else if (opicon.equals("4")) {
                    headshow.setBackgroundResource(R.drawable.self60_3_1);
                } else if (opicon.equals("5")) {
                    headshow.setBackgroundResource(R.drawable.self60_4_0);
                } else if (opicon.equals("6")) {
                    headshow.setBackgroundResource(R.drawable.self60_4_1);
                } else if (opicon.equals("7")) {
                    headshow.setBackgroundResource(R.drawable.self60_5_0);
                } else if (opicon.equals("8")) {
                    headshow.setBackgroundResource(R.drawable.self60_5_1);
                } else if (opicon.equals("")) {
                    headshow.setBackgroundResource(R.drawable.self60_1);
                } else {
                    imgloader.load(headshow, opicon);
                }

                String zhengze = "/:[^一-龥/]+";
                int emotion_width = 60;
                Log.e("", screenWidth + "screenWidth");
                if (screenWidth > 1000)
                    emotion_width = 270;
                else if (screenWidth > 700)
                    emotion_width = (int) (emotion_width * 1.5);
                else if (screenWidth < 350)
                    emotion_width = (int) (emotion_width * 0.6);

                SpannableString ss = ExpressionUtil.getExpressionString(this,
                        msg.getName(), zhengze, emotion_width);
                tv.setText(ss);
            }
        }

        // msg_id is stored as the view's tag before the view is placed.
        if (v != null) {
            v.setTag(msg_id);
            if (position == -1) {
                elasticScrollView.addItem(v);
                ScrollBottom();
            } else {
                elasticScrollView.addItem(v, position);

            }
        }
        return v;
    }

    /**
     * 滚动到底部，并隐藏表情框
     */
    private void showKeyboard() {
        ScrollBottom();
        if (viewPager.getVisibility() == View.VISIBLE) {
            // 表情框消失
            viewPager.setVisibility(View.GONE);
            LinearLayout pageSelect = (LinearLayout) findViewById(R.id.bc_page_select);
            pageSelect.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化viewpager
     */
    private void initViewPager() {
        // Only page 0 gets an adapter and a click handler here. Pages 1 to 3 are filled by
        // GuidePagerChangeListener when selected, and filled again on each later selection.
        LayoutInflater inflater = LayoutInflater.from(this);

        // 定义装GridView的list
        grids = new ArrayList<GridView>();

        // 初始化GridView
        gridView1 = (GridView) inflater.inflate(R.layout.gridview, null);
        // 实例化list集合，为GridView设置数据源
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // One map per image under key "image", bound by SimpleAdapter to emoImage in the emotion
        // layout.
        for (int i = 0; i < expressionImages.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages[i]);
            listItems.add(listItem);
        }

        // 用来指定listItem的Map对象中作为数据源的key名字数组
        String[] from1 = { "image" };
        // 用来指定from中对应key的数据源需要映射到布局文件中的哪个控件
        int[] to1 = { R.id.emoImage };
        // 创建一个simpleAdapter
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
                R.layout.emotion, from1, to1);

        // 为GridView设置适配器
        gridView1.setAdapter(simpleAdapter);

        // 设置GridView的笑脸图标的点击事件
        gridView1.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // arg2 is the tapped cell; the image and name arrays are parallel, so the same
                // index gives the picture and its text code.
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        expressionImages[arg2 % expressionImages.length]);
                // 获取ImageSpan
                ImageSpan imageSpan = new ImageSpan(BottleChatActivity.this,
                        pic);
                // The whole name goes into the input, covered by an ImageSpan. The field shows the
                // picture, while the text that is sent is the name.
                SpannableString spannableString = new SpannableString(
                        expressionImageNames[arg2].substring(0,
                                expressionImageNames[arg2].length()));
                spannableString.setSpan(imageSpan, 0,
                        expressionImageNames[arg2].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 编辑框设置数据
                et_msg_info.append(spannableString);
            }
        });

        grids.add(gridView1);

        // 初始化GridView
        gridView2 = (GridView) inflater.inflate(R.layout.gridview2, null);
        grids.add(gridView2);

        gridView3 = (GridView) inflater.inflate(R.layout.gridview3, null);
        grids.add(gridView3);

        gridView4 = (GridView) inflater.inflate(R.layout.gridview4, null);
        grids.add(gridView4);
        // Serves the prebuilt grids list. instantiateItem adds the grid for the position and
        // returns it as the key; isViewFromObject matches by identity; destroyItem removes it.
        // Removed grids stay in the list and are added back when their page returns.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            /**
             * 获取当前窗体界面数
             */
            public int getCount() {

                return grids.size();
            }

            /**
             * 断是否由对象生成界面
             */
            public boolean isViewFromObject(View arg0, Object arg1) {

                return arg0 == arg1;
            }

            /**
             * 是从ViewGroup中移出当前View
             */
            public void destroyItem(View arg0, int arg1, Object arg2) {

                ((ViewPager) arg0).removeView(grids.get(arg1));

            }

            /**
             * 返回一个对象
             */
            public Object instantiateItem(View arg0, int arg1) {

                ((ViewPager) arg0).addView(grids.get(arg1));
                return grids.get(arg1);

            }

        };

        // 绑定适配器
        viewPager.setAdapter(mPagerAdapter);
        // The listener updates the indicators and fills pages 1 to 3 when they are selected.
        viewPager.setOnPageChangeListener(new GuidePagerChangeListener());
    }

    /**
     * Renders a full desc response. It proceeds when there is no result field or the result is 0,
     * stores the icon codes and clears the list only if the response has rows. Rows are appended
     * from the last array element to the first, so element 0 is added last and sits nearest the
     * bottom. A pending bottle saved in preferences is then appended once and its keys cleared. A
     * JSONException stops the rest, but rows already added stay.
     */
    private void addView(String json) {
        JSONObject j;
        try {
            j = new JSONObject(json);
            if ((!j.has("result")) || (j.getInt("result") == 0)) {

                String opicon = j.getString("opicon");
                String icon = j.getString("icon");
                Editor edit = sp.edit();
                // Saved for addView(ChatSettings), which reads the icon codes from preferences
                // rather than taking them as arguments.
                edit.putString("SELFICON", icon);
                edit.putString("OPICON", opicon);
                edit.commit();
                JSONArray list = j.getJSONArray("user_bottle_list");
                // An empty list keeps what is already shown, such as the history drawn from the
                // cache.
                if (list.length() != 0) {
                    elasticScrollView.clearItems();
                }

                for (int i = list.length() - 1; i >= 0; i--) {
                    JSONObject camp = list.getJSONObject(i);
                    String content = camp.getString("content");
                    String listopuserid = camp.getString("opuserid");
                    int type = camp.getInt("type");
                    String refer = camp.getString("ref");
                    // createtime may be in seconds or milliseconds. Values above 9999999999 are
                    // divided by 1000, and the 300 s divider rule is applied as rows are added.
                    Long messageTime = Long.valueOf(camp
                            .getString("createtime"));
                    if (messageTime > 9999999999l) {
                        messageTime = messageTime / 1000;
                    }
                    if ((preMessageTime > 0)
                            && (Math.abs(messageTime - preMessageTime) > 5 * 60)) {
                        addTimeSplit(messageTime, -1);
                    }
                    preMessageTime = messageTime;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("stored_time", messageTime);
                    editor.commit();

                    final LayoutInflater inflater = LayoutInflater
                            .from(BottleChatActivity.this);
                    // Types 0 and 1 are text. Rows whose opuserid equals this screen's partner id
                    // use the outgoing messageto layout; the rest use the incoming layout with the
                    // partner avatar.
                    if ((type == 1) || (type == 0)) {

                        LinearLayout v = null;
                        TextView message_tv = null;
                        if (listopuserid.equals(opuserid)) {
                            v = (LinearLayout) inflater.inflate(
                                    R.layout.messageto, null);
                            ImageView unuse = (ImageView) v
                                    .findViewById(R.id.btn_to_teach);
                            // The teach button of the outgoing layout is hidden, as in the send
                            // path.
                            unuse.setVisibility(View.GONE);
                            ImageView headshow = (ImageView) v
                                    .findViewById(R.id.iv_user_photo);
                            String path = HttpConfig.getImgDirectory()
                                    + "/qlimguserIcon.png";
                            Bitmap bmp = BitmapFactory.decodeFile(path);
                            if (bmp != null) {
                                headshow.setImageBitmap(bmp);
                            } else {
                                headshow.setBackgroundResource(R.drawable.self60_1);
                            }
                            message_tv = (TextView) v
                                    .findViewById(R.id.tv_show_tomsg);
                        } else {
                            v = (LinearLayout) inflater.inflate(
                                    R.layout.messageinfocom, null);
                            ImageView headshow = (ImageView) v
                                    .findViewById(R.id.iv_user_photo);

                            if (opicon.equals("0")) {
                                headshow.setBackgroundResource(R.drawable.self60_1);
                            } else if (opicon.equals("1")) {
                                headshow.setBackgroundResource(R.drawable.self60_2_0);
                            } else if (opicon.equals("2")) {
                                headshow.setBackgroundResource(R.drawable.self60_2_1);
                            } else if (opicon.equals("3")) {
                                headshow.setBackgroundResource(R.drawable.self60_3_0);
                            } else if (opicon.equals("4")) {
                                headshow.setBackgroundResource(R.drawable.self60_3_1);
                            } else if (opicon.equals("5")) {
                                headshow.setBackgroundResource(R.drawable.self60_4_0);
                            } else if (opicon.equals("6")) {
                                headshow.setBackgroundResource(R.drawable.self60_4_1);
                            } else if (opicon.equals("7")) {
                                headshow.setBackgroundResource(R.drawable.self60_5_0);
                            } else if (opicon.equals("8")) {
                                headshow.setBackgroundResource(R.drawable.self60_5_1);
                            } else if (opicon.equals("")) {
                                headshow.setBackgroundResource(R.drawable.self60_1);
                            } else {
                                imgloader.load(headshow, opicon);
                            }
                            message_tv = (TextView) v
                                    .findViewById(R.id.tv_show_comemsg);
                        }

                        String zhengze = "/:[^一-龥/]+";
                        int emotion_width = 60;
                        Log.e("", screenWidth + "screenWidth");
                        if (screenWidth > 1000)
                            emotion_width = 270;
                        else if (screenWidth > 700)
                            emotion_width = (int) (emotion_width * 1.5);
                        else if (screenWidth < 350)
                            emotion_width = (int) (emotion_width * 0.6);
                        // Returning here ends the whole method, skipping the remaining rows, the
                        // pending bottle and the final scroll.
                        if (content == null)
                            return;
                        SpannableString ss = ExpressionUtil
                                .getExpressionString(this, content, zhengze,
                                        emotion_width);
                        message_tv.setText(ss);
                        elasticScrollView.addItem(v);
                    } else if (type == 2) {
                        final LayoutInflater inflater1 = LayoutInflater
                                .from(this);
                        if (listopuserid.equals(opuserid)) {
                            View v = inflater1.inflate(
                                    R.layout.messagepostaudio, null);
                            ImageView headshow = (ImageView) v
                                    .findViewById(R.id.iv_user_photo);
                            String path = HttpConfig.getImgDirectory()
                                    + "/qlimguserIcon.png";
                            Bitmap bmp = BitmapFactory.decodeFile(path);
                            if (bmp != null) {
                                headshow.setImageBitmap(bmp);
                            } else {
                                headshow.setBackgroundResource(R.drawable.self60_1);
                            }
                            ImageView iv = (ImageView) v
                                    .findViewById(R.id.post_audio);
                            final String audio_url = refer;
                            TextView tv = (TextView) v
                                    .findViewById(R.id.post_duration);

                            // Plays the ref address directly with the shared mp, using the same
                            // three-case logic as addView.
                            iv.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        Log.e("", mp + "---mp");
                                        if (mp == null) {
                                            mp = new MediaPlayer();
                                            mp.setDataSource(audio_url);
                                            mp.prepareAsync();

                                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(
                                                        MediaPlayer mplay) {
                                                    mplay.start();
                                                    iv.setImageResource(R.drawable.userplay);
                                                    animationDrawable = (AnimationDrawable) iv
                                                            .getDrawable();
                                                    animationDrawable.start();
                                                }
                                            });
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(
                                                        MediaPlayer mplay) {
                                                    mplay.release();
                                                    mp = null;
                                                    if (animationDrawable != null)
                                                        animationDrawable
                                                                .stop();
                                                    iv.setImageResource(R.drawable.l3);
                                                }
                                            });
                                        } else if (!audio_url.equals(ref_url)) {
                                            if (mp != null) {
                                                mp.stop();
                                                mp.release();
                                            }
                                            if (animationDrawable != null)
                                                animationDrawable.stop();
                                            mp = null;
                                            mp = new MediaPlayer();
                                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(
                                                        MediaPlayer mplay) {
                                                    mplay.start();
                                                    iv.setImageResource(R.drawable.userplay);
                                                    animationDrawable = (AnimationDrawable) iv
                                                            .getDrawable();
                                                    animationDrawable.start();

                                                }
                                            });
                                            mp.setDataSource(audio_url);
                                            mp.prepareAsync();
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(
                                                        MediaPlayer mplay) {
                                                    mplay.release();
                                                    mp = null;
                                                    if (animationDrawable != null)
                                                        animationDrawable
                                                                .stop();
                                                    iv.setImageResource(R.drawable.l3);
                                                }
                                            });
                                        } else {
                                            if (mp != null && mp.isPlaying()) {
                                                mp.pause();
                                                animationDrawable.stop();
                                                iv.setImageResource(R.drawable.l3);
                                            } else {
                                                mp.start();
                                                iv.setImageResource(R.drawable.userplay);
                                                animationDrawable = (AnimationDrawable) iv
                                                        .getDrawable();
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
                            elasticScrollView.addItem(v);
                        } else {
                            LinearLayout v = (LinearLayout) inflater1.inflate(
                                    R.layout.audioinfobottle, null);
                            ImageView headshow = (ImageView) v
                                    .findViewById(R.id.iv_user_photo);

                            if (opicon.equals("0")) {
                                headshow.setBackgroundResource(R.drawable.self60_1);
                            } else if (opicon.equals("1")) {
                                headshow.setBackgroundResource(R.drawable.self60_2_0);
                            } else if (opicon.equals("2")) {
                                headshow.setBackgroundResource(R.drawable.self60_2_1);
                            } else if (opicon.equals("3")) {
                                headshow.setBackgroundResource(R.drawable.self60_3_0);
                            } else if (opicon.equals("4")) {
                                headshow.setBackgroundResource(R.drawable.self60_3_1);
                            } else if (opicon.equals("5")) {
                                headshow.setBackgroundResource(R.drawable.self60_4_0);
                            } else if (opicon.equals("6")) {
                                headshow.setBackgroundResource(R.drawable.self60_4_1);
                            } else if (opicon.equals("7")) {
                                headshow.setBackgroundResource(R.drawable.self60_5_0);
                            } else if (opicon.equals("8")) {
                                headshow.setBackgroundResource(R.drawable.self60_5_1);
                            } else if (opicon.equals("")) {
                                headshow.setBackgroundResource(R.drawable.self60_1);
                            } else {
                                imgloader.load(headshow, opicon);
                            }
                            ImageView iv = (ImageView) v
                                    .findViewById(R.id.button_audio);
                            final String audio_url = refer;
                            TextView duration = (TextView) v
                                    .findViewById(R.id.audio_duration);
                            final TextView pb = (TextView) v
                                    .findViewById(R.id.audio_loading);
                            pb.setVisibility(View.VISIBLE);
                            final View tempv = v;
                            // Starts the download for this incoming clip; OnReceiveAudio later
                            // hides the loading label or shows the failure text.
                            new Thread(new Runnable() {
                                public void run() {
                                    AudioHolder ah = new AudioHolder();
                                    audioCache.downloadFromHttp(audio_url);
                                    ah.url = audio_url;
                                    ah.view = tempv;
                                    Message msg = AudioHandler
                                            .obtainMessage(0, ah);
                                    AudioHandler.sendMessage(msg);
                                }
                            }).start();
                            iv.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    try {
                                        Log.e("", mp + "---mp");
                                        // Same gate as addView: no playback until the download is
                                        // confirmed.
                                        if (pb.getVisibility() == View.VISIBLE)
                                            return;

                                        if (mp == null) {
                                            Log.e("", "loading");
                                            mp = new MediaPlayer();
                                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(
                                                        MediaPlayer mplay) {
                                                    pb.setVisibility(View.INVISIBLE);
                                                    Log.e("", "prepare");
                                                    mplay.start();
                                                    iv.setImageResource(R.drawable.audioplay);
                                                    animationDrawable = (AnimationDrawable) iv
                                                            .getDrawable();
                                                    animationDrawable.start();
                                                }
                                            });
                                            Log.e("",
                                                    "audio data url"
                                                            + audioCache
                                                                    .getPath(audio_url));
                                            // Playback uses the cached local file for this URL.
                                            mp.setDataSource(audioCache
                                                    .getPath(audio_url));
                                            mp.prepareAsync();
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(
                                                        MediaPlayer mplay) {
                                                    mplay.release();
                                                    mp = null;
                                                    if (animationDrawable != null)
                                                        animationDrawable.stop();
                                                    iv.setImageResource(R.drawable.play_icon3);
                                                }
                                            });
                                        } else if (!audio_url.equals(ref_url)) {
                                            if (mp != null) {
                                                mp.stop();
                                                mp.release();
                                            }
                                            if (animationDrawable != null)
                                                animationDrawable.stop();
                                            mp = null;
                                            mp = new MediaPlayer();
                                            mp.setDataSource(audioCache
                                                    .getPath(audio_url));
                                            mp.prepareAsync();

                                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(
                                                        MediaPlayer mplay) {
                                                    mplay.start();
                                                    iv.setImageResource(R.drawable.audioplay);
                                                    animationDrawable = (AnimationDrawable) iv
                                                            .getDrawable();
                                                    animationDrawable.start();

                                                }
                                            });
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(
                                                        MediaPlayer mplay) {
                                                    mplay.release();
                                                    mp = null;
                                                    animationDrawable.stop();
                                                    iv.setImageResource(R.drawable.play_icon3);
                                                }

                                            });
                                        } else {
                                            if (mp != null && mp.isPlaying()) {
                                                mp.pause();
                                                animationDrawable.stop();
                                                iv.setImageResource(R.drawable.play_icon3);
                                            } else {
                                                mp.start();
                                                iv.setImageResource(R.drawable.audioplay);
                                                animationDrawable = (AnimationDrawable) iv
                                                        .getDrawable();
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
                            elasticScrollView.addItem(v);
                        }

                    }

                }
                // A bottle_type other than -1 marks a bottle saved for this screen. Type 1 becomes
                // an incoming text bubble from bottle_content; type 2 becomes an incoming voice
                // bubble from bottle_refer. It is appended after the history, then bottle_type is
                // set back to -1 and refer and content are cleared, so it is shown only once.
                if (sp.getInt("bottle_type", -1) != -1) {
                    if (sp.getString("bottle_icon", null) != null)
                        usericon = sp.getString("bottle_icon", null);
                    if (sp.getString("bottle_content", null) != null)
                        usercontent = sp.getString("bottle_content", null);
                    int type = sp.getInt("bottle_type", 1);

                    ChatSettings tm = new ChatSettings();
                    String ref = sp.getString("bottle_refer", null);
                    if (type == 1) {
                        String openid = HttpConfig
                                .getOpenid(BottleChatActivity.this);
                        tm.setTone(openid);
                        tm.setMode(5);
                        tm.setName(usercontent);
                    } else if (type == 2) {
                        String openid = HttpConfig
                                .getOpenid(BottleChatActivity.this);
                        tm.setTone(openid);
                        tm.setMode(2);
                        tm.setDetail(ref);
                    }

                    addView(tm, -1, 1);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("bottle_type", -1);
                    editor.putString("bottle_refer", null);
                    editor.putString("bottle_content", null);
                    editor.commit();
                }
                // The scroll is posted, so it runs after the rows just added have been laid out.
                ScrollBottom();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Pauses without releasing, so mp and ref_url stay set and a tap on the same bubble resumes
     * from the pause point. When nothing is playing it does nothing.
     */
    public void stopAudio() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            animationDrawable.stop();
        }
    }

    /**
     * Uploads the recorded file with NetworkTools on a worker thread. An empty response goes to
     * httpHandler, with the bubble's error view as payload and msg_id in arg2. Any other response
     * goes to audioRecordHandler, which continues the send with the returned path.
     */
    public void uploadAudioFile(final String url,
            final int msg_id, final View err_view) {
        Thread uploadAudio = new Thread(new Runnable() {
            public void run() {

                NetworkTools networkTools = new NetworkTools(
                        BottleChatActivity.this, url, 0);
                String resp = networkTools.uploadFile();
                if (resp == "") {
                    Message msg = httpHandler.obtainMessage(0, "error");
                    msg.arg2 = msg_id;
                    msg.obj = err_view;
                    httpHandler.sendMessage(msg);
                } else {
                    Message msg = audioRecordHandler.obtainMessage(0, resp);
                    audioRecordHandler.sendMessage(msg);
                }

            }
        });
        uploadAudio.start();
    }

    /**
     * Second step of a voice send: reads the uploaded path from body and posts replyBottleV2 with
     * type 2, empty content and that path as refer. The reply then goes through sendHandler like a
     * text send. If the upload response lacks ret or body as JSON, nothing is sent and the
     * exception is only logged.
     */
    private void OnReceiveAudioRes(String resp) {
        Log.i("uploadAudio", resp);
        try {
            JSONObject json = new JSONObject(resp);
            int ret = json.getInt("ret");
            String audio_path = json.getString("body");

            Thread uploadBottleAudio = new Thread(new Runnable() {
                public void run() {
                    // bottleid is reloaded from preferences on the worker thread, replacing
                    // sendHandler's reset to "0" for this request; with no stored value it becomes
                    // null.
                    bottleid = sp.getString("bottleid", null);
                    Log.e("sendVoice", "bottleid = "+bottleid);
                    String url = "http://api.server.example/api.php?cmd=bottle";
                    HttpPost hp = new HttpPost(url);
                    DefaultHttpClient dhc = new DefaultHttpClient();
                    dhc.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    dhc.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);
                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                    String openid = HttpConfig.getOpenid(BottleChatActivity.this);
                    params2.add(new BasicNameValuePair("openid", openid));
                    params2.add(new BasicNameValuePair("channelid", "2001"));
                    params2.add(new BasicNameValuePair("method", "replyBottleV2"));
                    params2.add(new BasicNameValuePair("opuserid", opuserid));
                    params2.add(new BasicNameValuePair("content", ""));
                    params2.add(new BasicNameValuePair("bottleid", bottleid));
                    params2.add(new BasicNameValuePair("type", "2"));
                    params2.add(new BasicNameValuePair("refer", audio_path));
                    try {
                        hp.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
                        HttpResponse hr = dhc.execute(hp);
                        if (hr.getStatusLine().getStatusCode() == 200) {
                            String str = EntityUtils.toString(hr.getEntity());
                            Message m = sendHandler.obtainMessage(1, str);
                            sendHandler.sendMessage(m);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("bottlelist_is_changed", true);
                            editor.commit();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        String str = "网络繁忙，请检查您的网络连接";
                        Message m = errorHandler.obtainMessage(1, str);
                        errorHandler.sendMessage(m);
                        e.printStackTrace();
                    } catch (IOException e) {
                        String str = "网络繁忙，请检查您的网络连接";
                        Message m = errorHandler.obtainMessage(1, str);
                        errorHandler.sendMessage(m);
                        e.printStackTrace();
                    } finally {
                        dhc.getConnectionManager().shutdown();
                    }
                }
            });
            uploadBottleAudio.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries a clip URL and its bubble view from the download thread to AudioHandler.
     */
    public final class AudioHolder {
        public String url;
        public View view = null;
    }

    /**
     * Checks the cache rather than the download call's outcome. A missing file sets the loading
     * label to the download-failed text and keeps it visible, which keeps the bubble's taps
     * ignored; a present file hides the label.
     */
    private void OnReceiveAudio(AudioHolder ah) {
        TextView loading = (TextView) ah.view.findViewById(R.id.audio_loading);
        if (!audioCache.isExit(ah.url)) {
            loading.setText("下载失败");
        } else {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted so it runs after the scroll view has laid out any items added in the same pass;
     * 100000 px serves as an offset past the content height.
     */
    public void ScrollBottom() {
        Log.e("", "ScrollBottom");
        elasticScrollView.post(new Runnable() {
            public void run() {
                elasticScrollView.scrollTo(0, 100000);
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Rebuilds the screen each time it comes to the front: clears every item and runs init again,
     * which redraws from the cache and fetches again. It reports resume to the Baidu and Tencent
     * statistics services. After 500 ms it broadcasts update_page with page 3 from the application
     * context.
     */
    @Override
    public void onResume() {
        super.onResume();
        elasticScrollView.clearItems();
        init();
        StatService.onResume(this);
        com.tencent.stat.StatService.onResume(this);
        Log.e("resume", "OnResume");
        super.onResume();

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("update_page");
                intent.putExtra("page", 3);
                getApplicationContext().sendBroadcast(intent);
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause counterparts of the statistics calls in onResume.
        StatService.onPause(this);
        com.tencent.stat.StatService.onPause(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if onCreate got far enough to create it.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    // 广播
    private BroadcastReceiver receiver;

    /**
     * Handles pushed AdminBottleForward messages. Only a message whose opuserid equals this
     * screen's partner id adds a bubble: mode 5 for text type 1, mode 2 for voice type 2. The same
     * seconds normalization and 300 s divider rule apply. bottlelist_is_changed is set for every
     * message that parses, matching or not; a missing field throws before that flag is written.
     */
    class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Log.i("WechartActivity", "action = " + intent.getAction());
            if (intent.getAction().equals(MESSAGEACT)) {
                Bundle data = intent.getBundleExtra("holder");
                MessageHolder holder = (MessageHolder) data
                        .getSerializable("message");
                String jsondata = holder.getJson();
                String cmd = holder.getCmd();
                if (cmd.equals("AdminBottleForward")) {
                    try {
                        JSONObject json = new JSONObject(jsondata);
                        String content = json.getString("content");
                        String createtime = json.getString("createtime");
                        String opicon = json.getString("opicon");
                        String oplocation = json.getString("oplocation");
                        int type = json.getInt("type");
                        String refer = json.getString("refer");
                        int opsex = json.getInt("opsex");
                        String opname = json.getString("opname");
                        int opUserid = json.getInt("opuserid");
                        int userid = json.getInt("userid");
                        // opuserid is parsed as an int here, so it has to be a numeric string.
                        if (opUserid == Integer.parseInt(opuserid)) {
                            ChatSettings tMessage = new ChatSettings();
                            tMessage.setName(content);
                            if (type == 1) {
                                tMessage.setMode(5);
                            } else if (type == 2) {
                                tMessage.setMode(2);
                            }
                            tMessage.setDetail(refer);
                            tMessage.setVoice(createtime);

                            Long messageTime = Long.valueOf(createtime);
                            if (messageTime > 9999999999l) {
                                messageTime = messageTime / 1000;
                            }

                            if ((preMessageTime > 0)
                                    && (Math.abs(messageTime - preMessageTime) > 5 * 60)) {
                                addTimeSplit(messageTime, -1);
                            }
                            preMessageTime = messageTime;
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong("stored_time", messageTime);
                            editor.commit();
                            String openid = HttpConfig
                                    .getOpenid(BottleChatActivity.this);
                            tMessage.setTone(openid);
                            addView(tMessage, -1, 1);
                        }
                        Editor edit = sp.edit();
                        edit.putBoolean("bottlelist_is_changed", true);
                        edit.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("BottleChatActivity", "jsondata = " + jsondata);
            }
        }

    }

    /**
     * Moves the focused dot to the selected page. For pages 1 to 3 it also builds a new adapter
     * and click handler for that page's grid on every selection, so those grids get their adapter
     * only once shown. Page 0 was filled by initViewPager.
     */
    class GuidePagerChangeListener implements OnPageChangeListener {

        public void onPageScrollStateChanged(int index) {

        }

        public void onPageScrolled(int index, float arg1, int arg2) {

        }

        public void onPageSelected(int index) {
            switch (index) {
            case 0:

                page0.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_focused));
                page1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                break;
            case 1:
                page0.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_focused));
                page2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < expressionImages1.length; i++) {
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put("image", expressionImages1[i]);
                    listItems.add(listItem);
                }

                // 用来指定listItem的Map对象中作为数据源的key名字数组
                String[] from1 = { "image" };
                // 用来指定from中对应key的数据源需要映射到布局文件中的哪个控件
                int[] to1 = { R.id.emoImage };
                // 创建一个simpleAdapter
                SimpleAdapter simpleAdapter = new SimpleAdapter(
                        BottleChatActivity.this, listItems, R.layout.emotion,
                        from1, to1);

                // 为GridView设置适配器
                gridView2.setAdapter(simpleAdapter);

                // 设置GridView的笑脸图标的点击事件
                gridView2.setOnItemClickListener(new OnItemClickListener() {

                    // Same insertion as page 0's grid, reading the second pair of image and name
                    // arrays.
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {

                        Bitmap pic = BitmapFactory
                                .decodeResource(
                                        getResources(),
                                        expressionImages1[arg2
                                                % expressionImages1.length]);
                        // 获取ImageSpan
                        ImageSpan imageSpan = new ImageSpan(
                                BottleChatActivity.this, pic);
                        SpannableString spannableString = new SpannableString(
                                expressionImageNames1[arg2].substring(0,
                                        expressionImageNames1[arg2].length()));
                        spannableString.setSpan(imageSpan, 0,
                                expressionImageNames1[arg2].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 编辑框设置数据
                        et_msg_info.append(spannableString);
                    }
                });

                break;
            case 2:
                page0.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_focused));
                page3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < expressionImages2.length; i++) {
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put("image", expressionImages2[i]);
                    listItems1.add(listItem);
                }

                // 用来指定listItem的Map对象中作为数据源的key名字数组
                String[] from2 = { "image" };
                // 用来指定from中对应key的数据源需要映射到布局文件中的哪个控件
                int[] to2 = { R.id.emoImage };
                // 创建一个simpleAdapter
                SimpleAdapter simpleAdapter1 = new SimpleAdapter(
                        BottleChatActivity.this, listItems1, R.layout.emotion,
                        from2, to2);

                // 为GridView设置适配器
                gridView3.setAdapter(simpleAdapter1);

                // 设置GridView的笑脸图标的点击事件
                gridView3.setOnItemClickListener(new OnItemClickListener() {

                    // Same insertion as page 0's grid, reading the third pair of image and name
                    // arrays.
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {

                        Bitmap pic = BitmapFactory
                                .decodeResource(
                                        getResources(),
                                        expressionImages2[arg2
                                                % expressionImages2.length]);
                        // 获取ImageSpan
                        ImageSpan imageSpan = new ImageSpan(
                                BottleChatActivity.this, pic);
                        SpannableString spannableString = new SpannableString(
                                expressionImageNames2[arg2].substring(0,
                                        expressionImageNames2[arg2].length()));
                        spannableString.setSpan(imageSpan, 0,
                                expressionImageNames2[arg2].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 编辑框设置数据
                        et_msg_info.append(spannableString);
                    }
                });

                break;
            case 3:
                page0.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page1.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page2.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_unfocused));
                page3.setImageDrawable(getResources().getDrawable(
                        R.drawable.page_focused));
                List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < expressionImages3.length; i++) {
                    Map<String, Object> listItem = new HashMap<String, Object>();
                    listItem.put("image", expressionImages3[i]);
                    listItems2.add(listItem);
                }

                // 用来指定listItem的Map对象中作为数据源的key名字数组
                String[] from3 = { "image" };
                // 用来指定from中对应key的数据源需要映射到布局文件中的哪个控件
                int[] to3 = { R.id.emoImage };
                // 创建一个simpleAdapter
                SimpleAdapter simpleAdapter2 = new SimpleAdapter(
                        BottleChatActivity.this, listItems2, R.layout.emotion,
                        from3, to3);

                // 为GridView设置适配器
                gridView4.setAdapter(simpleAdapter2);

                // 设置GridView的笑脸图标的点击事件
                gridView4.setOnItemClickListener(new OnItemClickListener() {

                    // Same insertion as page 0's grid, reading the fourth pair of image and name
                    // arrays.
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {

                        Bitmap pic = BitmapFactory
                                .decodeResource(
                                        getResources(),
                                        expressionImages3[arg2
                                                % expressionImages3.length]);
                        // 获取ImageSpan
                        ImageSpan imageSpan = new ImageSpan(
                                BottleChatActivity.this, pic);
                        SpannableString spannableString = new SpannableString(
                                expressionImageNames3[arg2].substring(0,
                                        expressionImageNames3[arg2].length()));
                        spannableString.setSpan(imageSpan, 0,
                                expressionImageNames3[arg2].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 编辑框设置数据
                        et_msg_info.append(spannableString);
                    }
                });
                break;
            }
        }
    }

    /**
     * Tag attached to a sent voice bubble's error view; the recorder sets sq_id to the message id
     * and type to 4.
     */
    public final class ViewHolder {
        public TextView date;
        public String text;
        public Integer sq_id = null;

        public Integer type = 1;
    }

    /**
     * Inserts a timeline row for messageTime, given in seconds and shown as MM-dd HH:mm. The row
     * goes in through addItem(v, position) with the position as given; the recorder, send, history
     * and broadcast paths all pass -1.
     */
    private void addTimeSplit(long messageTime, int position) {

        ChatSettings time_msg = new ChatSettings();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // Multiplied to milliseconds before formatting, for example 12,345,678,901 s becomes
        // 12,345,678,901,000 ms; SimpleDateFormat.format accepts the long as a Number of
        // milliseconds.
        String d = sdf.format(messageTime * 1000);
        Log.i("date", d);

        time_msg.setName(d);
        time_msg.setMode(7);
        time_msg.setDetail("");
        time_msg.setVoice(messageTime + "");
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.timeline, null);
        TextView tv = (TextView) v.findViewById(R.id.time_line);
        tv.setText(d);
        elasticScrollView.addItem(v, position);
    }
}
