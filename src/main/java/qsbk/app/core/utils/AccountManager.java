package qsbk.app.core.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.tencent.stat.StatService;

import java.util.Properties;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.dialog.ActionDialogBuilder;
import qsbk.app.live.net.ApiEndpoints;

/**
 * The live module's link to its host: app context, the signed-in user (kept in the module's
 * settings) and image loading. init runs from every screen's onCreate.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private static final Gson GSON = new Gson();

    private Context mAppContext;
    private final UserInfoProvider mUserInfoProvider = new UserInfoProvider();
    private final ImageProvider mImageProvider = new ImageProvider();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public static Gson getGson() {
        return GSON;
    }

    public void init(Context context) {
        if (mAppContext == null) {
            mAppContext = context.getApplicationContext();
        }
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(mAppContext);
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public ImageProvider getImageProvider() {
        return mImageProvider;
    }

    /** Pushes a view below the status bar when the screen draws under it. */
    public static void addSupportForTransparentStatusBarMargin(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin += id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(lp);
    }

    public static void showDialogFragment(FragmentActivity activity, ActionDialogBuilder builder) {
        if (activity.isFinishing()) return;
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), "action_dialog");
    }

    public static class UserInfoProvider {
        private final StatReporter mStatReporter = new StatReporter();

        public User getUser() {
            String json = PrefsStore.instance().getString("live_user", null);
            return json == null ? null : GSON.fromJson(json, User.class);
        }

        public void setUser(User user) {
            PrefsStore.instance().putString("live_user", user == null ? null : GSON.toJson(user));
        }

        public boolean isLogin() {
            User user = getUser();
            return user != null && user.id > 0;
        }

        public long getUserId() {
            User user = getUser();
            return user != null ? user.getOriginId() : 0;
        }

        public long getUserOrigin() {
            User user = getUser();
            return user != null ? user.getOrigin() : 0;
        }

        public long getBalance() {
            return Long.parseLong(PrefsStore.instance().getString("live_balance", "0"));
        }

        public void setBalance(long balance) {
            PrefsStore.instance().putString("live_balance", String.valueOf(balance));
        }

        /** Real-name verification is a web page of the live server. */
        public void toAuth(Context context) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.AUTH_PAGE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /** Opens the host app's start screen. */
        public void toMain(Context context) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        public StatReporter getStatService() {
            return mStatReporter;
        }
    }

    public static class StatReporter {
        /** Reports, when a call screen closes, whether its peer is followed. */
        public void onFollowEvent(User user) {
            if (user == null || INSTANCE.mAppContext == null) return;
            Properties properties = new Properties();
            properties.setProperty("user_id", String.valueOf(user.id));
            properties.setProperty("follow", String.valueOf(user.isFollow()));
            StatService.trackCustomKVEvent(INSTANCE.mAppContext, "follow_event", properties);
        }
    }

    public static class ImageProvider {
        /** Loads url into view, box-blurred in place (iterations passes of the given radius). */
        public void loadBlurImage(SimpleDraweeView view, String url, final int iterations, final int radius) {
            if (TextUtils.isEmpty(url)) {
                view.setImageURI((Uri) null);
                return;
            }
            view.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(view.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                            .setPostprocessor(new BasePostprocessor() {
                                @Override
                                public void process(Bitmap bitmap) {
                                    IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, iterations, radius);
                                }
                            }).build())
                    .build());
        }

        public void clearMemoryCaches() {
            if (Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        }
    }
}
