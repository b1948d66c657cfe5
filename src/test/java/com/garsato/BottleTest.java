package com.garsato;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsato.activity.BottleChatActivity;
import com.garsato.activity.FirstBottleSetting;
import com.garsato.activity.HttpConfig;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.dailyaction.driftbottle.DriftBottleActivity;
import com.garsato.ui.dailyaction.driftbottle.PaperBottleActivity;
import com.garsato.ui.dailyaction.driftbottle.VoiceBottleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drift bottles (new paper and voice bottles, the old bottle chat and bottle profile) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BottleTest {
    private static final String GAME = "http://www.app-server.example/maid_app_game/";
    private static final String BOTTLE = "http://api.server.example/api.php?cmd=bottle";

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    /** The app's own account: a fresh guest of the game server. */
    private JSONObject me;

    @Before
    public void signIn() throws Exception {
        me = guest();
        LoginTokenStore.saveToken(me.getString("token"));
    }

    private static String read(InputStream in) {
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    private static String post(String url, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c.getInputStream());
    }

    /** The data of one game RPC, as another user would call it. */
    private static JSONObject rpc(String method, JSONObject params) throws Exception {
        String body = new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params).toString();
        return new JSONObject(post(GAME, "application/json", body)).getJSONObject("result");
    }

    private static JSONObject guest() throws Exception {
        return rpc("login.guest_login", new JSONObject()).getJSONObject("data");
    }

    /** A form call of the old bottle chat (api.php?cmd=bottle). */
    private static String bottle(String... kv) throws Exception {
        StringBuilder form = new StringBuilder("channelid=2001");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return post(BOTTLE, "application/x-www-form-urlencoded", form.toString());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }

    private static String text(View root, int id) {
        return root == null ? "" : ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The bottle of a main-page list that the app's user picked. */
    private JSONObject pickedByMe(String method, int type) throws Exception {
        JSONArray list = rpc(method, new JSONObject().put("token", me.getString("token")).put("type", type))
                .getJSONObject("data").getJSONArray("bottles");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optInt("picked_by") == me.getInt("userid")) return list.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void theDriftBottleMenuOpensThePaperBottles() {
        DriftBottleActivity menu = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        assertTrue(menu.findViewById(R.id.btn_listen).isShown());
        menu.findViewById(R.id.btn_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PaperBottleActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aWrittenPaperBottleReachesTheStandInAndAPickedOneShowsItsText() throws Exception {
        JSONObject other = guest();
        rpc("springfestival.send_bottle", new JSONObject().put("token", other.getString("token")).put("words", "海的那边有什么"));
        PaperBottleActivity paper = Robolectric.buildActivity(PaperBottleActivity.class).setup().get();
        waitFor(() -> paper.findViewById(R.id.cl_main).isShown());
        assertEquals("3", text(paper.findViewById(R.id.cl_main), R.id.tv_paper_count));

        paper.findViewById(R.id.btn_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View write = dialogView(paper, "writeDialog");
        ((EditText) write.findViewById(R.id.et_content)).setText("写给远方的你");
        write.findViewById(R.id.btn_send).performClick();
        JSONObject params = new JSONObject().put("token", other.getString("token"));
        waitFor(() -> dialogView(paper, "writeDialog") == null);
        assertTrue(rpc("springfestival.bottle_main_page", params).toString().contains("写给远方的你"));

        paper.findViewById(R.id.btn_pick).performClick();
        waitFor(() -> !text(dialogView(paper, "pickDialog"), R.id.tv_content).isEmpty());
        JSONObject picked = pickedByMe("bottle.main_page", 1);
        assertEquals(picked.getString("content"), text(dialogView(paper, "pickDialog"), R.id.tv_content));
    }

    @Test
    public void aVoiceBottleIsRecordedUploadedAndPicked() throws Exception {
        JSONObject other = guest();
        rpc("bottle.send_voice", new JSONObject().put("token", other.getString("token"))
                .put("voice", "http://files.example/upload/hello.amr").put("type", 2).put("length", 7));
        VoiceBottleActivity voice = Robolectric.buildActivity(VoiceBottleActivity.class).setup().get();
        waitFor(() -> voice.findViewById(R.id.rl_main).isShown());
        String name = recordVoice(voice, "#!AMR\n");
        waitFor(() -> "发送成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送成功~", ShadowToast.getTextOfLatestToast());
        String page = rpc("bottle.main_page", new JSONObject().put("token", other.getString("token")).put("type", 2)).toString().replace("\\/", "/");
        assertTrue(page, page.contains("http://files.example/upload/bottle_audio/" + name));

        voice.findViewById(R.id.iv_clamp).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitFor(() -> !text(dialogView(voice, "voiceLuckyDialog"), R.id.tv_nickname).isEmpty());
        JSONObject picked = pickedByMe("bottle.main_page", 2);
        assertEquals(picked.getString("nick"), text(dialogView(voice, "voiceLuckyDialog"), R.id.tv_nickname));
        assertEquals(picked.getInt("length") + "''", text(dialogView(voice, "voiceLuckyDialog"), R.id.tv_voice_duration));
    }

    /** Holds the voice button 1.4 s, writes the clip that the recorder would write (none if null) and lets go; gives the clip's name. */
    private static String recordVoice(VoiceBottleActivity voice, String clip) throws Exception {
        View button = voice.findViewById(R.id.btn_send_voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 14; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        String name = ReflectionHelpers.getField(voice, "fileName");
        if (clip != null) {
            try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "garsato/social/records/" + name))) {
                out.write(clip.getBytes(StandardCharsets.UTF_8));
            }
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1400, MotionEvent.ACTION_UP, 10, 10, 0));
        return name;
    }

    @Test
    public void aSecondVoiceBottleLeavesTheFirstOnesClip() throws Exception {
        VoiceBottleActivity voice = Robolectric.buildActivity(VoiceBottleActivity.class).setup().get();
        waitFor(() -> voice.findViewById(R.id.rl_main).isShown());
        String first = recordVoice(voice, "#!AMR\nfirst");
        waitFor(() -> "发送成功~".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        recordVoice(voice, "#!AMR\nsecond");
        waitFor(() -> "发送成功~".equals(ShadowToast.getTextOfLatestToast()));
        File uploaded = new File(System.getProperty("stubs.root", "target/stubroot"), "upload/bottle_audio/" + first);
        assertEquals("#!AMR\nfirst", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aCancelledVoiceGestureSendsNothingAndAFailedUploadSaysSo() throws Exception {
        VoiceBottleActivity voice = Robolectric.buildActivity(VoiceBottleActivity.class).setup().get();
        waitFor(() -> voice.findViewById(R.id.rl_main).isShown());
        TextView button = voice.findViewById(R.id.btn_send_voice);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("按 住 发 语 音", button.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        recordVoice(voice, null); // the recorder wrote no clip, so the upload fails
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankPaperBottleIsRefused() throws Exception {
        PaperBottleActivity paper = Robolectric.buildActivity(PaperBottleActivity.class).setup().get();
        waitFor(() -> paper.findViewById(R.id.cl_main).isShown());
        paper.findViewById(R.id.btn_write).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View write = dialogView(paper, "writeDialog");
        ((EditText) write.findViewById(R.id.et_content)).setText("   ");
        write.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能发布空广播", ShadowToast.getTextOfLatestToast());
        assertTrue(write.isShown());
        JSONObject page = rpc("springfestival.bottle_main_page", new JSONObject().put("token", me.getString("token")));
        assertEquals(3, page.getJSONObject("data").getJSONObject("user").getInt("send"));
    }

    /** Two bottle users, this device being the first and chatting with the second: their openids, then their ids. */
    private static String[] bottlePair() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mine = "bottle_a_" + System.nanoTime();
        String theirs = "bottle_b_" + System.nanoTime();
        app.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit().putString("deviceId", mine).commit();
        String meId = new JSONObject(bottle("openid", mine, "method", "user", "name", mine, "sex", "1")).getString("userid");
        String opId = new JSONObject(bottle("openid", theirs, "method", "user", "name", theirs, "sex", "0")).getString("userid");
        app.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit().putString("bottle_uid", opId).commit();
        return new String[]{mine, theirs, meId, opId};
    }

    @Test
    public void theOldBottleChatSendsALineAndShowsTheReply() throws Exception {
        String[] pair = bottlePair();
        String theirs = pair[1], meId = pair[2];

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.selectBottleChatTab();
        shadowOf(Looper.getMainLooper()).idle();
        BottleChatActivity chat = (BottleChatActivity) index.getCurrentActivity();
        ((EditText) chat.findViewById(R.id.bc_msgInfo)).setText("瓶子里的人，你好吗");
        chat.findViewById(R.id.bc_send_msginfo).performClick();
        assertTrue(shows(chat.findViewById(R.id.bc_contain_msg), "瓶子里的人，你好吗"));
        waitFor(() -> {
            try {
                return bottle("openid", theirs, "method", "desc", "opuserid", meId).contains("瓶子里的人，你好吗");
            } catch (Exception e) {
                return false;
            }
        });

        bottle("openid", theirs, "method", "replyBottleV2", "opuserid", meId, "content", "我很好，谢谢", "type", "1");
        index.selectBottleChatTab();
        waitFor(() -> shows(index.getCurrentActivity().findViewById(R.id.bc_contain_msg), "我很好，谢谢"));
        View messages = index.getCurrentActivity().findViewById(R.id.bc_contain_msg);
        assertTrue(shows(messages, "我很好，谢谢"));
        assertTrue(shows(messages, "瓶子里的人，你好吗"));
    }

    @Test
    public void olderBottleLinesPulledDownShowAboveInOrderEachOnItsSide() throws Exception {
        String[] pair = bottlePair();
        bottle("openid", pair[0], "method", "replyBottleV2", "opuserid", pair[3], "content", "", "type", "2", "refer", "http://files.example/upload/v.amr");
        for (int i = 1; i <= 11; i++) {
            bottle("openid", pair[1], "method", "replyBottleV2", "opuserid", pair[2], "content", "第" + i + "句", "type", "1");
        }
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.selectBottleChatTab();
        ViewGroup messages = index.getCurrentActivity().findViewById(R.id.bc_contain_msg);
        waitFor(() -> shows(messages, "第11句"));
        messages.scrollTo(0, 0); // scrolled up to the oldest line, then pulled down
        messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        ViewGroup column = (ViewGroup) messages.getChildAt(0);
        waitFor(() -> shows(messages, "第1句"));
        // the oldest line, my own voice, comes first and in my own layout; their line after it
        assertTrue(column.getChildAt(1).findViewById(R.id.post_audio) != null);
        assertTrue(shows(column.getChildAt(2), "第1句"));
    }

    @Test
    public void theFirstBottleSettingSavesTheProfile() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "bottle_c_" + System.nanoTime()).commit();
        FirstBottleSetting setting = Robolectric.buildActivity(FirstBottleSetting.class).setup().get();
        String nick = "漂流者" + System.nanoTime();
        ((EditText) setting.findViewById(R.id.bs_nick_et)).setText(nick);
        ((RadioButton) setting.findViewById(R.id.bs_sex_female)).setChecked(true);
        setting.findViewById(R.id.bs_comfirm).performClick();
        waitFor(setting::isFinishing);
        SharedPreferences prefs = setting.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        assertEquals("setted", prefs.getString("BottleName", ""));
        assertEquals(0, prefs.getInt("BottleSex", -1));
        assertFalse(bottle("openid", "someone_else", "method", "user", "name", nick, "sex", "1").contains("userid"));
    }
}
