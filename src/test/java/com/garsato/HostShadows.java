package com.garsato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * Host glue for the tab host (an ActivityGroup whose child activities call getParent()): use as
 * {@code @Config(shadows = {HostShadows.SandboxAuthority.class, HostShadows.ParentActivity.class})}.
 */
public class HostShadows {

    /** Lets LocalActivityManager start child activities on SDK 35. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class SandboxAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** A child activity sees the activity group that started it. */
    @Implements(Activity.class)
    public static class ParentActivity extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Implementation
        @Override
        public Activity getParent() {
            Activity parent = super.getParent();
            if (parent != null) {
                return parent;
            }
            try {
                Field field = Activity.class.getDeclaredField("mParent");
                field.setAccessible(true);
                return (Activity) field.get(realActivity);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
