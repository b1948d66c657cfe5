package com.garsato.ui.social;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.baidu.mobstat.StatService;
import com.garsato.bean.social.PurchaseGiftInfoReq;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.bean.social.SocialMsgBean;
import com.garsato.bean.social.UserIntimacyBean;
import com.garsato.ui.IndexActivity;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.PayDialog2;
import com.garsato.widget.gift.CustomGiftView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import thirdparty.albumviewer.AlbumViewerActivity;

import unnamed.AppConfig;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.ChatMessageDao;
import unnamed.ApiParams;
import unnamed.AvatarLoader;
import unnamed.GiftPageEvent;
import unnamed.IoScheduler;
import unnamed.JsonParser;
import unnamed.LoginTokenStore;
import unnamed.MainThreadScheduler;
import unnamed.MaidInfo;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.VoiceRecorder;
import unnamed.WechatPayManager;

public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMorePopup.OnMoreItemClickListener {
    private static final int MESSAGE_PAGE_SIZE = 10;
    /**
     * In seconds, because chat times are compared in seconds.
     */
    private static final int MIN_CHAT_TIME_GAP = 300; // 5分钟
    private static final int REQUEST_IMAGE_GET = 101;
    private static final int REQUEST_CAMERA = 102;
    /**
     * 声浪大小
     */
    private static double amplitude = 0.0;
    SharedPreferences prefs;
    SharedPreferences appPrefs;
    AnimationDrawable animation;
    long lastChatTime;
    boolean hasMoreMessages;
    ChatMessageDao chatDb;
    boolean gridShown;
    private CustomGiftView giftView;
    private int pendingType;
    private int pendingChannel;
    private int giftQuantity;
    private int giftDialogType;
    EditText inputEdit;
    ElasticScrollView scrollView;
    ConfirmDialog blacklistDialog;
    private PayDialog2 giftDialog;
    private TextView intimacyText;
    private Dialog recordDialog;
    private ImageView recordImage;
    private TextView recordTitle;
    private int bubbleTypeOther;
    private boolean isVip;
    private SharedPreferences vipPrefs;
    private int myBubbleType;
    Context context;
    Activity activity;
    IndexActivity indexActivity;
    ChatClickListener clickListener;
    String openId;
    String myUserId;
    String opUserId;
    String myNickname;
    String chatTargetId;
    int chatType2;
    String headShowUrl;
    Boolean emptyInput;
    BroadcastReceiver chatReceiver;
    VoiceRecorder chatController;
    /**
     * 判断是否有用户排名
     */
    private boolean bound = false;
    private boolean hasOpRanking = false;
    int messageOffset = 0;
    int loadedCount = 0;
    private boolean animate = false;

    class TextHolder {
        public TextView textView;
    }

    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {

            if (TextUtils.isEmpty(rawResult))
                return;

            // The raw result is a ";"-separated list of key={value} entries. Entries that match no
            // key are ignored, and empty input leaves every field null.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractField(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = extractField(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractField(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
        }

        /**
         * Returns the text between "field={" and the last "}" of the entry. For example,
         * "memo={ok}" gives "ok", and "result={a{b}}" gives "a{b}" because the end is found with
         * lastIndexOf.
         */
        private String extractField(String rawResult, String field) {
            String marker = field + "={";
            return rawResult.substring(rawResult.indexOf(marker) + marker.length(),
                rawResult.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }

    public final class ChatItemHolder {
        public String text;
        public View itemView = null;
    }

    class StatusText {
        public int status = 0;
        public String text = "";
    }

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            indexActivity.selectSocialProfileTab();
        }
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When last_page is 4 this goes back. Otherwise it records page 5 and the other user's
            // id before switching to that user's profile tab.
            if (prefs.getInt("last_page", -1) == 4) {
                indexActivity.handleBackKey();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                editor.apply();
                indexActivity.selectSocialOpProfileTab();
            }
        }
    }

    static class ChatHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ChatHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            SocialChatActivity activity = (SocialChatActivity) activityRef.get();
            // The weak reference lets a queued message outlive the activity without keeping it
            // alive. Only what == 0 is handled, and message.obj must then be non-null.
            if (activity != null && message.what == 0) {
                activity.handleWorkerResult(message.obj.toString());
            }
        }
    }

    @Override
    public void onGiftSend(int giftIndex, int count) {
        // The server numbers gift types from 1, so the zero-based index 0 is sent as type 1.
        int type = giftIndex + 1;
        final String str = LoginTokenStore.loadToken();
        RetrofitFactory.getInstance().getApi().sendGift(ApiParams.giftParams(str, opUserId, type, count))
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new BaseEntityObserver<SocialGiftBean>() {
                @Override
                protected void onSuccess(SocialGiftBean result) {
                    ToastUtils.showToast("赠送成功");
                    // Message times are seconds since the epoch, matching MIN_CHAT_TIME_GAP.
                    Long sid = System.currentTimeMillis() / 1000L;
                    String sid_str = String.valueOf(sid);
                    MaidInfo msg = new MaidInfo();
                    String giftTips = AppConfig.GIFT_TIPS[giftIndex];
                    String giftName = AppConfig.GIFT_NAMES[giftIndex];
                    // The gift is encoded as "tips:...;type:N;name:X×count ;" in the tagline. The
                    // summary holds fallback text telling clients that can't show gifts to
                    // upgrade.
                    String giftStr = "tips:" + giftTips + ";type:" + type + ";name:" + giftName + "×" + count + " ;";
                    msg.setTitle(myUserId);
                    msg.setSummary("*您收到了一份礼物，由于版本过低无法查看，请升级到最新版*");
                    msg.setGreeting(sid_str);
                    msg.setBirthday(headShowUrl);
                    msg.setHobby(myNickname);
                    msg.setSignature(opUserId);
                    msg.setTagline(giftStr);
                    msg.setLevel(Integer.valueOf(1));
                    int msgId = chatDb.insert(msg);
                    if (lastChatTime > 0 && Math.abs(sid - lastChatTime) > MIN_CHAT_TIME_GAP) {
                        addTimeLine(sid, -1);
                    }
                    lastChatTime = sid;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("social_chat_storetime", sid);
                    editor.putInt("last_page", 2);
                    editor.apply();
                    createMessageView(msg, -1, Integer.valueOf(msgId));
                    startFloatingGifts(type);
                    // Posts the gift page currently shown, so listeners can stay on it after
                    // sending.
                    GiftPageEvent event = new GiftPageEvent(giftView.getCurrentItem());
                    EventBus.getDefault().post(event);
                }
            });
    }


    @Override
    public void onGiftPurchase(final int giftIndex, int quantity, int channel, float itemAmount) {
        pendingType = giftIndex;
        giftQuantity = quantity;
        boolean mFullSupport = WechatPayManager.getInstance(activity).isWxInstalled();
        PayDialog2.Builder builder = new PayDialog2.Builder(activity);
        builder.setHasWechat(mFullSupport);
        builder.setItemType(giftIndex);
        builder.setGiftInfo(giftIndex, quantity, itemAmount);
        builder.setGiftListener(new PayDialog2.GiftListener() {
            @Override
            public void onGiftPay(View view, float itemAmount, String reason, int paymentMethod, int quantity, boolean bool) {
                // For gift indexes of 8 and above, the quantity chosen in the dialog replaces the
                // one passed in. It must be stored before buildGiftRequest, which reads
                // giftQuantity.
                if (giftIndex >= 8) {
                    giftQuantity = quantity;
                }
                String String = buildGiftRequest(giftIndex);
                if (paymentMethod == 0) {
                    // The amount is scaled by 100 and (int) drops any fraction, so 6.5 becomes
                    // 650.
                    purchaseGift(String, (int) (itemAmount * 100), reason, "6");
                } else {
                    purchaseWechat(String, (int) (itemAmount * 100), reason, "6");
                }
                setGiftSelection(bool, giftIndex, channel);
                giftDialog.dismiss();
            }
        });
        giftDialogType = 1;
        giftDialog = builder.createDialog(giftDialogType);
        giftDialog.show();
    }


    private void loadUserIntimacy() {
        // Integer.parseInt throws NumberFormatException if opUserId is not a plain integer.
        RetrofitFactory.getInstance().getApi().getIntimacy(ApiParams.intimacyParams(Integer.parseInt(opUserId)))
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new BaseEntityObserver<UserIntimacyBean>() {
                @Override
                protected void onSuccess(UserIntimacyBean result) {
                    intimacyText.setText(String.valueOf(result.getIntimacy()));
                }
            });
    }

    private String buildGiftRequest(int giftIndex) {
        PurchaseGiftInfoReq gift = new PurchaseGiftInfoReq();
        gift.setPackageType("");
        List<PurchaseGiftInfoReq.GiftListBean> list = new ArrayList<>();
        PurchaseGiftInfoReq.GiftListBean item = new PurchaseGiftInfoReq.GiftListBean();
        item.setCount(giftQuantity);
        item.setGiftType(giftIndex + 1);
        list.add(item);
        gift.setGift_list(list);
        return new JsonParser().toJson(gift);
    }

    /**
     * Stores the choices from the pay dialog so they can be read after payment completes.
     */
    private void setGiftSelection(boolean b, int index, int channel) {
        pendingChannel = channel;
        animate = b;
        pendingType = index;
    }

    private void restoreRankingState() {
        int myRankingOrdinal = prefs.getInt("MY_RANKING", 0);
        int opRankingOrdinal = prefs.getInt(opUserId + "_opRanking", 0);
        // A ranking of 1 to 4 takes precedence over the widget setting. Otherwise VIPs use the
        // stored widget_type, and any value outside widgetLayouts falls back to 0.
        if (myRankingOrdinal <= 4 &&
            myRankingOrdinal >= 1) {
            bubbleTypeOther = myRankingOrdinal;
            bound = true;
        } else {
            bound = false;
            if (isVip) {
                bubbleTypeOther = appPrefs.getInt("widget_type", 0);
            }
            if (bubbleTypeOther > widgetLayouts.length - 1
                || bubbleTypeOther < 0) {
                bubbleTypeOther = 0;
            }
        }

        // The same rule applies to the other user: a ranking of 1 to 4 wins, then the pendant
        // stored under that user's id, clamped to widgetLayouts.
        if (opRankingOrdinal <= 4 &&
            opRankingOrdinal >= 1) {
            myBubbleType = opRankingOrdinal;
            hasOpRanking = true;
        } else {
            hasOpRanking = false;
            myBubbleType = vipPrefs.getInt(opUserId + "_pendant", 0);
            if (myBubbleType > widgetLayouts.length - 1
                || myBubbleType < 0) {
                myBubbleType = 0;
            }
        }
        checkChatRefresh();
    }

    /**
     * The refresh flag is one-shot. It is written back to 0 on every call, whether or not a reload
     * ran.
     */
    private void checkChatRefresh() {
        int refresh = prefs.getInt("social_chat_refresh", 0);
        if (refresh == 1) {
            hasMoreMessages = true;
            scrollView.clearMessages();
            // Setting 1 rather than 0 makes the first reloaded message start with a time line.
            lastChatTime = 1L;
            long sid = System.currentTimeMillis() / 1000L;
            loadChatHistory(opUserId, Long.valueOf(sid), -1, MESSAGE_PAGE_SIZE);
            // The offset goes back to 0 before fetchChatMessages, so the server fetch starts from
            // its first page.
            messageOffset = 0;
            fetchChatMessages();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("social_chat_refresh", 0);
        editor.apply();
    }

    private void initChatView() {
        inputEdit.requestFocus();
        scrollToBottom();
        registerChatReceiver();
        if (gridShown) {
            hideMessageMenu();
        }
        hideGiftView();
    }

    @Override
    public void onMoreItemClick(int position, View view) {
        switch (position) {
            case 0:
                showRemarkOrVipDialog();
                break;
            case 1:
                CharSequence txt = ((TextView) view.findViewById(com.garsato.R.id.mi_sc_tv)).getText();
                // Passes 1 when the item's label currently reads "取消置顶" and 0 otherwise, so the
                // same item toggles.
                setTopFriend("取消置顶".equals(txt) ? 1 : 0);
                break;
            case 2:
                // Returns false when there is nothing to clear. The list is emptied only on true.
                if (chatDb.markUserMessages(opUserId)) {
                    ToastUtils.showToast("聊天记录已清除");
                    scrollView.clearMessages();
                    lastChatTime = 1L;
                } else {
                    ToastUtils.showToast("聊天记录为空，无需清除哦~");
                }
                break;
            case 3:
                StatService.onEvent(context, "4001050", "ChatVisitPorfileClick");
                if (prefs.getInt("last_page", -1) == 4) {
                    indexActivity.handleBackKey();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("last_page", 5);
                    editor.putString("socail_profile_opuserid", opUserId);
                    editor.apply();
                    indexActivity.selectSocialOpProfileTab();
                }
                break;
            case 4:
                StatService.onEvent(context, "4001051", "ChatDefriendClick");
                blacklistDialog = new ConfirmDialog.ConfirmDialogBuilder(getParent())
                    .setHeightScale(0.23f)
                    .setWidthScale(0.76f)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false).setMessage("确认拉黑该用户？\n以后再也找不回来咯~")
                    .setNegativeText("取消")
                    .setPositiveText("确认")
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(View view) {
                            blockUser();
                            blacklistDialog.dismissDialog();
                        }

                        @Override
                        public void onCancel(View view) {
                            blacklistDialog.dismissDialog();
                        }
                    }).build();
                blacklistDialog.showDialog();
                break;
            case 5:
                StatService.onEvent(context, "4001052", "ChatReportClick");
                Intent intent = new Intent(SocialChatActivity.this, ReportActivity.class);
                intent.putExtra("opuserid", opUserId);
                intent.putExtra("nickname", myNickname);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        File outputImage = new File(AvatarLoader.getImageDir(), "/np_camera.jpg");
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws. Every capture writes to the same file.
        Uri imageUri = FileProvider.getUriForFile(context, "com.garsato.activity.fileprovider", outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//调用android自带的照相机
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Started from indexActivity, so the camera result arrives in that activity's
        // onActivityResult, not this one's.
        indexActivity.startActivityForResult(intent, REQUEST_CAMERA);

    }


    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(SocialChatActivity.this, AlbumViewerActivity.class);
        intent.putExtra("usefor", "social_chat_img");
        // The album result returns to this activity under REQUEST_IMAGE_GET.
        startActivityForResult(intent, REQUEST_IMAGE_GET);
    }


    private void showRecordDialog() {
        this.recordDialog = new Dialog(this.context, com.garsato.R.style.RecordDialogStyle);
        // 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
        this.recordDialog.requestWindowFeature(1);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
        this.recordDialog.getWindow().setFlags(1024, 1024);
        this.recordDialog.setContentView(com.garsato.R.layout.my_dialog);
        this.recordImage = (ImageView) this.recordDialog.findViewById(com.garsato.R.id.dialog_img);
        this.recordTitle = (TextView) this.recordDialog.findViewById(com.garsato.R.id.record_title);

        this.recordDialog.show();
    }

    private void updateRecordAnimation() {
        // Thresholds rise in order, and each branch catches values below its bound. Anything at
        // 28000 or more shows the last of the 14 frames. Reordering the branches would hide
        // frames.
        if (amplitude < 200.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_01);
        } else if (amplitude < 400.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_02);
        } else if (amplitude < 800.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_03);
        } else if (amplitude < 1600.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_04);
        } else if (amplitude < 3200.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_05);
        } else if (amplitude < 5000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_06);
        } else if (amplitude < 7000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_07);
        } else if (amplitude < 10000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_08);
        } else if (amplitude < 14000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_09);
        } else if (amplitude < 17000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_10);
        } else if (amplitude < 20000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_11);
        } else if (amplitude < 24000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_12);
        } else if (amplitude < 28000.0D) {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_13);
        } else {
            this.recordImage.setImageResource(com.garsato.R.drawable.record_animate_14);
        }
    }

    private void startRecordThread() {
        new Thread(this.amplitudeRunner).start();
    }

    private void loadChatHistory(String userId, Long lastTime, int type, int pageNum) {
        Cursor cl = chatDb.queryMessages(Integer.valueOf(userId), lastTime, Integer.valueOf(type), Integer.valueOf(pageNum));

        // An empty page tells the scroll view to stop asking for older messages.
        if (cl.getCount() == 0) {
            if (hasMoreMessages) {
                hasMoreMessages = false;
            }
            scrollView.noMoreData = true;
        }
        while (cl.moveToNext()) {
            int _id = cl.getInt(cl.getColumnIndex("id"));
            String userid = cl.getString(cl.getColumnIndex("userid"));
            String opuserid = cl.getString(cl.getColumnIndex("opuserid"));
            String nickname = cl.getString(cl.getColumnIndex("opnick"));
            String headshow = cl.getString(cl.getColumnIndex("opheadshow"));
            String content = cl.getString(cl.getColumnIndex("content"));
            String tips = cl.getString(cl.getColumnIndex("ref"));
            Integer ranking = cl.getInt(cl.getColumnIndex("type"));
            String sid = cl.getString(cl.getColumnIndex("time"));
            Integer failed = cl.getInt(cl.getColumnIndex("isfail"));

            MaidInfo msg = new MaidInfo();
            msg.setTitle(userid);
            msg.setSummary(content);
            msg.setGreeting(sid);
            msg.setBirthday(headshow);
            msg.setHobby(nickname);
            msg.setSignature(opuserid);
            msg.setLevel(ranking);
            msg.setTagline(tips);
            msg.setCoinCount(failed);
            View r1 = createMessageView(msg, 1, Integer.valueOf(_id));
            // A row with an empty time adds no time line and stores no timestamp.
            if (!sid.equals("")) {
                Long cTime = Long.valueOf(sid);
                // 毫秒时间戳转为秒
                if (cTime > 9999999999L) {
                    cTime = cTime / 1000L;
                }
                // A time line goes in only when the gap is more than 300 seconds and lastChatTime
                // is positive. Clearing sets lastChatTime to 1, so the next real timestamp always
                // gets a time line; 0 would suppress it.
                if (lastChatTime > 0 && Math.abs(cTime - lastChatTime) > MIN_CHAT_TIME_GAP) {
                    addTimeLine(cTime, 1);
                }
                lastChatTime = cTime;
                //记录聊天时间戳
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("social_chat_storetime", cTime);
                editor.apply();
            }
            // isfail 1 marks a failed text message and 2 a failed audio one. Both tap handlers
            // read the message and row id from the error view's parent, so the tags must sit on
            // that row and the error view must be its direct child.
            if (failed.intValue() == 1) {
                r1.setTag(com.garsato.R.id.social_chat_msg_obj, msg);
                r1.setTag(com.garsato.R.id.social_chat_msg_id, Integer.valueOf(_id));
                View errorView = r1.findViewById(com.garsato.R.id.error);
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 从tag中获取数据
                        View row = (View) view.getParent();
                        MaidInfo msgObj = (MaidInfo) row.getTag(com.garsato.R.id.social_chat_msg_obj);
                        int rowId = (Integer) row.getTag(com.garsato.R.id.social_chat_msg_id);
                        // The failed row is deleted from the database and the list before
                        // resending, so a retry does not leave a duplicate.
                        chatDb.deleteById(rowId);
                        scrollView.removeMessage(row);
                        MaidInfo msg = msgObj;
                        sendTextMessage(msg.getSummary(), msg.getTagline(), msg.getRank().intValue(), msg.getLevel().intValue());
                    }
                });
            } else if (failed.intValue() == 2) {
                r1.setTag(com.garsato.R.id.social_chat_msg_obj, msg);
                r1.setTag(com.garsato.R.id.social_chat_msg_id, Integer.valueOf(_id));
                View errorView = r1.findViewById(com.garsato.R.id.error);
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 从tag中获取数据
                        View row = (View) view.getParent();
                        MaidInfo msgObj = (MaidInfo) row.getTag(com.garsato.R.id.social_chat_msg_obj);
                        int rowId = (Integer) row.getTag(com.garsato.R.id.social_chat_msg_id);
                        chatDb.deleteById(rowId);
                        scrollView.removeMessage(row);
                        MaidInfo msg = msgObj;
                        sendAudioMessage(msg.getTagline(), msg.getRank().intValue());
                    }
                });
            }
        }
        // After the loop, lastChatTime is overwritten with the first row's time (converted the
        // same way), replacing the value the loop left from the last row.
        if (cl.getCount() > 0) {
            cl.moveToFirst();
            String sid = cl.getString(cl.getColumnIndex("time"));
            Long cTime = Long.valueOf(sid);
            if (cTime > 9999999999L)
                cTime = cTime / 1000L;
            lastChatTime = cTime;
        }
        cl.close();
        scrollToBottom();
        // The pending gift animation is shown once per user. The id is reset to -1 before the
        // animation starts, so later loads don't replay it.
        SharedPreferences giftPrefs = getSharedPreferences("social_gift_sp", 0);
        int giftId = giftPrefs.getInt(userId + "_gift_show_id", -1);
        if (giftId != -1) {
            SharedPreferences.Editor editor = giftPrefs.edit();
            editor.putInt(userId + "_gift_show_id", -1);
            editor.apply();
            startFloatingGifts(giftId);
        }
    }

    private void fetchChatMessages() {
        final String token = LoginTokenStore.loadToken();
        // The server page holds 20 messages, starting at messageOffset. The local page size is
        // MESSAGE_PAGE_SIZE (10).
        RetrofitFactory.getInstance().getApi().getChatMessages(ApiParams.chatMessageParams(token, opUserId, 20, messageOffset))
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadScheduler.mainThread())
            .subscribe(new BaseEntityObserver<SocialMsgBean>() {
                @Override
                protected void onSuccess(SocialMsgBean result) {
                    bindChatData(result);
                }
            });
    }
}
