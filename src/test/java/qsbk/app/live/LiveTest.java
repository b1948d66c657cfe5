package qsbk.app.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsato.HostShadows;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.ApiResponse;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.live.net.ApiEndpoints;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.ui.pay.RechargeActivity;
import qsbk.app.live.ui.user.UserPageActivity;
import qsbk.app.live.widget.player.AutoPlayVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class LiveTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // host configuration: Robolectric gives the app no native library folder, which Fresco's
        // SoLoader reads when the image pipeline starts
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        AccountManager.getInstance().init(app);
        User me = new User();
        me.id = 1001;
        me.origin = 1;
        me.origin_id = 1001;
        me.name = "tester";
        AccountManager.getInstance().getUserInfoProvider().setUser(me);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first 1v1 anchor of the stand-in's adventure list. */
    private Adventure anchorFromStandIn() throws Exception {
        final Adventure[] anchor = new Adventure[1];
        HttpClient.getInstance().get(ApiEndpoints.ADVENTURE_LIST, new RequestCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                List<Adventure> feeds = response.getListResponse("feeds", new TypeToken<List<Adventure>>() {
                });
                anchor[0] = feeds.get(0);
            }
        });
        waitFor(() -> anchor[0] != null);
        anchor[0].is1v1 = 1;
        return anchor[0];
    }

    private AdventureActivity startCall(Adventure anchor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdventureActivity.class)
                .putExtra("adventure", anchor).putExtra("callType", 1).putExtra("from", "user");
        return Robolectric.buildActivity(AdventureActivity.class, intent).setup().get();
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void userPageShowsTheAnchorAndItsVideoCover() throws Exception {
        final Adventure anchor = anchorFromStandIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class).putExtra("adventure", anchor);
        final UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
        final ViewPager carousel = (ViewPager) page.findViewById(R.id.carousel_view_pager);
        waitFor(() -> carousel.getChildCount() > 0 && carousel.getChildAt(0) instanceof AutoPlayVideoView);
        assertEquals(anchor.author.name, ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void swipingToTheEndOfTheAnchorListLoadsTheNextPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPageActivity.class).putExtra("adventure", anchorFromStandIn());
        final ViewPager pager = (ViewPager) Robolectric.buildActivity(UserPageActivity.class, intent).setup().get().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3);
        waitFor(() -> pager.getAdapter().getCount() == 8);
    }

    @Test
    public void callJoinsChatsAndHangsUp() throws Exception {
        Adventure anchor = anchorFromStandIn();
        AccountManager.getInstance().getUserInfoProvider().setBalance(anchor.price * 10 + 100);
        final AdventureActivity call = startCall(anchor);
        waitFor(() -> call.config() != null && call.config().mChannel != null
                && call.findViewById(R.id.ll_action).getVisibility() == View.VISIBLE);

        ((EditText) call.findViewById(R.id.et_message)).setText("hello anchor");
        call.findViewById(R.id.btn_send).performClick();
        final RecyclerView chat = (RecyclerView) call.findViewById(R.id.recyclerview);
        waitFor(() -> shows(chat, "hello anchor"));

        call.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> call.findViewById(R.id.ll_action).getVisibility() == View.GONE && call.worker() == null);
    }

    @Test
    public void withNoCoinsTheRechargeStepAnswersUnpaid() throws Exception {
        AccountManager.getInstance().getUserInfoProvider().setBalance(0);
        final AdventureActivity call = startCall(anchorFromStandIn());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog payDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(call.getString(R.string.live_balance_not_sufficient), shadowOf(payDialog).getMessage().toString());

        payDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult recharge = shadowOf(call).getNextStartedActivityForResult();
        assertNotNull(recharge);
        final RechargeActivity pay = Robolectric.buildActivity(RechargeActivity.class, recharge.intent).setup().get();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());

        shadowOf(call).receiveResult(recharge.intent, shadowOf(pay).getResultCode(), null);
        assertTrue(call.isFinishing());
    }
}
