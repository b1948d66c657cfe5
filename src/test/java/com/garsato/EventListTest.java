package com.garsato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsato.activity.GoldeggActivity;
import com.garsato.activity.HttpConfig;
import com.garsato.activity.PostcardActivity;
import com.garsato.activity.answermatch.AnswerMatchActivity;
import com.garsato.activity.answermatch.AnswerMatchRankingsActivity;
import com.garsato.ui.ActionEntryActivity;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.dailyaction.europe.CardChoiceDialog;
import com.garsato.ui.dailyaction.europe.CardResultDialog;
import com.garsato.ui.dailyaction.europe.EuropeActivity;
import com.garsato.ui.dailyaction.guess.GuessDialog;
import com.garsato.ui.dailyaction.newyear.NewYearActivity;
import com.garsato.ui.dailyaction.springfestival.SpringFestivalDialog;
import com.garsato.ui.signin.SignInActivity;
import com.garsato.widget.ResultDialog;
import com.garsato.widget.ResultDialog2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event list and the daily events (sign-in, Euro travel and postcards, gold egg, answer match) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class EventListTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private Context app;
    private String openId;

    /** A fresh user for each test: a login token (new screens) and a device openid (old screens). */
    @Before
    public void user() throws Exception {
        app = RuntimeEnvironment.getApplication();
        openId = "86000000000" + (System.nanoTime() % 10000);
        app.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit().putString("deviceId", openId).commit();
        assertEquals(openId, HttpConfig.getOpenid(app));
        LoginTokenStore.saveToken(new JSONObject(post("http://www.app-server.example/maid_app_game/",
                "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"login.guest_login\",\"params\":{}}"))
                .getJSONObject("result").getJSONObject("data").getString("token"));
        // the events are opened inside the app's host, which the sign-in screen asks for its ad setting
        GarsatoApplication.getInstance().setIndexActivity(Robolectric.buildActivity(IndexActivity.class).get());
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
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

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The event list and the entry screens it opens (screens named by string, as the list names them). */
    @Test
    public void eventListListsTheStandInsEventsAndEachOpensItsScreen() throws Exception {
        FragmentActivity a = (FragmentActivity) Robolectric.setupActivity(activity("com.garsato.ui.ActionEntryActivity"));
        ListView list = a.findViewById(R.id.lv_action_list);
        // the limit-time tab shows first; the other events are on the all-year tab
        waitFor(() -> list.getAdapter().getCount() == 5);
        a.findViewById(R.id.bt_alltime_action).performClick();
        assertEquals(7, list.getAdapter().getCount());

        Map<String, String> screens = new HashMap<>();
        screens.put("sign_in_action", SignInActivity.class.getName());
        screens.put("night_action", "com.garsato.ui.dailyaction.night.NightActivity");
        screens.put("fun_quiz3", "com.garsato.ui.dailyaction.funanswer.FunAnswerActivity");
        screens.put("meet_love_action", "com.garsato.ui.dailyaction.meetlove.MeetLoveActivity");
        screens.put("euroaction", EuropeActivity.class.getName());
        screens.put("nationalday_action", "com.garsato.ui.dailyaction.balloon.BalloonActivity");
        Map<String, Intent> started = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String key = (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("actionkey");
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.is_new).getVisibility());
            list.performItemClick(row, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            if (key.equals("winterlove_action")) {
                assertEquals("com.garsato.ui.dailyaction.winterlove.WinterLoveDialog",
                        a.getSupportFragmentManager().findFragmentByTag("WinterLoveDialog").getClass().getName());
            } else {
                Intent next = shadowOf(a).getNextStartedActivity();
                assertEquals(key, screens.get(key), next.getComponent().getClassName());
                started.put(key, next);
            }
            assertEquals(View.GONE, row.findViewById(R.id.is_new).getVisibility());
        }

        // the other events' entry screens load their pages from the stand-in
        Activity quiz = Robolectric.buildActivity(activity(screens.get("fun_quiz3")), started.get("fun_quiz3")).setup().get();
        waitFor(() -> quiz.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE);
        assertEquals("0", text(quiz, R.id.tv_total_card));
        Activity balloon = Robolectric.buildActivity(activity(screens.get("nationalday_action")), started.get("nationalday_action")).setup().get();
        waitFor(() -> balloon.findViewById(R.id.tv_balloon_rankings).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, balloon.findViewById(R.id.tv_balloon_rankings).getVisibility());
        Activity newYear = Robolectric.setupActivity(activity("com.garsato.ui.dailyaction.newyear.NewYearActivity"));
        waitFor(() -> "锤子：0".equals(text(newYear, R.id.tv_hammer)));
        assertEquals("锤子：0", text(newYear, R.id.tv_hammer));
    }

    @Test
    public void guessNewYearAndSpringFestivalOpenFromTheEventList() throws Exception {
        ActionEntryActivity a = Robolectric.setupActivity(ActionEntryActivity.class);
        ListView list = a.findViewById(R.id.lv_action_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String key = (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("actionkey");
            if (key.equals("fun_guess1") || key.equals("newyear_action") || key.equals("springfestival_action")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("guessDialog") instanceof GuessDialog);
        assertEquals(NewYearActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("SpringFestivalDialog") instanceof SpringFestivalDialog);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    @Test
    public void signInRecordsTheDayAndItsRewardAndRefusesAnUnreachedGift() throws Exception {
        SignInActivity a = Robolectric.setupActivity(SignInActivity.class);
        waitFor(() -> a.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        assertEquals("累计签到0天", text(a, R.id.sign_in_tv_total_days));
        Button signIn = a.findViewById(R.id.sign_in_btn);
        assertEquals("签到", signIn.getText().toString());

        signIn.performClick();
        waitFor(() -> "已签到".equals(signIn.getText().toString()));
        assertEquals("累计签到1天", text(a, R.id.sign_in_tv_total_days));
        assertEquals("签到成功，获得0个乐币！",
                text(dialog().getWindow().getDecorView(), R.id.dialog_sign_in_successful_tv_get_token));
        assertTrue(app.getSharedPreferences("robot_talk", 0).getLong("last_sign_day", 0) > 0);

        // a gift whose days are not reached: the adapter sends no claim
        GridView gifts = a.findViewById(R.id.sign_in_gv_gift);
        View first = gifts.getAdapter().getView(0, null, gifts);
        Button receive = first.findViewById(R.id.sign_in_gv_item_btn_receive);
        assertEquals("未达标", receive.getText().toString());
        receive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("未达到领取条件", ShadowToast.getTextOfLatestToast());

        // a second sign-in the same day is refused by the server
        signIn.performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void euroTravelBringsBackAPostcardThatIsShown() throws Exception {
        // the launch screen asks for the app config with the device openid alone, before any login
        post("http://m.appserver.example/index.php?mod=garsato&act=appconfig&openid=" + openId, "");
        EuropeActivity a = Robolectric.setupActivity(EuropeActivity.class);
        waitFor(() -> "1张".equals(text(a, R.id.eur_tv_freeticket)));
        assertEquals("0/5张", text(a, R.id.eur_tv_italy));

        a.findViewById(R.id.eur_iv_italy).performClick();
        assertTrue(dialog() instanceof CardChoiceDialog);
        dialog().findViewById(R.id.event_dialog_btn_1).performClick();
        waitFor(() -> dialog() instanceof CardResultDialog);
        assertEquals("恭喜获得意大利明信片一张", text(dialog().getWindow().getDecorView(), R.id.event_dialog_title));
        waitFor(() -> "1/5张".equals(text(a, R.id.eur_tv_italy)));
        assertEquals("0张", text(a, R.id.eur_tv_freeticket));

        a.findViewById(R.id.eur_btn_post).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PostcardActivity.class.getName(), next.getComponent().getClassName());
        PostcardActivity p = Robolectric.buildActivity(PostcardActivity.class, next).setup().get();
        View italy = p.findViewById(R.id.post_pc_1);
        waitFor(() -> italy.findViewById(R.id.pcview_tv_1).getVisibility() == View.VISIBLE);
        assertEquals("×1", text(italy, R.id.pcview_tv_1));
        italy.findViewById(R.id.pcview_iv_1).performClick();
        assertTrue(dialog() instanceof ResultDialog2);
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.event_dialog_message).startsWith("来自意大利的明信片"));
    }

    @Test
    public void goldEggClickedShowsItsResult() throws Exception {
        GoldeggActivity g = Robolectric.setupActivity(GoldeggActivity.class);
        waitFor(() -> "今日剩余免费1次".equals(text(g, R.id.goldegg_times_title)));
        GridView eggs = g.findViewById(R.id.goldegg_grid_list);
        assertEquals(9, eggs.getAdapter().getCount());

        eggs.performItemClick(eggs.getAdapter().getView(0, null, eggs), 0, 0);
        waitFor(() -> dialog() instanceof ResultDialog);
        assertEquals("谢谢参与", text(dialog().getWindow().getDecorView(), R.id.event_dialog_message));
        assertEquals("今日剩余免费0次", text(g, R.id.goldegg_times_title));
        assertEquals(View.VISIBLE, g.findViewById(R.id.tv_nochance_notice).getVisibility());
    }

    @Test
    public void answeredQuestionPutsTheUserOnTheRanking() throws Exception {
        AnswerMatchActivity m = Robolectric.setupActivity(AnswerMatchActivity.class);
        LinearLayout bubbles = m.findViewById(R.id.dragon_ll_answer);
        waitFor(() -> bubbles.getChildCount() > 0);
        ViewGroup question = (ViewGroup) bubbles.getChildAt(bubbles.getChildCount() - 1);
        assertEquals("端午节吃什么？", text(question, R.id.bd_npc_tv_content));
        GridView answers = null;
        for (int i = 0; i < question.getChildCount(); i++) {
            if (question.getChildAt(i) instanceof GridView) answers = (GridView) question.getChildAt(i);
        }
        int right = -1;
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            if ("粽子".equals(answers.getAdapter().getItem(i))) right = i;
        }
        answers.performItemClick(answers.getAdapter().getView(right, null, answers), right, right);
        waitFor(() -> "：1".equals(text(m, R.id.dragon_tv_count)));
        assertEquals("恭喜答对了，获得1积分奖励", ShadowToast.getTextOfLatestToast());

        String nick = new JSONObject(post(HttpConfig.SERVER + "index.php?mod=maidanswer&act=getRankings",
                "openid=" + openId + "&channelid=2001")).getJSONObject("data").getJSONObject("rank").getString("nick");
        AnswerMatchRankingsActivity r = Robolectric.setupActivity(AnswerMatchRankingsActivity.class);
        RecyclerView list = r.findViewById(R.id.answer_match_rankings_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("1", text(r, R.id.answer_match_rankings_activity_tv_count));
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            listed |= nick.equals(text(row.itemView, R.id.answer_match_rankings_activity_item_tv_nickname));
        }
        assertTrue(listed);
    }
}
