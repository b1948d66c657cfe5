package com.garsato;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsato.pulltorefresh.library.PullToRefreshListView;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.social.ReportActivity;
import com.garsato.ui.social.SocialAlterActivity;
import com.garsato.ui.social.SocialEditProfileActivity;
import com.garsato.ui.social.SocialMsgActivity;
import com.garsato.ui.social.SocialOpProfileActivity;
import com.garsato.ui.social.SocialProfileActivity;
import com.garsato.ui.social.SocialSysMsgActivity;
import com.garsato.ui.social.SocialVoiceActivity;
import com.garsato.ui.social.userlist.FollowUsersFragment;
import com.garsato.ui.social.userlist.SocialListActivity;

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

import unnamed.LoginTokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social community (user lists, message centre, own and other profiles) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class SocialTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private String myToken;
    private int myId;
    private String otherToken;
    private int otherId;
    private String otherNick;
    private ActivityController<IndexActivity> host;

    /** A fresh user and a fresh other user with a nick of its own; the app is logged in as the first. */
    @Before
    public void users() throws Exception {
        otherToken = rpc("login.guest_login", "").getString("token");
        otherId = rpc("social.get_social_user_info", otherToken).getInt("userid");
        otherNick = "小美" + otherId;
        rpc("social.update_profile", otherToken, "nick", otherNick);
        myToken = rpc("login.guest_login", "").getString("token");
        myId = rpc("social.get_social_user_info", myToken).getInt("userid");
        LoginTokenStore.saveToken(myToken);
        RuntimeEnvironment.getApplication().getSharedPreferences("social_sp", Context.MODE_PRIVATE).edit()
                .putString("social_userid", String.valueOf(myId)).putString("social_nick", "user" + myId).commit();
    }

    /** One JSON-RPC call to the stand-in; the reply's result data. */
    private static JSONObject rpc(String method, String token, Object... keyValues) throws Exception {
        JSONObject params = new JSONObject().put("token", token);
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        String body = new JSONObject().put("jsonrpc", "2.0").put("id", "1").put("method", method).put("params", params).toString();
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/maid_app_game/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(c.getInputStream())).getJSONObject("result").getJSONObject("data");
    }

    private static String read(InputStream in) throws Exception {
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IndexActivity index() {
        host = Robolectric.buildActivity(IndexActivity.class).setup();
        return host.get();
    }

    /** Row {@code position} of a pull-to-refresh list, drawn by its adapter (the header row comes first). */
    private static View row(PullToRefreshListView list, int position) {
        ListView lv = list.getRefreshableView();
        return lv.getAdapter().getView(position + 1, null, lv);
    }

    private static int rows(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        return a == null ? 0 : a.getCount() - 2;
    }

    private static String nickOf(View row) {
        return ((TextView) row.findViewById(R.id.userlist_tv_nick)).getText().toString();
    }

    private int rowOf(PullToRefreshListView list, String nick) {
        for (int i = 0; i < rows(list); i++) {
            if (nick.equals(nickOf(row(list, i)))) return i;
        }
        return -1;
    }

    @Test
    public void theSocialTabListsUsersAndFollowThenUnfollowChangesTheFollowList() throws Exception {
        IndexActivity index = index();
        index.selectSocialListTab();
        SocialListActivity list = (SocialListActivity) index.getCurrentActivity();
        PullToRefreshListView online = list.findViewById(R.id.online_user_list);
        waitFor(() -> rowOf(online, otherNick) >= 0);
        int position = rowOf(online, otherNick);
        assertTrue(position >= 0);

        row(online, position).findViewById(R.id.ll_follow).performClick();
        waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rpc("social.user_follow_page", myToken).getJSONArray("userFollowList").length());

        list.findViewById(R.id.tv_title_follow).performClick();
        FollowUsersFragment followFragment = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof FollowUsersFragment) followFragment = (FollowUsersFragment) f;
        }
        PullToRefreshListView follows = followFragment.getView().findViewById(R.id.online_user_list);
        waitFor(() -> rows(follows) == 1);
        assertEquals(otherNick, nickOf(row(follows, 0)));

        row(follows, 0).findViewById(R.id.ll_follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> rows(follows) == 0);
        assertEquals(0, rows(follows));
        assertEquals(0, rpc("social.user_follow_page", myToken).getJSONArray("userFollowList").length());
    }

    @Test
    public void theMessageCentreListsConversationsAndSystemMessagesAndDeletesOne() throws Exception {
        read(new URL("http://www.chatservice.example/index.php?mod=maidSocial&act=ReplySocialChat&type=1&content=hi&token="
                + otherToken + "&opuserid=" + myId).openStream());
        rpc("social.follow", otherToken, "opuserid", myId);
        IndexActivity index = index();
        index.selectSocialMsgTab();
        SocialMsgActivity msg = (SocialMsgActivity) index.getCurrentActivity();
        PullToRefreshListView chats = msg.findViewById(R.id.socialmsg_lv_list);
        waitFor(() -> rows(chats) == 1);
        View conversation = row(chats, 0);
        assertEquals(otherNick, ((TextView) conversation.findViewById(R.id.msglist_tv_nick)).getText().toString());
        assertEquals("hi", ((TextView) conversation.findViewById(R.id.msglist_tv_lastmsg)).getText().toString());

        SocialSysMsgActivity sys = Robolectric.buildActivity(SocialSysMsgActivity.class).setup().get();
        RecyclerView sysList = sys.findViewById(R.id.recycler_msg);
        waitFor(() -> sysList.getAdapter() != null);
        assertEquals(1, sysList.getAdapter().getItemCount());

        conversation.findViewById(R.id.msglist_tv_delete).performClick();
        waitFor(() -> rows(chats) == 0);
        assertEquals(0, rows(chats));
    }

    private SocialProfileActivity ownProfile() throws Exception {
        IndexActivity index = index();
        index.selectSocialProfileTab();
        SocialProfileActivity profile = (SocialProfileActivity) index.getCurrentActivity();
        waitFor(() -> ("user" + myId).contentEquals(((TextView) profile.findViewById(R.id.tv_nickname)).getText()));
        return profile;
    }

    @Test
    public void theOwnProfileSavesAnEditedNick() throws Exception {
        SocialProfileActivity profile = ownProfile();
        profile.findViewById(R.id.ib_edit).performClick();
        Intent editIntent = shadowOf(host.get()).getNextStartedActivity();
        SocialEditProfileActivity edit = Robolectric.buildActivity(SocialEditProfileActivity.class, editIntent).setup().get();
        edit.findViewById(R.id.sociale_tv_nick).performClick();
        Intent alterIntent = shadowOf(edit).getNextStartedActivity();
        SocialAlterActivity alter = Robolectric.buildActivity(SocialAlterActivity.class, alterIntent).setup().get();
        ((EditText) alter.findViewById(R.id.sociala_edit_nick)).setText("新昵称");
        alter.findViewById(R.id.sociala_ib_save).performClick();
        waitFor(alter::isFinishing);
        assertTrue(alter.isFinishing());
        assertEquals("新昵称", rpc("social.get_social_user_info", myToken).getString("nick"));
        shadowOf(edit).receiveResult(alterIntent, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("新昵称", ((TextView) edit.findViewById(R.id.sociale_tv_nick)).getText().toString());
    }

    @Test
    public void theOwnProfileUploadsAPhotoToTheAlbumAndShowsIt() throws Exception {
        SocialProfileActivity profile = ownProfile();
        GridView album = profile.findViewById(R.id.socialp_gv_album);
        assertEquals(1, album.getAdapter().getCount());
        Bundle image = new Bundle();
        image.putParcelable("bitmap", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        host.newIntent(new Intent(host.get(), IndexActivity.class).putExtra("usefor", "social_profile_img").putExtra("image", image));
        waitFor(() -> album.getAdapter().getCount() == 2);
        assertEquals(2, album.getAdapter().getCount());
        String path = rpc("social.get_social_user_info", myToken).getJSONArray("list").getJSONObject(0).getString("path");
        HttpURLConnection served = (HttpURLConnection) new URL(path).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals(8, android.graphics.BitmapFactory.decodeStream(served.getInputStream()).getWidth());
    }

    private static MotionEvent touch(int action) {
        return touch(action, 10);
    }

    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    /** The own voice intro screen, on a device with an SD card that has room, its record button pressed. */
    private static SocialVoiceActivity pressRecord() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        SocialVoiceActivity voice = Robolectric.buildActivity(SocialVoiceActivity.class).setup().get();
        voice.onTouch(voice.findViewById(R.id.social_v_ib_record), touch(MotionEvent.ACTION_DOWN));
        return voice;
    }

    @Test
    public void theOwnProfileRecordsAndRemovesAVoiceIntro() throws Exception {
        SocialVoiceActivity voice = pressRecord();
        View record = voice.findViewById(R.id.social_v_ib_record);
        // the microphone's part: the recorder's output file gets some sound
        File clip = new File(Environment.getExternalStorageDirectory(), "garsato/social/records/maidsocialaudio-" + myId + ".amr");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        Thread.sleep(2500); // the screen counts the length in 200 ms sleeps of its own thread, which a busy machine delays
        voice.onTouch(record, touch(MotionEvent.ACTION_UP));
        assertTrue(voice.findViewById(R.id.social_v_rl_voice).getVisibility() == View.VISIBLE);
        voice.findViewById(R.id.social_v_ib_save).performClick();
        waitFor(voice::isFinishing);
        JSONObject saved = rpc("social.get_social_user_info", myToken);
        String url = saved.getString("voice_ref");
        assertTrue(url, url.endsWith("maidsocialaudio-" + myId + ".amr"));

        Intent online = new Intent().putExtra("online_audio_url", url).putExtra("online_audio_duration", saved.getInt("voice_length"))
                .putExtra("online_audio_status", 1);
        SocialVoiceActivity again = Robolectric.buildActivity(SocialVoiceActivity.class, online).setup().get();
        File cached = new File(new com.garsato.util.AudioCache().getPath(url));
        waitFor(cached::exists);
        Thread.sleep(300); // the download thread hands the file to the screen
        again.findViewById(R.id.social_v_tv_del).performClick();
        again.findViewById(R.id.social_v_ib_save).performClick();
        waitFor(again::isFinishing);
        assertEquals("删除语音简介成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", rpc("social.get_social_user_info", myToken).getString("voice_ref"));
    }

    @Test
    public void aCancelledVoiceIntroGestureKeepsNothingAndAFailedUploadSaysSo() throws Exception {
        SocialVoiceActivity voice = pressRecord();
        View record = voice.findViewById(R.id.social_v_ib_record);
        voice.onTouch(record, touch(MotionEvent.ACTION_CANCEL));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, voice.findViewById(R.id.social_v_rl_voice).getVisibility());

        voice.onTouch(record, touch(MotionEvent.ACTION_DOWN));
        Thread.sleep(2500); // the recorder writes no clip here, so its upload fails
        voice.onTouch(record, touch(MotionEvent.ACTION_UP));
        voice.findViewById(R.id.social_v_ib_save).performClick();
        waitFor(() -> "语音上传失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("语音上传失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoiceIntroSlidBackFromCancelKeepsCountingItsLength() throws Exception {
        SocialVoiceActivity voice = pressRecord();
        View record = voice.findViewById(R.id.social_v_ib_record);
        // slid up to cancel, then back to the start before release
        voice.onTouch(record, touch(MotionEvent.ACTION_MOVE, -300));
        Thread.sleep(600);
        voice.onTouch(record, touch(MotionEvent.ACTION_MOVE));
        Thread.sleep(2500);
        voice.onTouch(record, touch(MotionEvent.ACTION_UP));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.social_v_rl_voice).getVisibility());
    }

    /** Opens the other user's profile from the social tab's online list, as a tap on its row does. */
    private SocialOpProfileActivity openOtherUsersProfile(IndexActivity index) throws InterruptedException {
        index.selectSocialListTab();
        PullToRefreshListView online = index.getCurrentActivity().findViewById(R.id.online_user_list);
        waitFor(() -> rowOf(online, otherNick) >= 0);
        int position = rowOf(online, otherNick);
        ListView lv = online.getRefreshableView();
        lv.getOnItemClickListener().onItemClick(lv, row(online, position), position + 1, position + 1);
        SocialOpProfileActivity op = (SocialOpProfileActivity) index.getCurrentActivity();
        waitFor(() -> otherNick.contentEquals(((TextView) op.findViewById(R.id.tv_nick)).getText()));
        return op;
    }

    @Test
    public void anotherUsersProfileOpensFromTheListAndCanBeFollowedAndReported() throws Exception {
        IndexActivity index = index();
        SocialOpProfileActivity op = openOtherUsersProfile(index);
        assertEquals(otherNick, ((TextView) op.findViewById(R.id.tv_nick)).getText().toString());

        op.findViewById(R.id.ll_follow).performClick();
        waitFor(() -> "已关注".contentEquals(((TextView) op.findViewById(R.id.tv_follow)).getText()));
        assertEquals(1, rpc("social.user_follow_page", myToken).getJSONArray("userFollowList").length());

        op.findViewById(R.id.ib_report).performClick();
        Intent report = shadowOf(index).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        ReportActivity page = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("opuserid=" + otherId));
    }

    @Test
    public void theReusedProfilePageHidesTheNoTagLabelForAUserWithTags() throws Exception {
        IndexActivity index = index();
        rpc("social.update_profile", otherToken, "tag", "");
        openOtherUsersProfile(index);
        rpc("social.update_profile", otherToken, "tag", "爱笑|吃货");
        SocialOpProfileActivity op = openOtherUsersProfile(index);
        assertEquals("爱笑", ((TextView) op.findViewById(R.id.tv_tag_1)).getText().toString());
        assertEquals(View.GONE, op.findViewById(R.id.tv_noTag).getVisibility());
    }

    @Test
    public void anEmptyNicknameIsRefusedAndNotSent() throws Exception {
        unnamed.BookParcel profile = new unnamed.BookParcel();
        profile.setName("user" + myId);
        Intent intent = new Intent().putExtra("alter_type", 1).putExtra("user_profile", profile);
        SocialAlterActivity alter = Robolectric.buildActivity(SocialAlterActivity.class, intent).setup().get();
        ((EditText) alter.findViewById(R.id.sociala_edit_nick)).setText("");
        alter.findViewById(R.id.sociala_ib_save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(alter.isFinishing());
        assertEquals("user" + myId, rpc("social.get_social_user_info", myToken).getString("nick"));
    }

    @Test
    public void aBirthdayEarlierThisMonthCountsTheFullYear() throws Exception {
        java.util.Calendar today = java.util.Calendar.getInstance();
        Intent intent = new Intent().putExtra("alter_type", 2).putExtra("user_profile", new unnamed.BookParcel());
        SocialAlterActivity alter = Robolectric.buildActivity(SocialAlterActivity.class, intent).setup().get();
        ((android.widget.DatePicker) alter.findViewById(R.id.sociala_dp))
                .updateDate(today.get(java.util.Calendar.YEAR) - 20, today.get(java.util.Calendar.MONTH), 1);
        alter.findViewById(R.id.sociala_ib_save).performClick();
        waitFor(alter::isFinishing);
        assertEquals(20, alter.getSharedPreferences("social_sp", Context.MODE_PRIVATE).getInt("social_age", -1));
    }

    @Test
    public void choosingChinaAgainSavesBeijingOnceAsTheCity() throws Exception {
        unnamed.BookParcel profile = new unnamed.BookParcel();
        profile.setAuthor("广东广州");
        Intent intent = new Intent().putExtra("alter_type", 3).putExtra("user_profile", profile);
        SocialAlterActivity alter = Robolectric.buildActivity(SocialAlterActivity.class, intent).setup().get();
        alter.findViewById(R.id.sociala_rl_country).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.citycho_lv_list);
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        alter.findViewById(R.id.sociala_ib_save).performClick();
        waitFor(alter::isFinishing);
        assertEquals("北京", alter.getSharedPreferences("social_sp", Context.MODE_PRIVATE).getString("social_city", ""));
    }
}
