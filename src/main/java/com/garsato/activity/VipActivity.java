/*
 * Shows the VIP membership page: a grid of membership rights, the member or non-member state, QQ
 * account binding, and purchase through Alipay or WeChat. onCreate first shows the VIP state and
 * QQ binding last saved in the "robot_talk" preferences, then asks the server for both, and
 * checkVipStatus rewrites the saved state and the layout from the server's reply. A purchase runs
 * showPayDialog, then requestAliPay or requestWechatPay, then a server order, then the payment
 * SDK. An Alipay result comes back through PayHandler to handlePayResult, and a WeChat result is
 * read from preferences in onResume; a successful result in either case leads to
 * checkVipStatus(true). QQ login runs loginQq, QqUiListener, fetchQqUserInfo, QqUiListener again
 * and then bindQqAccount, all sharing the QQ fields of the activity.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.util.AchievementDb;
import com.garsato.util.AudioCache;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.PayDialog;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The grid's item clicks come here through onItemClick; taps on buttons, registered with
 * setOnClickListener(this), are routed to onViewClick.
 */
public class VipActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Created and registered in onCreate before super.onCreate; launchWechatPay later sends the
     * pay request through it.
     */
    IWXAPI wxApi;
    /**
     * Created at the end of onCreate and used only by loginQq, fetchQqUserInfo and the login
     * result in onActivityResult.
     */
    public Tencent tencent;


    /**
     * Parallel to introTitles: entry i of each array makes grid cell i, and that index is the
     * position onItemClick switches on. Both arrays hold 11 entries, and initData loops over
     * introTitles.length, so this array must never be shorter than introTitles.
     */
    private static int[] vipIntroIcons = new int[]{R.drawable.iv_vip_intro_mode, R.drawable.iv_vip_intro_ad, R.drawable.iv_vip_intro_gift, R.drawable.iv_vip_intro_double, R.drawable.iv_vip_intro_bubble, R.drawable.iv_vip_intro_widget, R.drawable.iv_vip_intro_icon, R.drawable.iv_vip_intro_star, R.drawable.iv_vip_intro_speed, R.drawable.iv_vip_intro_bg, R.drawable.iv_vip_intro_music};
    /**
     * Only positions 1 to 7 have a click action in onItemClick; positions 0 and 8 to 10 are shown
     * but ignored when tapped.
     */
    private static String[] introTitles = new String[]{"切换模式", "去广告", "送礼特权", "签到礼翻倍", "个性气泡", "头像挂件", "专属图标", "星标置顶", "等级加速", "专属背景", "新歌先听"};
    private Context context;
    private Activity activity;
    private SharedPreferences prefs;
    private String openId;
    private String qqOpenId;
    private String accessToken;
    /**
     * An absolute time in milliseconds, set only from a fresh QQ login reply and saved by
     * bindQqAccount.
     */
    private long accessTokenExpiresAt;
    private String qqNickname;
    private String qqHeadUrl;
    /**
     * Decided in onCreate; when false, requestWechatPay refuses to order, and the flag is also
     * handed to the pay dialog.
     */
    private boolean wechatInstalled;
    private List<Map<String, Object>> rightsList;
    private RightsAdapter rightsAdapter;
    /**
     * Set only by showNotVip and showVipState; passed to the pay dialog as the renewal flag and to
     * the intro pages as the isVIP extra.
     */
    private boolean isVip;
    private PayDialog payDialog;
    private ImageButton loginButton;
    private TextView remindView;
    private GridView rightsGrid;
    private RelativeLayout giftEnterLayout;
    private ScrollView scrollView;

    /**
     * Carries Alipay results from the pay thread and also runs the delayed status checks posted by
     * handlePayResult.
     */
    private PayHandler handler;
    /**
     * The prepay fields are filled from the WxOrder reply; createtime is turned into the timestamp
     * of the WeChat pay request.
     */
    private String prepayId;
    private String wechatOrderId;
    private long prepayCreateTime;
    /**
     * Both state methods reset this to the same price text before showing it.
     */
    private String mealText;
    /**
     * Read from the launching intent; when true, a successful or pending payment also logs an
     * extra statistics event.
     */
    private boolean countFromMode;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_vip);
    }

    @Override
    protected void onViewClick(View v) {
        // The back button closes the page, the login button starts QQ binding, the gift entry
        // opens VipGiftActivity, and both pay buttons open the pay dialog.
        switch (v.getId()) {
            case R.id.vip_ib_back:
                finish();
                return;
            case R.id.vip_ib_login:
                StatService.onEvent(this.context, "200376", "loginAfterBeVIP", 1);
                loginQq();
                return;
            case R.id.vip_rl_gift_enter:
                startActivity(new Intent(this.context, VipGiftActivity.class));
                return;
            case R.id.vip_btn_pay_1:
                // The flag stays in preferences, so the buyVIP event is logged only the first time
                // this button is ever tapped.
                if (!this.prefs.getBoolean("vip_first_buy_record", false)) {
                    StatService.onEvent(this.context, "200398", "buyVIP", 1);
                    Editor editor = this.prefs.edit();
                    editor.putBoolean("vip_first_buy_record", true);
                    editor.commit();
                }
                // falls through to open the pay dialog
            case R.id.vip_btn_pay_2:
                // pay_1 falls into this case, so the id is checked again to log continuePay only
                // for pay_2, the button that showVipState wires for members.
                if (v.getId() == R.id.vip_btn_pay_2) {
                    StatService.onEvent(this.context, "200377", "continuePay", 1);
                }
                showPayDialog();
                return;
            default:
                return;
        }
    }

    @Override
    protected void initData() {
        // Both fields point at this activity; the anonymous callbacks below use them, and
        // PayDialog and PayTask receive them.
        this.context = this;
        this.activity = this;
        // The "robot_talk" file holds the VIP record, the QQ binding, the first-visit flags and
        // the WeChat result handoff; mode 0 is private.
        this.prefs = getSharedPreferences("robot_talk", 0);
        this.openId = HttpConfig.getOpenid(this.context);
        this.isVip = false;
        this.countFromMode = getIntent().getBooleanExtra("countFromMode", false);
        // One map per right, with keys "icon" and "title", which RightsAdapter.getView reads back
        // by position.
        this.rightsList = new ArrayList();
        for (int i = 0; i < introTitles.length; i++) {
            Map<String, Object> item = new HashMap();
            item.put("icon", Integer.valueOf(vipIntroIcons[i]));
            item.put("title", introTitles[i]);
            this.rightsList.add(item);
        }
        this.rightsAdapter = new RightsAdapter(this.context);
        this.handler = new PayHandler(this);
        this.mealText = "(低至4元/月)";
    }

    @Override
    protected void initViews() {
        findViewById(R.id.vip_ib_back).setOnClickListener(this);
        this.loginButton = (ImageButton) findViewById(R.id.vip_ib_login);
        this.loginButton.setOnClickListener(this);
        this.remindView = (TextView) findViewById(R.id.vip_tv_remind);
        this.rightsGrid = (GridView) findViewById(R.id.vip_gv_rights);
        this.rightsGrid.setAdapter(this.rightsAdapter);
        this.rightsGrid.setOnItemClickListener(this);
        this.giftEnterLayout = (RelativeLayout) findViewById(R.id.vip_rl_gift_enter);
        this.giftEnterLayout.setOnClickListener(this);
        this.scrollView = (ScrollView) findViewById(R.id.sc_vip);
        // The head image URL comes from the separate "social_sp" file; an empty value leaves the
        // layout's own images in place.
        String head = getSharedPreferences("social_sp", 0).getString("social_headshow", "");
        if (!head.equals("")) {
            // The same URL loads into both head views, one per layout state, with the same
            // fallback image if loading fails.
            Picasso.with(this.context).load(head).error((int) R.drawable.self100_1).into((ImageView) findViewById(R.id.vip_iv_head));
            Picasso.with(this.context).load(head).error((int) R.drawable.self100_1).into((ImageView) findViewById(R.id.vip_iv_head_2));
        }
        // Only refreshes the cached profile in "social_sp"; nothing from its reply is drawn on
        // this page.
        fetchMaidInfo();
        // Posting defers the scroll until the view has been laid out, so fullScroll works on
        // measured content.
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                VipActivity.this.scrollView.fullScroll(33);
            }
        });
    }

    /**
     * Builds a new dialog on every call and keeps it in payDialog so the listener can dismiss it.
     * payType 0 goes to Alipay and every other value goes to WeChat; the dialog is dismissed right
     * after the order request starts, before its reply arrives.
     */
    public void showPayDialog() {
        this.payDialog = new PayDialog.PayDialogBuilder(this.context, this.activity).setWechatAvailable(this.wechatInstalled).setRenewal(this.isVip).setPayListener(new PayDialog.PayListener() {
            @Override
            public void onPayRequested(View v, int money, String title, int payType) {
                if (payType == 0) {
                    VipActivity.this.requestAliPay(money, title);
                } else {
                    VipActivity.this.requestWechatPay(money, title);
                }
                VipActivity.this.payDialog.dismiss();
            }
        }).create();
        this.payDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ login result is handed to the Tencent SDK together with a qq_login listener,
        // which continues with fetchQqUserInfo.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqUiListener("qq_login"));
        } else if (requestCode == 101) {
            if (resultCode == -1) {
                checkVipStatus(true);
            }
        } else if ((requestCode == 102 || requestCode == 103) && resultCode == -1) {
            showPayDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // wechatInstalled starts true and is cleared only when the WeChat app is not installed.
        this.wechatInstalled = true;
        this.wxApi = WXAPIFactory.createWXAPI(this, null);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!this.wxApi.isWXAppInstalled()) {
            this.wechatInstalled = false;
        }
        // The calls after super.onCreate use prefs and the view fields assigned in initData and
        // initViews, so those must have run by then.
        super.onCreate(savedInstanceState);
        loadLocalState();
        // The bind check and the status check run at the same time, so checkVipStatus sends the
        // qqOpenId loaded from preferences, not one from the bind reply.
        checkBindInfo();
        checkVipStatus(false);
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Intent intent;
        switch (pos) {
            case 1:
                if (!this.prefs.getBoolean("vip_first_to_ad", false)) {
                    StatService.onEvent(this.context, "200418", "firstToAd", 1);
                    Editor editor = this.prefs.edit();
                    editor.putBoolean("vip_first_to_ad", true);
                    editor.commit();
                }
                intent = new Intent(this, VIPIntroAdActivity.class);
                break;
            case 2:
                Editor editor = this.prefs.edit();
                if (!this.prefs.getBoolean("vip_first_to_gift", false)) {
                    StatService.onEvent(this.context, "200437", "firstToGift", 1);
                    editor.putBoolean("vip_first_to_gift", true);
                    editor.commit();
                }
                editor = this.prefs.edit();
                ((RightsViewHolder) view.getTag()).newBadge.setVisibility(View.GONE);
                editor.putBoolean("vip_intro_chat_new_170317", true);
                editor.commit();
                intent = new Intent(this, VIPIntroGiftActivity.class);
                break;
            case 3:
                if (!this.prefs.getBoolean("vip_first_to_ad", false)) {
                    StatService.onEvent(this.context, "200418", "firstToAd", 1);
                    editor = this.prefs.edit();
                    editor.putBoolean("vip_first_to_ad", true);
                    editor.commit();
                }
                StatService.onEvent(this.context, "200499", "签到礼翻倍", 1);
                editor = this.prefs.edit();
                ((RightsViewHolder) view.getTag()).newBadge.setVisibility(View.GONE);
                editor.putBoolean("vip_intro_chat_new_170324", true);
                editor.commit();
                intent = new Intent(this, VIPIntroSignActivity.class);
                break;
            case 4:
                if (!this.prefs.getBoolean("vip_first_to_bubble", false)) {
                    StatService.onEvent(this.context, "200424", "firstToBubble", 1);
                    editor = this.prefs.edit();
                    editor.putBoolean("vip_first_to_bubble", true);
                    editor.commit();
                }
                editor = this.prefs.edit();
                ((RightsViewHolder) view.getTag()).newBadge.setVisibility(View.GONE);
                editor.putBoolean("vip_intro_chat_new_170317", true);
                editor.commit();
                intent = new Intent(this, BubbleSettingActivity.class);
                intent.putExtra("from", "vip");
                // Code 103 lets onActivityResult reopen the pay dialog when the bubble page
                // returns OK.
                startActivityForResult(intent, 103);
                return;
            case 5:
                if (!this.prefs.getBoolean("vip_first_to_widget", false)) {
                    StatService.onEvent(this.context, "200426", "firstToWidget", 1);
                    editor = this.prefs.edit();
                    editor.putBoolean("vip_first_to_widget", true);
                    editor.commit();
                }
                intent = new Intent(this, WidgetSettingActivity.class);
                intent.putExtra("from", "vip");
                // Code 102 lets onActivityResult reopen the pay dialog when the widget page
                // returns OK.
                startActivityForResult(intent, 102);
                return;
            case 6:
                if (!this.prefs.getBoolean("vip_first_to_ad", false)) {
                    StatService.onEvent(this.context, "200418", "firstToAd", 1);
                    editor = this.prefs.edit();
                    editor.putBoolean("vip_first_to_ad", true);
                    editor.commit();
                }
                StatService.onEvent(this.context, "200500", "专属图标");
                editor = this.prefs.edit();
                ((RightsViewHolder) view.getTag()).newBadge.setVisibility(View.GONE);
                editor.putBoolean("vip_intro_chat_new_170324", true);
                editor.commit();
                intent = new Intent(this, VIPIntroPrivateActivity.class);
                break;
            case 7:
                if (!this.prefs.getBoolean("vip_first_to_ad", false)) {
                    StatService.onEvent(this.context, "200418", "firstToAd", 1);
                    editor = this.prefs.edit();
                    editor.putBoolean("vip_first_to_ad", true);
                    editor.commit();
                }
                StatService.onEvent(this.context, "200501", "星标置顶");
                editor = this.prefs.edit();
                ((RightsViewHolder) view.getTag()).newBadge.setVisibility(View.GONE);
                editor.putBoolean("vip_intro_chat_new_170324", true);
                editor.commit();
                intent = new Intent(this, VIPIntroStarActivity.class);
                break;
            default:
                return;
        }
        intent.putExtra("isVIP", this.isVip);
        intent.putExtra("openid", this.openId);
        intent.putExtra("qqOpenid", this.qqOpenId);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        GarsatoApplication.getInstance().setActivity(this);
        // -99 means no WeChat result is waiting.
        int payResult = this.prefs.getInt("wechat_pay_result", -99);
        if (payResult != -99) {
            // The value is reset before it is acted on, so one result is handled only once even if
            // the page resumes again.
            Editor editor = this.prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.commit();
            switch (payResult) {
                // Only 0 triggers a status refresh with tobeGift true; any other value is just
                // cleared.
                case 0:
                    checkVipStatus(true);
                    if (this.countFromMode) {
                        StatService.onEvent(this.context, "500014", "countFromMode", 1);
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        // jumpPage 1 opens the pay dialog and 2 opens the ad intro page; any other value does
        // nothing.
        int jumpPage = getIntent().getIntExtra("jumpPage", 0);
        if (jumpPage == 1) {
            showPayDialog();
        } else if (jumpPage == 2) {
            Intent intent = new Intent(this, VIPIntroAdActivity.class);
            intent.putExtra("isVIP", this.isVip);
            intent.putExtra("openid", this.openId);
            intent.putExtra("qqOpenid", this.qqOpenId);
            startActivityForResult(intent, 101);
        }
        // Replacing the intent drops jumpPage, so coming back to this page from another activity
        // does not repeat the jump.
        setIntent(new Intent());
    }

    /**
     * Hides the member-only views, restores the non-member layout and title, wires pay_1, and
     * makes the gift entry invisible.
     */
    private void showNotVip() {
        this.isVip = false;
        this.loginButton.setVisibility(View.GONE);
        this.remindView.setVisibility(View.GONE);
        findViewById(R.id.vip_rl_after).setVisibility(View.GONE);
        findViewById(R.id.vip_rl_before).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.vip_tv_rights_title)).setText("热门会员特权");
        findViewById(R.id.vip_btn_pay_1).setOnClickListener(this);
        TextView mealView = (TextView) findViewById(R.id.vip_tv_meal);
        this.mealText = "(低至4元/月)";
        mealView.setText(this.mealText);
        findViewById(R.id.vip_tv_qq).setVisibility(View.GONE);
        this.giftEnterLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * All times are Unix seconds: endTime is multiplied by 1000 for Date and printed as
     * yyyy.MM.dd. The fee chooses the tag image, and any fee other than the four listed leaves it
     * unchanged. The gift entry is only ever made visible here; showNotVip hides it.
     */
    private void showVipState(long endTime, long startTime, long nowTime, int isVipGift, int fee) {
        this.isVip = true;
        // The login button appears only when no QQ account is known, so a member can bind one.
        if (this.qqOpenId.equals("")) {
            this.loginButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.vip_rl_before).setVisibility(View.GONE);
        findViewById(R.id.vip_rl_after).setVisibility(View.VISIBLE);
        TextView endNumView = (TextView) findViewById(R.id.vip_tv_end_num);
        TextView dayNumView = (TextView) findViewById(R.id.vip_tv_day_num);
        endNumView.setText(new SimpleDateFormat("yyyy.MM.dd").format(new Date(1000 * endTime)));
        // Days left = total days minus elapsed days, with whole-day division. With start 0, end
        // 2,592,000 and now 864,000, total is 30, elapsed is 10 and the view shows 20.
        long expiredDayNum = (nowTime - startTime) / 86400;
        dayNumView.setText("" + (((endTime - startTime) / 86400) - expiredDayNum));
        ((TextView) findViewById(R.id.vip_tv_rights_title)).setText("已享会员特权");
        findViewById(R.id.vip_btn_pay_2).setOnClickListener(this);
        TextView mealView = (TextView) findViewById(R.id.vip_tv_meal_2);
        this.mealText = "(低至4元/月)";
        mealView.setText(this.mealText);
        findViewById(R.id.vip_tv_qq).setVisibility(View.VISIBLE);
        switch (fee) {
            case 600:
            case 1000:
                ((ImageView) findViewById(R.id.iv_vip_tag)).setImageResource(R.drawable.iv_vip_isvip);
                break;
            case 5400:
            case 10000:
                ((ImageView) findViewById(R.id.iv_vip_tag)).setImageResource(R.drawable.iv_svip_tag);
                break;
        }
        if (isVipGift == 1) {
            this.giftEnterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadLocalState() {
        this.qqOpenId = this.prefs.getString("account_qq_openid", "");
        this.accessToken = this.prefs.getString("account_qq_token", "");
        this.qqNickname = this.prefs.getString("account_qq_nick", "");
        this.qqHeadUrl = this.prefs.getString("account_qq_head", "");
        // These three keys hold the VIP flag, end time and start time that checkVipStatus writes.
        boolean isVipState = this.prefs.getBoolean("sdpovkstmwtm", false);
        long lastVipTime = this.prefs.getLong("jsfaiukaekq", 0);
        long startVipTime = this.prefs.getLong("dasdasdfda", 0);
        int isVipGift = this.prefs.getInt("vip_recharge", 0);
        int fee = this.prefs.getInt("feeafedfeaddf", 0);
        // The device clock is converted to seconds to match the stored server times.
        long nowTime = System.currentTimeMillis() / 1000;
        // All four checks must pass: the flag is set, the end time is still ahead, and the start
        // time was recorded and has passed. Otherwise the non-member layout is shown until
        // checkVipStatus answers.
        if (isVipState && lastVipTime > nowTime && startVipTime > 0 && startVipTime < nowTime) {
            showVipState(lastVipTime, startVipTime, nowTime, isVipGift, fee);
            return;
        }
        showNotVip();
    }

    private void checkBindInfo() {
        Map<String, String> map = new HashMap();
        map.put("openid", this.openId);
        map.put("channelid", "2001");
        HttpHelper.postForm(this.context, "https://www.server.example/index.php?mod=garsato&act=checkUserBindInfo", map, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only result 560 carries a binding body, whose values are copied into both
                    // the fields and the preferences.
                    if (object.has("result") && object.getInt("result") == 560) {
                        JSONObject body = object.getJSONObject("body");
                        VipActivity.this.qqOpenId = body.getString("platformid");
                        VipActivity.this.accessToken = body.getString("accessToken");
                        VipActivity.this.qqNickname = body.getString("nickname");
                        // An empty nickname becomes "QQ", and an empty icon becomes a URL built
                        // from the app's own openid.
                        if (VipActivity.this.qqNickname == null || VipActivity.this.qqNickname.equals("")) {
                            VipActivity.this.qqNickname = "QQ";
                        }
                        VipActivity.this.qqHeadUrl = body.getString("icon");
                        if (VipActivity.this.qqHeadUrl == null || VipActivity.this.qqHeadUrl.equals("")) {
                            VipActivity.this.qqHeadUrl = "http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/" + VipActivity.this.openId + "/100";
                        }
                        Editor editor = VipActivity.this.prefs.edit();
                        editor.putString("account_qq_openid", VipActivity.this.qqOpenId);
                        editor.putString("account_qq_token", VipActivity.this.accessToken);
                        editor.putString("account_qq_nick", VipActivity.this.qqNickname);
                        editor.putString("account_qq_head", VipActivity.this.qqHeadUrl);
                        editor.commit();
                        return;
                    }
                    // Any other result clears the saved QQ binding but leaves the fields loaded by
                    // loadLocalState unchanged for this session.
                    Editor editor = VipActivity.this.prefs.edit();
                    editor.putString("account_qq_openid", "");
                    editor.putString("account_qq_token", "");
                    editor.putString("account_qq_nick", "");
                    editor.putString("account_qq_head", "");
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure is ignored, so the locally loaded binding stays in use.
            @Override
            public void onFailure() {
            }
        });
    }

    private void loginQq() {
        StatService.onEvent(this.context, "200061", "bindingClick", 1);
        // If the SDK already has a session or an openid, those are reused and login is skipped;
        // otherwise the login reply arrives through QqUiListener.
        if (this.tencent.isSessionValid() || this.tencent.getOpenId() != null) {
            this.qqOpenId = this.tencent.getOpenId();
            this.accessToken = this.tencent.getAccessToken();
            fetchQqUserInfo();
            return;
        }
        this.tencent.login(this, "all", new QqUiListener("qq_login"));
    }

    private void fetchQqUserInfo() {
        // Without a valid session, the stored openid and token are put back into the SDK with a
        // fixed expiry of 1800, so the UserInfo request can use them. The reply comes back to the
        // qq_user_info listener.
        if (!this.tencent.isSessionValid()) {
            this.tencent.setOpenId(this.qqOpenId);
            this.tencent.setAccessToken(this.accessToken, "1800");
        }
        new UserInfo(this.context, this.tencent.getQQToken()).getUserInfo(new QqUiListener("qq_user_info"));
    }

    /**
     * Sends the app openid together with the QQ identity. Result 0 may unlock an achievement, then
     * saves the binding, shows a toast and hides the login prompts; any other result, a parse
     * error or a network failure shows the network error.
     */
    private void bindQqAccount() {
        Map<String, String> map = new HashMap();
        map.put("openid", this.openId);
        map.put("channelid", "2001");
        map.put("platformId", this.qqOpenId);
        map.put("accessToken", this.accessToken);
        map.put("nickname", this.qqNickname);
        map.put("icon", this.qqHeadUrl);
        HttpHelper.postForm(this.context, "https://www.server.example/index.php?mod=garsato&act=bindUserToPlatformID", map, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("result") == 0) {
                        if (object.has("item")) {
                            String item = object.getString("item");
                            String title = object.getString("title");
                            String desc = object.getString("desc");
                            int badge = object.getInt("badge");
                            AchievementDb achievementDb = new AchievementDb(VipActivity.this.context);
                            Cursor cursor = achievementDb.queryItem(item);
                            try {
                                // The achievement is inserted only when queryItem finds no row, so
                                // binding again never awards it twice; the toast and display
                                // follow only a positive insert result.
                                if (cursor.getCount() == 0 && achievementDb.insertItem(item, title, desc, badge) > 0) {
                                    CommonUtils.showToast(VipActivity.this.context, "解锁称号，获得2个积分", Toast.LENGTH_SHORT);
                                    CommonUtils.showAchievement(VipActivity.this.context, VipActivity.this, item, title, desc, badge);
                                }
                            } finally {
                                // The finally block closes the cursor even if the insert or the
                                // display throws.
                                cursor.close();
                            }
                        }
                        Editor editor = VipActivity.this.prefs.edit();
                        editor.putString("account_qq_openid", VipActivity.this.qqOpenId);
                        editor.putString("account_qq_token", VipActivity.this.accessToken);
                        // The expiry is taken from the field as it stands; it is set only by a
                        // fresh login reply in QqUiListener.
                        editor.putLong("account_qq_expires_in", VipActivity.this.accessTokenExpiresAt);
                        editor.putString("account_qq_nick", VipActivity.this.qqNickname);
                        editor.putString("account_qq_head", VipActivity.this.qqHeadUrl);
                        editor.commit();
                        // The server reply is handled on the thread that shows these toasts and
                        // hides these views, as the callback code assumes.
                        CommonUtils.showToast(VipActivity.this.context, "“" + VipActivity.this.qqNickname + "”登录成功", Toast.LENGTH_LONG);
                        VipActivity.this.loginButton.setVisibility(View.GONE);
                        VipActivity.this.remindView.setVisibility(View.GONE);
                        return;
                    }
                    CommonUtils.showNetworkError(VipActivity.this.context);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(VipActivity.this.context);
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(VipActivity.this.context);
            }
        });
    }

    private void fetchMaidInfo() {
        Map<String, String> map = new HashMap();
        map.put("openid", this.openId);
        map.put("channelid", "2001");
        HttpHelper.postForm(this.context, "https://www.server.example/index.php?mod=maidSocial&act=GetMaidInfo", map, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                CommonUtils.log("maidInfo->" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only ret 0 updates the cache; any other reply or a parse error leaves
                    // "social_sp" unchanged.
                    if (object.getInt("ret") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String userid = data.getString("userid");
                        String nick = data.getString("nick");
                        String city = data.getString("city");
                        int sex = data.getInt("sex");
                        int age = data.getInt("age");
                        String hobby = data.getString("hobby");
                        String tag = data.getString("tag");
                        String headshow = data.getString("headshow");
                        String ref = "";
                        int len = -1;
                        // ref and length count only together: if either is missing, ref stays ""
                        // and length stays -1.
                        if (data.has("ref") && data.has("length")) {
                            ref = data.getString("ref");
                            len = data.getInt("length");
                        }
                        VipActivity.this.prefs.getString("maid_ref", "");
                        // a changed length invalidates the cached voice file
                        if (VipActivity.this.prefs.getInt("maid_len", -1) != len) {
                            // The cache is looked up by the ref just received; a failure while
                            // deleting is swallowed so the preferences still update.
                            AudioCache cache = new AudioCache();
                            if (cache.isCached(ref)) {
                                String cachePath = cache.getCachePath(ref);
                                try {
                                    File f = new File(cachePath);
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // giftnum arrives as a string and is parsed to an int.
                        int gift = Integer.parseInt(data.getString("giftnum"));
                        Editor editor = VipActivity.this.getSharedPreferences("social_sp", 0).edit();
                        editor.putString("maid_userid", userid);
                        editor.putString("maid_nick", nick);
                        editor.putString("maid_city", city);
                        editor.putInt("maid_sex", sex);
                        editor.putInt("maid_age", age);
                        editor.putString("maid_hobby", hobby);
                        editor.putString("maid_tag", tag);
                        editor.putString("maid_cover", headshow);
                        editor.putString("maid_ref", ref);
                        editor.putInt("maid_len", len);
                        editor.putInt("maid_gift", gift);
                        editor.commit();
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * tobeGift true is used after a payment or an intro page, so an active membership with a
     * recharge gift opens VipGiftActivity.
     */
    private void checkVipStatus(final boolean tobeGift) {
        Map<String, String> map = new HashMap();
        map.put("platformid", this.qqOpenId);
        map.put("openid", this.openId);
        map.put("channelid", "2001");
        HttpHelper.postForm(this.context, "https://www.server.example/index.php?mod=maidpayment&act=getVIPInfo", map, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                CommonUtils.log("checkVIP->" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("ret") == 0) {
                        long startVipTime = object.getLong("starttime");
                        long lastVipTime = object.getLong("endtime");
                        // Expiry is judged against the server's time, not the device clock.
                        long nowTime = object.getLong("servertime");
                        int isVipGift = object.getInt("recharge_gift");
                        int fee = object.getInt("fee");
                        // Active membership: marks the global VIP state, saves the record read by
                        // loadLocalState, and redraws the member layout.
                        if (lastVipTime > nowTime) {
                            CommonUtils.setVipState(VipActivity.this.context, true);
                            Editor editor = VipActivity.this.prefs.edit();
                            editor.putBoolean("sdpovkstmwtm", true);
                            editor.putLong("jsfaiukaekq", lastVipTime);
                            editor.putLong("dasdasdfda", startVipTime);
                            editor.putInt("vip_recharge", isVipGift);
                            editor.putInt("feeafedfeaddf", fee);
                            editor.commit();
                            VipActivity.this.showVipState(lastVipTime, startVipTime, nowTime, isVipGift, fee);
                            if (tobeGift && isVipGift == 1) {
                                Intent intent = new Intent(VipActivity.this.context, VipGiftActivity.class);
                                VipActivity.this.startActivity(intent);
                                return;
                            }
                            return;
                        }
                        // Expired membership: clears the flag and both times, but the gift and fee
                        // keys keep their old values.
                        Editor editor2 = VipActivity.this.prefs.edit();
                        editor2.putBoolean("sdpovkstmwtm", false);
                        editor2.putLong("jsfaiukaekq", 0);
                        editor2.putLong("dasdasdfda", 0);
                        editor2.commit();
                        VipActivity.this.showNotVip();
                    }
                    // Reached when the membership has expired or ret is not 0; a non-zero ret
                    // changes no preferences or layout but still marks the global state as not
                    // VIP.
                    CommonUtils.setVipState(VipActivity.this.context, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(VipActivity.this.context);
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(VipActivity.this.context);
            }
        });
    }

    private void requestAliPay(int money, String meal) {
        // A zero amount is raised to 1, so the order never asks for a zero fee.
        if (money == 0) {
            money = 1;
        }
        // The order description puts the title chosen in the dialog inside fixed wording.
        String tradeBody = "聊天女仆" + meal + "会员增值服务";
        Map<String, String> map = new HashMap();
        map.put("openid", this.openId);
        map.put("channelid", "2001");
        map.put("platformid", this.qqOpenId);
        map.put("total_fee", "" + money);
        map.put("trade_body", tradeBody);
        map.put("trade_type", "APP");
        HttpHelper.postForm(this.context, "https://www.server.example/index.php?mod=maidpayment&act=AliOrder", map, new HttpHelper.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("ret") == 0) {
                        String orderInfo = object.getString("orderInfo");
                        CommonUtils.showToast(VipActivity.this.context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        // The server's orderInfo is passed unchanged to the Alipay SDK.
                        VipActivity.this.startAliPay(orderInfo);
                        return;
                    }
                    CommonUtils.showToast(VipActivity.this.context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(VipActivity.this.context);
                }
            }

            @Override
            public void onFailure() {
                CommonUtils.showNetworkError(VipActivity.this.context);
            }
        });
    }

    private void startAliPay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result string goes back through handler with what 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(VipActivity.this.activity).pay(orderInfo, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                VipActivity.this.handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Parses Alipay's result string, which is made of key={value} segments separated by ";". For
     * example, "resultStatus={9000};memo={};result={x}" gives status 9000, memo "" and result x.
     */
    class AliPayResult {
        private String memo;
        private String result;
        private String resultStatus;

        public String getResultStatus() {
            return this.resultStatus;
        }

        public AliPayResult(String rawResult) {
            if (!TextUtils.isEmpty(rawResult)) {
                // A segment starting with "resultStatus" also starts with "result", so both
                // branches run for it; the later real result segment then sets result again.
                for (String r : rawResult.split(";")) {
                    if (r.startsWith("resultStatus")) {
                        this.resultStatus = extract(r, "resultStatus");
                    }
                    if (r.startsWith("result")) {
                        this.result = extract(r, "result");
                    }
                    if (r.startsWith("memo")) {
                        this.memo = extract(r, "memo");
                    }
                }
            }
        }

        /**
         * The value runs from just after "type={" to the last "}" of the segment. For
         * "memo={abc}", the prefix ends at index 6 and the last brace is at 9, which gives "abc".
         */
        private String extract(String src, String type) {
            String pre = type + "={";
            return src.substring(src.indexOf(pre) + pre.length(), src.lastIndexOf("}"));
        }

        @Override
        public String toString() {
            // Rebuilds the same key={value} form from the parsed parts.
            return "resultStatus={" + this.resultStatus + "};memo={" + this.memo + "};result={" + this.result + "}";
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a closed activity alive; a
     * message that arrives after the activity is gone is dropped.
     */
    static class PayHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VipActivity activity = (VipActivity) this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // msg.obj is the raw result string posted by startAliPay.
                        activity.handlePayResult(msg.obj.toString());
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private void handlePayResult(String payResult) {
        // The status alone decides the outcome; memo and result are not read.
        String resultStatus = new AliPayResult(payResult).getResultStatus();
        // Per the toasts, 9000 means paid and 8000 means still being confirmed. Both re-check the
        // status later with tobeGift true, after 3 seconds and 5 seconds respectively; every other
        // status only shows a failure toast.
        if (resultStatus.equals("9000")) {
            CommonUtils.showToast(this.context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVipStatus(true);
                }
            }, 3000);
            if (this.countFromMode) {
                StatService.onEvent(this.context, "500014", "countFromMode", 1);
                return;
            }
            return;
        } else if (resultStatus.equals("8000")) {
            CommonUtils.showToast(this.context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkVipStatus(true);
                }
            }, 5000);
            if (this.countFromMode) {
                StatService.onEvent(this.context, "500014", "countFromMode", 1);
                return;
            }
            return;
        } else {
            CommonUtils.showToast(this.context, "支付失败", Toast.LENGTH_LONG);
            return;
        }
    }

    private void requestWechatPay(int money, String meal) {
        // WeChat orders are sent only when the app is installed; the amount is sent as given, with
        // no zero check as in requestAliPay.
        if (this.wechatInstalled) {
            String tradeBody = "聊天女仆" + meal + "会员增值服务";
            Map<String, String> map = new HashMap();
            map.put("openid", this.openId);
            map.put("channelid", "2001");
            map.put("platformid", this.qqOpenId);
            map.put("total_fee", "" + money);
            map.put("trade_body", tradeBody);
            map.put("trade_type", "APP");
            HttpHelper.postForm(this.context, "https://www.server.example/index.php?mod=maidpayment&act=WxOrder", map, new HttpHelper.StringCallback() {
                @Override
                public void onSuccess(String response) {
                    CommonUtils.log("wechat->" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("ret") == 0) {
                            VipActivity.this.prepayId = object.getString("prepay_id");
                            VipActivity.this.wechatOrderId = object.getString("orderid");
                            VipActivity.this.prepayCreateTime = object.getLong("createtime");
                            Editor editor = VipActivity.this.prefs.edit();
                            // The prepay id and order id are also saved to preferences, beyond the
                            // fields of this activity.
                            editor.putString("wechat_prepay_id", VipActivity.this.prepayId);
                            editor.putString("wechat_order_id", VipActivity.this.wechatOrderId);
                            editor.commit();
                            CommonUtils.showToast(VipActivity.this.context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                            VipActivity.this.launchWechatPay(VipActivity.this.prepayId, VipActivity.this.prepayCreateTime);
                            return;
                        }
                        CommonUtils.showToast(VipActivity.this.context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                        // A non-zero ret, a parse error and a network failure all log the same
                        // failToprePay event.
                        StatService.onEvent(VipActivity.this.context, "200382", "failToprePay", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showNetworkError(VipActivity.this.context);
                        StatService.onEvent(VipActivity.this.context, "200382", "failToprePay", 1);
                    }
                }

                @Override
                public void onFailure() {
                    CommonUtils.showNetworkError(VipActivity.this.context);
                    StatService.onEvent(VipActivity.this.context, "200382", "failToprePay", 1);
                }
            });
            return;
        }
        // Without WeChat, the statistics event is logged only the first time, and a toast explains
        // that payment cannot finish.
        if (!this.prefs.getBoolean("vip_no_wechat_record", false)) {
            StatService.onEvent(this.context, "200370", "noWecahtNoPay", 1);
            Editor editor = this.prefs.edit();
            editor.putBoolean("vip_no_wechat_record", true);
            editor.commit();
        }
        CommonUtils.showToast(this.context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
    }

    private void launchWechatPay(String prepayId, long createTime) {
        // The six map entries are exactly the values signed by getSign, and the PayReq fields
        // below must carry the same values, or the signature will not match the request.
        String noncestr = CommonUtils.getNonceStr();
        String timestamp = CommonUtils.getTimeStamp(createTime);
        Map<String, String> map = new HashMap();
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        map.put("prepayid", prepayId);
        map.put("package", "Sign=WXPay");
        map.put("noncestr", noncestr);
        map.put("timestamp", timestamp);
        String sign = CommonUtils.getSign(map);
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = noncestr;
        request.timeStamp = timestamp;
        request.sign = sign;
        this.wxApi.sendReq(request);
    }

    /**
     * One listener class serves two steps, chosen by type: "qq_login" handles the login reply and
     * "qq_user_info" handles the profile reply.
     */
    class QqUiListener implements IUiListener {
        private String type = "";

        public QqUiListener(String type) {
            this.type = type;
        }

        @Override
        public void onComplete(Object response) {
            if (this.type.equals("qq_login")) {
                JSONObject object = (JSONObject) response;
                try {
                    // The reply is used only when the token, the expiry and the openid are all
                    // present; otherwise nothing happens.
                    if (object.has("access_token") && object.has("expires_in") && object.has("openid")) {
                        VipActivity.this.accessToken = object.getString("access_token");
                        VipActivity.this.qqOpenId = object.getString("openid");
                        // The 1000L keeps the product in long: an expires_in of 7,776,000 seconds
                        // gives 7,776,000,000 ms, which would overflow an int.
                        VipActivity.this.accessTokenExpiresAt = System.currentTimeMillis() + object.getInt("expires_in") * 1000L;
                        fetchQqUserInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showNetworkError(VipActivity.this.context);
                }
            } else if (this.type.equals("qq_user_info")) {
                JSONObject object = (JSONObject) response;
                Log.e("TEST", "qqUserInfo:" + object.toString());
                // Binding starts only when both the nickname and the figureurl_qq_2 image are
                // present.
                if (object.has("nickname") && object.has("figureurl_qq_2")) {
                    try {
                        VipActivity.this.qqNickname = object.getString("nickname");
                        VipActivity.this.qqHeadUrl = object.getString("figureurl_qq_2");
                        bindQqAccount();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        CommonUtils.showNetworkError(VipActivity.this.context);
                    }
                }
            }
        }

        /**
         * Login errors and cancels are ignored, so the page stays as it was.
         */
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Serves rightsList to the grid, one cell per map, with a view holder kept in each cell's tag.
     */
    public class RightsAdapter extends BaseAdapter {
        private Context mContext;

        public RightsAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return VipActivity.this.rightsList.size();
        }

        @Override
        public Object getItem(int position) {
            return VipActivity.this.rightsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RightsViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; recycled views reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.griditem_vip_rights, null);
                holder = new RightsViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.gi_rights_iv);
                holder.title = (TextView) convertView.findViewById(R.id.gi_rights_tv);
                holder.newBadge = (ImageView) convertView.findViewById(R.id.gi_rights_iv_new);
                convertView.setTag(holder);
            } else {
                holder = (RightsViewHolder) convertView.getTag();
            }
            Map<String, Object> item = (Map) VipActivity.this.rightsList.get(position);
            holder.icon.setImageResource(((Integer) item.get("icon")).intValue());
            holder.title.setText((String) item.get("title"));
            boolean isNew = false;
            // Positions 3, 7 and 8 read the flag that onItemClick saves.
            switch (position) {
                case 3:
                case 7:
                case 8:
                    isNew = VipActivity.this.prefs.getBoolean("vip_intro_chat_new_170324", false);
                    break;
            }
            // the "new" badge is always hidden
            isNew = false;
            if (isNew) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds a cell's views; onItemClick reaches newBadge through the tapped view's tag.
     */
    public static class RightsViewHolder {
        ImageView icon;
        ImageView newBadge;
        TextView title;
    }
}
