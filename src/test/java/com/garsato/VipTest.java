package com.garsato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.garsato.activity.VIPIntroAdActivity;
import com.garsato.activity.VipGiftActivity;
import com.garsato.ui.vip.VipActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class VipTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    /** Runs the main looper until {@code done} holds or 10 s of real time pass. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private VipActivity openVip() throws InterruptedException {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        await(() -> vip.findViewById(R.id.vip_rl_before).getVisibility() == View.VISIBLE);
        return vip;
    }

    @Test
    public void showsTheNotVipStateTheServerReports() throws Exception {
        VipActivity vip = openVip();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_rl_before).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.vip_rl_after).getVisibility());
    }

    @Test
    public void anAlipayOrderAnswersUnpaid() throws Exception {
        VipActivity vip = openVip();
        vip.showPayDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pay_btn_pay).performClick();
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPrivilegeOpensItsIntroPage() throws Exception {
        VipActivity vip = openVip();
        GridView rights = vip.findViewById(R.id.vip_gv_rights);
        rights.performItemClick(null, 1, 1);
        Intent started = shadowOf(vip).getNextStartedActivity();
        assertEquals(VIPIntroAdActivity.class.getName(), started.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(VIPIntroAdActivity.class, started).setup().get();
        assertTrue(!intro.isFinishing());
    }

    @Test
    public void theGiftClaimRefusesAnEmptyAddress() {
        VipGiftActivity gift = Robolectric.buildActivity(VipGiftActivity.class).setup().get();
        ((EditText) gift.findViewById(R.id.vipg_edit_name)).setText("name");
        ((EditText) gift.findViewById(R.id.vipg_edit_phone)).setText("13800000000");
        ((EditText) gift.findViewById(R.id.vipg_edit_qq)).setText("10001");
        gift.findViewById(R.id.vipg_btn_submit).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
    }
}
