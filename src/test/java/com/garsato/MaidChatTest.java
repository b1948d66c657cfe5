package com.garsato;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsato.activity.Welcome;
import com.garsato.ui.AchievementActivity;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.homepage.HomepageActivity;
import com.garsato.ui.homepage.TalkingView;
import com.garsato.ui.maidmode.EnterType;
import com.garsato.ui.maidmode.EntertainmentReadingActivity;
import com.garsato.ui.maidmode.EntertainmentSelectActivity;
import com.garsato.ui.maidmode.MaidModeDialog2;
import com.garsato.ui.maidmode.StoryActivity;
import com.garsato.util.AchDBOperation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maid chat tab and its modes, reading and achievements, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class MaidChatTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    /** A guest account of the stand-in, logged in. */
    @Before
    public void login() throws Exception {
        String body = "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"login.guest_login\",\"params\":{\"token\":\"\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/maid_app_game/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            LoginTokenStore.saveToken(new JSONObject(in.next()).getJSONObject("result").getJSONObject("data").getString("token"));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences robotTalk() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
    }

    /** The chat lines on screen, "self:" or "npc:" then the text. */
    private static List<String> lines(Activity chat) {
        LinearLayout list = (LinearLayout) chat.findViewById(R.id.talk_messages);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String who = item.findViewById(R.id.talk_item_fail) != null ? "self:" : "npc:";
            lines.add(who + ((TextView) item.findViewById(R.id.talk_item_text)).getText());
        }
        return lines;
    }

    private static TalkingView talkingView(Activity chat) {
        return ((GarsatoApplication) chat.getApplication()).getTalkingView();
    }

    @Test
    public void startReachesTheTabHostWithTheMaidChat() throws Exception {
        robotTalk().edit().putBoolean("IsNewComer", false).commit();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
        waitFor(() -> false);
        Activity tab = index.getCurrentActivity();
        assertTrue(tab instanceof HomepageActivity);
        assertTrue(tab.findViewById(R.id.talk_input).isShown());
    }

    @Test
    public void aTypedLineAndTheReplyShowAndSurviveARestart() throws Exception {
        ActivityController<IndexActivity> first = Robolectric.buildActivity(IndexActivity.class).setup();
        final Activity chat = first.get().getCurrentActivity();
        ((EditText) chat.findViewById(R.id.talk_input)).setText("萌萌在吗");
        chat.findViewById(R.id.talk_send).performClick();
        waitFor(() -> {
            List<String> l = lines(chat);
            int i = l.indexOf("self:萌萌在吗");
            return i >= 0 && i + 1 < l.size() && l.get(i + 1).startsWith("npc:");
        });
        List<String> shown = lines(chat);
        int sent = shown.indexOf("self:萌萌在吗");
        assertTrue(shown.toString(), sent >= 0 && sent + 1 < shown.size());
        String reply = shown.get(sent + 1);
        assertTrue(reply, reply.startsWith("npc:") && reply.length() > 4);
        first.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(IndexActivity.class).setup().get().getCurrentActivity();
        List<String> restored = lines(again);
        int at = restored.indexOf("self:萌萌在吗");
        assertTrue(restored.toString(), at >= 0 && restored.get(at + 1).equals(reply));
    }

    @Test
    public void aLockedGameIsNotSentButOpensTheModeChoice() throws Exception {
        robotTalk().edit().putString("AVGGAMELIST", "{\"updatetime\":1,\"if_show_new\":{},\"game_list\":{\"悬疑推理\":["
                + "{\"text\":\"密室逃脱\",\"word\":\"玩密室逃脱\",\"is_new\":0},"
                + "{\"text\":\"侦探笔记\",\"word\":\"玩侦探笔记\",\"is_new\":0,\"level_lock\":5}]}}").commit();
        Activity chat = Robolectric.buildActivity(IndexActivity.class).setup().get().getCurrentActivity();
        robotTalk().edit().putInt("level", 1).commit();
        int before = lines(chat).size();
        talkingView(chat).showCategoryGames("悬疑推理");
        waitFor(() -> false);
        ViewPager pager = (ViewPager) chat.findViewById(R.id.viewpager);
        GridView grid = (GridView) pager.findViewById(R.id.message_grid);
        View locked = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(locked, 1, 1);
        waitFor(() -> false);

        assertTrue(ShadowDialog.getLatestDialog() instanceof MaidModeDialog2);
        assertFalse(lines(chat).contains("self:玩侦探笔记"));
        assertEquals(before, lines(chat).size());
    }

    @Test
    public void thePhotoViewerShowsEachFreePhotoInTurnAndWraps() throws Exception {
        Activity chat = Robolectric.buildActivity(IndexActivity.class).setup().get().getCurrentActivity();
        talkingView(chat).showMenuGrid();
        waitFor(() -> chat.findViewById(R.id.message_grid) != null);
        GridView grid = (GridView) chat.findViewById(R.id.viewpager).findViewById(R.id.message_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog photos = ShadowDialog.getLatestDialog();
        String[] ids = robotTalk().getString("Free_List_Data", "").replaceAll("[\\[\\]]", "").split(",");
        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int i = 1; i <= ids.length; i++) {
            photos.findViewById(R.id.iv_next_photo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            expected.add("http://cdn.example/gallery/img/free/free_0" + ids[i % ids.length] + ".jpg");
            shown.add(robotTalk().getString("last_photo", ""));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void theModeDialogListsTheModesAndSwitchesThroughTheServer() throws Exception {
        Activity chat = Robolectric.buildActivity(IndexActivity.class).setup().get().getCurrentActivity();
        talkingView(chat).showModeDialog();
        waitFor(() -> false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaidModeDialog2);
        int[] modes = {R.id.pop_mode_iv_normal, R.id.pop_mode_iv_adult, R.id.pop_mode_iv_dark, R.id.pop_mode_iv_cute,
                R.id.pop_mode_iv_proud, R.id.pop_mode_iv_game, R.id.pop_mode_iv_other, R.id.pop_mode_iv_lover};
        for (int id : modes) {
            assertNotNull(dialog.findViewById(id));
        }
        Button switchButton = (Button) dialog.findViewById(R.id.pop_mode_btn_switch);
        assertEquals("当前模式", switchButton.getText().toString());

        dialog.findViewById(R.id.pop_mode_iv_game).performClick();
        assertEquals("切换模式", switchButton.getText().toString());
        switchButton.performClick();
        waitFor(() -> robotTalk().getInt("np_mode", 2001) == 2750);
        assertEquals(2750, robotTalk().getInt("np_mode", 2001));
    }

    @Test
    public void theReadingScreenOpensAJokeAndAStory() throws Exception {
        standin.PaidInTests.payJokes(unnamed.LoginTokenStore.loadToken());
        final EntertainmentSelectActivity select = Robolectric.buildActivity(EntertainmentSelectActivity.class).setup().get();
        waitFor(() -> "进入".contentEquals(((Button) select.findViewById(R.id.btn_jokes)).getText()));
        select.findViewById(R.id.btn_jokes).performClick();
        Intent jokes = shadowOf(select).getNextStartedActivity();
        assertEquals(EnterType.JOKES, jokes.getSerializableExtra("enter_type"));
        EntertainmentReadingActivity jokeReading = Robolectric.buildActivity(EntertainmentReadingActivity.class, jokes).setup().get();
        final ViewGroup jokeMessages = (ViewGroup) jokeReading.findViewById(R.id.ll_msg);
        waitFor(() -> jokeMessages.findViewById(R.id.npc_bubble_tv_content) != null);
        assertTrue(jokeMessages.findViewById(R.id.npc_bubble_tv_content).isShown());

        select.findViewById(R.id.btn_strange_news).performClick();
        Intent news = shadowOf(select).getNextStartedActivity();
        final EntertainmentReadingActivity storyReading = Robolectric.buildActivity(EntertainmentReadingActivity.class, news).setup().get();
        waitFor(() -> storyReading.findViewById(R.id.tv_ghost) != null);
        storyReading.findViewById(R.id.tv_ghost).performClick();
        Intent pick = shadowOf(storyReading).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("ghost", pick.getStringExtra("story_type"));

        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, pick).setup().get();
        final ListView list = (ListView) story.findViewById(R.id.lv_story);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(story.isFinishing());
        final ViewGroup storyMessages = (ViewGroup) storyReading.findViewById(R.id.ll_msg);
        waitFor(() -> storyMessages.findViewById(R.id.npc_bubble_tv_content) != null);
        assertTrue(storyMessages.findViewById(R.id.npc_bubble_tv_content).isShown());
    }

    @Test
    public void theReadingScreenClosesWithItsRemarkDialogOpen() throws Exception {
        standin.PaidInTests.payJokes(LoginTokenStore.loadToken());
        Intent jokes = new Intent(RuntimeEnvironment.getApplication(), EntertainmentReadingActivity.class)
                .putExtra("enter_type", EnterType.JOKES);
        final ActivityController<EntertainmentReadingActivity> reading =
                Robolectric.buildActivity(EntertainmentReadingActivity.class, jokes).setup();
        waitFor(() -> reading.get().findViewById(R.id.btn_joke_remark) != null);
        reading.get().findViewById(R.id.btn_joke_remark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reading.get().getSupportFragmentManager().findFragmentByTag("RemarkDialog"));
        reading.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAchievementListComesFromAchDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String catalog = "{\"ret\":0,\"version\":1,\"achi\":{"
                + "\"0\":{\"tag\":\"comment\",\"title\":\"评论达人\",\"desc\":\"给萌萌写评价\",\"tips\":\"去评分\",\"cond\":\"评价一次\",\"level\":0,\"days\":0,\"badge\":1,\"complete\":0},"
                + "\"1\":{\"tag\":\"head\",\"title\":\"换脸大师\",\"desc\":\"换头像\",\"tips\":\"去设置\",\"cond\":\"换一次头像\",\"level\":2,\"days\":0,\"badge\":2,\"complete\":0}}}";
        app.getSharedPreferences("ach_sp", Context.MODE_PRIVATE).edit().putLong("ach_version", 1)
                .putLong("ach_update_time", System.currentTimeMillis() / 1000).putString("ach_data", catalog).commit();
        assertTrue(new AchDBOperation(app).addGotAch("comment", "评论达人", "给萌萌写评价", 1) > 0);

        AchievementActivity achievements = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的成就（1/2）", ((TextView) achievements.findViewById(R.id.achievement_tv_num)).getText().toString());
        assertEquals(2, ((GridView) achievements.findViewById(R.id.achievement_gv_list)).getAdapter().getCount());
    }
}
