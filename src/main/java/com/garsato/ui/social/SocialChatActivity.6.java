package com.garsato.ui.social;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garsato.R;
import com.garsato.widget.CusTextView;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.NoScrollListView;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.gift.CustomGiftView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;
import unnamed.AppConfig;
import unnamed.AudioCache;
import unnamed.BaseSessionActivity;
import unnamed.EmotionData;
import unnamed.EmojiParser;
import unnamed.ErrorLogger;
import unnamed.MaidInfo;
import unnamed.zn;

public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMorePopup.OnPopupActionListener {

    SharedPreferences prefs;

    private int bubbleType;
    private int bubbleId;
    String opHeadUrl;
    ElasticScrollView scrollView;
    Context context;
    String chatTargetId;
    private int bubbleTypeOther;
    private boolean bound = false;

    String headShowUrl;
    ChatClickListener clickListener;
    private int myBubbleType;
    private boolean hasOpRanking = false;

    AudioCache dataManager;

    private static final int[] rankingWidgetLayouts = new int[] {
            R.layout.include_widget_default, R.layout.include_widget_ranking_1st,
            R.layout.include_widget_ranking_2nd, R.layout.include_widget_ranking_3rd,
            R.layout.include_widget_ranking_4th
    };

    private static final int[] rankingWidgetValues = new int[] { 0, 14, 14, 8, 5 };

    private static final int[] npcAvatarMarginsDp = new int[] {
            0, 24, 15, 16, 17, 11, 0, 0, 10, 7,
            7, 14, 14, 16, 10, 30, 12, 16, 10, 20
    };

    private static final int[] gifBubbleLayouts = new int[] {
            R.layout.bubble_gif_self, R.layout.bubble_gif_npc
    };

    MediaPlayer mediaPlayer = null;
    android.graphics.drawable.AnimationDrawable animation;
    String lastAudioUrl = null;
    int pendingIndex = 0;

    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SocialChatActivity activity = (SocialChatActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 0) {
                activity.handlePayResult(msg.obj.toString());
            }
        }
    }

    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
                ChatItemHolder holder = (ChatItemHolder) msg.obj;
                showItem(holder);

        }

    };

    class OptionViewHolder {
        public TextView textView;
    }

    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            for (String item : rawResult.split(";")) {
                if (item.startsWith("resultStatus")) {
                    resultStatus = getValue(item, "resultStatus");
                }
                if (item.startsWith("result")) {
                    result = getValue(item, "result");
                }
                if (item.startsWith("memo")) {
                    memo = getValue(item, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        // Returns the text between "key={" and the last "}".
        private String getValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    public final class ChatItemHolder {
        public String text;
        public View itemView = null;
    }

    class MessageTag {
        public int count = 0;
        public String label = "";
    }

    class ActionClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            indexActivity.showMyProfile();
        }
    }

    class ProfileClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if(prefs.getInt("last_page", -1) == 4) {
                indexActivity.goBack();
            }else{

                Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                editor.apply();
                indexActivity.showOpProfile();
            }

        }
    }


    private View createMessageView(MaidInfo info, int position,Integer count) {
        int level = info.getLevel();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        ViewStub widgetStub;
        View widgetView;
        int avatarMarginDp;
        View baseView = null;
        if (level == 1) {
            String birthday = info.getTagline();
            if (TextUtils.isEmpty(birthday)) {
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][0], null);
                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (bound) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
                }
                widgetView = widgetStub.inflate();
                CusTextView tv = (CusTextView) baseView.findViewById(R.id.tv_show_tomsg);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                tv.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setOnClickListener(new ActionClickListener());

                if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                    this.headShowUrl = info.getBirthday();
                    Editor editor = this.prefs.edit();
                    editor.putString("social_headshow", this.headShowUrl);
                    editor.apply();
                }
                if (!TextUtils.isEmpty(this.headShowUrl)) {
                    zn options = new zn().b(R.drawable.iv_cover_none).a(R.drawable.iv_cover_none);
                    com.bumptech.glide.c.b(this.context).a(this.headShowUrl).a(options).a(user_pic);
                }
                TextView tv_show = (TextView) baseView.findViewById(R.id.tv_show_tomsg);
                String msg = info.getSummary();
                if (msg == null) {
                    msg = "";
                }
                tv_show.setText(EmojiParser.parse(this.context, msg, "\\[+[一-龥]+\\]"));
            } else {
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][4], null);

                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (bound) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                    avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
                }
                widgetView = widgetStub.inflate();

                RelativeLayout ll = (RelativeLayout) baseView.findViewById(R.id.rl_gift);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                ll.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setOnClickListener(new ActionClickListener());

                if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                    this.headShowUrl = info.getBirthday();
                    Editor editor = this.prefs.edit();
                    editor.putString("social_headshow", this.headShowUrl);
                    editor.apply();
                }
                if (!TextUtils.isEmpty(this.headShowUrl)) {
                    zn options = new zn().b(R.drawable.iv_cover_none).a(R.drawable.iv_cover_none);
                    com.bumptech.glide.c.b(this.context).a(this.headShowUrl).a(options).a(user_pic);
                }
                ImageView contentView = (ImageView) baseView.findViewById(R.id.iv_gift);
                TextView tvTitle = (TextView) baseView.findViewById(R.id.tv_gift_title);
                TextView tvContent = (TextView) baseView.findViewById(R.id.tv_gift_content);
                String greetStr = birthday;
                String[] greets = greetStr.split(";");
                if (greets.length >= 3) {
                    String[] tips = greets[0].split(":");
                    if (tips.length == 2 && tips[0].equals("tips")) {
                        String tipcontent = tips[1];
                        if (tipcontent.length() > 0) {
                            String firstWord = tipcontent.split(" ")[0];
                            tvContent.setText("Happy".equals(firstWord) ? "Happy Birthday!" : firstWord);
                        }
                    }
                    String[] type = greets[greets.length - 2].split(":");
                    if (type.length == 2 && type[0].equals("type")) {
                        String code = type[1];
                        try {
                            int drawableId = Integer.parseInt(code);
                            if (drawableId >= 1 && drawableId <= AppConfig.giftIcons.length) {
                                contentView.setImageResource(AppConfig.giftIcons[drawableId-1]);
                            } else {
                                String giftUrl = "http://cdn.example/assets/mImgPhoto/"
                                        + "gift/gift_" + code + ".png";
                                zn options = new zn().b(R.drawable.iv_cover_none);
                                com.bumptech.glide.c.b(this.context).a(giftUrl).a(options).a(contentView);
                            }
                        } catch (NumberFormatException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    String[] name = greets[greets.length - 1].split(":");
                    if (name.length == 2 && name[0].equals("name")) {
                        String item = name[1];
                        if (item.length() > 0) {
                            tvTitle.setText(item +" 已送出");
                        }
                    }
                }

            }
        } else if (level == 2) {
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][1], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
            }
            widgetView = widgetStub.inflate();

            RelativeLayout bg_post = (RelativeLayout) baseView.findViewById(R.id.bg_post);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) bg_post.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            bg_post.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.headShowUrl).a(options).a(user_pic);
            }

            ImageView pausePic = (ImageView) baseView.findViewById(R.id.post_audio);
            String audioUrl = info.getTagline();
            pausePic.setPadding(15, 0, info.getRank().intValue() + 25, 0);
            int imgPlay = selfPlayIcons[bubbleType];
            int imgPlay3 = selfPlay3Icons[this.bubbleType];
            pausePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (mediaPlayer == null) {
                            mediaPlayer = new android.media.MediaPlayer();
                            mediaPlayer.setDataSource(audioUrl);
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    pausePic.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)pausePic.getDrawable();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    if(animation != null)
                                        animation.stop();
                                    pausePic.setImageResource(imgPlay3);
                                }
                            });
                        } else if(!audioUrl.equals(lastAudioUrl)){

                            if(mediaPlayer != null){
                                mediaPlayer.stop();
                            }
                            if(animation != null){
                                animation.stop();
                            }
                            mediaPlayer = null;
                            mediaPlayer = new android.media.MediaPlayer();

                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    pausePic.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)pausePic.getDrawable();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setDataSource(audioUrl);
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    if(animation != null)
                                        animation.stop();
                                    pausePic.setImageResource(imgPlay3);
                                }
                            });

                        }else{
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                animation.stop();
                                pausePic.setImageResource(imgPlay3);
                            } else {
                                mediaPlayer.start();
                                pausePic.setImageResource(imgPlay);
                                animation = (AnimationDrawable)pausePic.getDrawable();
                                animation.start();
                            }
                        }

                        lastAudioUrl = audioUrl;
                    } catch (IOException e) {
                        Log.d("TEST", "播放语音异常>>>" + e.toString());
                    }
                }

            });
        } else if (level == 4) {
            String tips = info.getTagline();
            if(TextUtils.isEmpty(tips) ) {
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][2], null);
                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (this.hasOpRanking) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                    avatarMarginDp = rankingWidgetValues[this.myBubbleType];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                    avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
                }
                widgetView = widgetStub.inflate();

                TextView tv_show_comemsg = (TextView) baseView.findViewById(R.id.tv_show_comemsg);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv_show_comemsg.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                tv_show_comemsg.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setBackgroundResource(R.color.apwhite);

                if (!TextUtils.isEmpty(this.opHeadUrl)) {
                    zn options = new zn().b(R.drawable.iv_cover_none);
                    com.bumptech.glide.c.b(this.context).a(this.opHeadUrl).a(options).a(user_pic);
                }
                user_pic.setOnClickListener(new ProfileClickListener());
                tv_show_comemsg.setText(EmojiParser.parse(this.context, info.getSummary(), "\\[+[一-龥]+\\]"));
            }else{
                baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][5], null);
                widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

                if (this.hasOpRanking) {
                    widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                    avatarMarginDp = rankingWidgetValues[this.myBubbleType];
                } else {
                    widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                    avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
                }
                widgetView = widgetStub.inflate();

                RelativeLayout ll = (RelativeLayout) baseView.findViewById(R.id.rl_gift);
                RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
                if (avatarMarginDp > 0) {
                    int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                    rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
                }
                ll.setLayoutParams(rLayoutParams);
                CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
                user_pic.setBackgroundResource(R.color.apwhite);

                if (!TextUtils.isEmpty(this.opHeadUrl)) {
                    zn options = new zn().b(R.drawable.iv_cover_none);
                    com.bumptech.glide.c.b(this.context).a(this.opHeadUrl).a(options).a(user_pic);
                }
                user_pic.setOnClickListener(new ProfileClickListener());
                ImageView contentView = (ImageView) baseView.findViewById(R.id.iv_gift);
                TextView tvTitle = (TextView) baseView.findViewById(R.id.tv_gift_title);
                TextView tvContent = (TextView) baseView.findViewById(R.id.tv_gift_content);
                String greetStr = tips;
                String[] greets = greetStr.split(";");
                if (greets.length >= 3) {
                    String[] opTipArray = greets[1].split(":");
                    if (opTipArray.length == 2 && opTipArray[0].equals("opTips")) {
                        String opTips = opTipArray[1];
                        if (opTips.length() > 0) {
                            tvContent.setText(opTips);
                        }
                    } else {
                        String[] tipArray = greets[0].split(":");
                        if (tipArray.length == 2 && tipArray[0].equals("tips")) {
                            String tipText = tipArray[1];
                            if (tipText.length() > 0) {
                                tvContent.setText(tipText);
                            }
                        }
                    }
                    String[] type = greets[greets.length - 2].split(":");
                    if (type.length == 2 && type[0].equals("type")) {
                        String code = type[1];
                        try {
                            int drawableId = Integer.parseInt(code);
                            if (drawableId >= 1 && drawableId <= AppConfig.giftIcons.length) {
                                contentView.setImageResource(AppConfig.giftIcons[drawableId-1]);
                            } else {
                                String giftUrl = "http://cdn.example/assets/mImgPhoto/"
                                        + "gift/gift_" + code + ".png";
                                zn options = new zn().b(R.drawable.iv_cover_none);
                                com.bumptech.glide.c.b(this.context).a(giftUrl).a(options).a(contentView);
                            }
                        } catch (NumberFormatException e) {
                            ErrorLogger.log(e);
                        }
                    }
                    String[] name = greets[greets.length - 1].split(":");
                    if (name.length == 2 && name[0].equals("name")) {
                        String item = name[1];
                        if (item.length() > 0) {
                            tvTitle.setText(item +"送给你");
                        }
                    }

                }
            }
        } else if (level == 5) {
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][3], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                avatarMarginDp = rankingWidgetValues[this.myBubbleType];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
            }
            widgetView = widgetStub.inflate();

            RelativeLayout bg_post = (RelativeLayout) baseView.findViewById(R.id.bg_post);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) bg_post.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            bg_post.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.opHeadUrl).a(options).a(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());
            // 语音加载状态
            ImageView buttonAudio = (ImageView) baseView.findViewById(R.id.button_audio);

            String audioUrl = info.getTagline();
            TextView audioLoading = (TextView) baseView.findViewById(R.id.audio_loading);
            audioLoading.setVisibility(View.VISIBLE);

            View baseViewLambda = baseView;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ChatItemHolder holder = new ChatItemHolder();
                    dataManager.download(audioUrl);
                    holder.text = audioUrl;
                    holder.itemView = baseViewLambda;
                    // 发送消息，通知主线程更新UI
                    Message msg = messageHandler.obtainMessage(0, holder);
                    messageHandler.sendMessage(msg);
                }
            }).start();

            int imgPlay = npcPlayIcons[this.bubbleId];
            int imgPlay3 = npcPlay3Icons[this.bubbleId];
            buttonAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (audioLoading.getVisibility() == 0) {
                            return;
                        }
                        if (mediaPlayer == null) {
                            mediaPlayer = new android.media.MediaPlayer();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    audioLoading.setVisibility(View.INVISIBLE);
                                    Log.d("TEST", "prepare");
                                    mp.start();
                                    buttonAudio.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)buttonAudio.getDrawable();
                                    animation.start();
                                }
                            });
                            Log.d("TEST", "audio data url" + dataManager.getCachePath(audioUrl));
                            mediaPlayer.setDataSource(dataManager.getCachePath(audioUrl));

                            mediaPlayer.prepareAsync();

                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    if(animation != null)
                                    animation.stop();
                                    buttonAudio.setImageResource(imgPlay3);
                                }
                            });
                        } else if(!audioUrl.equals(lastAudioUrl)){
                            if(mediaPlayer != null)
                            mediaPlayer.stop();
                            if(animation != null)
                            animation.stop();
                            mediaPlayer = null;
                            mediaPlayer = new android.media.MediaPlayer();
                            mediaPlayer.setDataSource(dataManager.getCachePath(audioUrl));
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    buttonAudio.setImageResource(imgPlay);
                                    animation = (AnimationDrawable)buttonAudio.getDrawable();
                                    animation.start();
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                    mediaPlayer = null;
                                    animation.stop();
                                    buttonAudio.setImageResource(imgPlay3);
                                }
                            });

                        }else{
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                animation.stop();
                                buttonAudio.setImageResource(imgPlay3);
                            } else {
                                mediaPlayer.start();
                                buttonAudio.setImageResource(imgPlay);
                                animation = (AnimationDrawable)buttonAudio.getDrawable();
                                animation.start();
                            }
                        }

                        lastAudioUrl = audioUrl;
                    } catch (IOException e) {
                        Log.d("", "播放语音异常" + e.toString());
                    }
                }

            });
        } else if (level == 3) {
            baseView = inflater.inflate(R.layout.bubble_def_img_self, null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
            }
            widgetView = widgetStub.inflate();
            ImageView gif = (ImageView) baseView.findViewById(R.id.id_img);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) gif.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            gif.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.headShowUrl).a(options).a(user_pic);
            }
            if(info.getFans().intValue() == 1){
                Bitmap bitmap = BitmapFactory.decodeFile(info.getTagline());
                gif.setImageBitmap(bitmap);
            }else{
                com.bumptech.glide.c.b(this.context).a(info.getTagline()).a(gif);
            }
            String msg = info.getTagline();
            gif.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("img_url",msg);
                    intent.setClass(SocialChatActivity.this.context,ImageViewerActivity.class);
                    startActivity(intent);
                }
            });
        } else if (level == 6) {
            baseView = inflater.inflate(R.layout.bubble_def_img_npc, null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                avatarMarginDp = rankingWidgetValues[this.myBubbleType];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
            }
            widgetView = widgetStub.inflate();
            ImageView gif = (ImageView) baseView.findViewById(R.id.id_img);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) gif.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            gif.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.opHeadUrl).a(options).a(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());
            com.bumptech.glide.c.b(this.context).a(info.getTagline()).a(gif);
            final String msg = info.getTagline();
            gif.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("img_url",msg);
                    intent.setClass(SocialChatActivity.this.context,ImageViewerActivity.class);
                    startActivity(intent);
                }
            });
        } else if (level == 10) {
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleType][6], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = rankingWidgetValues[this.bubbleTypeOther];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
                avatarMarginDp = npcAvatarMarginsDp[this.bubbleTypeOther];
            }
            widgetView = widgetStub.inflate();

            CusTextView tv_show_tomsg = (CusTextView) baseView.findViewById(R.id.tv_show_tomsg);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv_show_tomsg.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.LEFT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            tv_show_tomsg.setLayoutParams(rLayoutParams);

            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (this.headShowUrl == null || "".equals(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.headShowUrl).a(options).a(user_pic);
            }
            String msgContent = info.getSummary();
            String[] lines = msgContent.split("\n");
            String hello = "";
            List<String> opArr = new ArrayList();
            int j = lines.length;
            for (int i = 0; i < j; i++) {
                  if (i == 0){
                      hello=lines[0];
                  }else{
                      opArr.add(lines[i]);
                  }
            }
            tv_show_tomsg.setText(hello);
            NoScrollListView ll = (NoScrollListView) baseView.findViewById(R.id.lv_greet_options);
            OptionsAdapter adapter = new OptionsAdapter(opArr);
            ll.setAdapter(adapter);
        } else if (level == 11) {
            baseView = inflater.inflate(bubbleThemeLayouts[bubbleId][7], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);
            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
                avatarMarginDp = rankingWidgetValues[this.myBubbleType];
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
                avatarMarginDp = npcAvatarMarginsDp[this.myBubbleType];
            }
            widgetView = widgetStub.inflate();
            TextView tv_show_comemsg = (TextView) baseView.findViewById(R.id.tv_show_comemsg);
            RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) tv_show_comemsg.getLayoutParams();
            rLayoutParams.addRule(RelativeLayout.RIGHT_OF, widgetView.getId());
            if (avatarMarginDp > 0) {
                int margin = AutoSizeUtils.dp2px(this.context, avatarMarginDp);
                rLayoutParams.setMargins(rLayoutParams.leftMargin, margin, rLayoutParams.rightMargin, rLayoutParams.bottomMargin);
            }
            tv_show_comemsg.setLayoutParams(rLayoutParams);
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.opHeadUrl).a(options).a(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());
            String msgContent = info.getSummary();
            String[] lines = msgContent.split("\n");
            String hello = "";
            List<String> opArr = new ArrayList();
            int j = lines.length;
            for (int i = 0; i < j; i++) {
                  if (i == 0){
                      hello=lines[0];
                  }else{
                      opArr.add(lines[i]);
                  }
            }
            tv_show_comemsg.setText(hello);
            NoScrollListView ll = (NoScrollListView) baseView.findViewById(R.id.lv_greet_options);
            OptionsAdapter adapter = new OptionsAdapter(opArr);
            ll.setAdapter(adapter);
        }else if(level == 12){
            baseView = inflater.inflate(gifBubbleLayouts[1], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (this.hasOpRanking) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.myBubbleType]);
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.myBubbleType]);
            }
            widgetView = widgetStub.inflate();
            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setBackgroundResource(R.color.apwhite);
            if (!TextUtils.isEmpty(this.opHeadUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.opHeadUrl).a(options).a(user_pic);
            }
            user_pic.setOnClickListener(new ProfileClickListener());

            ImageView gif = (ImageView) baseView.findViewById(R.id.iv_gif);
            String emotionStr = info.getTagline();
            String[] emotion = emotionStr.split(";");

            if (emotion.length == 3) {
                String type = emotion[1].split(":")[1];
                int num = Integer.parseInt(emotion[2].split(":")[1]) - 1;
                int row = num / 8;
                int col = num % 8;
                try {
                    if ("1".equals(type)) {
                        com.bumptech.glide.c.b(this.context).g().a(Integer.valueOf(EmotionData.emotionSetOne[row][col])).a(gif);
                    } else if ("2".equals(type)) {
                        com.bumptech.glide.c.b(this.context).g().a(Integer.valueOf(EmotionData.emotionSetTwo[row][col])).a(gif);
                    }else{
                        com.bumptech.glide.c.b(this.context).a(Integer.valueOf(EmotionData.emotionSetDefault[row][col])).a(gif);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }else if(level == 13){
            baseView = inflater.inflate(gifBubbleLayouts[0], null);
            widgetStub = (ViewStub) baseView.findViewById(R.id.include_iv_user_photo);

            if (bound) {
                widgetStub.setLayoutResource(rankingWidgetLayouts[this.bubbleTypeOther]);
            } else {
                widgetStub.setLayoutResource(widgetLayouts[this.bubbleTypeOther]);
            }
            widgetView = widgetStub.inflate();

            CircleImageView user_pic = (CircleImageView) widgetView.findViewById(R.id.iv_user_photo);
            user_pic.setOnClickListener(new ActionClickListener());

            if (TextUtils.isEmpty(this.headShowUrl)) {
                this.headShowUrl = info.getBirthday();
                Editor editor = this.prefs.edit();
                editor.putString("social_headshow", this.headShowUrl);
                editor.apply();
            }
            if (!TextUtils.isEmpty(this.headShowUrl)) {
                zn options = new zn().b(R.drawable.iv_cover_none).a(R.drawable.iv_cover_none);
                com.bumptech.glide.c.b(this.context).a(this.headShowUrl).a(options).a(user_pic);
            }
            ImageView gif = (ImageView) baseView.findViewById(R.id.iv_gif);
            String emotionStr = info.getTagline();
            String[] emotion = emotionStr.split(";");

            if (emotion.length == 3) {
                String type = emotion[1].split(":")[1];
                int num = Integer.parseInt(emotion[2].split(":")[1]) - 1;
                int row = num / 8;
                int col = num % 8;
                try {
                    if ("1".equals(type)) {
                        com.bumptech.glide.c.b(this.context).g().a(Integer.valueOf(EmotionData.emotionSetOne[row][col])).a(gif);
                    } else if ("2".equals(type)) {
                        com.bumptech.glide.c.b(this.context).g().a(Integer.valueOf(EmotionData.emotionSetTwo[row][col])).a(gif);
                    }else{
                        com.bumptech.glide.c.b(this.context).a(Integer.valueOf(EmotionData.emotionSetDefault[row][col])).a(gif);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        if (baseView != null) {
            MessageTag tag = new MessageTag();
            tag.count = count;
            tag.label = info.getGreeting();
            baseView.setTag(tag);
            if (position == -1) {
                this.scrollView.addItem(baseView);
                scrollToBottom();
            } else {
                this.scrollView.insertItem(baseView, position);
            }
        }
        return baseView;
    }
}
