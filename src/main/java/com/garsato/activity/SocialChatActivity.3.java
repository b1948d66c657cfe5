/*
 * Builds one chat bubble view for each message and adds it to a scrolling container, choosing the
 * layout from the message type and from per-side layout indexes. Types 1, 2, 3 and 10 draw the
 * local user's side, with the content placed left of the avatar; types 4, 5, 6 and 11 draw the
 * other party's side, with the content placed right of the avatar. Every audio bubble shares one
 * MediaPlayer, one current path and one running animation, so starting a different clip stops the
 * one already playing. For type 5, the clip is first cached on a worker thread, and the result is
 * handed back through audioHandler. Avatar taps go to IndexActivity pages and write navigation
 * state into SharedPreferences.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garsato.model.ChatMessage;
import com.garsato.util.AudioCache;
import com.garsato.util.CusTextView;
import com.garsato.util.EmojiTextBuilder;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.CircleImageView;
import com.garsato.widget.GiftPopupWindow;
import com.garsato.widget.NoScrollListView;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Also listens for gift purchases and chat-menu clicks; the views that createBubbleView returns
 * are stacked inside scrollView.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SocialChatActivity extends Activity implements 
		GiftPopupWindow.OnGiftPurchaseListener, ChatMenuPopup.OnChatMenuItemClickListener {

    // Extra top margin in dp for a bubble's content, indexed by the same pendant index used for
    // widgetLayouts (scrollRange for own bubbles, opPendant for the other party's). A value of 0
    // keeps the layout's own margin. There are 13 entries, so an index above 12 throws.
    private static final int[] bubbleMarginDp = { 0, 24, 15, 16, 17, 11, 0, 0,
            10, 7, 7, 7, 7};

	SharedPreferences prefs;

	// The single player shared by all audio bubbles; it is null until the first tap and is set
	// back to null when a clip completes.
	MediaPlayer mediaPlayer = null;
	// The path last handed to a play tap; it decides whether a tap toggles pause and resume or
	// switches to another clip.
	String currentPath = null;
	// The animation running on whichever play button is active, so a later tap or completion can
	// stop it.
	AnimationDrawable animationDrawable;
	
	Context appContext;
	// Caches remote audio for type-5 bubbles and maps a remote path to its cached file path.
	AudioCache fileHelper;
	String openId;
	int pageIndex;
	ArrayList<GridView> gridViews;
	// The container that createBubbleView adds each finished bubble to, either appended or
	// inserted.
	ElasticScrollView scrollView;
	ImageButton imageButton;
	// The pendant index for the local user's avatar stub; it also indexes bubbleMarginDp.
	private int scrollRange;
	// The row of bubbleLayouts and of the npc play icon arrays used for the other party's bubbles.
	private int bubbleId;
	// The pendant index for the other party's avatar stub; it also indexes bubbleMarginDp.
	private int opPendant;
	// The row of bubbleLayouts and of the self play icon arrays used for the local user's bubbles.
	private int bubbleType;
	ButtonClickListener clickListener;
	String opHeadUrl;
	String nickName;
	String opUserId;
	// Holds the image URL loaded into the local user's avatar. When it is null or empty, it is
	// taken from the first own message drawn and saved under "social_headshow".
	String chatUserId;
	// Picks the offset passed to EmojiTextBuilder for text bubbles.
	int screenWidth;
	int chatState;
	// Receives the page switches that the avatar click listeners request.
	IndexActivity indexActivity;

	// Created on the activity's thread, so the cache worker in type-5 bubbles can hand its
	// AudioItem back here; it then calls showAudioError with the item.
	Handler audioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AudioItem item = (AudioItem) msg.obj;
			showAudioError(item);
		}
	};

	class OptionHolder {
		public TextView optionText;
	}

	// Calls fetchSerial on the Timer's own thread, not on the UI thread.
	class RefreshTask extends TimerTask {

		@Override
		public void run() {
			fetchSerial();
		}

	}

	// Parses a result string of the form key={value};key={value}. Fields that are never matched
	// stay null.
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * Empty or null input leaves all three fields null.
		 */
		public PayResult(String rawResult) {
			if (TextUtils.isEmpty(rawResult)) {
				return;
			}

			// Each segment is checked against all three keys, so when two segments match the same
			// key, the later one wins.
			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = gatValue(resultParam, "resultStatus");
				}
				// "resultStatus" also starts with "result", so a resultStatus segment enters this
				// branch too; a plain result segment that comes after it overwrites the value.
				if (resultParam.startsWith("result")) {
					result = gatValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = gatValue(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString() {
			// Rebuilds the same key={value} form from the parsed fields, printing null for any
			// that were missing.
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * Returns the text between the first "key={" and the last "}". For example, "memo={ok}"
		 * with key memo: the prefix is found at 0 and has length 6, the last brace is at 8, so
		 * substring(6, 8) gives "ok".
		 */
		private String gatValue(String content, String key) {
			String prefix = key + "={";
			return content
					.substring(content.indexOf(prefix) + prefix.length(),
							content.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}
	}
	
	public final class ItemHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView timeText;
		public ImageView badge;
	}

	// Carries a clip's path and its play button from the cache worker thread to audioHandler.
	public final class AudioItem {
		public String text;
		public View itemView = null;
	}

	// Set as the tag of every bubble view: position comes from the caller's tag, and tag holds the
	// message id.
	class ItemTag{
		public int position = 0;
		public String tag = "";
	}

	// Used on the local user's avatar; a tap opens the user's own profile page.
	class BackClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			indexActivity.showUserProfilePage();
		}
	}
	
	// Used on the other party's avatar; where it navigates depends on the saved "last_page" value.
	class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// -1 is the default when nothing is saved, which sends the tap to the else branch.
			int lastPage = prefs.getInt("last_page", -1);
			if (lastPage == 4) {
				indexActivity.showChatPage();
			}else if (lastPage == 6) {
				indexActivity.showPrivateChatPage();
			}else{
				// Saves page 5 together with the other party's id and head URL before switching,
				// so the profile page can read them back. commit writes synchronously.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("last_page", 5);
				editor.putString("socail_profile_opuserid", opUserId);
				editor.putString("socialop_headurl", opHeadUrl);
				editor.commit();
				
				indexActivity.showSocialProfilePage();
			}
		}
	}

	// Creates the view for one message, fills it, and adds it to scrollView at pos, or at the end
	// when pos is -1. A type with no branch leaves the view null, so nothing is added and null is
	// returned. tag is unboxed into ItemTag.position, so it must be non-null whenever a view is
	// built.
	private View createBubbleView(ChatMessage addMsg, int pos, Integer tag) {
		int msgType = addMsg.getMsgType();
		View convertView = null;
		// Type 1 is the local user's text or gift message. An empty media string means plain text;
		// anything else is parsed as gift data. mediaData must be non-null for the equals call.
		if (msgType == 1) {
            String picData = addMsg.getMediaData();
            if (picData.equals("")) {

                LayoutInflater mInflater = LayoutInflater.from(appContext);
                // Column 0 of the bubbleType row is the own-side text layout.
                convertView = mInflater.inflate(bubbleLayouts[bubbleType][0], null);
                
                ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
                // The stub's layout must be set before inflate; inflate swaps in the avatar layout
                // and returns it as head.
                stub.setLayoutResource(widgetLayouts[scrollRange]);
                View head = stub.inflate();
                CusTextView textView = (CusTextView) convertView.findViewById(R.id.tv_show_tomsg);

                RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
                // Anchors the text to the left of the inflated avatar, which places the avatar on
                // the right edge.
                prams.addRule(RelativeLayout.LEFT_OF, head.getId());
                // Example: scrollRange 1 gives 24 dp. Only the top margin is replaced; the left,
                // right and bottom margins keep their layout values.
                int dpValue = bubbleMarginDp[scrollRange];
                if(dpValue > 0){
                    int margin = CommonUtils.dpToPx(appContext, dpValue);
                    prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
                }
                textView.setLayoutParams(prams);
                
                CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
                avatar.setOnClickListener(new BackClickListener());
                
                // Only the first own message drawn with an empty chatUserId fills it; every later
                // bubble reuses the saved URL.
                if(chatUserId == null||"".equals(chatUserId)){
                	chatUserId = addMsg.getHeadUrl();
                	SharedPreferences.Editor editor = prefs.edit();
            		editor.putString("social_headshow",chatUserId);
            		editor.commit();
                }
                // If loading fails, the placeholder drawable is shown instead of an empty avatar.
                Picasso.with(appContext).load(chatUserId)
                .error(R.drawable.iv_cover_none).into(avatar);
            	TextView bodyText = (TextView) convertView.findViewById(R.id.tv_show_tomsg);
                // The offset depends on width. For example, 1080 gives 270, 720 gives 90, 480
                // gives 60 and 320 gives 36. Exactly 1000 falls to 90, while exactly 700 and
                // exactly 350 keep 60.
                int offset = 60;
                if(screenWidth > 1000){
                    offset = 270;
                }else if(screenWidth > 700){
                    offset = 90;
                }else if(screenWidth < 350){
                	offset = 36;
                }
                String text = addMsg.getText();
                // A null text becomes empty here so EmojiTextBuilder always gets a string.
                if(text == null){
                    text = "";
                }
        		// The pattern matches "/:" followed by one or more characters that are neither a
        		// slash nor in the CJK ideograph range given.
        		bodyText.setText(EmojiTextBuilder.build(appContext, text, "/:[^\u4e00-\u9fa5/]+", offset));
        		
            } else {
                LayoutInflater mInflater = LayoutInflater.from(appContext);
                // Column 4 of the bubbleType row is the own-side gift layout.
                convertView = mInflater.inflate(bubbleLayouts[bubbleType][4], null);
                ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
                stub.setLayoutResource(widgetLayouts[scrollRange]);
                View head = stub.inflate();
                // The gift block is anchored left of the avatar, just as the text is in the
                // plain-text branch.
                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_gift);

                RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                prams.addRule(RelativeLayout.LEFT_OF, head.getId());
                int dpValue = bubbleMarginDp[scrollRange];
                if(dpValue > 0){
                    int margin = CommonUtils.dpToPx(appContext, dpValue);
                    prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
                }
                layout.setLayoutParams(prams);
                
                
                CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
                avatar.setOnClickListener(new BackClickListener());
                if(chatUserId == null||"".equals(chatUserId)){
                	chatUserId = addMsg.getHeadUrl();
                	SharedPreferences.Editor editor = prefs.edit();
            		editor.putString("social_headshow",chatUserId);
            		editor.commit();
                }
                Picasso.with(appContext).load(chatUserId)
                .error(R.drawable.iv_cover_none).into(avatar);
                
                ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_gift);
                TextView giftTitle = (TextView)convertView.findViewById(R.id.tv_gift_title);
                TextView giftContent = (TextView)convertView.findViewById(R.id.tv_gift_content);
	            // gift data: "tips:...;...;type:<id>;name:<gift name>"
	            String content = picData;
	            // Fields are read by position: tips is first, type is second from last, and name
	            // is last. For example, "tips:hi;x;type:3;name:rose" has four segments.
	            String[] segments = content.split(";");
	            if(segments.length >= 3){
		            // A value that itself contains ':' splits into more than two parts and is
		            // skipped by the length checks below.
		            String[] type = segments[segments.length - 2].split(":");
		            String[] name = segments[segments.length - 1].split(":");
		            // With the example data, the title becomes "rose" followed by the sent suffix;
		            // an empty name leaves the layout's default title.
		            if(name.length == 2 && name[0].equals("name")){
			            String giftName = name[1];
			            if(giftName.length()>0){
			            	giftTitle.setText(giftName+"已送出");
			            }
		            }
		            
		            // A non-numeric type is caught below and leaves the icon unchanged; zero or a
		            // negative number also sets nothing.
		            if(type.length == 2 && type[0].equals("type")){
			            String giftType = type[1];
			            try {
			            	int gift = Integer.parseInt(giftType);
				            // Ids from 1 to the table length use bundled icons, one-based, so type
				            // 3 shows giftIcons[2].
				            if(gift >= 1 && gift <= HttpConfig.giftIcons.length){
				            	imageView.setImageResource(HttpConfig.giftIcons[gift-1]);
				            }else if(gift > HttpConfig.giftIcons.length){
				    	       String url = "http://cdn.example/app/img/gift/gift_"+ giftType +".png";
				    	       Picasso.with(appContext).load(url)
				    	       .error(R.drawable.iv_cover_none).into(imageView);
				            }
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
		            }
		            
		            // Segment 0 must be "tips:<text>" to fill the gift's description text.
		            String[] tips = segments[0].split(":");
		            if(tips.length == 2 && tips[0].equals("tips")){
			            String messageTips = tips[1];
			            if(messageTips.length()>0){
			            	giftContent.setText(messageTips);
			            }
		            }
	            }
	            
        	}
        } else if (msgType == 2) {
            // Type 2 is the local user's voice message. Column 1 of the bubbleType row is the
            // own-side audio layout, and mediaData is the clip path given to the player.
            LayoutInflater mInflater = LayoutInflater.from(appContext);
            convertView = mInflater
                    .inflate(bubbleLayouts[bubbleType][1], null);
            ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
            stub.setLayoutResource(widgetLayouts[scrollRange]);
            View head = stub.inflate();
            // The audio background is anchored left of the avatar, with the same margin rule as
            // the text bubbles.
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.bg_post);
            
            RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
            prams.addRule(RelativeLayout.LEFT_OF, head.getId());
            int dpValue = bubbleMarginDp[scrollRange];
            if(dpValue > 0){
                int margin = CommonUtils.dpToPx(appContext, dpValue);
                prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
            }
            layout.setLayoutParams(prams);
            
            CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
            avatar.setOnClickListener(new BackClickListener());
            if(chatUserId == null||"".equals(chatUserId)){
            	chatUserId = addMsg.getHeadUrl();
	        	SharedPreferences.Editor editor = prefs.edit();
				editor.putString("social_headshow",chatUserId);
				editor.commit();
            }
            Picasso.with(appContext).load(chatUserId)
            .error(R.drawable.iv_cover_none).into(avatar);
            
            ImageView selfAudio = (ImageView) convertView.findViewById(R.id.post_audio);
            final String audioPath = addMsg.getMediaData();
            // Right padding grows with clip length, so longer clips draw a wider bubble. Padding
            // is in pixels, so a length of 10 gives 35.
            selfAudio.setPadding(15, 0, 25 + addMsg.getAudioLength(), 0);

            // The first icon is the animated playing drawable; the second is the idle image
            // restored on pause or completion.
            final int npcIcon = selfPlayIcons[bubbleType];
            final int npcIconAlt = selfPlayIconsAlt[bubbleType];
            
            final ImageView audioButton = selfAudio;
            
            // Three cases per tap: no player, so create one and play; a different clip than last
            // time, so tear down the old player and play the new one; the same clip, so toggle
            // pause and resume.
            selfAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
                        // Preparation is asynchronous; playback and the animation start only in
                        // onPrepared.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(audioPath);
                            mediaPlayer.prepareAsync();
                            mediaPlayer
                                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(
                                                MediaPlayer player) {
                                        	player.start();
                                        	audioButton.setImageResource(npcIcon);
                                        	animationDrawable = (AnimationDrawable) audioButton.getDrawable();
                                        	animationDrawable.start();
                                        }
                                    });
                            // Completion frees the player and nulls it, so the next tap on any
                            // bubble takes the create branch.
                            mediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(
                                                MediaPlayer player) {
                                            // Release must come before nulling the field;
                                            // otherwise the old player's resources would stay
                                            // held.
                                            player.release();
                                            mediaPlayer = null;
                                            if (animationDrawable!=null) {
												animationDrawable.stop();
											}
                                            audioButton
                                                    .setImageResource(npcIconAlt);
                                        }
                                    });
                        } else {
                            // 说明这时候要播放的音频和上一次播放的不是同一个
                            if (!audioPath.equals(currentPath)) {
                            	// Stops the previous clip and its animation so that only one clip
                            	// plays at a time.
                            	if (mediaPlayer != null) {
									mediaPlayer.stop();
									mediaPlayer.release();
								}
                            	if (animationDrawable!=null) {
                            		animationDrawable.stop();
								}
                            	// Starts the new clip with a fresh player; the previous one has
                            	// already been released.
                            	mediaPlayer = null;
                            	mediaPlayer = new MediaPlayer();
                            	mediaPlayer
                                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(
                                            MediaPlayer player) {
                                    	player.start();
                                    	audioButton.setImageResource(npcIcon);
                                    	animationDrawable = (AnimationDrawable) audioButton.getDrawable();
                                    	animationDrawable.start();
                                    }
                                });
                            	mediaPlayer.setDataSource(audioPath);
                            	mediaPlayer.prepareAsync();
                                mediaPlayer
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(
                                                    MediaPlayer player) {
                                                player.release();
                                                mediaPlayer = null;
                                                if (animationDrawable!=null) {
													animationDrawable.stop();
												}
                                                audioButton
                                                        .setImageResource(npcIconAlt);
                                            }
                                        });
                            } else {
                                // Same clip: a tap while it is playing pauses it and restores the
                                // idle icon.
                                if (mediaPlayer != null
                                        && mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    animationDrawable.stop();
                                    audioButton
                                            .setImageResource(npcIconAlt);
                                } else {
                                    // Same clip, but not playing, for example after a pause:
                                    // resumes and restarts the animation on this button.
                                    mediaPlayer.start();
                                    audioButton
                                            .setImageResource(npcIcon);
                                    animationDrawable = (AnimationDrawable) audioButton.getDrawable();
                                    animationDrawable.start();
                                }
                            }
                        }
                        // Recorded only when no IOException was thrown, so a failed setDataSource
                        // leaves the previous path in place.
                        currentPath = audioPath;
                    } catch (IOException e) {
                        // A failed data source is logged, and the button stays as it was.
                        Log.e("TEST", "播放语音异常>>>" + e.toString());
                    }
				}

            });
            
        } else if (msgType == 4) {
        	
            // Type 4 is the other party's text or gift; it uses bubbleId and opPendant in place of
            // the own-side indexes.
            String picData = addMsg.getMediaData();
            if (picData.equals("")) {

                LayoutInflater mInflater = LayoutInflater.from(appContext);
                // Column 2 of the bubbleId row is the incoming text layout.
                convertView = mInflater.inflate(
                		bubbleLayouts[bubbleId][2], null);
                
                ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
                stub.setLayoutResource(widgetLayouts[opPendant]);
                View head = stub.inflate();
                
                TextView textView = (TextView) convertView.findViewById(R.id.tv_show_comemsg);
                RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
                // Incoming content sits right of the avatar, which puts the avatar on the left.
                prams.addRule(RelativeLayout.RIGHT_OF, head.getId());
                int dpValue = bubbleMarginDp[opPendant];
                if(dpValue > 0){
                    int margin = CommonUtils.dpToPx(appContext, dpValue);
                    prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
                }
                textView.setLayoutParams(prams);
                
                CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
                // The other party's avatar gets a white background and the shared head URL; it
                // does not use chatUserId.
                avatar.setBackgroundResource(R.color.apwhite);
                Picasso.with(appContext).load(opHeadUrl)
                .error(R.drawable.iv_cover_none).into(avatar);
                // A tap here goes through the "last_page" routing instead of the own profile page.
                avatar.setOnClickListener(new ProfileClickListener());
                
            	TextView bodyText = (TextView) convertView.findViewById(R.id.tv_show_comemsg);
                // Uses the same width-to-offset table as own text bubbles. Here the text is passed
                // without a null fallback, so getText must be non-null.
                int offset = 60;
                Log.e("", screenWidth+"screenWidth");
                if(screenWidth > 1000){
                    offset = 270;
                }else if(screenWidth > 700){
                    offset = 90;
                }else if(screenWidth < 350){
                	offset = 36;
                }
        		bodyText.setText(EmojiTextBuilder.build(appContext, addMsg.getText(), "/:[^\u4e00-\u9fa5/]+", offset));
            }else {
                LayoutInflater mInflater = LayoutInflater.from(appContext);
                // Column 5 of the bubbleId row is the incoming gift layout.
                convertView = mInflater.inflate(bubbleLayouts[bubbleId][5], null);
                
                ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
                stub.setLayoutResource(widgetLayouts[opPendant]);
                View head = stub.inflate();
                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
                RelativeLayout.LayoutParams prap = (RelativeLayout.LayoutParams)layout.getLayoutParams();
                prap.addRule(RelativeLayout.RIGHT_OF, head.getId());
                int dpValue = bubbleMarginDp[opPendant];
                if(dpValue > 0){
                    int margin = CommonUtils.dpToPx(appContext, dpValue);
                    prap.setMargins(prap.leftMargin, margin, prap.rightMargin, prap.bottomMargin);
                }
                layout.setLayoutParams(prap);
                
                CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
                avatar.setBackgroundResource(R.color.apwhite);
                Picasso.with(appContext).load(opHeadUrl)
                .error(R.drawable.iv_cover_none).into(avatar);
                avatar.setOnClickListener(new ProfileClickListener());
               
            	ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_gift);
                TextView giftTitle = (TextView)convertView.findViewById(R.id.tv_gift_title);
                TextView giftContent = (TextView)convertView.findViewById(R.id.tv_gift_content);
	            String content = picData;
	            String[] segments = content.split(";");
	            if(segments.length >= 3){
		            String[] type = segments[segments.length - 2].split(":");
		            String[] name = segments[segments.length - 1].split(":");
		            if(name.length == 2 && name[0].equals("name")){
			            String giftName = name[1];
			            if(giftName.length()>0){
			            	// Same segment layout as the own gift; only the suffix added to the
			            	// title differs.
			            	giftTitle.setText(giftName+"送给你");
			            }
		            }
		            
		            if(type.length == 2 && type[0].equals("type")){
			            String giftType = type[1];
			            try {
			            	int gift = Integer.parseInt(giftType);
				            if(gift >= 1 && gift <= HttpConfig.giftIcons.length){
				            	imageView.setImageResource(HttpConfig.giftIcons[gift-1]);
				            }else if(gift > HttpConfig.giftIcons.length){
				    	       String url = "http://cdn.example/app/img/gift/gift_"+ giftType +".png";
				    	       Picasso.with(appContext).load(url)
				    	       .error(R.drawable.iv_cover_none).into(imageView);
				            }
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
		            }
		            
		            // the receiver's own tip wins over the sender's tip
		            String[] tip = segments[1].split(":");
		            // Example: "tips:A;opTips:B;type:2;name:rose" shows B. Without an opTips field
		            // in segment 1, segment 0's tips text is used.
		            if(tip.length == 2 && tip[0].equals("opTips")){
			            String giftTip = tip[1];
			            if(giftTip.length()>0){
			            	giftContent.setText(giftTip);
			            }
		            }else{
		            	 String[] tips = segments[0].split(":");
		 	            if(tips.length == 2 && tips[0].equals("tips")){
		 		            String messageTips = tips[1];
		 		            if(messageTips.length()>0){
		 		            	giftContent.setText(messageTips);
		 		            }
		 	            }
		            }
	            }
        	}
           
        } else if (msgType == 5) {
            // Type 5 is the other party's voice message. Column 3 of the bubbleId row is the
            // incoming audio layout.
            LayoutInflater mInflater = LayoutInflater.from(appContext);
            convertView = mInflater.inflate(
            		bubbleLayouts[bubbleId][3], null);
            
            ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
            stub.setLayoutResource(widgetLayouts[opPendant]);
            View head = stub.inflate();
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.bg_post);
            
            RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
            prams.addRule(RelativeLayout.RIGHT_OF, head.getId());
            int dpValue = bubbleMarginDp[opPendant];
            if(dpValue > 0){
                int margin = CommonUtils.dpToPx(appContext, dpValue);
                prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
            }
            layout.setLayoutParams(prams);
            
            CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
            avatar.setBackgroundResource(R.color.apwhite);
            Picasso.with(appContext).load(opHeadUrl)
            .error(R.drawable.iv_cover_none).into(avatar);
            avatar.setOnClickListener(new ProfileClickListener());
            
            // The play button is also the itemView sent to audioHandler once caching finishes.
            final ImageView audioButton = (ImageView) convertView
                    .findViewById(R.id.button_audio);
            final String audioPath = addMsg.getMediaData();
            final TextView loadingView = (TextView) convertView
                    .findViewById(R.id.audio_loading);
            // The loading label is shown at once; taps do nothing while it is visible.
            loadingView.setVisibility(View.VISIBLE);
            // fetch the audio into the local cache off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a worker thread so cacheAudio does not block the UI thread; the
                    // result returns through audioHandler on the UI thread.
                    AudioItem item = new AudioItem();
                    	fileHelper.cacheAudio(audioPath);
                    	item.text = audioPath;
                    	item.itemView = audioButton;
                    // obtainMessage reuses pooled Message objects; what 0 is used for is decided
                    // by the handler, which reads only obj.
                    Message msg = audioHandler.obtainMessage(0, item);
                    audioHandler.sendMessage(msg);
                }
            }).start();
            // The incoming icons are indexed by bubbleId, unlike own clips, which use bubbleType.
            final int npcIcon = npcPlayIcons[bubbleId];
            final int npcIconAlt = npcPlayIconsAlt[bubbleId];
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Taps are ignored until the loading label is hidden.
                        if (loadingView.getVisibility() != View.VISIBLE) {
                            // Same three-way choice as own audio clips, except that the data
                            // source is the cached local file, not the remote path.
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer
                                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(
                                                    MediaPlayer player) {
                                                loadingView
                                                        .setVisibility(View.INVISIBLE);
                                                Log.e("TEST", "prepare");
                                                player.start();
                                                audioButton
                                                        .setImageResource(npcIcon);
                                                animationDrawable = (AnimationDrawable) audioButton
                                                        .getDrawable();
                                                animationDrawable.start();
                                            }
                                        });
                                // Each call asks fileHelper for the cached path again; the key is
                                // the original remote path.
                                Log.e("TEST", "audio data url"
                                        + fileHelper.getCachedPath(audioPath));
                                mediaPlayer.setDataSource(fileHelper
                                        .getCachedPath(audioPath));
                                mediaPlayer.prepareAsync();
                                mediaPlayer
                                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(
                                                    MediaPlayer player) {
                                                player.release();
                                                mediaPlayer = null;
                                                if (animationDrawable != null) {
                                                    animationDrawable.stop();
                                                }
                                                audioButton
                                                        .setImageResource(npcIconAlt);
                                            }
                                        });
                            } else {
                                // 说明这时候要播放的音频和上一次播放的不是同一个
                                if (!audioPath.equals(currentPath)) {
                                	// Switching clips stops and releases the old player first, so
                                	// two clips never overlap.
                                	if (mediaPlayer!=null) {
                                		mediaPlayer.stop();
                                		mediaPlayer.release();
									}
                                	if (animationDrawable!=null) {
                                		animationDrawable.stop();
									}
                                	mediaPlayer = null;
                                	mediaPlayer = new MediaPlayer();
                                	mediaPlayer.setDataSource(fileHelper.getCachedPath(audioPath));
                                    mediaPlayer.prepareAsync();
                                    
                                    mediaPlayer
                                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(
                                                MediaPlayer player) {
                                        	player.start();
                                        	audioButton.setImageResource(npcIcon);
                                        	animationDrawable = (AnimationDrawable) audioButton.getDrawable();
                                        	animationDrawable.start();
                                        }
                                    });
                                    mediaPlayer
                                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(
                                                        MediaPlayer player) {
                                                    player.release();
                                                    mediaPlayer = null;
                                                    animationDrawable.stop();
                                                    audioButton
                                                            .setImageResource(npcIconAlt);
                                                }
                                            });
                                } else {
                                    // Same clip: pauses if it is playing, otherwise resumes.
                                    if (mediaPlayer != null
                                            && mediaPlayer.isPlaying()) {
                                        // 暂停音频播放。
                                        mediaPlayer.pause();
                                        animationDrawable.stop();
                                        audioButton
                                                .setImageResource(npcIconAlt);
                                    } else {
                                        mediaPlayer.start();
                                        audioButton
                                                .setImageResource(npcIcon);
                                        animationDrawable = (AnimationDrawable) audioButton.getDrawable();
                                        animationDrawable.start();
                                    }
                                }
                            }
                            // Updated only for taps made after loading finishes; ignored taps
                            // leave the previous path in place.
                            currentPath = audioPath;
                        }
                    } catch (IOException e) {
                        Log.e("", "播放语音异常" + e.toString());
                    }
                }
            });
        } else if(msgType == 6) {
        	// Type 6 is the other party's image. It uses a single fixed layout, with only the
        	// avatar stub depending on opPendant.
        	convertView = LayoutInflater.from(appContext).inflate(R.layout.bubble_def_img_npc, null);
        	ViewStub viewStub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
        	viewStub.setLayoutResource(widgetLayouts[opPendant]);
        	View view = viewStub.inflate();
        	ImageView imageView = (ImageView)convertView.findViewById(R.id.id_img);
        	RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            // The image is anchored right of the avatar, with the margin taken from opPendant.
            prams.addRule(RelativeLayout.RIGHT_OF, view.getId());
            int dpValue = bubbleMarginDp[opPendant];
            if(dpValue > 0){
                int margin = CommonUtils.dpToPx(appContext, dpValue);
                prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
            }
            imageView.setLayoutParams(prams);
        	
    	    CircleImageView avatar = (CircleImageView) view.findViewById(R.id.iv_user_photo);
    	    avatar.setBackgroundResource(R.color.apwhite);
    	    Picasso.with(appContext).load(opHeadUrl)
    	    .error(R.drawable.iv_cover_none).into(avatar);
    	    avatar.setOnClickListener(new ProfileClickListener());
        	
        	// No error drawable is set here, so a failed load leaves the image view without
        	// content.
        	Picasso.with(appContext).load(addMsg.getMediaData())
        	.into(imageView);
        	final String imageUrl = addMsg.getMediaData();
        	// Opens the full-size viewer with the image URL passed as the "img_url" extra.
        	imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("img_url", imageUrl);
					intent.setClass(appContext, ImageViewerActivity.class);
					startActivity(intent);
				}
			});
        } else if (msgType == 3){
        	// Type 3 is the local user's image, again with a fixed layout.
        	convertView = LayoutInflater.from(appContext).inflate(R.layout.bubble_def_img_self, null);
        	ViewStub viewStub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
        	viewStub.setLayoutResource(widgetLayouts[scrollRange]);
        	View view = viewStub.inflate();
        	
        	ImageView imageView = (ImageView)convertView.findViewById(R.id.id_img);
        	RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            // The image is placed left of the own avatar, with the margin taken from scrollRange.
            prams.addRule(RelativeLayout.LEFT_OF, view.getId());
            int dpValue = bubbleMarginDp[scrollRange];
            if(dpValue > 0){
                int margin = CommonUtils.dpToPx(appContext, dpValue);
                prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
            }
            imageView.setLayoutParams(prams);
            
    	    CircleImageView avatar = (CircleImageView) view.findViewById(R.id.iv_user_photo);
    	    avatar.setOnClickListener(new BackClickListener());
    	    if(chatUserId == null||"".equals(chatUserId)){
            	chatUserId = addMsg.getHeadUrl();
            	SharedPreferences.Editor editor = prefs.edit();
        		editor.putString("social_headshow",chatUserId);
        		editor.commit();
            }
    	    Picasso.with(appContext).load(chatUserId)
    	    .error(R.drawable.iv_cover_none).into(avatar);
    	    
    	    // a local image is read from disk, otherwise it is loaded from its url
        	if(addMsg.getLocalFlag() == 1){
        		 // With local flag 1, mediaData is a file path decoded on the UI thread; any other
        		 // flag value treats it as a URL for Picasso.
        		 imageView.setImageBitmap(BitmapFactory.decodeFile(addMsg.getMediaData()));
        	}else {
        		 Picasso.with(appContext).load(addMsg.getMediaData())
        		.into(imageView);
			}
        	// For a local image, the viewer receives the file path, not a URL.
        	final String imageUrl = addMsg.getMediaData();
        	imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("img_url", imageUrl);
					intent.setClass(appContext, ImageViewerActivity.class);
					startActivity(intent);
				}
			});
        } 
        else if (msgType == 10) {
  		    // Type 10 is the local user's greeting with options. Column 6 of the bubbleType row is
  		    // its layout.
  		    convertView = LayoutInflater.from(appContext).inflate(
  		    		bubbleLayouts[bubbleType][6], null);
  		    ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
  		    stub.setLayoutResource(widgetLayouts[scrollRange]);
	        View head = stub.inflate();           

            CusTextView textView = (CusTextView) 
            		convertView.findViewById(R.id.tv_show_tomsg);
            RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
            // The header text is anchored left of the avatar, with the margin from scrollRange.
            prams.addRule(RelativeLayout.LEFT_OF, head.getId());
            int dpValue = bubbleMarginDp[scrollRange];
            if(dpValue > 0){
                int margin = CommonUtils.dpToPx(appContext, dpValue);
                prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
            }
            textView.setLayoutParams(prams);

            CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
            avatar.setOnClickListener(new BackClickListener());
            if(chatUserId == null||"".equals(chatUserId)){
            	chatUserId = addMsg.getHeadUrl();
            	SharedPreferences.Editor editor = prefs.edit();
        		editor.putString("social_headshow",chatUserId);
        		editor.commit();
            }
            Picasso.with(appContext).load(chatUserId)
            .error(R.drawable.iv_cover_none).into(avatar);
 		   
 		   	// first line is the header, the remaining lines are the options
 		   	String txt = addMsg.getText();
 		   	// Example: "Hi\nA\nB" gives header "Hi" and options [A, B]. An empty text gives an
 		   	// empty header and no options; a null text throws here.
 		   	String []msgs = txt.split("\n");
 		   	String header = "";
 		   	List<String> options = new ArrayList<String>();
 		   	for (int i = 0; i < msgs.length; i++) {
 		   		if (i == 0) {
 		   			header = msgs[0];
				}else{
					options.add(msgs[i]);
				}
			}
 		   	textView.setText(header);

 		   	NoScrollListView greetListView = (NoScrollListView) convertView.findViewById(R.id.lv_greet_options);
 		   	// The options list is drawn by a FriendAdapter inside a NoScrollListView held within
 		   	// the bubble.
 		   	FriendAdapter adapter = new FriendAdapter(options);
 		   	greetListView.setAdapter(adapter);
        }
        else if (msgType == 11) {
        		// Type 11 is the other party's greeting with options. Column 7 of the bubbleId row
        		// is its layout.
        		convertView = LayoutInflater.from(appContext).inflate(
    		    		bubbleLayouts[bubbleId][7], null);
        		ViewStub stub = (ViewStub) convertView.findViewById(R.id.include_iv_user_photo);
        		stub.setLayoutResource(widgetLayouts[opPendant]);
    		    View head = stub.inflate();

                TextView textView = (TextView) 
                		convertView.findViewById(R.id.tv_show_comemsg);
                RelativeLayout.LayoutParams prams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
                // Anchored right of the other party's avatar, with the margin from opPendant.
                prams.addRule(RelativeLayout.RIGHT_OF, head.getId());
                int dpValue = bubbleMarginDp[opPendant];
                if(dpValue > 0){
                    int margin = CommonUtils.dpToPx(appContext, dpValue);
                    prams.setMargins(prams.leftMargin, margin, prams.rightMargin, prams.bottomMargin);
                }
                textView.setLayoutParams(prams);

                CircleImageView avatar = (CircleImageView) head.findViewById(R.id.iv_user_photo);
                avatar.setBackgroundResource(R.color.apwhite);
                Picasso.with(appContext).load(opHeadUrl)
                .error(R.drawable.iv_cover_none).into(avatar);
                avatar.setOnClickListener(new ProfileClickListener());

         		   	// Same split as type 10: the first line is the header and every later line
         		   	// becomes one option.
         		   	String txt = addMsg.getText();
         		   	String []msgs = txt.split("\n");
         		   	String header = "";
         		   	List<String> options = new ArrayList<String>();
         		   	for (int i = 0; i < msgs.length; i++) {
         		   		if (i == 0) {
         		   			header = msgs[0];
        				}else{
        					options.add(msgs[i]);
        				}
        			}
         		   	textView.setText(header);

         		   	NoScrollListView greetListView = (NoScrollListView) convertView.findViewById(R.id.lv_greet_options);
         		   	FriendAdapter adapter = new FriendAdapter(options);
         		   	greetListView.setAdapter(adapter);
        		}
        // Only built views get a tag and are added; a type with no branch skips all of this.
        if (convertView != null) {
        	ItemTag tag2 = new ItemTag();
        	// Unboxes tag, so a null tag throws at this point.
        	tag2.position = tag;
        	// Stores the message id so a later lookup can find this bubble among scrollView's
        	// children.
        	tag2.tag = addMsg.getMsgId();
        	convertView.setTag(tag2);

        	// pos == -1 appends at the end and scrolls down
        	if (pos == -1) {
  		      // Appending scrolls to the bottom so the newest message stays in view.
  		      scrollView.addChild(convertView);
  		      scrollToBottom();
  		    } else {
  		      // An insert at a given position does not scroll, so the current view position is
  		      // kept.
  		      scrollView.addChild(convertView, pos);
  		    }
        	
        }
        
        // Returns the added view, or null for a message type this method does not handle.
        return convertView;
	}

}
