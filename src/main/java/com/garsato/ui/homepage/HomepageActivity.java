/*
 * Hosts the chat screen: a TalkingView created in onCreate becomes the content view and receives
 * greetings, pushed messages, style changes and mode changes from the other paths in the class.
 * Creation seeds a cached game list and then refreshes it, fetches nicknames through delayed
 * handler posts, loads a greeting over Rx, and registers two broadcast receivers that onDestroy
 * unregisters. Much of the state is shared through the "robot_talk" preferences, where other
 * screens leave one-shot flags and pushed content that onResume consumes and resets. Key handling
 * intercepts back, volume and menu, and an event bus subscriber switches the chat mode.
 */
package com.garsato.ui.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.pub.GreetingBean;
import com.garsato.connect.MessageHolder;
import com.garsato.widget.KeyboardLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import com.garsato.activity.HttpConfig;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import io.reactivex.schedulers.Schedulers;
import unnamed.LoginTokenStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ModeChangedEvent;
import unnamed.RetrofitFactory;

public class HomepageActivity extends BaseSessionActivity {
    /**
     * Application context, set in initFields and used for preferences and HTTP calls.
     */
    private Context context;
    private AudioManager audioManager;
    public int defaultLevel = 35;
    /**
     * Assigned only when a social forward message arrives, so it stays null until then; onPause
     * cancels it only if it is set.
     */
    private Vibrator vibrator;

    /**
     * Created in initFields with the application context and this activity, and handed to the
     * application again on every resume.
     */
    TalkingView talkingView;
    Handler handler;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, each only if
     * non-null.
     */
    private VipStatusReceiver vipStatusReceiver;
    private BroadcastReceiver wechartReceiver;
    /**
     * The "robot_talk" preferences file, which the other methods also open by name with
     * getSharedPreferences.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because preferences, handler and talkingView are all used below.
        initFields();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Seed the game list from the bundled asset on first launch
        if (preferences.getString("AVGGAMELIST", null) == null) {
            String json = readAvgListFromAssets();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("AVGGAMELIST", json);
            editor.apply();
        }
        // The remote game list and the nicknames are fetched 500 ms and 1000 ms after creation
        // through the handler, by which time the seeded asset copy is already stored for
        // fetchAvgGameList to compare against.
        handler.postDelayed(this::fetchAvgGameList, 500);
        handler.postDelayed(this::fetchNicknames, 1000);

        SharedPreferences wechartData = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        String push_msg = wechartData.getString("PUSH_MSG", null);

        if (push_msg != null) {
            // The pushed text is wrapped in the same JSON shape as a chat response, quoted with
            // JSONObject.quote so that quotes or backslashes in it keep the JSON valid, and passed
            // to handleResponse. Writing null then removes the key, so onResume does not show the
            // same message again.
            String returnData = "{\"openid\":\"123456\",\"ref\":\"\",\"ret_message\":" + JSONObject.quote(push_msg) + ",\"type\":1}";
            talkingView.handleResponse(returnData);
            SharedPreferences.Editor editor = wechartData.edit();
            editor.putString("PUSH_MSG", null);
            editor.apply();
        }

        loadGreeting();

        setContentView(talkingView);
        vipStatusReceiver = new VipStatusReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("vipstatus");
        registerReceiver(vipStatusReceiver, iFilter);

        wechartReceiver = new WechartReceiver();
        IntentFilter wechart_filter = new IntentFilter();
        wechart_filter.addAction("wechart_message");
        registerReceiver(wechartReceiver, wechart_filter);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The keyboard layout is looked up in the parent activity's views, so this activity must
        // run inside a parent. Only state -3 is acted on, scrolling the chat to its bottom; every
        // other state is ignored.
        KeyboardLayout keyboardLayout = (KeyboardLayout) getParent().findViewById(R.id.keyboardLayout);
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.OnKbdStateListener() {
            @Override
            public void onKbdStateChanged(int state) {
                switch (state) {
                    default:
                        break;
                    case -3:
                        talkingView.scrollToBottom();
                        break;
                }
            }
        });
        ShareSDK.initSDK(this);
    }

    /**
     * The Handler is created on the thread that runs onCreate, so the delayed posts from onCreate
     * run on that same thread.
     */
    private void initFields() {
        context = getApplicationContext();
        handler = new Handler();
        preferences = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        talkingView = new TalkingView(context, this);
    }

    private void loadGreeting() {
        // The request runs on an IO thread and its result is delivered on the main thread, so
        // onSuccess can update talkingView directly. Level and title are saved to preferences
        // before the view is updated, and an empty or null greeting is not added as a message.
        RetrofitFactory.getInstance().getApi()
                .getGreeting(ApiParams.build("public.mengmeng_greeting"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<GreetingBean>() {
                    @Override
                    protected void onSuccess(GreetingBean data) {
                        int level = data.getLevel();
                        String levelDesc = data.getLevelData().getTitle();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("level", level);
                        editor.putString("title", levelDesc);
                        editor.apply();
                        talkingView.setLevelDesc(level);

                        String greeting = data.getGreeting();
                        if (!TextUtils.isEmpty(greeting)) {
                            talkingView.addMessage(greeting);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GarsatoApplication) getApplication()).setTalkingView(talkingView);
        SharedPreferences pref = getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Both page markers in "social_sp" are reset to -1 every time this screen resumes.
        editor.putInt("last_page", -1);
        editor.putInt("last_last_page", -1);
        editor.apply();
        SharedPreferences sharedPreferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // One-shot flags set elsewhere: each is read here and written back as false, so its action
        // runs once per setting.
        Boolean if_can_clear = sharedPreferences.getBoolean("is_clear_history", false);
        if (if_can_clear) {
            talkingView.clearHistory();
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putBoolean("is_clear_history", false);
            editor1.apply();
        }
        Boolean if_can_clear2 = sharedPreferences.getBoolean("is_set_header_img", false);
        // A header image change clears the messages and also resets bubble_change, so a pending
        // bubble change does not clear them a second time; bubble_change alone clears messages
        // only in the else branch.
        if (if_can_clear2) {
            Log.d("", "maidResume" );

            talkingView.clearMessages();
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putBoolean("is_set_header_img", false);
            editor1.putBoolean("bubble_change", false);
            editor1.apply();
        } else {
            if(sharedPreferences.getBoolean("bubble_change",false)){
                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                editor1.putBoolean("bubble_change", false);
                editor1.apply();
                talkingView.clearMessages();
            }
        }


        StatService.onResume(this);
        com.baidu.mobstat.StatService.onResume(this);
        // Same push handling as in onCreate, but committed synchronously. Because onCreate already
        // removed the key, this only shows messages stored after creation.
        String push_msg = sharedPreferences.getString("PUSH_MSG", null);
        if (push_msg != null) {
            String returnData = "{\"openid\":\"123456\",\"ref\":\"\",\"ret_message\":" + JSONObject.quote(push_msg) + ",\"type\":1}";
            talkingView.handleResponse(returnData);
            SharedPreferences.Editor editor2 = sharedPreferences.edit();
            editor2.putString("PUSH_MSG", null);
            editor2.commit();
        }

        // Broadcasts an "update_page" action carrying page 1 each time this screen resumes.
        Intent ml_okintent = new Intent();
        ml_okintent.setAction("update_page");
        ml_okintent.putExtra("page", 1);
        sendBroadcast(ml_okintent);

        talkingView.scrollToBottom();
        // An unlock_skill action with a non-empty key sends that key as a chat message. Both push
        // keys are then emptied whatever the action was, so a stored action is acted on at most
        // once.
        String action = sharedPreferences.getString("PUSH_ACTION", "");
        String content = sharedPreferences.getString("PUSH_KEY", "");
        if ("unlock_skill".equals(action) && !"".equals(content)) {
            talkingView.sendMessage(content);
        }

        SharedPreferences.Editor editor3 = sharedPreferences.edit();
        editor3.putString("PUSH_ACTION", "");
        editor3.putString("PUSH_KEY", "");
        editor3.apply();

    }


    @Override
    public void onPause() {
        // Playback is paused before super.onPause, and any vibration started by a social forward
        // is stopped.
        talkingView.pausePlayback();
        super.onPause();
        StatService.onPause(this);
        com.baidu.mobstat.StatService.onPause(this);
        if (vibrator != null) vibrator.cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new intent so that later getIntent calls return it; nothing else reacts
        // to it here.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wechartReceiver != null) {
            unregisterReceiver(wechartReceiver);
        }
        if (vipStatusReceiver != null) {
            unregisterReceiver(vipStatusReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is always consumed, so this activity never finishes on back; it only
        // hides the pager and page selector when they are shown. A repeated back event (repeat
        // count 1 or more) skips this branch, matches none of the others and goes to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (findViewById(R.id.viewpager).getVisibility() == View.VISIBLE) {
                findViewById(R.id.viewpager).setVisibility(View.GONE);
                findViewById(R.id.page_select).setVisibility(View.GONE);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Both volume keys adjust the music stream with the system volume UI and a feedback
            // sound and are consumed; the menu key is consumed with no action.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChangedEvent(ModeChangedEvent event) {
        // Runs on the main thread because of the subscribe annotation, so the view can be changed
        // directly.
        talkingView.applyChatMode(event.getMode());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The top view is looked up before super is called. Portrait shows it and landscape hides
        // it; any other orientation leaves it unchanged.
        View topview = findViewById(R.id.rl_top);

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            topview.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topview.setVisibility(View.GONE);
        }
    }

    public class WechartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WechartActivity", "action = " + intent.getAction());
            if (intent.getAction().equals("wechart_message")) {
                // Any failure in this block, such as a missing bundle, a value of another type or
                // a null command, is caught by the outer catch and only logged.
                Bundle bundle = intent.getBundleExtra("holder");
                try {
                    MessageHolder messageHolder = (MessageHolder) bundle.getSerializable("message");
                    String jsondata = messageHolder.getJson();
                    Log.d("TEST", ">后台接收到的消息>>>" + jsondata);
                    String command = messageHolder.getCmd();

                    // Marks the bottle list as changed with a synchronous commit and shows the
                    // new-message indicator.
                    if (command.equals("AdminBottleForward")) {
                        SharedPreferences sharedPreferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("bottlelist_is_changed", true);
                        editor.commit();

                        ImageView i = (ImageView) findViewById(R.id.ml_new_message);
                        i.setVisibility(View.VISIBLE);
                    } else if (command.equals("Login")) {
                        // The botticon, name and sex fields are all required: if any is missing,
                        // getString or getInt throws before apply, so none of the three values is
                        // saved.
                        try {
                            JSONObject jsonObj = new JSONObject(jsondata);
                            String mls_icon_url = jsonObj.getString("botticon");
                            String mls_name = jsonObj.getString("name");
                            int mls_sex = jsonObj.getInt("sex");
                            SharedPreferences sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("BottleName", mls_name);
                            ed.putInt("BottleSex", mls_sex);
                            ed.putString("BottleIcon", mls_icon_url);
                            ed.apply();
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    } else if ("AdminSocialForward".equals(command)) {
                        ImageView img = (ImageView) findViewById(R.id.ml_new_message);
                        img.setVisibility(View.VISIBLE);

                        // The vibrator is kept in the field so onPause can cancel it. The pattern
                        // waits 100 ms, vibrates 400 ms, pauses 100 ms and vibrates 400 ms, with
                        // -1 meaning no repeat, and it only runs when the "vibrator" preference is
                        // true, which is the default.
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        long[] pattern = {100, 400, 100, 400};
                        if (getSharedPreferences("robot_talk", Context.MODE_PRIVATE)
                                .getBoolean("vibrator", true)) {
                            vibrator.vibrate(pattern, -1);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(jsondata);
                            String str = jsonObject.getString("content");
                            String opname = jsonObject.getString("opname");
                            int type = jsonObject.getInt("type");
                            // Picks the notification text: type 1 with a non-empty refer becomes a
                            // fixed notice, types 2 and 3 become fixed placeholders, and other
                            // types keep the content field. The content, opname and type fields
                            // are required, while refer is read only for type 1.
                            switch (type) {
                                case 1:
                                    String refer = jsonObject.getString("refer");
                                    if (!refer.equals("")) {
                                        str = "给您赠送了一个礼物，赶紧点击查看吧！";
                                    }
                                    break;
                                case 2:
                                    str = "[语音]";
                                    break;
                                case 3:
                                    str = "[图片]";
                                    break;
                            }
                            // The chosen text is passed as both the second and the fourth
                            // argument, with opname and the raw JSON alongside.
                            HttpConfig.Notity(HomepageActivity.this.getBaseContext(),
                                    str, opname, str, jsondata);
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    // Logged after every command, including ones matched by no branch.
                    Log.d("WechartActivity", "jsondata = " + jsondata);
                } catch (Exception e) {
                    Log.d("TEST", "receiver接收消息异常>>>" + e.toString());
                }
            }
        }
    }

    class VipStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0 for both status and fee before they reach the view.
            if (intent.getAction().equals("vipstatus")) {
                int status = intent.getIntExtra("vipstatus", 0);
                int fee = intent.getIntExtra("vipfee", 0);
                talkingView.setVipStyle(status, fee);
            }
        }
    }

    /**
     * Posts an empty form. On success the cached list is replaced only if the response is newer,
     * and when it is stored, the avatar visibility is updated from the response.
     */
    private void fetchAvgGameList() {
        Map<String, String> bodyParams = new HashMap<>();
        HttpHelper.postForm(context, "https://www.app-server.example/cms/php/avgGame.php?ver=2", bodyParams,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        SharedPreferences sharedPreferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
                        String avgGameList = sharedPreferences.getString("AVGGAMELIST", "");
                        // Both times start at 0. The cached list is parsed first, so if that fails
                        // the response is never parsed, updatetime stays 0 and the cache is kept.
                        int last_updatetime = 0;
                        int updatetime = 0;
                        if (!avgGameList.equals("")) {
                            try {
                                JSONObject avg_respObj = new JSONObject(avgGameList);
                                if (avg_respObj.has("updatetime")) {
                                    last_updatetime = avg_respObj.getInt("updatetime");
                                }

                                JSONObject regional_respObj = new JSONObject(response);
                                if (regional_respObj.has("updatetime")) {
                                    updatetime = regional_respObj.getInt("updatetime");
                                }
                            } catch (JSONException e) {
                                ErrorLogger.log(e);
                            }
                            // Replace the cached list only when the server's copy is newer
                            if (updatetime > last_updatetime && updatetime > 0) {
                                // Example: a cached updatetime of 100 with a server value of 120
                                // replaces the cache. Equal times, or a response without
                                // updatetime, keep the cache and skip the avatar check below.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("AVGGAMELIST", response);
                                editor.commit();
                                try {
                                    JSONObject resp = new JSONObject(response);
                                    // A count above 0 under if_show_new shows avatarView and any
                                    // other value hides it; if the object or key is missing, the
                                    // error is logged and the visibility is left as it was.
                                    JSONObject new_info = resp.getJSONObject("if_show_new");
                                    int isnew = new_info.getInt("加号");
                                    if (isnew > 0) {
                                        talkingView.avatarView.setVisibility(View.VISIBLE);
                                    } else {
                                        talkingView.avatarView.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        } else {
                            // With no cached list (the key missing or empty), the response is
                            // stored without comparing times.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("AVGGAMELIST", response);
                            editor.commit();
                            try {
                                JSONObject resp = new JSONObject(response);
                                JSONObject new_info = resp.getJSONObject("if_show_new");
                                int isnew = new_info.getInt("加号");
                                if (isnew > 0) {
                                    talkingView.avatarView.setVisibility(View.VISIBLE);
                                } else {
                                    talkingView.avatarView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    public void fetchNicknames() {
        SharedPreferences sharedPreferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        String self_nick = sharedPreferences.getString("self_nick", "");
        String npc_nick = sharedPreferences.getString("npc_nick", "");
        // The request is made only when at least one nickname is missing; when both are cached the
        // method returns at once.
        if (!self_nick.equals("") && !npc_nick.equals("")) {
            return;
        }

        Map<String, String> bodyParams = new HashMap<>();
        // Sends the openid, a fixed channel id and the stored login token.
        bodyParams.put("openid", HttpConfig.getOpenid(context));
        bodyParams.put("channelid", "2001");
        bodyParams.put("token", LoginTokenStore.loadToken());
        HttpHelper.postForm(context, "https://www.app-server.example/api.php?cmd=getNick", bodyParams,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        CommonUtils.log("getNick>>>" + response);
                        // Each key is written only if present in the response. Because apply runs
                        // after the try block, values put before a parse error are still saved.
                        SharedPreferences.Editor editor = getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("nick")) {
                                editor.putString("self_nick", jsonObj.getString("nick"));
                            }
                            if (jsonObj.has("npcnick")) {
                                editor.putString("npc_nick", jsonObj.getString("npcnick"));
                            }
                            if (jsonObj.has("level")) {
                                editor.putInt("self_level", jsonObj.getInt("level"));
                            }
                            if (jsonObj.has("next_level")) {
                                editor.putInt("self_next_level", jsonObj.getInt("next_level"));
                            }
                            if (jsonObj.has("next_day")) {
                                editor.putInt("self_next_day", jsonObj.getInt("next_day"));
                            }
                            if (jsonObj.has("signdays")) {
                                editor.putInt("total_sign_days", jsonObj.getInt("signdays"));
                            }
                            if (jsonObj.has("lastsign")) {
                                editor.putLong("last_sign_day", jsonObj.getLong("lastsign"));
                            }
                            if (jsonObj.has("title")) {
                                editor.putString("self_title", jsonObj.getString("title"));
                            }
                            if (jsonObj.has("next_title")) {
                                editor.putString("self_next_title", jsonObj.getString("next_title"));
                            }
                            if (jsonObj.has("next_prior")) {
                                editor.putString("self_prior", jsonObj.getString("next_prior"));
                                // The update time is stored in seconds, and only together with
                                // next_prior.
                                editor.putLong("last_update_level_info", System.currentTimeMillis() / 1000);
                            }
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                        editor.apply();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    private String readAvgListFromAssets() {
        try {
            // Reads the asset as UTF-8 and joins its lines with no separator between them. On
            // IOException the method logs it and returns null.
            InputStreamReader isr = new InputStreamReader(getAssets().open("avglist.json"), Charset.forName("UTF-8"));
            BufferedReader bufr = new BufferedReader(isr);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufr.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufr.close();
            isr.close();
            return stringBuilder.toString();

        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    public void refreshTalkingView() {
        // Public hook that only dismisses the VIP guide in the chat view.
        talkingView.dismissVipGuide();
    }
}
