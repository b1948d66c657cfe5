/*
 * Swaps an object inside a Tencent SDK instance for an AuthAgent subclass, so that the Bundle that
 * subclass returns carries an extra sdkv entry.
 */
package unnamed;

import android.os.Bundle;

import com.tencent.connect.auth.AuthAgent;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;

public class TencentSdkPatcher {

    // 通过反射替换 SDK 内部的 AuthAgent，使请求参数带上 sdkv
    public static void injectSdkVersion(Tencent tencent) {
        // Reads field a of the Tencent instance, then replaces field a of that object with an
        // SdkAgent built from the instance's QQToken. Any Throwable on the way is ignored, and
        // because the set is the last step, a failure leaves the SDK unchanged.
        try {
            Field fileApi = tencent.getClass().getDeclaredField("a");
            fileApi.setAccessible(true);
            Object tencentApi = fileApi.get(tencent);

            Field fieldAgent = tencentApi.getClass().getDeclaredField("a");
            fieldAgent.setAccessible(true);

            fieldAgent.set(tencentApi, new SdkAgent(tencent.getQQToken()));
        } catch (Throwable ignored) {
        }
    }

    private static class SdkAgent extends AuthAgent {

        SdkAgent(QQToken qqToken) {
            super(qqToken);
        }

        @Override
        protected Bundle a() {
            // The entry is added only when the parent returns a bundle; a null bundle is passed
            // through as is.
            Bundle bundle = super.a();
            if (bundle != null) {
                bundle.putString("sdkv", "1.4.0");
            }
            return bundle;
        }
    }

}
