package com.garsato.ui.social;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.garsato.R;
import com.garsato.activity.BaseActivity;

import unnamed.BookParcel;

/**
 * Edits the own social profile: one row per field (nick, sex, birthday, city, self-description);
 * a tap opens SocialAlterActivity for that field ("alter_type") with the whole profile, which
 * saves it. After a save the rows and the profile are refreshed from the values it stored in
 * social_sp, so the next field is saved on top of the previous one.
 */
public class SocialEditProfileActivity extends BaseActivity {

    /** Star-sign names; the server's constellation N (1..12) is entry N - 1. */
    public static final String[] CONSTELLATIONS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    private static final int[] ROW_IDS = {R.id.sociale_tv_nick, R.id.sociale_tv_birthday, R.id.sociale_tv_city,
            R.id.sociale_tv_desc, R.id.sociale_tv_sex};
    private static final int[] ALTER_TYPES = {1, 2, 3, 4, 7};

    private BookParcel userProfile;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_social_edit_profile);
    }

    @Override
    protected void initData() {
        userProfile = getIntent().getParcelableExtra("user_profile");
        if (userProfile == null) {
            userProfile = new BookParcel();
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.sociale_ib_back).setOnClickListener(this);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showProfile();
    }

    private void showProfile() {
        ((TextView) findViewById(R.id.sociale_tv_nick)).setText(userProfile.getName());
        ((TextView) findViewById(R.id.sociale_tv_sex)).setText(userProfile.getPageCount() == 0 ? "女" : "男");
        int birthday = userProfile.getChapterCount();
        ((TextView) findViewById(R.id.sociale_tv_birthday)).setText(birthday == 0 ? "" : String.valueOf(birthday));
        ((TextView) findViewById(R.id.sociale_tv_city)).setText(userProfile.getAuthor());
        ((TextView) findViewById(R.id.sociale_tv_desc)).setText(userProfile.getDescription());
        ((TextView) findViewById(R.id.sociale_tv_xz)).setText(CONSTELLATIONS[userProfile.getVersion() % 12]);
    }

    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.sociale_ib_back) {
            finish();
            return;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                Intent intent = new Intent(this, SocialAlterActivity.class);
                intent.putExtra("alter_type", ALTER_TYPES[i]);
                intent.putExtra("user_profile", userProfile);
                startActivityForResult(intent, ALTER_TYPES[i]);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("social_sp", MODE_PRIVATE);
        userProfile.setName(prefs.getString("social_nick", userProfile.getName()));
        userProfile.setChapterCount(prefs.getInt("social_birthday", userProfile.getChapterCount()));
        userProfile.setAuthor(prefs.getString("social_city", userProfile.getAuthor()));
        userProfile.setDescription(prefs.getString("social_desc", userProfile.getDescription()));
        userProfile.setPageCount(prefs.getInt("social_sex", userProfile.getPageCount()));
        showProfile();
    }
}
