package com.garsato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garsato.activity.HttpConfig;
import com.garsato.activity.MyGiftActivity;
import com.garsato.activity.R;
import com.garsato.activity.SocialPostActivity;
import com.garsato.activity.SocialRegActivity;
import com.garsato.activity.SocialTopicActivity;
import com.garsato.activity.exchangeGift.ExchangeGiftDialog;
import com.garsato.activity.exchangeGift.ExchangeRecordActivity;
import com.garsato.activity.exchangeGift.ExchangeSuccessDialog;
import com.garsato.bean.ExchangeGiftBean;
import com.garsato.ui.IndexActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old generation's community screens (topics, posts, registration, gift exchange, my gifts) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class OldCommunityTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private Context app;
    private String openId;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        long n = System.nanoTime();
        openId = String.format("02:00:00:%02x:%02x:%02x", (n >> 16) & 0xff, (n >> 8) & 0xff, n & 0xff);
        app.getSharedPreferences("robot_talk", Context.MODE_PRIVATE).edit().putString("deviceId", openId).commit();
        app.getSharedPreferences("social_sp", Context.MODE_PRIVATE).edit().putString("social_userid", "20001")
                .putString("social_nick", "小明").putString("social_headshow", "http://cdn.social-app.example/head.png")
                .commit();
        assertEquals(openId, HttpConfig.getOpenid(app));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String post(String act, String form) throws Exception {
        return postTo("http://www.social-app.example/index.php?mod=maidSocial&act=" + act, form);
    }

    private static String postTo(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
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

    private SocialTopicActivity openTopics(String expected) throws Exception {
        SocialTopicActivity topics = Robolectric.buildActivity(SocialTopicActivity.class).setup().get();
        View root = topics.getWindow().getDecorView();
        waitFor(() -> findText(root, expected) != null);
        return topics;
    }

    @Test
    public void topicsFromTheStandInAreListedInTheTopicTab() throws Exception {
        String text = "今天的晚霞好美" + openId;
        post("AddTopic", "openid=" + URLEncoder.encode(openId, "UTF-8") + "&channelid=2001&content=" + URLEncoder.encode(text, "UTF-8")
                + "&audiourl=&imgurl=&length=0");
        LoginTokenStore.saveToken("guest_" + openId);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.selectSocialTopicTab();
        View root = index.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        assertTrue(index.getCurrentActivity() instanceof SocialTopicActivity);
        assertNotNull(findText(root, text));
    }

    @Test
    public void aPostWrittenInSocialPostActivityAppearsInTheList() throws Exception {
        SocialPostActivity postScreen = Robolectric.buildActivity(SocialPostActivity.class).setup().get();
        String text = "第一次发动态" + openId;
        ((EditText) postScreen.findViewById(R.id.social_p_edit_text)).setText(text);
        postScreen.findViewById(R.id.social_p_ib_submit).performClick();
        waitFor(postScreen::isFinishing);
        assertEquals("发表主题成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(openTopics(text).getWindow().getDecorView(), text));
    }

    @Test
    public void anEmptyPostIsRefused() {
        SocialPostActivity postScreen = Robolectric.buildActivity(SocialPostActivity.class).setup().get();
        postScreen.findViewById(R.id.social_p_ib_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请添加至少一项内容", ShadowToast.getTextOfLatestToast());
        assertFalse(postScreen.isFinishing());
    }

    @Test
    public void aLikeAndACommentReachTheStandIn() throws Exception {
        String text = "求点赞" + openId;
        post("AddTopic", "openid=other" + URLEncoder.encode(openId, "UTF-8") + "&channelid=2001&content=" + URLEncoder.encode(text, "UTF-8")
                + "&audiourl=&imgurl=&length=0");
        SocialTopicActivity topics = openTopics(text);
        View root = topics.getWindow().getDecorView();
        ((View) findText(root, text).getParent()).findViewById(R.id.item_tp_iv_love).performClick();
        waitFor(() -> "1".equals(((TextView) ((View) findText(root, text).getParent())
                .findViewById(R.id.item_tp_tv_love)).getText().toString()));
        assertEquals("1", ((TextView) ((View) findText(root, text).getParent())
                .findViewById(R.id.item_tp_tv_love)).getText().toString());

        ((View) findText(root, text).getParent()).findViewById(R.id.item_tp_iv_comment).performClick();
        assertTrue(topics.findViewById(R.id.social_tp_rl_bottom).isShown());
        ((EditText) topics.findViewById(R.id.social_tp_edit_msg)).setText("好看");
        topics.findViewById(R.id.social_tp_ib_send).performClick();
        waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(root, "好看"));
        // the comment is kept: the topic shows it again when the tab is opened anew
        assertNotNull(findText(openTopics(text).getWindow().getDecorView(), "好看"));
    }

    @Test
    public void aCommentByAUserWithoutAvatarIsShown() throws Exception {
        String text = "欢迎评论" + openId;
        post("AddTopic", "openid=other" + URLEncoder.encode(openId, "UTF-8") + "&channelid=2001&content=" + URLEncoder.encode(text, "UTF-8")
                + "&audiourl=&imgurl=&length=0");
        LoginTokenStore.saveToken(new org.json.JSONObject(postTo("http://www.app-server.example/maid_app_game/",
                "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"login.guest_login\",\"params\":{}}"))
                .getJSONObject("result").getJSONObject("data").getString("token"));
        // the Me tab stores the profile as the server has it, for a user who has set no avatar
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.selectSocialProfileTab();
        SharedPreferences social = app.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        waitFor(() -> !"20001".equals(social.getString("social_userid", "")));
        index.selectSocialTopicTab();
        View root = index.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        ((View) findText(root, text).getParent()).findViewById(R.id.item_tp_iv_comment).performClick();
        ((EditText) index.getCurrentActivity().findViewById(R.id.social_tp_edit_msg)).setText("沙发");
        index.getCurrentActivity().findViewById(R.id.social_tp_ib_send).performClick();
        waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(findText(root, "沙发"));
    }

    @Test
    public void socialRegActivityRegistersTheChosenSex() throws Exception {
        SocialRegActivity reg = Robolectric.buildActivity(SocialRegActivity.class).setup().get();
        reg.findViewById(R.id.socialreg_ib_boy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.sexchoose_tv_sure).performClick();
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        SharedPreferences social = app.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
        assertEquals(1, social.getInt("social_sex", -1));
        String info = post("GetSocialUserInfo", "openid=" + URLEncoder.encode(openId, "UTF-8") + "&channelid=2001");
        assertTrue(info, info.replace(" ", "").contains("\"sex\":1"));
    }

    @Test
    public void theExchangeDialogSubmitsAnAddressAndTheRecordListShowsIt() throws Exception {
        standin.PaidInTests.receiveGifts(openId, 1, 1);
        standin.PaidInTests.receiveGifts(openId, 2, 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeGiftDialog form = new ExchangeGiftDialog();
        form.setGift(1, "棒棒糖");
        form.show(host.getFragmentManager(), "exchangeGiftDialog");
        shadowOf(Looper.getMainLooper()).idle();
        View view = form.getView();
        ((EditText) view.findViewById(R.id.et_name)).setText("小明" + openId);
        ((EditText) view.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) view.findViewById(R.id.et_address)).setText("北京市朝阳区");
        view.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> host.getFragmentManager().findFragmentByTag("exchangeSuccessDialog") != null);
        assertNotNull(host.getFragmentManager().findFragmentByTag("exchangeSuccessDialog"));

        ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        View root = records.getWindow().getDecorView();
        waitFor(() -> findText(root, "未发货") != null);
        assertNotNull(findText(root, "未发货"));
        findText(root, "查看").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View info = ((android.app.DialogFragment) records.getFragmentManager().findFragmentByTag("postInfoDialog")).getView();
        assertEquals("北京市朝阳区", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void theSuccessDialogShowsASingleExchangedGift() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeGiftBean.ResultBean.GiftBean gift = new ExchangeGiftBean.ResultBean.GiftBean();
        gift.setGiftid(1);
        gift.setAmount(2);
        ExchangeSuccessDialog success = new ExchangeSuccessDialog();
        success.setGifts(Collections.singletonList(gift));
        success.show(host.getFragmentManager(), "exchangeSuccessDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("×2", ((TextView) success.getView().findViewById(R.id.tv_gift1_count)).getText().toString());
    }

    @Test
    public void theDeliveryDialogOpensOnceAndTheRecordScreenClosesUnderIt() throws Exception {
        standin.PaidInTests.receiveGifts(openId, 1, 1);
        standin.PaidInTests.receiveGifts(openId, 2, 1);
        postTo("http://www.app-server.example/maid_app_game/", "{\"method\":\"social.exchange_gift\",\"params\":{\"openid\":\""
                + openId + "\",\"channelid\":\"2001\",\"giftid\":1,\"receiver\":\"小明\",\"phone\":\"13800000000\","
                + "\"location\":\"北京市朝阳区\",\"qq\":\"无\"}}");
        ActivityController<ExchangeRecordActivity> records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup();
        View root = records.get().getWindow().getDecorView();
        waitFor(() -> findText(root, "查看") != null);
        findText(root, "查看").performClick();
        findText(root, "查看").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(records.get().getFragmentManager().findFragmentByTag("postInfoDialog"));
        records.pause().stop().destroy();
    }

    @Test
    public void myGiftActivityListsTheReceivedGifts() throws Exception {
        // The gifts as GetSocialUserInfo hands them over and the screen keeps them (the stand-in
        // gives nobody gifts).
        app.getSharedPreferences("social_sp", Context.MODE_PRIVATE).edit()
                .putString("social_gift_receive", "{\"1\":3,\"2\":5}")
                .putString("social_gift_convertible", "{\"1\":3,\"2\":5}")
                .putString("social_gift_exchange", "{\"1\":{\"1\":3,\"2\":5}}").commit();
        MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = gifts.findViewById(R.id.mg_gv_gift);
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(findText(gifts.getWindow().getDecorView(), "需消耗3个"));
    }
}
