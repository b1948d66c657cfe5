package com.garsato.ui.social;

import android.content.SharedPreferences;
import android.view.View;
import com.garsato.R;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.gift.CustomGiftView;
import unnamed.BaseSessionActivity;

/**
 * Chat screen that also receives gift clicks and more-menu item events. The static tables below
 * map theme and widget indexes to layouts.
 */
public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMorePopup.OnMoreItemListener {

    ChatClickListener clickListener;

	/**
	 * Pairs a message's text with its view. itemView stays null until one is assigned.
	 */
	public final class ChatItemHolder{
		public String text;
		public View itemView = null;
	}

    // Goes back when the last page was 4, otherwise opens the chat partner's profile page.
    class ProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // -1 comes back when no page has been stored, which takes the else branch.
            int lastPageId = prefs.getInt("last_page", -1);
            if (lastPageId == 4) {
                // Nothing is written on this path, so "last_page" stays 4.
                indexActivity.navigateBack();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                // Stores 5 so the next read of "last_page" no longer sees the value checked above.
                editor.putInt("last_page", 5);
                // The keys are used exactly as spelled here, so any reader of these values must
                // use the same strings.
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // showSocialProfile below already sees these values.
                editor.apply();

                indexActivity.showSocialProfile();
            }
        }
    }

    /**
     * Index 0 is the default widget and indexes 1 to 4 follow ranking order, 1st to 4th.
     */
    private final static int[] rankingWidgetLayouts = {R.layout.include_widget_default,
            R.layout.include_widget_ranking_1st, R.layout.include_widget_ranking_2nd,
            R.layout.include_widget_ranking_3rd, R.layout.include_widget_ranking_4th};
    /**
     * Parallel to rankingWidgetLayouts, one value per layout. The default widget at index 0 gets
     * 0, and the 1st-place widget at index 1 gets 14.
     */
    private final static int[] rankingWidgetValues = {0, 14, 14, 8, 5};

    /**
     * Position matters. The trailing numbers mark indexes 5, 10, 15, 18 and 19. Inserting an entry
     * shifts every later widget and breaks its pairing in npcAvatarMarginsDp.
     */
    private final static int[] widgetLayouts = {R.layout.include_widget_default,
            R.layout.include_widget_deer, R.layout.include_widget_panda, R.layout.include_widget_chick,
            R.layout.include_widget_christ_1, R.layout.include_widget_christ_2,//5
            R.layout.include_widget_hair, R.layout.include_widget_one, R.layout.include_widget_chickyear,
            R.layout.include_widget_redbag, R.layout.include_widget_lantern,//10
            R.layout.include_widget_mayday, R.layout.include_widget_fathersday,
            R.layout.include_widget_shujia, R.layout.include_widget_qixi, R.layout.include_widget_ghost,//15
            R.layout.include_widget_girl, R.layout.include_widget_boy, R.layout.include_widget_society,//18
            R.layout.include_widget_pig};//19
    /**
     * Parallel to widgetLayouts: entry i belongs to widgetLayouts[i], so both arrays must stay 20
     * long and be edited together. For example, index 15 (ghost) gets 30 and index 6 (hair) gets
     * 0.
     */
    private final static int[] npcAvatarMarginsDp         = {0,24,15,16,17,11,0,0,10,7,7,14,14,16,10,30,12,16,10,20};

    /**
     * Index 0 is the gif bubble for the own side, index 1 for the npc side.
     */
    private final static int[] gifBubbleLayouts = {R.layout.bubble_gif_self,R.layout.bubble_gif_npc};
	/**
	 * Each row is one bubble theme, with row 0 as the default. The columns keep a fixed order:
	 * text self, voice self, text npc, voice npc, gift self, gift npc, greet self, greet npc.
	 * Every row must hold exactly eight entries in that order. For example, [1][3] is the surfing
	 * voice bubble for the npc side. A new theme goes at the end as a full row.
	 */
	private final static int[][] bubbleThemeLayouts = new int[][]{
			  {R.layout.bubble_def_text_self, R.layout.bubble_def_voice_self, R.layout.bubble_def_text_npc, R.layout.bubble_def_voice_npc, R.layout.bubble_def_gift_self, R.layout.bubble_def_gift_npc, R.layout.bubble_def_greet_self, R.layout.bubble_def_greet_npc},//default
			  {R.layout.bubble_surfing_text_self, R.layout.bubble_surfing_voice_self, R.layout.bubble_surfing_text_npc, R.layout.bubble_surfing_voice_npc, R.layout.bubble_surfing_gift_self, R.layout.bubble_surfing_gift_npc, R.layout.bubble_surfing_greet_self, R.layout.bubble_surfing_greet_npc},//surfing
			  {R.layout.bubble_lighthouse_text_self, R.layout.bubble_lighthouse_voice_self, R.layout.bubble_lighthouse_text_npc, R.layout.bubble_lighthouse_voice_npc, R.layout.bubble_lighthouse_gift_self, R.layout.bubble_lighthouse_gift_npc, R.layout.bubble_lighthouse_greet_self, R.layout.bubble_lighthouse_greet_npc},//lighthouse
			  {R.layout.bubble_midautumn_text_self, R.layout.bubble_midautumn_voice_self, R.layout.bubble_midautumn_text_npc, R.layout.bubble_midautumn_voice_npc, R.layout.bubble_midautumn_gift_self, R.layout.bubble_midautumn_gift_npc, R.layout.bubble_midautumn_greet_self, R.layout.bubble_midautumn_greet_npc},//midautumn
			  {R.layout.bubble_guoqin_text_self, R.layout.bubble_guoqin_voice_self, R.layout.bubble_guoqin_text_npc, R.layout.bubble_guoqin_voice_npc, R.layout.bubble_guoqin_gift_self, R.layout.bubble_guoqin_gift_npc, R.layout.bubble_guoqin_greet_self, R.layout.bubble_guoqin_greet_npc},//guoqin
			  {R.layout.bubble_autumn_text_self, R.layout.bubble_autumn_voice_self, R.layout.bubble_autumn_text_npc, R.layout.bubble_autumn_voice_npc, R.layout.bubble_autumn_gift_self, R.layout.bubble_autumn_gift_npc, R.layout.bubble_autumn_greet_self, R.layout.bubble_autumn_greet_npc},//autumn
			  {R.layout.bubble_kiwi_text_self, R.layout.bubble_kiwi_voice_self, R.layout.bubble_kiwi_text_npc, R.layout.bubble_kiwi_voice_npc, R.layout.bubble_kiwi_gift_self, R.layout.bubble_kiwi_gift_npc, R.layout.bubble_kiwi_greet_self, R.layout.bubble_kiwi_greet_npc},//kiwi
			  {R.layout.bubble_bus_text_self, R.layout.bubble_bus_voice_self, R.layout.bubble_bus_text_npc, R.layout.bubble_bus_voice_npc, R.layout.bubble_bus_gift_self, R.layout.bubble_bus_gift_npc, R.layout.bubble_bus_greet_self, R.layout.bubble_bus_greet_npc},//bus
			  {R.layout.bubble_neon_text_self, R.layout.bubble_neon_voice_self, R.layout.bubble_neon_text_npc, R.layout.bubble_neon_voice_npc, R.layout.bubble_neon_gift_self, R.layout.bubble_neon_gift_npc, R.layout.bubble_neon_greet_self, R.layout.bubble_neon_greet_npc},//neon
			  {R.layout.bubble_edict_text_self, R.layout.bubble_edict_voice_self, R.layout.bubble_edict_text_npc, R.layout.bubble_edict_voice_npc, R.layout.bubble_edict_gift_self, R.layout.bubble_edict_gift_npc, R.layout.bubble_edict_greet_self, R.layout.bubble_edict_greet_self},//edict
			  {R.layout.bubble_year_text_self, R.layout.bubble_year_voice_self, R.layout.bubble_year_text_npc, R.layout.bubble_year_voice_npc, R.layout.bubble_year_gift_self, R.layout.bubble_year_gift_npc, R.layout.bubble_year_greet_self, R.layout.bubble_year_greet_npc},//year
			  {R.layout.bubble_yanwenzi_text_self, R.layout.bubble_yanwenzi_voice_self, R.layout.bubble_yanwenzi_text_npc, R.layout.bubble_yanwenzi_voice_npc, R.layout.bubble_yanwenzi_gift_self, R.layout.bubble_yanwenzi_gift_npc, R.layout.bubble_yanwenzi_greet_self, R.layout.bubble_yanwenzi_greet_npc},//yanwenzi
			  {R.layout.bubble_mayday_text_self, R.layout.bubble_mayday_voice_self, R.layout.bubble_mayday_text_npc, R.layout.bubble_mayday_voice_npc, R.layout.bubble_mayday_gift_self, R.layout.bubble_mayday_gift_npc, R.layout.bubble_mayday_greet_self, R.layout.bubble_mayday_greet_npc},//mayday
			  {R.layout.bubble_duanwu_text_self, R.layout.bubble_duanwu_voice_self, R.layout.bubble_duanwu_text_npc, R.layout.bubble_duanwu_voice_npc, R.layout.bubble_duanwu_gift_self, R.layout.bubble_duanwu_gift_npc, R.layout.bubble_duanwu_greet_self, R.layout.bubble_duanwu_greet_npc},//duanwu
			  {R.layout.bubble_liuyi_text_self, R.layout.bubble_liuyi_voice_self, R.layout.bubble_liuyi_text_npc, R.layout.bubble_liuyi_voice_npc, R.layout.bubble_liuyi_gift_self, R.layout.bubble_liuyi_gift_npc, R.layout.bubble_liuyi_greet_self, R.layout.bubble_liuyi_greet_npc},//liuyi
			  {R.layout.bubble_fathersday1_text_self, R.layout.bubble_fathersday1_voice_self, R.layout.bubble_fathersday1_text_npc, R.layout.bubble_fathersday1_voice_npc,R.layout.bubble_fathersday1_gift_self, R.layout.bubble_fathersday1_gift_npc, R.layout.bubble_fathersday1_greet_self, R.layout.bubble_fathersday1_greet_npc},//fathersday1
			  {R.layout.bubble_fathersday2_text_self, R.layout.bubble_fathersday2_voice_self, R.layout.bubble_fathersday2_text_npc, R.layout.bubble_fathersday2_voice_npc,R.layout.bubble_fathersday2_gift_self, R.layout.bubble_fathersday2_gift_npc, R.layout.bubble_fathersday2_greet_self, R.layout.bubble_fathersday2_greet_npc},//fathersday2
			  {R.layout.bubble_shujia_text_self, R.layout.bubble_shujia_voice_self, R.layout.bubble_shujia_text_npc, R.layout.bubble_shujia_voice_npc,R.layout.bubble_shujia_gift_self, R.layout.bubble_shujia_gift_npc, R.layout.bubble_shujia_greet_self, R.layout.bubble_shujia_greet_npc},//shujia
			  {R.layout.bubble_qixi_text_self, R.layout.bubble_qixi_voice_self, R.layout.bubble_qixi_text_npc, R.layout.bubble_qixi_voice_npc,R.layout.bubble_qixi_gift_self, R.layout.bubble_qixi_gift_npc, R.layout.bubble_qixi_greet_self, R.layout.bubble_qixi_greet_npc},//qixi
			  {R.layout.bubble_ghost_text_self, R.layout.bubble_ghost_voice_self, R.layout.bubble_ghost_text_npc, R.layout.bubble_ghost_voice_npc,R.layout.bubble_ghost_gift_self, R.layout.bubble_ghost_gift_npc, R.layout.bubble_ghost_greet_self, R.layout.bubble_ghost_greet_npc},//ghost
			  {R.layout.bubble_winter_text_self, R.layout.bubble_winter_voice_self, R.layout.bubble_winter_text_npc, R.layout.bubble_winter_voice_npc,R.layout.bubble_winter_gift_self, R.layout.bubble_winter_gift_npc, R.layout.bubble_winter_greet_self, R.layout.bubble_winter_greet_npc},//winter
			  {R.layout.bubble_yuandan_text_self, R.layout.bubble_yuandan_voice_self, R.layout.bubble_yuandan_text_npc, R.layout.bubble_yuandan_voice_npc, R.layout.bubble_yuandan_gift_self, R.layout.bubble_yuandan_gift_npc, R.layout.bubble_yuandan_greet_self, R.layout.bubble_yuandan_greet_npc},//yuandan
			  {R.layout.bubble_honor_text_self, R.layout.bubble_honor_voice_self, R.layout.bubble_honor_text_npc, R.layout.bubble_honor_voice_npc, R.layout.bubble_honor_gift_self, R.layout.bubble_honor_gift_npc, R.layout.bubble_honor_greet_self, R.layout.bubble_honor_greet_npc},//honor
			  {R.layout.bubble_frog_text_self, R.layout.bubble_frog_voice_self, R.layout.bubble_frog_text_npc, R.layout.bubble_frog_voice_npc, R.layout.bubble_frog_gift_self, R.layout.bubble_frog_gift_npc, R.layout.bubble_frog_greet_self, R.layout.bubble_frog_greet_npc},//frog
			  {R.layout.bubble_valentine_text_self, R.layout.bubble_valentine_voice_self, R.layout.bubble_valentine_text_npc, R.layout.bubble_valentine_voice_npc, R.layout.bubble_valentine_gift_self, R.layout.bubble_valentine_gift_npc, R.layout.bubble_valentine_greet_self, R.layout.bubble_valentine_greet_npc},//valentine
			  {R.layout.bubble_springfs_text_self, R.layout.bubble_springfs_voice_self, R.layout.bubble_springfs_text_npc, R.layout.bubble_springfs_voice_npc, R.layout.bubble_springfs_gift_self, R.layout.bubble_springfs_gift_npc, R.layout.bubble_springfs_greet_self, R.layout.bubble_springfs_greet_npc},//springfs
			  {R.layout.bubble_yh_text_self, R.layout.bubble_yh_voice_self, R.layout.bubble_yh_text_npc, R.layout.bubble_yh_voice_npc, R.layout.bubble_yh_gift_self, R.layout.bubble_yh_gift_npc, R.layout.bubble_yh_greet_self, R.layout.bubble_yh_greet_npc},//yh
			{R.layout.bubble_pig_text_self, R.layout.bubble_pig_voice_self, R.layout.bubble_pig_text_npc, R.layout.bubble_pig_voice_npc, R.layout.bubble_pig_gift_self, R.layout.bubble_pig_gift_npc, R.layout.bubble_pig_greet_self, R.layout.bubble_pig_greet_npc},//pig
			{R.layout.bubble_mom_text_self, R.layout.bubble_mom_voice_self, R.layout.bubble_mom_text_npc, R.layout.bubble_mom_voice_npc, R.layout.bubble_mom_gift_self, R.layout.bubble_mom_gift_npc, R.layout.bubble_mom_greet_self, R.layout.bubble_mom_greet_npc},//mom
			{R.layout.bubble_dragon_text_self, R.layout.bubble_dragon_voice_self, R.layout.bubble_dragon_text_npc, R.layout.bubble_dragon_voice_npc, R.layout.bubble_dragon_gift_self, R.layout.bubble_dragon_gift_npc, R.layout.bubble_dragon_greet_self, R.layout.bubble_dragon_greet_npc},//dragon
	};
}
