package com.garsato.ui.social;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.gift.CustomGiftView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.utils.AutoSizeUtils;
import unnamed.BaseSessionActivity;
import unnamed.EmotionData;
import unnamed.VoiceRecorder;
import unnamed.ViewUtils;

/**
 * 社交聊天界面
 */
public class SocialChatActivity extends BaseSessionActivity
        implements CustomGiftView.OnGiftClickListener, ChatMorePopup.ItemListener {

    SharedPreferences prefs;
    int screenWidth;
    int screenHeight;
    Activity activity;
    Context context;
    String openId;
    BroadcastReceiver chatReceiver;
    ChatClickListener clickListener;
    LinearLayout dotLayout;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    ImageView indicator5;
    RelativeLayout lockLayout;
    RelativeLayout tipLayout;
    ViewPager emoPager;
    ViewStub giftStub2;
    private ArrayList<GridView> gridPages2;
    private ArrayList<GridView> gridPages3;
    private ArrayList<GridView> gridPages4;
    private ArrayList<GridView> gridPages5;
    private int emoTabIndex;
    private RelativeLayout emoNormalLayout;
    private RelativeLayout cuteEmoTab;
    private RelativeLayout emoSelectLayout;
    EditText inputEdit;
    VoiceRecorder voiceRecorder;
    /**
     * null until a voice message is played.
     */
    MediaPlayer mediaPlayer = null;
    int chatState = 0;

    /**
     * The back action hands control to indexActivity to leave the chat.
     */
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) { indexActivity.returnFromChat(); }
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When last_page is 4, the click returns to that page instead of opening the profile.
            // Otherwise 5 is recorded, and the other user's id and head URL are stored for the
            // profile screen.
            int page = prefs.getInt("last_page", -1);
            if (page == 4) {
                indexActivity.showLastPage();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                // 保存当前打开的用户ID和头像URL
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // showProfile already sees these values.
                editor.apply();
                indexActivity.showProfile();
            }
        }
    }

    /**
     * Holds a single TextView for reuse by a list row.
     */
    class TextHolder {
        public TextView textView;
    }

    /**
     * Pairs a message's text with the view that shows it. itemView stays null until a view is
     * attached.
     */
    public final class ChatItemHolder {
        public String text;
        public View itemView = null;
    }

    private void switchEmoTab(int id) {
        // This method acts as a toggle. When the pager is showing, any id, even a negative one,
        // hides the panel; id is checked only when opening.
        if (ViewUtils.isVisible(emoPager)) {
            ViewUtils.hide(emoPager);
            ViewUtils.hide(dotLayout);
            ViewUtils.hide(emoSelectLayout);
            ViewUtils.hide(lockLayout);
        } else {
            if (id < 0) {
                return;
            }
            emoTabIndex = id;
            RelativeLayout.LayoutParams layoutParams;
            // The selected tab is drawn 36dp tall on the darker background and the other tab 35dp
            // on the lighter one. Only id 1 takes this branch.
            switch (id) {
                case 1:
                    layoutParams = (RelativeLayout.LayoutParams) cuteEmoTab
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 36);
                    cuteEmoTab.setLayoutParams(layoutParams);
                    cuteEmoTab.setBackgroundColor(Color.parseColor("#f9f9e3"));

                    layoutParams = (RelativeLayout.LayoutParams) emoNormalLayout
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 35);
                    emoNormalLayout.setLayoutParams(layoutParams);
                    emoNormalLayout.setBackgroundColor(Color.parseColor("#fdfdef"));

                    initPanels();
                    break;
                case 0:
                // Any id other than 1 ends up here and is stored as 0.
                default:
                    emoTabIndex = 0;
                    layoutParams = (RelativeLayout.LayoutParams) emoNormalLayout
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 36);
                    emoNormalLayout.setLayoutParams(layoutParams);
                    emoNormalLayout.setBackgroundColor(Color.parseColor("#f9f9e3"));

                    layoutParams = (RelativeLayout.LayoutParams) cuteEmoTab
                            .getLayoutParams();
                    layoutParams.height = AutoSizeUtils.dp2px(context, 35);
                    cuteEmoTab.setLayoutParams(layoutParams);
                    cuteEmoTab.setBackgroundColor(Color.parseColor("#fdfdef"));
                    showCuteEmoPanel();
                    break;
            }
            ViewUtils.show(emoPager);
            ViewUtils.show(dotLayout);
            ViewUtils.show(emoSelectLayout);

            // The new marker shows while this flag is false. Nothing in this class sets it.
            boolean status = prefs.getBoolean("show_sc_cute_0217", false);
            if (!status) {
                findViewById(com.garsato.R.id.sc_iv_cute_new).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike switchEmoTab, this only closes the panel and never opens one.
     */
    private void hidePanels() {
        if (emoPager.getVisibility() == View.VISIBLE) {
            emoPager.setVisibility(View.GONE);
            dotLayout.setVisibility(View.GONE);
            emoSelectLayout.setVisibility(View.GONE);
        }

        // The lock overlay is hidden whether or not the pager was visible.
        ViewUtils.hide(lockLayout);
    }

    private void showCuteEmoPanel() {
        // A ViewStub can be inflated only once, and inflating it removes it from its parent. The
        // parent check lets any of the four panels run this first. lockLayout and tipLayout are
        // assigned only here.
        if (giftStub2.getParent() != null) {
            View inflate = giftStub2.inflate();
            lockLayout = inflate.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = inflate.findViewById(com.garsato.R.id.rl_unlock);
        }

        // This set has no lock, so any overlay left by a locked panel is hidden. It has five
        // pages, so indicators 4 and 5 are shown again after the three-page panels removed them.
        ViewUtils.hide(lockLayout);
        ViewUtils.show(indicator4);
        ViewUtils.show(indicator5);
        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator5.setImageResource(com.garsato.R.drawable.page_unfocused);

        // Five grids are prepared because this set uses up to five pages, matching the five
        // indicators.
        if (gridPages2 == null || gridPages2.size() != 4) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview4 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView gridview5 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            GridView allViews[] = {gridview, gridview2, gridview3, gridview4, gridview5};

            // 初始化Grid
            for (int k = 0; k < EmotionData.emojiImages.length; k++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.emojiImages[k].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.emojiImages[k][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion,
                        new String[]{"image"}, new int[]{com.garsato.R.id.emoImage});
                allViews[k].setAdapter(sa);

                final int grid_index = k;
                allViews[k].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // The row and position come from the grid and cell tapped, so the image
                        // and name are read from the same row.
                        int[] imageIdArray = EmotionData.emojiImages[grid_index];
                        String[] imgDescArray = EmotionData.emojiNames[grid_index];
                        // The bitmap is decoded on each tap rather than cached.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                imageIdArray[arg2 % imageIdArray.length]);
                        ImageSpan imageSpan = new ImageSpan(context, bitmap);
                        // The span covers the whole description string. The input shows the
                        // picture while its text holds the name, and SPAN_EXCLUSIVE_EXCLUSIVE
                        // keeps characters typed at either edge out of the image span.
                        // emojiNames[k] must run parallel to emojiImages[k].
                        SpannableString spannableString = new SpannableString(imgDescArray[arg2]);
                        spannableString.setSpan(imageSpan, 0, imgDescArray[arg2].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        inputEdit.append(spannableString);
                    }
                });
            }

            gridPages2 = new ArrayList<>();
            gridPages2.add(gridview);
            gridPages2.add(gridview2);
            gridPages2.add(gridview3);
            gridPages2.add(gridview4);
            gridPages2.add(gridview5);
        }

        // Each call creates a new adapter, so the one pager can switch between panel sets.
        // isViewFromObject compares identity because instantiateItem returns the GridView itself.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages2.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            // The cached GridView is removed from the pager so the same instance can be added
            // again later. A view can have only one parent.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages2.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages2.get(position));
                return gridPages2.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    private void showMartianPanel() {
        if (giftStub2.getParent() != null) {
            View inflate = giftStub2.inflate();
            lockLayout = inflate.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = inflate.findViewById(com.garsato.R.id.rl_unlock);
        }

        // All locked panels share tipLayout, so its click target is set again on every show. That
        // way it opens payment for the set now on screen.
        tipLayout.setOnClickListener(v -> onMartianTabClick(v));

        // When the flag is true the set is unlocked and the lock overlay stays hidden. Otherwise
        // the touch listener is installed before the overlay is shown.
        if (prefs.getBoolean("gif_meme_martian", false)) {
            ViewUtils.hide(lockLayout);
        } else {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
        }

        // This panel has three pages, so the last two indicators are removed. The first indicator
        // is marked because a newly set adapter starts at page 0.
        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);
        // The grids are built once and reused on later visits as long as the list still holds
        // three pages.
        if (gridPages3 == null || gridPages3.size() != 3) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            // Four columns combined with the 8-per-page numbering in onMartianItemClick give two
            // rows per page.
            gridview.setNumColumns(4);
            gridview.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview2.setNumColumns(4);
            gridview2.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview2.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview3.setNumColumns(4);
            gridview3.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview3.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView allViews[] = {gridview, gridview2, gridview3};

            // 初始化Grid
            for (int i2 = 0; i2 < EmotionData.martianGifs.length; i2++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.martianGifs[i2].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.martianGifs[i2][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion_gif_layout,
                        new String[]{"image"}, new int[]{com.garsato.R.id.iv_emotion});
                allViews[i2].setAdapter(sa);

                final int grid_index = i2;
                allViews[i2].setOnItemClickListener((arg0, arg1, arg2, arg3) -> onMartianItemClick(grid_index, arg0, arg1, arg2, arg3));
            }

            gridPages3 = new ArrayList<GridView>();
            gridPages3.add(gridview);
            gridPages3.add(gridview2);
            gridPages3.add(gridview3);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages3.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages3.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages3.get(position));
                return gridPages3.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Category 1 is the same value onMartianItemClick sends, so payment and sending refer to the
     * same set.
     */
    private void onMartianTabClick(View v) {
        showEmoticonPay(1);
    }

    private void onMartianItemClick(int grid_index, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The item number counts from 1 across all pages of the set and assumes 8 items per page.
        // For example, page index 1 and position 2 give 1*8+2+1 = 11. The category 1 matches the
        // one onMartianTabClick passes to showEmoticonPay.
        sendEmoticon("火星人", 1, grid_index * 8 + arg2 + 1);
    }

    private void showPigPanel() {
        if (giftStub2.getParent() != null) {
            View inflate = giftStub2.inflate();
            lockLayout = inflate.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = inflate.findViewById(com.garsato.R.id.rl_unlock);
        }

        tipLayout.setOnClickListener(v -> onPigTabClick(v));
        if (prefs.getBoolean("gif_meme_pig", false)) {
            ViewUtils.hide(lockLayout);
        } else {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
        }

        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);
        if (gridPages4 == null || gridPages4.size() != 3) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview.setNumColumns(4);
            gridview.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview2.setNumColumns(4);
            gridview2.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview2.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview3.setNumColumns(4);
            gridview3.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview3.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView allViews[] = {gridview, gridview2, gridview3};

            // 初始化Grid
            for (int i2 = 0; i2 < EmotionData.pigGifs.length; i2++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.pigGifs[i2].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.pigGifs[i2][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion_gif_layout,
                        new String[]{"image"}, new int[]{com.garsato.R.id.iv_emotion});
                allViews[i2].setAdapter(sa);

                final int grid_index = i2;
                allViews[i2].setOnItemClickListener((arg0, arg1, arg2, arg3) -> onPigItemClick(grid_index, arg0, arg1, arg2, arg3));
            }

            gridPages4 = new ArrayList<GridView>();
            gridPages4.add(gridview);
            gridPages4.add(gridview2);
            gridPages4.add(gridview3);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages4.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages4.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages4.get(position));
                return gridPages4.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Category 2 matches onPigItemClick.
     */
    private void onPigTabClick(View v) {
        showEmoticonPay(2);
    }

    private void onPigItemClick(int grid_index, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // This uses the same numbering as the martian panel, under category 2. Page index 2 and
        // position 0 give 17.
        sendEmoticon("小猪猪", 2, grid_index * 8 + arg2 + 1);
    }

    private void showMushroomPanel() {
        if (giftStub2.getParent() != null) {
            View inflate = giftStub2.inflate();
            lockLayout = inflate.findViewById(com.garsato.R.id.rl_lock);
            tipLayout = inflate.findViewById(com.garsato.R.id.rl_unlock);
        }

        tipLayout.setOnClickListener(v -> onMushroomTabClick(v));
        // This key starts with pic_, unlike the two gif_ keys. It must match the key under which
        // this unlock is saved.
        if (prefs.getBoolean("pic_meme_mushroom", false)) {
            ViewUtils.hide(lockLayout);
        } else {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
        }

        indicator1.setImageResource(com.garsato.R.drawable.page_focused);
        indicator2.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator3.setImageResource(com.garsato.R.drawable.page_unfocused);
        indicator4.setVisibility(View.GONE);
        indicator5.setVisibility(View.GONE);

        if (gridPages5 == null || gridPages5.size() != 3) {
            GridView gridview = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview.setNumColumns(4);
            gridview.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview2 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview2.setNumColumns(4);
            gridview2.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview2.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView gridview3 = (GridView) View.inflate(context, com.garsato.R.layout.gridview, null);
            gridview3.setNumColumns(4);
            gridview3.setHorizontalSpacing(AutoSizeUtils.dp2px(context, 5));
            gridview3.setVerticalSpacing(AutoSizeUtils.dp2px(context,10));
            GridView allViews[] = {gridview, gridview2, gridview3};

            // 初始化Grid
            for (int i2 = 0; i2 < EmotionData.mushroomGifs.length; i2++) {
                List<Map<String, Object>> ims = new ArrayList<>();
                for (int j = 0; j < EmotionData.mushroomGifs[i2].length; j++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("image", EmotionData.mushroomGifs[i2][j]);
                    ims.add(item);
                }
                SimpleAdapter sa = new SimpleAdapter(context, ims, com.garsato.R.layout.emotion_gif_layout,
                        new String[]{"image"}, new int[]{com.garsato.R.id.iv_emotion});
                allViews[i2].setAdapter(sa);

                final int grid_index = i2;
                allViews[i2].setOnItemClickListener((arg0, arg1, arg2, arg3) -> onMushroomItemClick(grid_index, arg0, arg1, arg2, arg3));
            }

            gridPages5 = new ArrayList<GridView>();
            gridPages5.add(gridview);
            gridPages5.add(gridview2);
            gridPages5.add(gridview3);
        }

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() { return gridPages5.size(); }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) { return arg0 == arg1; }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(gridPages5.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(gridPages5.get(position));
                return gridPages5.get(position);
            }
        };
        emoPager.setAdapter(pagerAdapter);
    }

    /**
     * Category 3 matches onMushroomItemClick.
     */
    private void onMushroomTabClick(View v) {
        showEmoticonPay(3);
    }

    private void onMushroomItemClick(int grid_index, AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // This uses the same numbering, under category 3. The first item of the first page is 1.
        sendEmoticon("蘑菇头", 3,grid_index*8+arg2+1);
    }
}
