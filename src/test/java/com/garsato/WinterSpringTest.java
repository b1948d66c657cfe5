package com.garsato;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsato.ui.dailyaction.springfestival.bottle.SpringBottleActivity;
import com.garsato.ui.dailyaction.springfestival.monster.MonsterRankingsActivity;
import com.garsato.ui.dailyaction.springfestival.monster.PlayMonsterActivity;
import com.garsato.ui.dailyaction.springfestival.monster.SpringMonsterActivity;
import com.garsato.ui.dailyaction.winterlove.achivement.AchivementActivity;
import com.garsato.ui.dailyaction.winterlove.college.CollegeActivity;
import com.garsato.ui.dailyaction.winterlove.explore.ExploreActivity;
import com.garsato.ui.dailyaction.winterlove.explore.StageActivity;
import com.garsato.ui.dailyaction.winterlove.story.WinterLoveActivity;
import com.garsato.ui.dailyaction.winterlove.us.MarketActivity;
import com.garsato.ui.dailyaction.winterlove.us.SpaDialog;
import com.garsato.ui.dailyaction.winterlove.us.UsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The winter-love story game and the spring festival events against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class WinterSpringTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private String token;

    /** A fresh guest for each test: full energy, no items, no coins. */
    @Before
    public void user() throws Exception {
        token = guest();
        LoginTokenStore.saveToken(token);
    }

    private static String guest() throws Exception {
        return new JSONObject(rpc("login.guest_login", "")).getJSONObject("result").getJSONObject("data").getString("token");
    }

    private static String rpc(String method, String params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/maid_app_game/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"" + method + "\",\"params\":{" + params + "}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static View dialog(Activity a, String tag) {
        Fragment f = ((AppCompatActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean contains(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(text(group.getChildAt(i), R.id.tv_msg))) return true;
        }
        return false;
    }

    @Test
    public void storyAdvancesOneStepWithTheReply() throws Exception {
        WinterLoveActivity a = Robolectric.setupActivity(WinterLoveActivity.class);
        waitFor(() -> a.findViewById(R.id.ll_choices) != null);
        assertEquals("第1章", text(a, R.id.tv_chapter));
        assertEquals("100", text(a, R.id.tv_energy_value));
        assertEquals("走近她", text(a, R.id.tv_choice_one));

        click(a.findViewById(R.id.tv_choice_one));
        waitFor(() -> "90".equals(text(a, R.id.tv_energy_value)));
        idle(5);
        ViewGroup msgs = a.findViewById(R.id.ll_msg);
        assertTrue(contains(msgs, "走近她"));
        assertTrue(contains(msgs, "她对你笑了笑。"));
        assertTrue(contains(msgs, "第1章第2幕，你会怎么做？"));
        assertEquals("10", text(a, R.id.tv_cur_level_value));
    }

    @Test
    public void lessonCompletesAndShowsItsResultAndRaisesThePowerRanking() throws Exception {
        CollegeActivity a = Robolectric.setupActivity(CollegeActivity.class);
        waitFor(() -> "100".equals(text(a, R.id.tv_energy_value)));
        click(a.findViewById(R.id.btn_combat));
        waitFor(() -> "+10".equals(text(dialog(a, "LessonDialog"), R.id.tv_gpa)));
        assertEquals("你认真上完了一节格斗课", text(dialog(a, "LessonDialog"), R.id.tv_content));
        waitFor(() -> "10".equals(text(a, R.id.tv_combat_credit)));
        assertEquals("97", text(a, R.id.tv_energy_value));
        assertEquals("10", text(a, R.id.tv_power));

        AchivementActivity rankings = Robolectric.setupActivity(AchivementActivity.class);
        waitFor(() -> "10".equals(text(rankings, R.id.tv_my_score)));
        assertEquals("10", text(rankings, R.id.tv_my_score));
    }

    @Test
    public void energySpentOnALessonComesBackAMinuteLater() throws Exception {
        CollegeActivity a = Robolectric.setupActivity(CollegeActivity.class);
        waitFor(() -> "100".equals(text(a, R.id.tv_energy_value)));
        click(a.findViewById(R.id.btn_combat));
        waitFor(() -> "97".equals(text(a, R.id.tv_energy_value)));
        click(dialog(a, "LessonDialog").findViewById(R.id.btn_confirm));
        idle(61);
        assertEquals("98", text(a, R.id.tv_energy_value));
    }

    @Test
    public void lessonIsNotTakenAgainWhenTheCollegeIsRecreated() throws Exception {
        ActivityController<CollegeActivity> c = Robolectric.buildActivity(CollegeActivity.class).setup();
        waitFor(() -> "100".equals(text(c.get(), R.id.tv_energy_value)));
        click(c.get().findViewById(R.id.btn_combat));
        waitFor(() -> "97".equals(text(c.get(), R.id.tv_energy_value)));
        c.recreate();
        // a second lesson would bring the energy down to 94
        waitFor(() -> "94".equals(text(c.get(), R.id.tv_energy_value)));
        assertEquals("97", text(c.get(), R.id.tv_energy_value));
    }

    @Test
    public void sceneTappedBeforeThePageLoadsIsRefusedAsLocked() throws Exception {
        ActivityController<ExploreActivity> c = Robolectric.buildActivity(ExploreActivity.class).create();
        c.get().findViewById(R.id.btn_scene2).performClick();
        assertEquals("前一关卡至少集满28颗星星才可进入", ShadowToast.getTextOfLatestToast());
        c.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spaActionTappedBeforeItsCostsLoadOpensNothing() throws Exception {
        UsActivity a = Robolectric.setupActivity(UsActivity.class);
        new SpaDialog().show(a.getSupportFragmentManager(), "SpaDialog");
        a.getSupportFragmentManager().executePendingTransactions();
        dialog(a, "SpaDialog").findViewById(R.id.btn_action1).performClick();
        waitFor(() -> "5".equals(text(dialog(a, "SpaDialog"), R.id.tv_action1_enenrgy)));
        assertNull(dialog(a, "EventDialog"));
    }

    @Test
    public void dateScreenIsRecreatedWithAPlaceDialogOpen() throws Exception {
        ActivityController<UsActivity> c = Robolectric.buildActivity(UsActivity.class).setup();
        waitFor(() -> "100".equals(text(c.get(), R.id.tv_energy_value)));
        click(c.get().findViewById(R.id.ib_spa));
        waitFor(() -> "5".equals(text(dialog(c.get(), "LessonDialog"), R.id.tv_action1_enenrgy)));
        c.recreate();
        waitFor(() -> "100".equals(text(c.get(), R.id.tv_energy_value)));
        assertEquals("100", text(c.get(), R.id.tv_energy_value));
    }

    @Test
    public void stageFightCompletesAndShowsItsResult() throws Exception {
        Intent intent = new Intent().putExtra("scene_id", 1);
        StageActivity a = Robolectric.buildActivity(StageActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        click(item(list, 0));
        waitFor(() -> dialog(a, "ExploreResultDialog") != null);
        idle(2);
        View result = dialog(a, "ExploreResultDialog");
        assertEquals("你击败了第1-1关的守卫", text(result, R.id.tv_content));
        assertEquals("本次探险获得20点经验值", text(result, R.id.tv_result));
        assertEquals("0/120", text(dialog(a, "StageDialog"), R.id.tv_boss_hp));
        assertEquals("40/100", text(dialog(a, "StageDialog"), R.id.tv_my_hp));

        click(result.findViewById(R.id.btn_confirm));
        waitFor(() -> "★ 2/5".equals(text(item(list, 0), R.id.tv_star)));
        assertEquals("★ 2/5", text(item(list, 0), R.id.tv_star));
        assertEquals("90", text(a, R.id.tv_energy_value));
    }

    @Test
    public void dateCompletesAndShowsItsReward() throws Exception {
        UsActivity a = Robolectric.setupActivity(UsActivity.class);
        waitFor(() -> "100".equals(text(a, R.id.tv_energy_value)));
        click(a.findViewById(R.id.ib_spa));
        waitFor(() -> "5".equals(text(dialog(a, "LessonDialog"), R.id.tv_action1_enenrgy)));
        click(dialog(a, "LessonDialog").findViewById(R.id.btn_action1));
        waitFor(() -> "我来安排".equals(text(dialog(a, "EventDialog"), R.id.btn_option2)));
        click(dialog(a, "EventDialog").findViewById(R.id.btn_option2));
        waitFor(() -> "她送了你一件小礼物。".equals(text(dialog(a, "DateResultDialog"), R.id.tv_content)));
        assertEquals("体力瓶(小)×1", text(dialog(a, "DateResultDialog"), R.id.tv_prop));
        waitFor(() -> "95".equals(text(a, R.id.tv_energy_value)));
        assertEquals("95", text(a, R.id.tv_energy_value));
    }

    @Test
    public void marketPurchaseCompletesAndShowsItsResult() throws Exception {
        standin.PaidInTests.giveWinterLoveCoins(token, 100);
        MarketActivity a = Robolectric.setupActivity(MarketActivity.class);
        waitFor(() -> "100".equals(text(a, R.id.btn_add_lecoin)));
        click(item(a.findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_gift));
        waitFor(() -> "礼物1".equals(text(dialog(a, "SendGiftDialog"), R.id.tv_name)));
        click(dialog(a, "SendGiftDialog").findViewById(R.id.btn_send));
        waitFor(() -> "+5".equals(text(dialog(a, "MarketResultDialog"), R.id.tv_exp)));
        assertEquals("她收下了礼物1×1，很开心。", text(dialog(a, "MarketResultDialog"), R.id.tv_content));
        waitFor(() -> "90".equals(text(a, R.id.btn_add_lecoin)));
        assertEquals("90", text(a, R.id.btn_add_lecoin));
    }

    @Test
    public void energyBottleIsUsedAndTheCountsChange() throws Exception {
        // a date answered with B brings one small energy bottle (and costs 5 energy)
        String auth = "\"token\":\"" + token + "\"";
        rpc("winterlove.enter_date", auth + ",\"place_id\":1,\"action_id\":1");
        rpc("winterlove.answer_date", auth + ",\"answer\":\"B\"");

        UsActivity a = Robolectric.setupActivity(UsActivity.class);
        waitFor(() -> "95".equals(text(a, R.id.tv_energy_value)));
        click(a.findViewById(R.id.ib_add_energy));
        waitFor(() -> "×1".equals(text(dialog(a, "EnergyDialog"), R.id.tv_small_count)));
        assertEquals("使用", text(dialog(a, "EnergyDialog"), R.id.btn_small));
        click(dialog(a, "EnergyDialog").findViewById(R.id.btn_small));
        assertEquals("30", text(dialog(a, "UseEnergyPropDialog"), R.id.tv_total_recover));
        click(dialog(a, "UseEnergyPropDialog").findViewById(R.id.btn_use));
        waitFor(() -> "×0".equals(text(dialog(a, "EnergyDialog"), R.id.tv_small_count)));
        assertEquals("购买", text(dialog(a, "EnergyDialog"), R.id.btn_small));
        waitFor(() -> "125".equals(text(a, R.id.tv_energy_value)));
        assertEquals("125", text(a, R.id.tv_energy_value));
    }

    @Test
    public void springBottleIsWrittenAndPickedByAnotherUser() throws Exception {
        SpringBottleActivity writer = Robolectric.setupActivity(SpringBottleActivity.class);
        waitFor(() -> "3".equals(text(writer, R.id.btn_write_prop)));
        click(writer.findViewById(R.id.btn_write));
        View write = dialog(writer, "WriteDialog");
        ((EditText) write.findViewById(R.id.et_content)).setText("新年快乐");
        click(write.findViewById(R.id.btn_send));
        waitFor(() -> "2".equals(text(writer, R.id.btn_write_prop)));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        LoginTokenStore.saveToken(guest());
        SpringBottleActivity picker = Robolectric.setupActivity(SpringBottleActivity.class);
        waitFor(() -> "3".equals(text(picker, R.id.btn_pick_prop)));
        click(picker.findViewById(R.id.btn_pick));
        waitFor(() -> "新年快乐".equals(text(dialog(picker, "PickDialog"), R.id.tv_content)));
        assertEquals("新年快乐", text(dialog(picker, "PickDialog"), R.id.tv_content));
        waitFor(() -> "2".equals(text(picker, R.id.btn_pick_prop)));
        assertEquals("2", text(picker, R.id.btn_pick_prop));
    }

    @Test
    public void aSpringBottleSentJustBeforeLeavingTheAppStillCloses() throws Exception {
        ActivityController<SpringBottleActivity> c = Robolectric.buildActivity(SpringBottleActivity.class).setup();
        waitFor(() -> "3".equals(text(c.get(), R.id.btn_write_prop)));
        click(c.get().findViewById(R.id.btn_write));
        ((EditText) dialog(c.get(), "WriteDialog").findViewById(R.id.et_content)).setText("新年快乐");
        dialog(c.get(), "WriteDialog").findViewById(R.id.btn_send).performClick();
        c.pause().stop();
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(c.get(), "WriteDialog"));
    }

    @Test
    public void thePropBoxOpensFromTheCollege() throws Exception {
        CollegeActivity a = Robolectric.setupActivity(CollegeActivity.class);
        waitFor(() -> "100".equals(text(a, R.id.tv_energy_value)));
        click(a.findViewById(R.id.ib_box));
        waitFor(() -> dialog(a, "PropBoxDialog") != null && dialog(a, "PropBoxDialog").findViewById(R.id.tv_empty).isShown());
        assertTrue(dialog(a, "PropBoxDialog").findViewById(R.id.tv_empty).isShown());
    }

    @Test
    public void nianGameStartsPlaysAndShowsResultAndRanking() throws Exception {
        SpringMonsterActivity a = Robolectric.setupActivity(SpringMonsterActivity.class);
        waitFor(() -> "3".equals(text(a, R.id.btn_prop)));
        click(a.findViewById(R.id.btn_start));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayMonsterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", text(a, R.id.btn_prop));

        PlayMonsterActivity play = Robolectric.buildActivity(PlayMonsterActivity.class, next).setup().get();
        for (int i = 0; i < 3; i++) click(play.findViewById(R.id.iv_monster));
        assertEquals("3", text(play, R.id.tv_hit_count));
        idle(31);
        waitFor(() -> "30".equals(text(dialog(play, "ResultDialog"), R.id.tv_score)));
        View result = dialog(play, "ResultDialog");
        assertEquals("3", text(result, R.id.tv_hit_count));
        assertEquals("亲，太厉害了！", text(result, R.id.tv_result));
        click(result.findViewById(R.id.btn_confirm));
        assertTrue(play.isFinishing());
        waitFor(() -> "30".equals(text(a, R.id.tv_score)));

        MonsterRankingsActivity rankings = Robolectric.setupActivity(MonsterRankingsActivity.class);
        waitFor(() -> "30".equals(text(rankings, R.id.tv_my_score)));
        assertEquals("1", text(rankings, R.id.tv_my_ranking));
    }
}
