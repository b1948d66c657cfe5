package com.garsato.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.connect.ClientService;
import com.garsato.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginTokenStore;

/**
 * The main tab host: each tab is a child activity (started through the LocalActivityManager) shown
 * in the content frame; the children reach this host through getParent().
 */
public class IndexActivity extends ActivityGroup {
    private FrameLayout content;
    private final List<String> history = new ArrayList<>();
    /** The interstitial ad network SignInActivity shows (1 Baidu/GDT, 2 Mimo, 4 Mimo on MIUI else GDT); 0 = none. */
    public int adPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No login token yet (first run, or logged out): log in first.
        if (TextUtils.isEmpty(LoginTokenStore.loadToken())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_index);
        content = (FrameLayout) findViewById(R.id.index_content);
        GarsatoApplication.getInstance().setIndexActivity(this);
        startService(new Intent(this, ClientService.class));
        findViewById(R.id.tab_chat).setOnClickListener(v -> selectWechatTab());
        findViewById(R.id.tab_social).setOnClickListener(v -> selectSocialListTab());
        findViewById(R.id.tab_msg).setOnClickListener(v -> selectSocialMsgTab());
        findViewById(R.id.tab_profile).setOnClickListener(v -> selectSocialProfileTab());
        findViewById(R.id.tab_topic).setOnClickListener(v -> selectSocialTopicTab());
        findViewById(R.id.tab_menu).setOnClickListener(v -> showMenuTab());
        selectWechatTab();
    }

    public void selectWechatTab() {
        showTab("wechat", com.garsato.ui.homepage.HomepageActivity.class);
    }

    public void selectSocialListTab() {
        showTab("social_list", com.garsato.ui.social.userlist.SocialListActivity.class);
    }

    public void selectSocialMsgTab() {
        showTab("social_msg", com.garsato.ui.social.SocialMsgActivity.class);
    }

    public void selectSocialProfileTab() {
        showTab("social_profile", com.garsato.ui.social.SocialProfileActivity.class);
    }

    public void selectSocialOpProfileTab() {
        showTab("social_op_profile", com.garsato.ui.social.SocialOpProfileActivity.class);
    }

    public void selectSocialChatTab() {
        showTab("socialchat", com.garsato.ui.social.SocialChatActivity.class);
    }

    public void showMenuTab() {
        showTab("menu", com.garsato.ui.menu.SettingActivity.class);
    }

    /** The community topics (the old generation's topic tab). */
    public void selectSocialTopicTab() {
        showTab("social_topic", com.garsato.activity.SocialTopicActivity.class);
    }

    /** The old drift-bottle chat with the user stored as bottle_uid (no tab button of its own). */
    public void selectBottleChatTab() {
        showTab("bottle_chat", com.garsato.activity.BottleChatActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A photo picked and cropped for the own social profile's album (albumViewer) comes back
        // here; the profile tab uploads it.
        Activity tab = getCurrentActivity();
        if ("social_profile_img".equals(intent.getStringExtra("usefor")) && intent.getBundleExtra("image") != null
                && tab instanceof com.garsato.ui.social.SocialProfileActivity) {
            java.io.File file = new java.io.File(getCacheDir(), "social_profile_img.jpg");
            android.graphics.Bitmap bitmap = intent.getBundleExtra("image").getParcelable("bitmap");
            if (com.garsato.util.AvatarLoader.saveBitmap(bitmap, file, android.graphics.Bitmap.CompressFormat.JPEG, false)) {
                ((com.garsato.ui.social.SocialProfileActivity) tab).uploadPhoto(file.getPath(), true);
            }
        }
    }

    /** Shows the tab {@code id}, starting its activity {@code cls} in the content frame. */
    private void showTab(String id, Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        View view = getLocalActivityManager().startActivity(id, intent).getDecorView();
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        history.remove(id);
        history.add(id);
    }

    /** The activity of the tab that shows now. */
    public Activity getCurrentActivity() {
        return getLocalActivityManager().getCurrentActivity();
    }

    /** Back to the tab shown before the current one; at the first tab, leaves the app. */
    public void handleBackKey() {
        if (history.size() < 2) {
            finish();
            return;
        }
        history.remove(history.size() - 1);
        String id = history.get(history.size() - 1);
        Activity previous = getLocalActivityManager().getActivity(id);
        if (previous != null) {
            showTab(id, previous.getClass());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
