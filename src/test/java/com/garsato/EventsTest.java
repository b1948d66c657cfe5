package com.garsato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsato.ui.dailyaction.funanswer.CheckpointActivity;
import com.garsato.ui.dailyaction.funanswer.FunAnswerActivity;
import com.garsato.ui.dailyaction.funanswer.FunAnswerHallActivity;
import com.garsato.ui.dailyaction.funanswer.FunAnswerRankingsActivity;
import com.garsato.ui.dailyaction.guess.GuessActivity;
import com.garsato.ui.dailyaction.guess.GuessDialog;
import com.garsato.ui.dailyaction.meetlove.MeetLoveActivity;
import com.garsato.ui.dailyaction.meetlove.MeetLoveRankingsActivity;
import com.garsato.ui.dailyaction.newyear.NewYearActivity;
import com.garsato.bean.dailyaction.night.NightInteractBean;
import com.garsato.ui.dailyaction.newyear.RewardRecordActivity;
import com.garsato.ui.dailyaction.night.NightActivity;
import com.garsato.ui.dailyaction.night.imageViewer.GalleryActivity;
import com.garsato.ui.social.exchangegift.PostInfoDialog;
import com.garsato.widget.PayDialog;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;
import unnamed.SendGiftEvent;
import unnamed.UnopenedEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily events (night, meet-love, guess, fun quiz, new-year eggs) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class EventsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private String token;

    /** A fresh guest for each test: no coins, no cards; gift audio plays as a one-second clip. */
    @Before
    public void user() throws Exception {
        token = new JSONObject(rpc("login.guest_login")).getJSONObject("result").getJSONObject("data").getString("token");
        LoginTokenStore.saveToken(token);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static String rpc(String method) throws Exception {
        return rpc(method, "");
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

    private static boolean lists(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(item(list, i), id).contains(text)) return true;
        }
        return false;
    }

    /** The night package is claimed: its tip shows and the reloaded page marks it received. */
    private static boolean received(Activity a) {
        View receive = a.findViewById(R.id.ib_receive);
        return dialog(a, "tipDialog") != null
                && shadowOf(receive.getBackground()).getCreatedFromResId() == R.drawable.night_meng_gift_received;
    }

    @Test
    public void nightGiftIsSentAndItsResultShows() throws Exception {
        NightActivity a = Robolectric.setupActivity(NightActivity.class);
        waitFor(() -> a.findViewById(R.id.cl_main).getVisibility() == View.VISIBLE);
        assertEquals("0", text(a, R.id.tv_coin_count));

        click(a.findViewById(R.id.ib_receive));
        waitFor(() -> received(a));
        assertEquals("玫瑰×2  巧克力×1", text(dialog(a, "tipDialog"), R.id.tv_content2));

        click(a.findViewById(R.id.ib_send_gift));
        View gifts = dialog(a, "giftDialog");
        RecyclerView list = gifts.findViewById(R.id.recycler_list);
        assertEquals("拥有：2", text(item(list, 0), R.id.tv_gift_count_price));
        click(item(list, 0).findViewById(R.id.iv_gift));
        waitFor(() -> a.findViewById(R.id.rl_gift_show) != null);
        assertEquals("玫瑰", text(a, R.id.tv_name));
        assertEquals("×2", text(a, R.id.tv_count));
        assertEquals(null, dialog(a, "giftDialog"));

        // an action costs coins, which nobody has: the dialog refuses it and sends nothing
        click(a.findViewById(R.id.rl_gift_show));
        click(a.findViewById(R.id.ib_interact));
        RecyclerView actions = dialog(a, "interactDialog").findViewById(R.id.recycler_interact_list);
        click(item(actions, 0).findViewById(R.id.iv_action));
        assertEquals("乐币数量不足，可点击购买~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumPhotoIsExchangedAndShownInTheGallery() throws Exception {
        NightActivity a = Robolectric.setupActivity(NightActivity.class);
        waitFor(() -> a.findViewById(R.id.cl_main).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.ib_receive));
        waitFor(() -> received(a));
        click(dialog(a, "tipDialog").findViewById(R.id.ib_close));
        click(a.findViewById(R.id.ib_send_gift));
        click(item(dialog(a, "giftDialog").<RecyclerView>findViewById(R.id.recycler_list), 0).findViewById(R.id.iv_gift));
        waitFor(() -> a.findViewById(R.id.rl_gift_show) != null);

        click(a.findViewById(R.id.ib_album));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> a.findViewById(R.id.rl_main) != null && a.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        assertEquals("2", text(a, R.id.tv_chip_count));
        assertEquals("0", text(a, R.id.tv_owned_count));
        RecyclerView album = a.findViewById(R.id.recycler_album_list);

        // the second photo costs 4 chips: the fragment itself refuses it with its tip, no request
        click(item(album, 1).findViewById(R.id.ll_unlock));
        assertEquals("影集碎片不足", text(dialog(a, "tipDialog"), R.id.tv_content1));
        assertEquals("2", text(a, R.id.tv_chip_count));
        click(dialog(a, "tipDialog").findViewById(R.id.ib_close));
        // dialogs drop a second show of the same tag within 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        click(item(album, 0).findViewById(R.id.ll_unlock));
        waitFor(() -> "1".equals(text(a, R.id.tv_owned_count)));
        assertEquals("2", text(dialog(a, "tipDialog"), R.id.tv_spend_count));
        assertEquals("0", text(a, R.id.tv_chip_count));
        assertEquals(View.GONE, item(album, 0).findViewById(R.id.rl_lock).getVisibility());

        click(item(album, 0).findViewById(R.id.iv_photo));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = g.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("http://files.example/upload/night/photo1.jpg", next.getStringExtra("selectedImgUrl"));
        assertNotNull(g.findViewById(R.id.photo_view));
    }

    /** A gift shown after a trick (which hides the heart behind the card) shows its heart again. */
    @Test
    public void nightGiftAfterATrickShowsTheHeart() throws Exception {
        NightActivity a = Robolectric.setupActivity(NightActivity.class);
        waitFor(() -> a.findViewById(R.id.cl_main).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.ib_receive));
        waitFor(() -> received(a));
        click(dialog(a, "tipDialog").findViewById(R.id.ib_close));

        // what the interact dialog posts for a used trick (tricks cost coins, which nobody has here)
        NightInteractBean.GiftBean trick = new Gson().fromJson("{\"name\":\"恶作剧\",\"fragments\":14,"
                + "\"audio\":\"http://files.example/upload/night/gift7.mp3\"}", NightInteractBean.GiftBean.class);
        EventBus.getDefault().post(new SendGiftEvent(6, trick, 2));
        assertEquals(View.GONE, a.findViewById(R.id.iv_heart_bg).getVisibility());
        click(a.findViewById(R.id.rl_gift_show));

        click(a.findViewById(R.id.ib_send_gift));
        click(item(dialog(a, "giftDialog").<RecyclerView>findViewById(R.id.recycler_list), 0).findViewById(R.id.iv_gift));
        waitFor(() -> a.findViewById(R.id.rl_gift_show).getVisibility() == View.VISIBLE);
        assertEquals("玫瑰", text(a, R.id.tv_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_heart_bg).getVisibility());
    }

    /** The closed night's voice: a voice file that can't be opened leaves the play button idle. */
    @Test
    public void nightVoiceThatCannotBeOpenedStaysIdle() throws Exception {
        String voice = "http://files.example/upload/night/closed.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice), new IOException("not found"));
        NightActivity a = Robolectric.setupActivity(NightActivity.class);
        EventBus.getDefault().post(new UnopenedEvent(voice));
        click(a.findViewById(R.id.rl_voice));
        ImageView audio = a.findViewById(R.id.iv_voice_audio);
        assertEquals(R.drawable.drift_bottle_voice_red_audio_03, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void meetLoveMatchCompletesAndItsDialogShows() throws Exception {
        standin.PaidInTests.giveEventCards(token, 1);
        // someone to be matched with
        rpc("login.guest_login");
        MeetLoveActivity a = Robolectric.setupActivity(MeetLoveActivity.class);
        waitFor(() -> a.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE);
        assertEquals("1", text(a, R.id.free_meet_card));

        click(a.findViewById(R.id.meet_love_btn_to_match));
        waitFor(() -> dialog(a, "MeetLoveMatchDialog") != null);
        View match = dialog(a, "MeetLoveMatchDialog");
        assertFalse(text(match, R.id.match_tv_left).isEmpty());
        String partner = text(match, R.id.match_tv_left);
        assertEquals("0", text(a, R.id.free_meet_card));

        MeetLoveRankingsActivity r = Robolectric.setupActivity(MeetLoveRankingsActivity.class);
        RecyclerView list = r.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(lists(list, R.id.tv_nick, partner));

        // no card left: the next match is refused by the stand-in
        click(a.findViewById(R.id.meet_love_btn_to_match));
        waitFor(() -> "匹配卡不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("匹配卡不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guessIsPlayedAndScoredByTheReply() throws Exception {
        standin.PaidInTests.giveEventCards(token, 1);
        GuessActivity a = Robolectric.setupActivity(GuessActivity.class);
        waitFor(() -> "1".equals(text(a, R.id.tv_card)));
        assertEquals("第1题：哪一张是TA？", text(a, R.id.tv_question));
        assertEquals("0", text(a, R.id.tv_score));

        click(a.findViewById(R.id.btn_select_first));
        waitFor(() -> "10".equals(text(a, R.id.tv_score)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_first_result).getVisibility());
        assertEquals("恭喜你，选对啦~", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(a, R.id.tv_card));

        // with no card left the screen refuses the next pick itself
        click(a.findViewById(R.id.btn_continue));
        assertEquals("第2题：哪一张是TA？", text(a, R.id.tv_question));
        click(a.findViewById(R.id.btn_select_second));
        assertEquals("选择卡不够了，快去购买吧~", ShadowToast.getTextOfLatestToast());

        // the guess dialog of the event list shows the score and opens the game
        new GuessDialog().show(a.getSupportFragmentManager(), "GuessDialog");
        waitFor(() -> "10".equals(text(dialog(a, "GuessDialog"), R.id.tv_my_score)));
        click(dialog(a, "GuessDialog").findViewById(R.id.btn_start));
        assertEquals(GuessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuessDialogClosedBeforeItsPageComesLeavesTheGameRunning() throws Exception {
        GuessActivity a = Robolectric.setupActivity(GuessActivity.class);
        GuessDialog guess = new GuessDialog();
        guess.show(a.getSupportFragmentManager(), "GuessDialog");
        a.getSupportFragmentManager().executePendingTransactions();
        guess.dismiss(); // closed (with back) at once
        a.getSupportFragmentManager().executePendingTransactions();
        Throwable[] crash = new Throwable[1]; // what would end the app
        RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        try {
            Thread.sleep(1500); // the page's reply comes after the close
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertNull(crash[0]);
    }

    @Test
    public void meetLoveShowsTheTopThreeOfALongRanking() throws Exception {
        standin.PaidInTests.giveEventCards(token, 4);
        // someone to be matched with, four times
        rpc("login.guest_login");
        for (int i = 0; i < 4; i++) rpc("meetlove.match", "\"token\":\"" + token + "\"");
        MeetLoveActivity a = Robolectric.setupActivity(MeetLoveActivity.class);
        waitFor(() -> a.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE);
        assertEquals("0", text(a, R.id.rank_tv_1st));
        assertEquals("0", text(a, R.id.rank_tv_3st));
    }

    @Test
    public void guessPickRefusedByTheServerCanBeMadeAgain() throws Exception {
        standin.PaidInTests.giveEventCards(token, 1);
        GuessActivity a = Robolectric.setupActivity(GuessActivity.class);
        waitFor(() -> "1".equals(text(a, R.id.tv_card)));
        // the card is spent elsewhere meanwhile, so the server refuses the pick
        rpc("fun_guess.answer", "\"token\":\"" + token + "\",\"answer\":\"A\"");
        click(a.findViewById(R.id.btn_select_first));
        waitFor(() -> "选择卡不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("选择卡不足", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_select_first).isEnabled());
        assertTrue(a.findViewById(R.id.btn_select_second).isEnabled());
    }

    private static int colour(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void guessShowsBothPicturesAndAPickWithoutACardOpensTheBuyDialog() throws Exception {
        GuessActivity a = Robolectric.setupActivity(GuessActivity.class);
        waitFor(() -> a.findViewById(R.id.sv_main).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_main).getVisibility());
        assertNotEquals(colour(a, R.id.iv_pic_1), colour(a, R.id.iv_pic_2));

        click(a.findViewById(R.id.btn_select_first));
        assertEquals("选择卡不够了，快去购买吧~", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
    }

    /** A price text of a meal row of the pay dialog shown last (the list has a header row). */
    private static String price(int meal, int id) {
        ListView meals = ShadowDialog.getLatestDialog().findViewById(R.id.pay_lv_meal);
        return text(meals.getAdapter().getView(meal + 1, null, meals), id);
    }

    @Test
    public void guessAndQuizCardDialogsShowThePricesAsGiven() throws Exception {
        GuessActivity guess = Robolectric.setupActivity(GuessActivity.class);
        click(guess.findViewById(R.id.ib_buy_card));
        assertEquals("￥0.8元", price(2, R.id.select_meal_tv_single_money));

        FunAnswerActivity quiz = Robolectric.setupActivity(FunAnswerActivity.class);
        click(quiz.findViewById(R.id.ib_buy_card));
        assertEquals("￥3.5元", price(1, R.id.select_meal_tv_discount_money));
    }

    @Test
    public void quizQuestionIsAnsweredAndHallAndRankingsListIt() throws Exception {
        standin.PaidInTests.giveEventCards(token, 1);
        CheckpointActivity a = Robolectric.buildActivity(CheckpointActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        waitFor(() -> "1".equals(text(a, R.id.btn_card)));
        assertEquals("0", text(a, R.id.tv_total_score));

        click(a.findViewById(R.id.btn_checkpoint1));
        waitFor(() -> "第1题".equals(text(dialog(a, "QuestionDialog"), R.id.tv_question)));
        View q = dialog(a, "QuestionDialog");
        assertEquals("A.甲", text(q, R.id.tv_answerA));
        click(q.findViewById(R.id.tv_answerA));
        waitFor(() -> "第2题".equals(text(q, R.id.tv_question)));
        assertEquals("1", text(q, R.id.tv_correct_count));

        // a wrong answer ends the round: the dialog shows its fail page, then the round's result
        click(q.findViewById(R.id.tv_answerA));
        waitFor(() -> q.findViewById(R.id.rl_fail) != null);
        click(q.findViewById(R.id.btn_finish));
        assertEquals("1", text(q, R.id.tv_total_count));
        assertEquals("10", text(q, R.id.tv_score));
        click(q.findViewById(R.id.btn_confirm));
        waitFor(() -> "10".equals(text(a, R.id.tv_total_score)));

        FunAnswerHallActivity hall = Robolectric.setupActivity(FunAnswerHallActivity.class);
        RecyclerView hallList = hall.findViewById(R.id.rv_list);
        waitFor(() -> hallList.getAdapter() != null && hallList.getAdapter().getItemCount() > 0);
        FunAnswerRankingsActivity rankings = Robolectric.setupActivity(FunAnswerRankingsActivity.class);
        waitFor(() -> "10".equals(text(rankings, R.id.tv_my_score)));
        String nick = text(rankings, R.id.tv_my_nickname);
        assertTrue(lists(hallList, R.id.answer_match_hall_item_tv_nickname, nick));
        RecyclerView board = rankings.findViewById(R.id.rankings_list);
        waitFor(() -> board.getAdapter() != null);
        assertTrue(lists(board, R.id.tv_nickname, nick));
    }

    @Test
    public void anEggQuestionAnsweredJustBeforeLeavingTheAppStillCloses() throws Exception {
        standin.PaidInTests.giveEventCards(token, 1);
        ActivityController<NewYearActivity> c = Robolectric.buildActivity(NewYearActivity.class).setup();
        waitFor(() -> "锤子：1".equals(text(c.get(), R.id.tv_hammer)));
        click(c.get().findViewById(R.id.iv_egg));
        waitFor(() -> dialog(c.get(), "QuestionDialog") != null);
        dialog(c.get(), "QuestionDialog").findViewById(R.id.tv_answerA).performClick();
        c.pause().stop();
        waitFor(() -> "恭喜你，答对了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog(c.get(), "QuestionDialog"));
    }

    @Test
    public void aRealRewardsPostInfoDialogClosesWithItsButton() throws Exception {
        NewYearActivity a = Robolectric.setupActivity(NewYearActivity.class);
        // as the reward dialog's btn_real opens it: with the reward id, no exchange record
        PostInfoDialog post = new PostInfoDialog();
        Bundle args = new Bundle();
        args.putInt("reward_id", 100);
        post.setArguments(args);
        post.show(a.getSupportFragmentManager(), "PostInfoDialog");
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog(a, "PostInfoDialog").findViewById(R.id.iv_close));
        assertNull(dialog(a, "PostInfoDialog"));
    }

    @Test
    public void eggQuestionIsAnsweredAndItsRewardShows() throws Exception {
        standin.PaidInTests.giveEventCards(token, 2);
        NewYearActivity a = Robolectric.setupActivity(NewYearActivity.class);
        waitFor(() -> "锤子：2".equals(text(a, R.id.tv_hammer)));

        click(a.findViewById(R.id.iv_egg));
        waitFor(() -> dialog(a, "QuestionDialog") != null);
        assertEquals("第1题", text(dialog(a, "QuestionDialog"), R.id.tv_question));
        click(dialog(a, "QuestionDialog").findViewById(R.id.tv_answerA));
        waitFor(() -> dialog(a, "RewardDialog") != null);
        assertEquals("恭喜你，答对了", ShadowToast.getTextOfLatestToast());
        assertEquals("恭喜，获得了", text(dialog(a, "RewardDialog"), R.id.tv_virtual_title));
        assertEquals("祝福值 ×10", text(dialog(a, "RewardDialog"), R.id.tv_virtual_reward));
        click(dialog(a, "RewardDialog").findViewById(R.id.ib_close));

        // a wrong answer: the dialog takes the reply's is_right and shows the consolation prize
        click(a.findViewById(R.id.iv_egg));
        waitFor(() -> dialog(a, "QuestionDialog") != null && "祝福值：10".equals(text(a, R.id.tv_bless_value)));
        assertEquals("锤子：0", text(a, R.id.tv_hammer));
        click(dialog(a, "QuestionDialog").findViewById(R.id.tv_answerA));
        waitFor(() -> dialog(a, "RewardDialog") != null);
        assertEquals("抱歉，答错了~", ShadowToast.getTextOfLatestToast());
        assertEquals("获得阳光普照奖", text(dialog(a, "RewardDialog"), R.id.tv_virtual_title));
        assertEquals("祝福值 ×1", text(dialog(a, "RewardDialog"), R.id.tv_virtual_reward));

        click(a.findViewById(R.id.btn_record));
        assertEquals(RewardRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        RewardRecordActivity record = Robolectric.setupActivity(RewardRecordActivity.class);
        waitFor(() -> record.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_empty).getVisibility());
    }
}
