package com.garsato;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garsato.activity.GuideActivity;
import com.garsato.activity.Welcome;
import com.garsato.ui.IndexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})
public class StartTest {

    @BeforeClass
    public static void servers() {
        standin.StandInServer.start();
    }

    private Intent startedAfterSplash() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void pushIsRegisteredInTheAppsProcess() {
        assertEquals("com.garsato.activity", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("registerPush com.garsato.activity", ShadowLog.getLogsForTag("XGPush").get(0).msg);
    }

    @Test
    public void firstRunShowsTheGuide() {
        assertEquals(GuideActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void laterRunsOpenTheTabHost() {
        RuntimeEnvironment.getApplication().getSharedPreferences("robot_talk", Context.MODE_PRIVATE)
                .edit().putBoolean("IsNewComer", false).commit();
        assertEquals(IndexActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }
}
