package com.garsato;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsato.activity.HttpConfig;
import com.garsato.activity.R;
import com.garsato.activity.qixi.QixiSecondActActivity;
import com.garsato.activity.qixi.SecondActLuckyDialog;
import com.garsato.activity.summerLove.AppointmentSceneActivity;
import com.garsato.activity.summerLove.AppointmentSelectActivity;
import com.garsato.activity.summerLove.SummerLoveActivity;
import com.garsato.activity.summerLove.SummerLoveGiftActivity;
import com.garsato.bean.qixi.GrabVoiceBean;
import com.garsato.ui.ActionEntryActivity;
import com.garsato.ui.IndexActivity;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old summer-love dating game and the qixi voice-match event against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class OldEventsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private Context app;
    private String openId;

    @Before
    public void device() throws Exception {
        // ButterKnife's debounced clicks are off until the main looper runs again; a test that
        // ends in between must not leave them off for the next one
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        app = RuntimeEnvironment.getApplication();
        useDevice("86100000000" + (System.nanoTime() % 10000));
    }

    private void useDevice(String id) {
        openId = id;
        app.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit().putString("deviceId", id).commit();
        assertEquals(id, HttpConfig.getOpenid(app));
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

    /** A game call made as this device (test fixture). */
    private String rpc(String method) throws Exception {
        return post("http://www.app-server.example/maid_app_game/", "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\""
                + method + "\",\"params\":{\"openid\":\"" + openId + "\",\"channelid\":\"2001\",\"choice\":1}}");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies that change nothing one can wait for arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap, then the main looper runs (as the frames after a real tap do). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Dialog dialog(FragmentManager fm, String tag) {
        fm.executePendingTransactions();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void theSummerLoveStoryLoadsAndPlaysToItsEnding() throws Exception {
        SummerLoveActivity a = Robolectric.buildActivity(SummerLoveActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> findText(root, "马上答应") != null);
        assertEquals("Lv.1", text(root, R.id.summer_love_activity_tv_level));
        assertEquals("体力 100/100", text(root, R.id.summer_love_activity_tv_energy_value));
        assertNotNull(findText(root, "第1天"));
        for (int day = 2; day <= 3; day++) {
            click(a.findViewById(R.id.summer_love_activity_tv_choice_one));
            String next = "第" + day + "天";
            waitFor(() -> findText(root, next) != null);
            assertNotNull(findText(root, "太好了，我很期待！"));
        }
        click(a.findViewById(R.id.summer_love_activity_tv_choice_one));
        waitFor(() -> "体力 70/100".equals(text(root, R.id.summer_love_activity_tv_energy_value)));
        assertEquals("体力 70/100", text(root, R.id.summer_love_activity_tv_energy_value));
        // the ending shows 2 s after the last answer's reply
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> dialog(a.getFragmentManager(), "endingDialog") != null);
        Dialog ending = dialog(a.getFragmentManager(), "endingDialog");
        assertTrue(ending.isShowing());
        click(ending.findViewById(R.id.btn_receive));
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppointmentIsChosenAndItsScenePlays() throws Exception {
        AppointmentSelectActivity select = Robolectric.buildActivity(AppointmentSelectActivity.class).setup().get();
        View places = select.getWindow().getDecorView();
        waitFor(() -> text(places, R.id.summer_love_appointment_btn_school).startsWith("体力"));
        assertEquals("体力 100/100", text(places, R.id.summer_love_appointment_tv_energy_value));
        click(select.findViewById(R.id.summer_love_appointment_btn_school));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(AppointmentSceneActivity.class.getName(), next.getComponent().getClassName());

        AppointmentSceneActivity scene = Robolectric.buildActivity(AppointmentSceneActivity.class, next).setup().get();
        View root = scene.getWindow().getDecorView();
        waitFor(() -> findText(root, "陪她散步") != null);
        assertEquals("学校", text(root, R.id.tv_name));
        assertNotNull(findText(root, "在学校，她问你想做什么？"));
        click(scene.findViewById(R.id.summer_love_activity_tv_choice_one));
        waitFor(() -> findText(root, "和你在一起真开心。") != null);
        assertNotNull(findText(root, "和你在一起真开心。"));
        assertEquals(View.VISIBLE, scene.findViewById(R.id.btn_go).getVisibility());
        assertEquals(View.GONE, scene.findViewById(R.id.ll_choices).getVisibility());
    }

    @Test
    public void aGiftFoundInTheGiftShopIsGivenAndTheMoodRises() throws Exception {
        SummerLoveGiftActivity shop = Robolectric.buildActivity(SummerLoveGiftActivity.class).setup().get();
        View root = shop.getWindow().getDecorView();
        waitFor(() -> "3".equals(text(root, R.id.tv_free_count)));
        click(shop.findViewById(R.id.btn_taohuo));
        waitFor(() -> "2".equals(text(root, R.id.tv_free_count)));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content).endsWith("×1"));
        GridView gifts = shop.findViewById(R.id.gv_gift);
        int found = -1;
        for (int i = 0; i < gifts.getAdapter().getCount(); i++) {
            if ("1".equals(text(gifts.getAdapter().getView(i, null, gifts), R.id.tv_count))) found = i;
        }
        assertTrue(found >= 0);
        gifts.performItemClick(gifts.getAdapter().getView(found, null, gifts), found, found);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_mood_change_count1) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", text(gifts.getAdapter().getView(found, null, gifts), R.id.tv_count));
    }

    @Test
    public void aCardIsExchangedAWishIsMadeAndItsResultShows() throws Exception {
        // the story played to its end and its reward (10 love stars) received
        for (int i = 0; i < 3; i++) rpc("summerlove.answer_main");
        rpc("summerlove.ending_lottery");
        SummerLoveActivity a = Robolectric.buildActivity(SummerLoveActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.btn_restart) != null);
        click(a.findViewById(R.id.summer_love_activity_ib_achievement));
        Dialog achievement = dialog(a.getFragmentManager(), "achievementDialog");
        click(achievement.findViewById(R.id.summer_love_dialog_achievement_ib_card));
        waitFor(() -> achievement.findViewById(R.id.rl_root) != null
                && "10".equals(text(achievement.getWindow().getDecorView(), R.id.tv_star_count)));
        click(achievement.findViewById(R.id.btn_exchange));
        waitFor(() -> "已兑换".equals(text(achievement.getWindow().getDecorView(), R.id.btn_exchange)));
        assertEquals("0", text(achievement.getWindow().getDecorView(), R.id.tv_star_count));

        click(achievement.findViewById(R.id.summer_love_dialog_achievement_ib_wish));
        View window = achievement.getWindow().getDecorView();
        waitFor(() -> findText(window, "可用许愿卡：1张") != null);
        RecyclerView wishes = (RecyclerView) achievement.findViewById(R.id.recycler_wish_list);
        waitFor(() -> wishes.getChildCount() > 0);
        click(wishes.getChildAt(0).findViewById(R.id.btn_wish));
        waitFor(() -> "许愿成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已许愿", text(wishes.getChildAt(0), R.id.btn_wish));
        assertEquals("1", text(wishes.getChildAt(0), R.id.tv_people_count).substring(0, 1));

        click(achievement.findViewById(R.id.ib_wish_result));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("开奖结果还没有公布", text(result.getWindow().getDecorView(), R.id.tv_failed));
    }

    private ActionEntryActivity eventList() throws Exception {
        LoginTokenStore.saveToken(new JSONObject(post("http://www.app-server.example/maid_app_game/",
                "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"login.guest_login\",\"params\":{}}"))
                .getJSONObject("result").getJSONObject("data").getString("token"));
        GarsatoApplication.getInstance().setIndexActivity(Robolectric.buildActivity(IndexActivity.class).get());
        ActionEntryActivity a = Robolectric.buildActivity(ActionEntryActivity.class).setup().get();
        ListView list = a.findViewById(com.garsato.R.id.lv_action_list);
        waitFor(() -> list.getAdapter().getCount() == 5);
        return a;
    }

    private void openEvent(ActionEntryActivity a, String key) {
        ListView list = a.findViewById(com.garsato.R.id.lv_action_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("actionkey"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEventListOpensSummerLoveAndTheQixiDialogWhoseFirstActSavesTheUsersInfo() throws Exception {
        ActionEntryActivity a = eventList();
        openEvent(a, "summerlove_action");
        assertEquals(SummerLoveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        openEvent(a, "doubleseventh_action");
        click(dialog(a.getFragmentManager(), "QixiDialog").findViewById(R.id.btn_second_activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QixiSecondActActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        openEvent(a, "doubleseventh_action");
        click(dialog(a.getFragmentManager(), "QixiDialog").findViewById(R.id.btn_first_activity));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog firstAct = dialog(a.getFragmentManager(), "FirstActDialog");
        settle();
        assertEquals(View.VISIBLE, firstAct.findViewById(R.id.tv_match_empty).getVisibility());
        click(firstAct.findViewById(R.id.btn_write));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = dialog(a.getFragmentManager(), "FirstActWriteInfoDialog");
        // the sign comes from the birthday: asked for first, it is refused as the form refuses it
        click(form.findViewById(R.id.tv_xz));
        assertEquals("请先填写生日哦~", ShadowToast.getTextOfLatestToast());
        click(form.findViewById(R.id.btn_submit));
        waitFor(() -> "请先填写生日".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先填写生日", ShadowToast.getTextOfLatestToast());

        click(form.findViewById(R.id.tv_birthday));
        Dialog picker = ShadowDialog.getLatestDialog();
        View pickerRoot = picker.getWindow().getDecorView();
        ((DatePicker) findClass(pickerRoot, DatePicker.class)).updateDate(2000, 5, 6);
        click(findText(pickerRoot, "确定"));
        assertEquals("2000-06-06", text(form.getWindow().getDecorView(), R.id.tv_birthday));
        assertEquals("双子座", text(form.getWindow().getDecorView(), R.id.tv_xz));
        click(form.findViewById(R.id.rb_female));
        click(form.findViewById(R.id.btn_submit));
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        Dialog matches = dialog(a.getFragmentManager(), "FirstActDialog");
        waitFor(() -> matches.findViewById(R.id.rl_match).getVisibility() == View.VISIBLE);
        assertEquals("双子座", text(matches.getWindow().getDecorView(), R.id.tv_my_xz_name));
        assertEquals("双子座和天秤座很般配", text(matches.getWindow().getDecorView(), R.id.tv_match_one));
        assertEquals("修改信息", text(matches.getWindow().getDecorView(), R.id.btn_write));
    }

    private static View findClass(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findClass(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aVoiceSentThroughTheUploadIsGrabbedAndPlayedInTheSecondAct() throws Exception {
        QixiSecondActActivity sender = Robolectric.buildActivity(QixiSecondActActivity.class).setup().get();
        View root = sender.getWindow().getDecorView();
        waitFor(() -> "3".equals(text(root, R.id.tv_free_voice_count)));
        View send = sender.findViewById(R.id.btn_send_voice);
        touch(send, MotionEvent.ACTION_DOWN);
        assertEquals("松开即可发送", ((TextView) send).getText().toString());
        // the recorder's output (Robolectric's recorder writes none)
        File voice = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsato/social/records",
                (String) field(sender, "fileName"));
        Files.write(voice.toPath(), new byte[]{35, 33, 65, 77, 82, 10});
        for (int i = 0; i < 14; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(send, MotionEvent.ACTION_UP);
        waitFor(() -> "2".equals(text(root, R.id.tv_free_voice_count)));
        assertEquals("发送成功~", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(root, R.id.tv_free_voice_count));
        assertTrue(new File(System.getProperty("stubs.root", "target/stubroot"), "upload/qixiaudio/" + voice.getName()).exists());

        useDevice("86200000000" + (System.nanoTime() % 10000));
        QixiSecondActActivity grabber = Robolectric.buildActivity(QixiSecondActActivity.class).setup().get();
        View grabberRoot = grabber.getWindow().getDecorView();
        RecyclerView floating = grabber.findViewById(R.id.recycler_msg_list);
        waitFor(() -> "3".equals(text(grabberRoot, R.id.tv_grab_free_count)) && floating.getAdapter() != null);
        assertTrue(floating.getAdapter().getItemCount() > 0);
        click(grabber.findViewById(R.id.iv_clamp));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Dialog lucky = dialog(grabber.getFragmentManager(), "luckyDialog");
        View luckyRoot = lucky.getWindow().getDecorView();
        waitFor(() -> text(luckyRoot, R.id.tv_voice_duration).endsWith("''"));
        assertEquals("1''", text(luckyRoot, R.id.tv_voice_duration));
        waitFor(() -> "2".equals(text(grabberRoot, R.id.tv_grab_free_count)));

        Object luckyDialog = grabber.getFragmentManager().findFragmentByTag("luckyDialog");
        String url = ((GrabVoiceBean.ResultBean.VoiceBean) field(luckyDialog, "voice")).getUrl();
        assertEquals("http://files.example/upload/qixiaudio/" + voice.getName(), url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(lucky.findViewById(R.id.rl_voice));
        shadowOf(Looper.getMainLooper()).idle();
        android.media.MediaPlayer player = (android.media.MediaPlayer) field(luckyDialog, "mediaPlayer");
        assertTrue(player.isPlaying());
    }

    @Test
    public void theLuckyDialogIgnoresASendTapBeforeItsVoiceArrives() throws Exception {
        QixiSecondActActivity a = Robolectric.buildActivity(QixiSecondActActivity.class).setup().get();
        SecondActLuckyDialog lucky = new SecondActLuckyDialog();
        lucky.show(a.getFragmentManager(), "luckyDialog");
        a.getFragmentManager().executePendingTransactions();
        lucky.getDialog().findViewById(R.id.btn_send_msg).performClick();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockingTheLoverModeIsAPayStepThatAnswersUnpaid() throws Exception {
        ActionEntryActivity a = eventList();
        openEvent(a, "doubleseventh_action");
        click(dialog(a.getFragmentManager(), "QixiDialog").findViewById(R.id.btn_third_activity));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loverMode = dialog(a.getFragmentManager(), "LoverModeDialog");
        settle();
        assertEquals("解锁情人模式", text(loverMode.getWindow().getDecorView(), R.id.btn_unlock));
        click(loverMode.findViewById(R.id.btn_unlock));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertNotNull(findText(pay.getWindow().getDecorView(), "3元"));
        click(pay.findViewById(R.id.pay_btn_pay));
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(loverMode.isShowing());
        assertEquals("解锁情人模式", text(loverMode.getWindow().getDecorView(), R.id.btn_unlock));
    }
}
