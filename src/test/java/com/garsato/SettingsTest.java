package com.garsato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garsato.activity.CtrlSettingsActivity;
import com.garsato.activity.TeamShowActivity;
import com.garsato.activity.WidgetSettingActivity;
import com.garsato.albumViewer.AlbumViewerActivity;
import com.garsato.ui.CropImageActivity;
import com.garsato.ui.ImageSelectActivity;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.WebActivity;
import com.garsato.ui.WebNoAdActivity;
import com.garsato.ui.menu.AboutActivity;
import com.garsato.ui.menu.BgSettingActivity;
import com.garsato.ui.menu.BubbleSettingActivity;
import com.garsato.ui.menu.ChatStyleActivity;
import com.garsato.ui.menu.FeedBackActivity;
import com.garsato.ui.menu.MsgSettingsActivity;
import com.garsato.ui.menu.NewFeedbackActivity;
import com.garsato.ui.menu.SettingActivity;
import com.garsato.ui.social.NickSettingActivity;
import com.garsato.util.AvatarLoader;
import com.garsato.widget.ShareDialog;

import unnamed.LoginTokenStore;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and personalisation screens against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class SettingsTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    /** Each test runs as a fresh guest of the stand-in (the tab host and the game API need a login token). */
    @Before
    public void guest() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/maid_app_game/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"login.guest_login\",\"params\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            LoginTokenStore.saveToken(new JSONObject(s.next()).getJSONObject("result").getJSONObject("data").getString("token"));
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

    /** Clicks the view and returns the activity intent it started. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theMenuTabOpensEachSettingAndSharingReportsItsFailure() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.tab_menu).performClick();
        waitFor(() -> index.getCurrentActivity() instanceof SettingActivity);
        Activity menu = index.getCurrentActivity();
        assertTrue(menu instanceof SettingActivity);

        assertEquals(ChatStyleActivity.class.getName(), click(menu, R.id.rl_chat_style).getComponent().getClassName());
        assertEquals(MsgSettingsActivity.class.getName(), click(menu, R.id.rl_msg_setting).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(menu, R.id.rl_about).getComponent().getClassName());

        click(menu, R.id.rl_share);
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_ll_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share.isShowing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatStyleOpensItsScreens() throws Exception {
        ChatStyleActivity style = open(ChatStyleActivity.class, null);
        Intent npc = click(style, R.id.npc_avator);
        assertEquals(ImageSelectActivity.class.getName(), npc.getComponent().getClassName());
        assertEquals(BgSettingActivity.class.getName(), click(style, R.id.set_civ_bg).getComponent().getClassName());
        assertEquals(BubbleSettingActivity.class.getName(), click(style, R.id.set_civ_bubble).getComponent().getClassName());
        assertEquals(WidgetSettingActivity.class.getName(), click(style, R.id.set_civ_widget).getComponent().getClassName());
        assertEquals(NickSettingActivity.class.getName(), click(style, R.id.nick_layout).getComponent().getClassName());

        ImageSelectActivity select = open(ImageSelectActivity.class, npc);
        assertEquals("选择萌萌头像", ((TextView) select.findViewById(R.id.selectImgTitle)).getText().toString());
        Intent album = click(select, R.id.btn_pick_photo);
        assertEquals(AlbumViewerActivity.class.getName(), album.getComponent().getClassName());
        assertFalse(open(AlbumViewerActivity.class, album).isFinishing());
        WidgetSettingActivity widgets = open(WidgetSettingActivity.class, null);
        assertEquals(20, ((GridView) widgets.findViewById(R.id.widgetset_gv_list)).getAdapter().getCount());
    }

    @Test
    public void aNewNicknameIsSavedAndShownBack() throws Exception {
        robotTalk().edit().putString("self_nick", "旧名").putString("npc_nick", "萌萌")
                .putLong("last_update_nick", System.currentTimeMillis() / 1000).commit();
        ChatStyleActivity style = open(ChatStyleActivity.class, null);
        Intent edit = click(style, R.id.nick_layout);
        NickSettingActivity nick = open(NickSettingActivity.class, edit);
        EditText field = (EditText) nick.findViewById(R.id.nick_et);
        assertEquals("旧名", field.getText().toString());

        field.setText("新名字");
        nick.findViewById(R.id.button_save).performClick();
        waitFor(nick::isFinishing);
        ShadowActivity shadow = shadowOf(nick);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(style).receiveResult(edit, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals("新名字", ((TextView) style.findViewById(R.id.set_nick)).getText().toString());
        assertEquals("新名字", robotTalk().getString("self_nick", null));
    }

    @Test
    public void aTooLongNicknameIsRefused() throws Exception {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NickSettingActivity.class)
                .putExtra("type", 0).putExtra("npcNick", "萌萌").putExtra("userNick", "主人");
        NickSettingActivity nick = open(NickSettingActivity.class, edit);
        ((EditText) nick.findViewById(R.id.nick_et)).setText("一二三四五六七八九十一");
        nick.findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("昵称长度不能超过10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void aChosenBackgroundAndBubbleAreStored() throws Exception {
        robotTalk().edit().putInt("bggrid", 501).putBoolean("update_bg_set", true).commit();
        BgSettingActivity bg = open(BgSettingActivity.class, null);
        GridView grid = (GridView) bg.findViewById(R.id.bgset_gv_list);
        View item = grid.getAdapter().getView(6, null, grid);
        bg.onItemClick(grid, item, 6, 6);
        assertTrue(bg.isFinishing());
        assertEquals(100, robotTalk().getInt("bggrid", 0));
        assertEquals("chatback", shadowOf(bg).getResultIntent().getStringExtra("achitem"));
        assertTrue(new File(AvatarLoader.getRootDir() + "/MaidImg/bg_800.jpg.cache").length() > 0);

        // Bubbles are a VIP privilege: without VIP a tap leads to the VIP page and stores nothing.
        BubbleSettingActivity bubbles = open(BubbleSettingActivity.class, null);
        GridView bubbleGrid = (GridView) bubbles.findViewById(R.id.bubbleset_gv_list);
        bubbleGrid.performItemClick(bubbleGrid.getChildAt(0), 0, 0);
        assertEquals("com.garsato.ui.vip.VipActivity", shadowOf(bubbles).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, robotTalk().getInt("bubble_type", 0));

        // A user whose VIP was paid (state set here as the paid order would leave it) keeps the choice.
        robotTalk().edit().putBoolean("sdpovkstmwtm", true)
                .putLong("jsfaiukaekq", System.currentTimeMillis() / 1000 + 86400).commit();
        bubbles = open(BubbleSettingActivity.class, null);
        bubbleGrid = (GridView) bubbles.findViewById(R.id.bubbleset_gv_list);
        bubbleGrid.performItemClick(bubbleGrid.getChildAt(0), 0, 0);
        assertEquals(29, robotTalk().getInt("bubble_type", 0));
        assertTrue(robotTalk().getBoolean("bubble_change", false));
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void aBubbleIsChosenWhileTheMarkedOneIsOffScreen() throws Exception {
        robotTalk().edit().putBoolean("sdpovkstmwtm", true)
                .putLong("jsfaiukaekq", System.currentTimeMillis() / 1000 + 86400).commit();
        BubbleSettingActivity bubbles = open(BubbleSettingActivity.class, null);
        GridView grid = (GridView) bubbles.findViewById(R.id.bubbleset_gv_list);
        // The marked bubble (type 0) is the grid's last cell, below the visible rows.
        assertTrue(grid.getLastVisiblePosition() < grid.getCount() - 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(29, robotTalk().getInt("bubble_type", 0));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.gi_bubble_iv_select).getVisibility());
    }

    @Test
    public void aCroppedImageIsWritten() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 120, 160));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageSelectActivity select = open(ImageSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class).putExtra("mImgPhoto", "self"));
        select.cropImage(Uri.fromFile(photo));
        Intent crop = shadowOf(select).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        CropImageActivity cropper = open(CropImageActivity.class, crop);
        cropper.findViewById(R.id.crop_sure).performClick();
        assertTrue(cropper.isFinishing());
        Intent result = shadowOf(cropper).getResultIntent();
        Bitmap cropped = result.getParcelableExtra("data");
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());

        File saved = new File(AvatarLoader.getRootDir() + "/MaidImg/self_custom_100.png.cache");
        saved.delete();
        shadowOf(select).receiveResult(crop, Activity.RESULT_OK, result);
        assertTrue(saved.length() > 0);
        assertEquals(-1, robotTalk().getInt("selfgrid", 0));
    }

    @Test
    public void theCropScreenClosesQuietlyWhenNoImageComes() {
        CropImageActivity cropper = open(CropImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class));
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void messageAndControlSettingsStoreTheVibratorSwitch() throws Exception {
        MsgSettingsActivity msg = open(MsgSettingsActivity.class, null);
        ToggleButton toggle = (ToggleButton) msg.findViewById(R.id.ctrl_tb_vibrator);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(robotTalk().getBoolean("vibrator", true));

        CtrlSettingsActivity ctrl = open(CtrlSettingsActivity.class, null);
        toggle = (ToggleButton) ctrl.findViewById(R.id.ctrl_tb_vibrator);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(robotTalk().getBoolean("vibrator", false));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheForum() throws Exception {
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.ver_code)).getText().toString());
        assertEquals("已经是最新版本", ((TextView) about.findViewById(R.id.ver_desc)).getText().toString());
        about.findViewById(R.id.version).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());

        Intent web = click(about, R.id.tieba);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = open(WebActivity.class, web);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://tieba.baidu.com/"));
    }

    @Test
    public void feedbackTextReachesTheServer() throws Exception {
        NewFeedbackActivity form = open(NewFeedbackActivity.class, null);
        ((EditText) form.findViewById(R.id.hf_et_content)).setText("希望多一些故事");
        form.findViewById(R.id.hf_btn_submit).performClick();
        waitFor(() -> "希望多一些故事".equals(standin.StandInServer.lastFeedback()));
        assertEquals("希望多一些故事", standin.StandInServer.lastFeedback());
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("FeedbackDialog") != null
                && form.getSupportFragmentManager().findFragmentByTag("FeedbackDialog").getView() != null);
        View dialog = form.getSupportFragmentManager().findFragmentByTag("FeedbackDialog").getView();
        assertEquals("谢谢您的建议", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        FeedBackActivity old = open(FeedBackActivity.class, null);
        ((EditText) old.findViewById(R.id.editText2)).setText("聊天很有趣");
        old.findViewById(R.id.fb_submit).performClick();
        waitFor(old::isFinishing);
        assertEquals("聊天很有趣", standin.StandInServer.lastFeedback());
    }

    @Test
    public void webPagesLoadAndTheirPayBridgeStaysUnpaid() throws Exception {
        WebActivity.showTopBar = true;
        WebActivity.pageType = "vip";
        WebActivity.startUrl = "http://www.robotapp.example/webapp/vip.html";
        WebActivity page = open(WebActivity.class, null);
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertEquals(WebActivity.startUrl, shadowOf(view).getLastLoadedUrl());
        WebActivity.PayBridge bridge = (WebActivity.PayBridge) shadowOf(view).getJavascriptInterface("payInfo");
        bridge.payWithAlipay("一年", "30");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(robotTalk().getBoolean("sdpovkstmwtm", false));

        WebNoAdActivity.startUrl = "http://www.robotapp.example/webapp/gift.html";
        WebNoAdActivity noAd = open(WebNoAdActivity.class, null);
        assertEquals(WebNoAdActivity.startUrl, shadowOf((WebView) noAd.findViewById(R.id.webview)).getLastLoadedUrl());

        TeamShowActivity team = open(TeamShowActivity.class, null);
        WebView teamView = (WebView) team.findViewById(R.id.teamshow_wv_show);
        assertTrue(shadowOf(teamView).getLastLoadedUrl().endsWith("teamshow.html"));
        team.findViewById(R.id.teamshow_btn_apply).performClick();
        assertTrue(shadowOf(teamView).getLastLoadedUrl().endsWith("teamapply.html"));
    }
}
