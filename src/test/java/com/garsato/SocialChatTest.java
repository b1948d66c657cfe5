package com.garsato;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsato.activity.SocialRemarkActivity;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.social.ImageViewerActivity;
import com.garsato.ui.social.SocialChatActivity;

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

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ChatMessageDao;
import unnamed.MaidInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social 1:1 chat, hosted in the tab host, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SocialChatTest {
    private static final String OP = "10001";
    private static String token;
    private static String me;

    /** Starts the stand-in and signs in as a guest there, as the login screen would. */
    @BeforeClass
    public static void servers() throws Exception {
        standin.StandInServer.start();
        HttpURLConnection post = (HttpURLConnection) new URL("http://www.app-server.example/maid_app_game/").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"login.guest_login\",\"params\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        String reply = read(post.getInputStream());
        Matcher t = Pattern.compile("\"token\":\"([^\"]+)\"").matcher(reply);
        Matcher u = Pattern.compile("\"userid\":\"?(\\d+)").matcher(reply);
        assertTrue(reply, t.find() && u.find());
        token = t.group(1);
        me = u.group(1);
    }

    private static String read(InputStream in) {
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    private SharedPreferences social;

    @Before
    public void chatPartner() {
        social = RuntimeEnvironment.getApplication().getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        RuntimeEnvironment.getApplication().getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit()
                .putString("request_token", token).commit();
        social.edit().putString("social_userid", me).putString("social_chat_opuserid", OP)
                .putString("social_chat_opusernick", "小美").putBoolean("is_first_in_socialchat", false).commit();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SocialChatActivity openChat() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.selectSocialChatTab();
        shadowOf(Looper.getMainLooper()).idle();
        return (SocialChatActivity) index.getCurrentActivity();
    }

    private static String standIn(String query) {
        try (InputStream in = new URL("http://www.chatservice.example/index.php?token=" + token + "&" + query).openStream()) {
            return read(in);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void chatOpensFromTheTabHost() {
        SocialChatActivity chat = openChat();
        assertTrue(chat.findViewById(R.id.sc_edit_msg).isShown());
    }

    /** Waits until the stand-in's chat with OP holds {@code text}, and asserts that it does. */
    private static void assertChatOnStandInHolds(String text) throws InterruptedException {
        String query = "mod=maidSocial&act=GetSocialChatDetailList&opuserid=" + OP;
        waitFor(() -> standIn(query).contains(text));
        assertTrue(standIn(query).contains(text));
    }

    @Test
    public void sentTextShowsIsStoredAndReachesTheStandIn() throws Exception {
        SocialChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.sc_edit_msg)).setText("今晚一起看星星吗");
        chat.findViewById(R.id.sc_ib_send).performClick();
        Cursor rows = new ChatMessageDao(chat).queryMessages(Integer.valueOf(OP), Long.MAX_VALUE, -1, 10);
        assertTrue(rows.moveToFirst());
        assertEquals("今晚一起看星星吗", rows.getString(rows.getColumnIndex("content")));
        assertEquals("今晚一起看星星吗", ((TextView) chat.findViewById(R.id.tv_show_tomsg)).getText().toString());
        assertChatOnStandInHolds("今晚一起看星星吗");
    }

    @Test
    public void anOwnTextStandsReadableAtTheRightBesideItsAvatar() {
        SocialChatActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.sc_edit_msg)).setText("我的话在右边");
        chat.findViewById(R.id.sc_ib_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View text = chat.findViewById(R.id.tv_show_tomsg);
        View row = (View) text.getParent();
        View avatar = row.findViewById(R.id.rl_widget);
        assertTrue(text.getWidth() > 0);
        assertEquals(avatar.getLeft(), text.getRight());
        assertEquals(row.getWidth(), avatar.getRight());
    }

    @Test
    public void aThirdUnansweredTruthQuestionTheSameDayIsRefused() throws Exception {
        SocialChatActivity chat = openChat();
        ChatMessageDao dao = new ChatMessageDao(chat);
        for (int i = 0; i < 2; i++) {
            MaidInfo question = new MaidInfo();
            question.setTitle(me);
            question.setSignature(OP);
            question.setSummary("真心话" + i);
            question.setLevel(10);
            question.setGreeting(String.valueOf(System.currentTimeMillis() / 1000 - i));
            dao.insert(question);
        }
        chat.findViewById(R.id.sc_ib_send).performClick();
        waitFor(() -> chat.findViewById(R.id.message_grid) != null);
        GridView grid = chat.findViewById(R.id.message_grid);
        grid.performItemClick(null, 2, 2);
        assertEquals("连续两个问题对方都没回答，等Ta一会", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoughtGiftGoesToTheStandInAndItsPayStepAnswersUnpaid() throws Exception {
        SocialChatActivity chat = openChat();
        chat.onGiftPurchase(0, 3, 3, 6f);
        android.app.Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        pay.findViewById(R.id.pay_btn_pay).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemarkScreenSavesTheRemarkForTheChat() throws Exception {
        SocialRemarkActivity remark = Robolectric.buildActivity(SocialRemarkActivity.class,
                new Intent().putExtra("opuserid", OP)).setup().get();
        ((EditText) remark.findViewById(R.id.soc_mark_edit)).setText("小星星");
        remark.findViewById(R.id.soc_mark_ib_save).performClick();
        waitFor(remark::isFinishing);
        assertEquals("小星星", social.getString("changeRemark_name", ""));
        openChat();
        assertFalse(social.getBoolean("changeRemark", true));
    }

    @Test
    public void aChatImageOpensInTheViewer() {
        social.edit().putInt("social_chat_refresh", 1).commit();
        MaidInfo image = new MaidInfo();
        image.setTitle(OP);
        image.setSignature(me);
        image.setSummary("");
        image.setTagline("http://files.example/upload/a.jpg");
        image.setLevel(6);
        image.setGreeting(String.valueOf(System.currentTimeMillis() / 1000));
        new ChatMessageDao(RuntimeEnvironment.getApplication()).insert(image);
        SocialChatActivity chat = openChat();
        chat.findViewById(R.id.id_img).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewerActivity shown = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        assertTrue(shown.findViewById(R.id.imgview_iv_pic).isShown());
    }

    @Test
    public void aHeldTalkButtonRecordsAndSendsAVoiceMessage() throws Exception {
        SocialChatActivity chat = openChat();
        chat.findViewById(R.id.sc_ib_tovoice).performClick();
        File take = new File(Environment.getExternalStorageDirectory(), "records/rec_1.amr");
        take.getParentFile().mkdirs();
        Files.write(take.toPath(), "#!AMR\n".getBytes()); // what the microphone would write
        View talk = chat.findViewById(R.id.sc_ib_talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        assertChatOnStandInHolds("socialaudio");
    }

    @Test
    public void theCuteEmoticonTabShowsItsShareLock() {
        SocialChatActivity chat = openChat();
        chat.findViewById(R.id.sc_ib_emotion).performClick();
        chat.findViewById(R.id.sc_rl_emo_cute).performClick();
        assertTrue(chat.findViewById(R.id.rl_lock).isShown());
    }
}
