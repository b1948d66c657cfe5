package com.garsato;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.garsato.ad.YSTService;
import com.garsato.connect.ClientService;
import com.garsato.connect.MessageHolder;
import com.garsato.ui.IndexActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.LoginTokenStore;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.TcpStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background parts: the online connection, the push receivers, the YST ad download service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class BackgroundTest {

    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void servers() {
        StandInServer.start();
        TcpStandIn.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        // as Welcome stores them from the stand-in's appconfig reply
        prefs.edit().putString("onlineSvr", "127.0.0.1").putInt("onlineSvrPort", TcpStandIn.PORT).commit();
    }

    @Test
    public void clientServiceLogsInAndAPushedMessageShowsOnTheChatPage() throws Exception {
        guestLogin();
        View newMessage = Robolectric.buildActivity(IndexActivity.class).setup().get().getCurrentActivity()
                .findViewById(R.id.ml_new_message);
        List<MessageHolder> got = listen("wechart_message");
        ServiceController<ClientService> service = Robolectric.buildService(ClientService.class).create().startCommand(0, 1);
        await(() -> TcpStandIn.RECEIVED.stream().anyMatch(f -> f.startsWith("Login {") && f.contains("\"channelid\":2001")));
        await(() -> got.stream().anyMatch(h -> "Login".equals(h.getCmd())));
        TcpStandIn.push("AdminSocialForward", "{\"content\":\"hello\",\"opname\":\"op\",\"type\":0}");
        await(() -> got.stream().anyMatch(h -> "AdminSocialForward".equals(h.getCmd()) && h.getJson().contains("hello")));
        assertEquals(View.VISIBLE, newMessage.getVisibility());
        service.destroy();
    }

    @Test
    public void aBrokenLinkIsReportedAndConnectedAgain() throws Exception {
        long logins = TcpStandIn.RECEIVED.stream().filter(f -> f.startsWith("Login ")).count();
        ServiceController<ClientService> service = Robolectric.buildService(ClientService.class).create().startCommand(0, 1);
        await(() -> TcpStandIn.RECEIVED.stream().filter(f -> f.startsWith("Login ")).count() > logins);
        TcpStandIn.dropClients();
        await(() -> ShadowLog.getLogsForTag("ConnectToServer").stream()
                .anyMatch(l -> l.msg.equals("processError Connect to socket server success")));
        await(() -> TcpStandIn.clientCount() > 0);
        service.destroy();
    }

    @Test
    public void anXgClickIsStoredAndOpensTheTabHost() {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("feedback", "clicked")
                .putExtra("action_type", 0L).putExtra("content", "xg text")
                .putExtra("custom_content", "{\"action\":\"unlock_skill\",\"key\":\"k1\",\"page\":\"social\"}")
                .putExtra("activity", IndexActivity.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("xg text", prefs.getString("PUSH_MSG", null));
        assertEquals("unlock_skill", prefs.getString("PUSH_ACTION", null));
        assertEquals("k1", prefs.getString("PUSH_KEY", null));
        assertEquals("social", prefs.getString("PUSH_PAGE", null));
        assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMiPushClickIsStoredAndOpensTheTabHost() {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("notified", true)
                .putExtra("description", "mi text").putExtra("content", "{\"action\":\"a1\",\"key\":\"k2\",\"page\":\"msg\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mi text", prefs.getString("PUSH_MSG", null));
        assertEquals("a1", prefs.getString("PUSH_ACTION", null));
        assertEquals("k2", prefs.getString("PUSH_KEY", null));
        assertEquals("msg", prefs.getString("PUSH_PAGE", null));
        assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ystServiceDownloadsFromTheStandInAndReports() throws Exception {
        byte[] apk = "an ad apk".getBytes("UTF-8");
        File stored = new File(System.getProperty("stubs.root", "target/stubroot"), "upload/yst/ad.apk");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), apk);
        // the ad network's feedback address, which answers 204 as YSTService expects
        List<String> reports = new CopyOnWriteArrayList<>();
        HttpServer feedback = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedback.createContext("/", ex -> {
            reports.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        feedback.start();
        String base = "http://127.0.0.1:" + feedback.getAddress().getPort();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent start = new Intent(app, YSTService.class).putExtra("bundle", "com.example.ad")
                .putExtra("click_feedback_url", "http://files.example/upload/yst/ad.apk")
                .putExtra("download_complete_url", base + "/downloaded")
                .putExtra("install_complete_url", base + "/installed");
        Robolectric.buildService(YSTService.class, start).create().startCommand(0, 1);
        await(() -> reports.contains("/downloaded"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.ad")));
        await(() -> reports.contains("/installed"));
        assertEquals(Arrays.asList("/downloaded", "/installed"), reports);
        feedback.stop(0);
    }

    /** Logs in as a new guest of the stand-in, as the login screen does. */
    private static void guestLogin() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/maid_app_game/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"login.guest_login\",\"params\":{\"token\":\"\"}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            LoginTokenStore.saveToken(new JSONObject(in.next()).getJSONObject("result").getJSONObject("data").getString("token"));
        }
    }

    private List<MessageHolder> listen(String action) {
        List<MessageHolder> got = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add((MessageHolder) intent.getBundleExtra("holder").getSerializable("message"));
            }
        }, new IntentFilter(action));
        return got;
    }

    /** Waits up to 10 s for done, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
