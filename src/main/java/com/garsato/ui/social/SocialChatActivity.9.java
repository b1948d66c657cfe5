package com.garsato.ui.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.ui.IndexActivity;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.ChatMorePopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.ElasticScrollView;
import com.garsato.widget.PayDialog2;
import com.garsato.widget.ShareDialog;
import com.garsato.widget.gift.CustomGiftView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ApiParams;
import unnamed.AppConfig;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import unnamed.ChatMessageDao;
import unnamed.DebugLog;
import unnamed.EmotionData;
import unnamed.ErrorLogger;
import unnamed.HttpHelper;
import unnamed.IoScheduler;
import unnamed.LoginTokenStore;
import unnamed.MaidInfo;
import unnamed.MainThreadScheduler;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.ViewUtils;
import unnamed.WechatPayManager;

public class SocialChatActivity extends BaseSessionActivity implements CustomGiftView.OnGiftClickListener, ChatMorePopup.ChatMoreListener {
    SharedPreferences prefs;
    SharedPreferences appPrefs;
    String inputText;
    AnimationDrawable animation;
    /** Last chat timestamp in seconds. */
    long lastChatTime;
    int chatMode;
    ChatMessageDao chatDb;
    private ArrayList<GridView> emoticonPages;
    private int giftDialogType;
    EditText inputEdit;
    ViewPager emoPager;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    ImageView indicator5;
    ViewStub lockStub;
    RelativeLayout lockLayout;
    RelativeLayout tipLayout;
    ElasticScrollView scrollView;
    AlertDialog alertDialog;
    ConfirmDialog dialog;
    private PayDialog2 giftDialog;
    /** Unlocked by share. */
    private boolean shareUnlocked;
    private boolean isVip;
    private SharedPreferences vipPrefs;
    private boolean isVipUser;
    private int bubbleId;
    private int pendantId;
    private String authKey;
    private View guideBackground;
    Context context;
    Activity activity;
    IndexActivity indexActivity;
    ChatViewClickListener chatClickListener;
    String openId;
    String myUserId;
    /** Opponent user id. */
    String opUserId;
    String opNickname;
    String chatTargetId;
    int topState;
    String myNickname;
    int retryCount = 0;

    class TextHolder {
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

            // The raw result is a ';'-separated list of key={value} entries. An empty or null
            // input leaves all three fields null.
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = getValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = getValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = getValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        private String getValue(String content, String key) {
            String prefix = key + "={";
            // Entries look like key={value}; the value runs from just after "key={" to the last
            // '}'. For "memo={abc}", the prefix "memo={" is 6 characters long and the last '}' is
            // at index 9, so substring(6, 9) gives "abc".
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        /**
         * @return the resultStatus
         */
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

    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            indexActivity.selectSocialProfileTab();
        }

    }

    class ProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Coming from page 4 behaves like the back key. Otherwise the target user and head url
            // are saved and the page is marked 5 before the tab switches.
            int lastIndex = prefs.getInt("last_page", -1);
            if (lastIndex == 4) {
                indexActivity.handleBackKey();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("last_page", 5);
                // The keys are used exactly as spelled, so any reader must use the same strings.
                editor.putString("socail_profile_opuserid", opUserId);
                editor.putString("socialop_headurl", opHeadUrl);
                editor.apply();
                indexActivity.selectSocialOpProfileTab();
            }
        }

    }

    private void showEmoticonPay(final int memeid) {
        final String param = "{\"memeid\": " + memeid + "}";
        boolean hasWechat = WechatPayManager.getInstance(activity).isWxInstalled();
        PayDialog2.Builder builder = new PayDialog2.Builder(activity);
        builder.setHasWechat(hasWechat);
        builder.setPayListener(new PayDialog2.PayListener() {
            @Override
            public void onPayClick(int money, int point, int type) {
                // Type 0 takes the purchaseGift path and any other type takes the WeChat path.
                // Both use product code "21".
                if (type == 0) {
                    purchaseGift(param, money, "动态表情包", "21");
                } else {
                    purchaseWechat(param, money, "动态表情包", "21");
                }
                // The listener reads the giftDialog field when the click happens, so it dismisses
                // whichever dialog was created last.
                giftDialog.dismiss();
            }
        });
        // Memeid 1 and 2 have their own dialog layouts. Every other id shares type 8.
        if (memeid == 1) {
            giftDialogType = 4;
        } else if (memeid == 2) {
            giftDialogType = 5;
        } else {
            giftDialogType = 8;
        }
        giftDialog = builder.createDialog(giftDialogType);
        giftDialog.show();
    }

    private void sendEmoticon(String typing, final int memeid, int num) {
        // Seconds, not milliseconds, matching lastChatTime and the stored "social_chat_storetime".
        long createTime = System.currentTimeMillis() / 1000;
        String createTimeText = String.valueOf(createTime);
        MaidInfo model = new MaidInfo();
        // The format is "tips:<typing>;memeid:<id>;num:<n>;", and every field ends with ';'.
        String nameof_notice = "tips:" + typing + ";memeid:" + memeid + ";num:" + num + ";";
        model.setTitle(myUserId);
        model.setSummary("[动态表情]");
        model.setGreeting(createTimeText);
        model.setBirthday(myNickname);
        model.setHobby(opNickname);
        model.setSignature(opUserId);
        model.setTagline(nameof_notice);
        model.setLevel(13);
        // The message is stored and drawn locally before the server call is made. If the call
        // fails, only a toast is shown and the local row stays.
        int messageId = chatDb.insert(model);
        // A time line is added when more than 300 seconds passed since the last message
        if (lastChatTime > 0 && Math.abs(createTime - lastChatTime) > 300L) {
            addTimeLine(createTime, -1);
        }
        lastChatTime = createTime;
        SharedPreferences store = prefs;
        SharedPreferences.Editor editor = store.edit();
        editor.putLong("social_chat_storetime", createTime);
        // Records page 2 as the last page together with the time of this message.
        editor.putInt("last_page", 2);
        editor.apply();
        createMessageView(model, -1, messageId);
        // Integer.parseInt throws NumberFormatException when opUserId is not numeric. That happens
        // after the message is already stored and displayed.
        RetrofitFactory.getInstance().getApi().submit(ApiParams.memeParams(Integer.parseInt(opUserId), memeid, num)).subscribeOn(IoScheduler.get()).observeOn(MainThreadScheduler.get()).subscribe(new BaseEntityObserver<EmptyEntity>() {
            @Override
            protected void onFailWithData(EmptyEntity emptyEntity, String errmsg) {
                ToastUtils.showToast("动态表情发送失败");
            }

            @Override
            protected void onSuccess(EmptyEntity emptyEntity) {

            }
        });
    }

    private void initPanels() {
        // A ViewStub has a parent only until it is inflated. This guard inflates it once, and
        // later calls reuse lockLayout and tipLayout from the first inflation.
        if (lockStub.getParent() != null) {
            View lockCover = lockStub.inflate();
            lockLayout = (RelativeLayout) lockCover.findViewById(R.id.rl_lock);
            tipLayout = (RelativeLayout) lockCover.findViewById(R.id.rl_unlock);
        }

        // The flag lives in appPrefs under "share_unlock", which saveShareUnlock sets, so an
        // unlock lasts across launches.
        shareUnlocked = appPrefs.getBoolean("share_unlock", false);
        if (!shareUnlocked) {
            ViewUtils.installTouchListener(lockLayout);
            ViewUtils.show(lockLayout);
            tipLayout.setOnClickListener(this::onShareUnlockClick);
        } else {
            ViewUtils.hide(lockLayout);
        }

        //Init emotion indicators and paging panel
        indicator1.setImageResource(R.drawable.page_focused);
        indicator2.setImageResource(R.drawable.page_unfocused);
        indicator3.setImageResource(R.drawable.page_unfocused);
        indicator4.setImageResource(R.drawable.page_unfocused);
        ViewUtils.show(indicator4);
        ViewUtils.show(indicator5);

        //Fill emotion resource in ArrayList
        if (emoticonPages == null || emoticonPages.size() != 4) {
            final GridView videw = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView video = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView videu = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView videe = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            final GridView videq = (GridView) View.inflate(context, R.layout.gridview_cute, null);
            GridView[] gridView = {videw, video, videu, videe, videq};
            // Each emoticon page is bound to gridView[j], so EmotionData.emoticons may hold at
            // most five pages, or this loop goes out of bounds.
            for (int j = 0; j < EmotionData.emoticons.length; j++) {
                List<Map<String, String>> lstImageItem = new ArrayList<Map<String, String>>();
                for (int i = 0; i < EmotionData.emoticons[j].length; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("text", EmotionData.emoticons[j][i]);
                    lstImageItem.add(map);
                }
                SimpleAdapter adapter = new SimpleAdapter(context, lstImageItem, R.layout.griditem_cute, new String[]{"text"}, new int[]{R.id.gi_tv_emo});
                gridView[j].setAdapter(adapter);
                // A final copy of j is needed so each click listener remembers its own page.
                final int page = j;
                gridView[j].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        String[] emoticons = EmotionData.emoticons[page];
                        // The modulo keeps the index inside the page's emoticon array.
                        inputEdit.append(emoticons[arg2 % emoticons.length]);
                    }
                });
            }
            emoticonPages = new ArrayList<GridView>();
            emoticonPages.add(videw);
            emoticonPages.add(video);
            emoticonPages.add(videu);
            emoticonPages.add(videe);
            emoticonPages.add(videq);
        }


        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // This identity check is enough because instantiateItem returns the page view
                // itself as the key.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return emoticonPages.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(emoticonPages.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(emoticonPages.get(position));
                return emoticonPages.get(position);
            }
        };
        emoPager.setAdapter(mPagerAdapter);
    }

    private void onShareUnlockClick(final View view) {
        StatService.onEvent(context, "200457", "socialshareunlock", 1);
        new ShareDialog.Builder(context).setTitle("分享聊天女仆，立刻解锁颜文字").setShareType(1).setCallback(this::saveShareUnlock).create().show();
    }

    /**
     * Called back from the share dialog. It sets the persisted flag and hides the lock cover right
     * away.
     */
    private void saveShareUnlock() {
        shareUnlocked = true;
        SharedPreferences prefs = appPrefs;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("share_unlock", true);
        editor.apply();
        ViewUtils.hide(lockLayout);
    }

    private void blockUser() {
        RetrofitFactory.getInstance().getApi().submit(ApiParams.blockParams(LoginTokenStore.loadToken(), opUserId)).subscribeOn(IoScheduler.get()).observeOn(MainThreadScheduler.get()).subscribe(new BaseEntityObserver<EmptyEntity>() {
            @Override
            protected void onSuccess(EmptyEntity entity) {
                // The dialog is dismissed and cleared on both success and failure, so a later
                // block starts from a null alertDialog.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                // Mode 1 switches to the list without a toast. Other modes confirm with a toast
                // first.
                if (chatMode == 1) {
                    indexActivity.selectSocialListTab();
                } else {
                    ToastUtils.showToast("拉黑成功");
                    indexActivity.selectSocialListTab();
                }
            }

            @Override
            protected void onFailWithData(EmptyEntity entity, String message) {
                // The base class handling runs first, and the dialog cleanup comes after it.
                super.onFailWithData(entity, message);
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });
    }

    private void showGuide() {
        // ViewStub.inflate detaches the stub. Inflating again in this layout throws
        // IllegalStateException, and findViewById may no longer find the stub.
        ViewStub guideViewStub = (ViewStub) findViewById(R.id.sc_vs_guide_plus);
        guideViewStub.setLayoutResource(R.layout.viewstub_guide_socialadd);
        guideBackground = guideViewStub.inflate();
        ImageButton img = (ImageButton) guideBackground.findViewById(R.id.vs_sadd_ib_plus);
        // Tapping the dim background and tapping the plus button act the same: hide the guide and
        // open the plus panel.
        guideBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideBackground.setVisibility(View.GONE);
                showPlusPanel();
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideBackground.setVisibility(View.GONE);
                showPlusPanel();
            }
        });
        guideBackground.setVisibility(View.VISIBLE);
    }

    private void fetchNewPhotoSign(final String path) {
        String appConfigURL = "https://m.chatapp.example/index.php?mod=garsato&act=appconfig&openid=" + AppConfig.getOpenId(context);
        appConfigURL = appConfigURL + "&token=" + LoginTokenStore.loadToken();

        HttpHelper.get(context, appConfigURL, new HttpHelper.StringCallback() {

            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.has("newphotosign")) {
                        authKey = jsonObject.getString("newphotosign");
                        SharedPreferences prefs = appPrefs;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("newphotosign", authKey);
                        // commit writes synchronously, so the new key is saved before uploadPhoto
                        // is called.
                        editor.commit();
                        // Passing "" only refreshes the stored key without uploading. A response
                        // without "newphotosign" and a failed request both change nothing.
                        if (!path.equals("")) {
                            uploadPhoto(path);
                        }
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onFailure() {

            }

        });
    }

    private void loadVipInfo(final String userId) {
        RetrofitFactory retrofitFactory = RetrofitFactory.getInstance();
        retrofitFactory.getApi().getVipInfo(ApiParams.vipInfoParams(LoginTokenStore.loadToken(), userId)).subscribeOn(IoScheduler.get()).observeOn(MainThreadScheduler.get()).subscribe(new BaseEntityObserver<VipInfoBean>() {
            @Override
            protected void onSuccess(VipInfoBean vipInfo) {
                int bubble = vipInfo.getBubble();
                int pendant = vipInfo.getPendant();
                long serverTime = vipInfo.getThistime();
                // Only a VIP answer changes anything. For other answers the prefs and fields keep
                // their previous values.
                if (vipInfo.getIsvip() == 1) {
                    // Keys are derived from the user id. For userId "42" they are "42",
                    // "42_bubble" and "42_pendant".
                    SharedPreferences.Editor editor = vipPrefs.edit();
                    editor.putBoolean(userId, true);
                    editor.putInt(userId + "_bubble", bubble);
                    editor.putInt(userId + "_pendant", pendant);
                    editor.apply();
                    isVipUser = true;
                    bubbleId = bubble;
                    pendantId = pendant;
                    scrollView.refresh();
                    // Any positive value passes the lastChatTime > 0 test in sendEmoticon.
                    lastChatTime = 1;
                    loadChatHistory(userId, serverTime, -1, 10);
                }
            }
        });
    }

    /**
     * This gate reads isVip, not the isVipUser flag that loadVipInfo sets.
     */
    private void showRemarkOrVipDialog() {
        if (!isVip) {
            dialog = new ConfirmDialog.ConfirmDialogBuilder(context).setHeightScale(0.23f).setWidthScale(0.86f).setCancelable(false).setOutsideTouch(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light).setMessage("包养萌萌，立享9大会员特权，即刻备注好友名称！").setMessageColor(R.color.black_light).setLeftText("唤醒备注功能").setLeftTextColor(R.color.black_light).setRightText("包养萌萌").setRightTextColor(R.color.black_light).setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onLeftClick(View v) {
                    StatService.onEvent(context, "200414", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    startActivity(intent);
                    dialog.dismissDialog();
                }

                @Override
                public void onRightClick(View v) {
                    StatService.onEvent(context, "200416", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("jumpPage", 1);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            }).build();
            dialog.showDialog();
        } else {
            Intent intent = new Intent();
            intent.setClass(context, SocialRemarkActivity.class);
            intent.putExtra("opuserid", opUserId);
            startActivity(intent);
        }
    }

    /**
     * Type 0 pins the friend and any other value unpins, so topState becomes 1 or 0 only after the
     * server returns ret 0.
     */
    private void setTopFriend(final int type) {
        if (!isVip) {
            dialog = new ConfirmDialog.ConfirmDialogBuilder(context).setHeightScale(0.23f).setWidthScale(0.86f).setCancelable(false).setOutsideTouch(true).setTitle("萌萌告诉你").setTitleColor(R.color.black_light).setMessage("包养萌萌，立享9大会员特权，即刻置顶好友！").setMessageColor(R.color.black_light).setLeftText("唤醒置顶功能").setLeftTextColor(R.color.black_light).setRightText("包养萌萌").setRightTextColor(R.color.black_light).setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onLeftClick(View v) {
                    StatService.onEvent(context, "200415", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    startActivity(intent);
                    dialog.dismissDialog();
                }

                @Override
                public void onRightClick(View v) {
                    StatService.onEvent(context, "200417", "getWidget", 1);
                    Intent intent = new Intent(context, VipActivity.class);
                    intent.putExtra("jumpPage", 1);
                    startActivity(intent);
                    dialog.dismissDialog();
                }
            }).build();
            dialog.showDialog();
        } else {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("openid", this.openId);
            paramsMap.put("channelid", "2001");
            paramsMap.put("opuserid", opUserId);
            paramsMap.put("type", "" + type);
            paramsMap.put("token", LoginTokenStore.loadToken());
            HttpHelper.postForm(context, "https://www.chatapp.example/index.php?mod=maidpayment&act=setOverhead", paramsMap, new HttpHelper.StringCallback() {

                @Override
                public void onFailure() {
                    if (type == 0) {
                        DebugLog.toast(context, "置顶好友失败，请检查网络连接", Toast.LENGTH_SHORT);
                    } else {
                        DebugLog.toast(context, "取消置顶失败，请检查网络连接", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onSuccess(String resp) {
                    DebugLog.log("置顶>>>" + resp);
                    try {
                        JSONObject obj = new JSONObject(resp);
                        int ret = obj.getInt("ret");
                        if (ret == 0) {
                            if (type == 0) {
                                topState = 1;
                                DebugLog.toast(context, "置顶好友成功", Toast.LENGTH_SHORT);
                            } else {
                                topState = 0;
                                DebugLog.toast(context, "取消置顶成功", Toast.LENGTH_SHORT);
                            }
                        } else {
                            // A non-zero ret must come with a "message" field. If it is missing,
                            // getString throws and the catch shows the network-error text.
                            String message = obj.getString("message");
                            if (type == 0) {
                                DebugLog.toast(context, "置顶好友失败，" + message, Toast.LENGTH_SHORT);
                            } else {
                                DebugLog.toast(context, "取消置顶失败，" + message, Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (JSONException e) {
                        ErrorLogger.log(e);
                        if (type == 0) {
                            DebugLog.toast(context, "置顶好友失败，请检查网络连接", Toast.LENGTH_SHORT);
                        } else {
                            DebugLog.toast(context, "取消置顶失败，请检查网络连接", Toast.LENGTH_SHORT);
                        }
                    }
                }

            });
        }
    }
}
