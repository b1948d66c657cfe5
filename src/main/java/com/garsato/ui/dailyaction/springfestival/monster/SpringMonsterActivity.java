/*
 * Hub screen for the monster game. It loads the player's page data (firecracker count, convertible
 * score and four gift packages), shows the packages in a horizontal RecyclerView, starts rounds,
 * and sells firecrackers through Alipay or WeChat. loadPageData is the single refresh path: it
 * runs on create, on an "updateMonsterData" event, when onResume finds a stored WeChat result of
 * 0, and after a delay following an Alipay success or pending result. The fields user, packages
 * and firecrackerCount are shared by the network callbacks, the adapter and the click handlers.
 * Alipay runs on a worker thread and reports back through PayHandler, and PayResult parses what it
 * returns.
 */
package com.garsato.ui.dailyaction.springfestival.monster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.dailyaction.springfestival.SpringMonsterPageBean;
import com.garsato.bean.dailyaction.springfestival.StartGameBean;
import com.garsato.ui.signin.GiftDetailPopupWindow;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.PayDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiParams;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import unnamed.ErrorLogger;
import unnamed.EventMessage;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MetricsBean;
import unnamed.RetrofitFactory;
import unnamed.ToastUtils;
import unnamed.WechatPayManager;
import unnamed.WindowUtils;

public class SpringMonsterActivity extends BaseSessionActivity {
    @BindView(R.id.tv_score)       TextView mTxtScore;
    @BindView(R.id.btn_prop)       Button mBtnProp;
    @BindView(R.id.recycler_view)  RecyclerView mRecyclerView;

    private GiftAdapter giftAdapter;
    /**
     * This list is replaced on every page load. The adapter reads the field directly, so it sees
     * the new list once it is notified.
     */
    private List<SpringMonsterPageBean.UserBean.PackagesBean> packages;
    private SpringMonsterPageBean.UserBean user;
    /**
     * Local copy of the server count. startGame checks it and decrements it without reloading, and
     * updateScoreViews resets it from the server value.
     */
    private int firecrackerCount;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Created in onCreate on the main thread, so the messages and delayed posts it carries run on
     * that thread.
     */
    private PayHandler handler;
    /**
     * Kept so that onPayRequested can dismiss the dialog and onDestroy can close it if it is still
     * open.
     */
    private PayDialog payDialog;

    @Override protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spring_monster_activity_layout);
        ButterKnife.bind(this);

        // initFields must run before loadPageData and before any click, because the payment and
        // reload paths use context, prefs and handler.
        initFields();
        loadPageData();
    }

    private void initFields(){
        context = getApplicationContext();
        prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
        handler = new PayHandler(this);
    }

    /**
     * Fetches the page on an IO thread and handles the result on the main thread. The first
     * success creates the adapter; later successes only notify it, so the same adapter is kept
     * across reloads.
     */
    private void loadPageData() {
        RetrofitFactory.getInstance().getApi()
                .getNianMainPage(ApiParams.build("springfestival.nian_main_page"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<SpringMonsterPageBean>() {
                    @Override protected void onSuccess(SpringMonsterPageBean bean) {
                        user = bean.getUser();
                        packages = user.getPackages();

                        updateScoreViews();

                        if (giftAdapter == null) {
                            setupRecycler();
                        } else {
                            giftAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Overwrites firecrackerCount with the server value, which discards any local decrements made
     * by startGame.
     */
    private void updateScoreViews(){
        firecrackerCount = user.getFirecracker();
        mBtnProp.setText(String.valueOf(firecrackerCount));
        mTxtScore.setText(String.valueOf(user.getConvertableScore()));
    }

    private void setupRecycler() {
        giftAdapter = new GiftAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(giftAdapter);
    }

    /**
     * Indexed by adapter position; the four entries match getItemCount and the four cases in
     * buildGiftItems.
     */
    private static final int[] giftIcons = {
            R.drawable.spring_monster_ic_gift_01,
            R.drawable.spring_monster_ic_gift_02,
            R.drawable.spring_monster_ic_gift_03,
            R.drawable.spring_monster_ic_gift_04
    };

    /**
     * Always shows four packages. packages must hold at least four entries in display order,
     * because bindGift uses the position as an index into it.
     */
    class GiftAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGiftHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGift((ViewHolder) holder, position);
        }

        public ViewHolder createGiftHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spring_monster_gift_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * The receive button is disabled if the package is already received (received == 1) or if
         * its score is higher than the user's convertible score. For example, with a convertible
         * score of 120, a package needing 150 is disabled, while one needing 100 is enabled and
         * gets a listener that requests it.
         */
        public void bindGift(ViewHolder holder, int pos) {
            SpringMonsterPageBean.UserBean.PackagesBean pkg = packages.get(pos);

            holder.mImgGift.setImageResource(giftIcons[pos]);

            int score = pkg.getScore();
            holder.mTxtScore.setText(String.valueOf(score));

            // The position doubles as the gift type for the detail popup.
            holder.mImgGift.setOnClickListener(v -> showGiftDetail(pos, v));

            if (pkg.getReceived() == 1) {
                holder.mBtnReceive.setEnabled(false);
                holder.mBtnReceive.setText("已领取");
            } else {
                if (score > user.getConvertableScore()) {
                    holder.mBtnReceive.setEnabled(false);
                } else {
                    holder.mBtnReceive.setEnabled(true);
                    holder.mBtnReceive.setOnClickListener(v -> onReceiveClick(pkg, v));
                }
            }
        }

        /**
         * The popup lists the entries that buildGiftItems returns for this position, and it
         * receives the activity through a weak reference.
         */
        private void showGiftDetail(int giftType, View anchor){
            List<MetricsBean> items = buildGiftItems(giftType);
            WeakReference<Activity> weakActivity = new WeakReference<>(SpringMonsterActivity.this);
            new GiftDetailPopupWindow(context, weakActivity, items).showAt(anchor, 1, 2);
        }

        private void onReceiveClick(SpringMonsterPageBean.UserBean.PackagesBean gift, View btn){
            receiveGift(gift);
        }

        private void receiveGift(final SpringMonsterPageBean.UserBean.PackagesBean gift){
            RetrofitFactory.getInstance().getApi()
                    .receiveNianPackage(ApiParams.buildReceivePackage(gift.getPackageId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseEntityObserver<EmptyEntity>() {
                        @Override protected void onSuccess(EmptyEntity data) {
                            ToastUtils.showToast("礼包领取成功");
                            gift.setReceived(1);
                            // Marks the package as received locally and rebinds only its row, so
                            // the button becomes disabled without reloading the page.
                            giftAdapter.notifyItemChanged(packages.indexOf(gift));
                        }});
        }

        /**
         * Builds the popup list for one package. Each entry carries a drawable id through setLevel
         * and a number through setRank. Types 0 and 2 give two entries, types 1 and 3 give three,
         * and any other value gives an empty list. Beans that a case does not use are discarded.
         */
        private List<MetricsBean> buildGiftItems(int giftType) {
            List<MetricsBean> items = new ArrayList<>();

            MetricsBean metricsBean1, metricsBean2, metricsBean3, metricsBean4, metricsBean5, metricsBean6, metricsBean7;
            metricsBean1 = new MetricsBean();
            metricsBean2 = new MetricsBean();
            metricsBean3 = new MetricsBean();
            metricsBean4 = new MetricsBean();
            metricsBean5 = new MetricsBean();
            metricsBean6 = new MetricsBean();
            metricsBean7 = new MetricsBean();
            switch (giftType) {
                case 0:
                    metricsBean1.setLevel(R.drawable.iv_gift_1);
                    metricsBean1.setRank(10);
                    items.add(metricsBean1);
                    metricsBean2.setLevel(R.drawable.iv_gift_2);
                    metricsBean2.setRank(8);
                    items.add(metricsBean2);
                    break;
                case 1:
                    metricsBean2.setLevel(R.drawable.iv_gift_2);
                    metricsBean2.setRank(12);
                    items.add(metricsBean2);
                    metricsBean3.setLevel(R.drawable.iv_gift_3);
                    metricsBean3.setRank(8);
                    items.add(metricsBean3);
                    metricsBean4.setLevel(R.drawable.iv_gift_4);
                    metricsBean4.setRank(6);
                    items.add(metricsBean4);
                    break;
                case 2:
                    metricsBean4.setLevel(R.drawable.iv_gift_4);
                    metricsBean4.setRank(15);
                    items.add(metricsBean4);
                    metricsBean5.setLevel(R.drawable.iv_gift_5);
                    metricsBean5.setRank(10);
                    items.add(metricsBean5);
                    break;
                case 3:
                    metricsBean5.setLevel(R.drawable.iv_gift_5);
                    metricsBean5.setRank(12);
                    items.add(metricsBean5);
                    metricsBean6.setLevel(R.drawable.iv_gift_7);
                    metricsBean6.setRank(10);
                    items.add(metricsBean6);
                    metricsBean7.setLevel(R.drawable.iv_gift_8);
                    metricsBean7.setRank(5);
                    items.add(metricsBean7);
                    break;
                default:
            }
            return items;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_gift)  ImageView mImgGift;
            @BindView(R.id.tv_score) TextView mTxtScore;
            @BindView(R.id.btn_receive) Button mBtnReceive;

            public ViewHolder(View itemView) {
                super(itemView);
                // Binding inside the constructor fills the three row fields before
                // onBindViewHolder first uses this holder.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * A single handler serves five views and dispatches on the view id. The binding class sends
     * every click here through a debouncing listener.
     */
    @OnClick({R.id.ib_back, R.id.ib_ranking, R.id.btn_prop, R.id.btn_start, R.id.btn_vip })
    public void onClick(View view){
        switch(view.getId()){
            case R.id.btn_prop:  showPayDialog();        break;
            case R.id.btn_start: startGame();            break;
            case R.id.btn_vip:   openVip();              break;
            case R.id.ib_back:     finish();        break;
            case R.id.ib_ranking:
                startActivity(new Intent(this, MonsterRankingsActivity.class));
            break;
        }
    }

    /**
     * With zero or fewer firecrackers it opens the purchase dialog instead of calling the server.
     * On success it opens PlayMonsterActivity, and if the response has any red packets, only the
     * first is passed along as the "red_packet" extra. For example, with a count of 1 the request
     * is sent and the button then shows 0; the next press goes to the purchase dialog.
     */
    private void startGame() {
        if (firecrackerCount <= 0 ) {
            ToastUtils.showToast("没有鞭炮了，快快补充些吧");
            showPayDialog();
            return;
        }

        RetrofitFactory.getInstance().getApi()
                .startNianGame(ApiParams.build("springfestival.nian_start_game"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseEntityObserver<StartGameBean>() {
                    @Override protected void onSuccess(StartGameBean data) {
                        // The pre-decrement makes the button show the new count, one below the
                        // previous value.
                        mBtnProp.setText(String.valueOf(--firecrackerCount));

                        Intent intent = new Intent(SpringMonsterActivity.this, PlayMonsterActivity.class);
                        List<StartGameBean.RedPackBean> redPackets = data.getRedPack();
                        if (redPackets.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("red_packet", redPackets.get(0));
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                });
    }

    private void openVip(){
        startActivity(new Intent(this, VipActivity.class));
    }

    /**
     * Builds a new dialog on every call and stores it in payDialog. The product list is a fixed
     * JSON string, and WeChat is offered only when it is installed. The chosen product goes to
     * Alipay when isAlipay is 0 and to WeChat otherwise, both with source "25". The dialog closes
     * once the order request has started.
     */
    private void showPayDialog(){
        final PayDialog.PayDialogBuilder builder = new PayDialog.PayDialogBuilder(this, this);
        payDialog = builder
                .setWechatAvailable(WechatPayManager.getInstance(this).isWxInstalled())
                .setTitle("购买鞭炮")
                .setConfigs("[{\"id\":1,\"time\":\"购8送3\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.5\",\"discountMoney\":\"4.5\",\"tip\":\"\"},{\"id\":2,\"time\":\"购5送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":2.5,\"discountMoney\":\"2.5\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买2个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.5,\"discountMoney\":\"1.5\",\"tip\":\"\"}]")
                .setPayListener(new PayDialog.PayListener() {
                    @Override public void onPayRequested(View view, int productId, String productName, int isAlipay) {
                        if (isAlipay == 0) {
                            startAlipayPrepay(productId, productName, "25");
                        } else {
                            startWechatPay(productId, productName, "25");
                        }
                        payDialog.dismiss();
                    }})
                .create();
        payDialog.show();
    }

    @Subscribe(threadMode =ThreadMode.MAIN)
    public void onUpdateDataEvent(EventMessage event){
        // Only the exact message "updateMonsterData" triggers a reload; any other message is
        // ignored.
        if ("updateMonsterData".equals(event.getMessage())) {
            loadPageData();
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, whether focus is gained or lost.
        WindowUtils.setupWindow(getApplicationContext(), getWindow());
    }

    @Override
    public void onResume() {
        super.onResume();

        // -99 means no pending WeChat pay result
        int wechatPayResult = prefs.getInt("wechat_pay_result", -99);
        // The key is reset before acting so that a stored result is handled only once. Only result
        // 0 reloads the page; any other value is just cleared.
        if (wechatPayResult != -99) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("wechat_pay_result", -99);
            editor.apply();
            switch (wechatPayResult) {
                case 0:
                    loadPageData();
                    break;
            }
        }
    }

    @Override protected void onDestroy() {
        // Dismisses any purchase dialog before the activity is torn down.
        if (payDialog != null) {
            payDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * If WeChat is not installed, it shows a toast and returns, and it records a statistics event
     * only the first time, guarded by the vip_no_wechat_record flag. Otherwise it requests an
     * order with pay type 1. A response with ret 0 supplies prepay_id, orderid and createtime; the
     * first two are saved to prefs before the WeChat payment starts. All three failure paths
     * (callback failure, nonzero ret, bad JSON) show an error and log the same failToprePay event.
     */
    private void startWechatPay(int productId, String productName, String source){
        // 如果没有安装微信，微信支付不可操作
        if (!WechatPayManager.getInstance(this).isWxInstalled()) {
            if (!prefs.getBoolean("vip_no_wechat_record", false)) {
                StatService.onEvent(context, "200370", "noWecahtNoPay", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vip_no_wechat_record", true);
                editor.apply();
            }
            CommonUtils.showToast(context, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
            return;
        }

        String vip_type = "";

        GameApi2.getPayOrder(vip_type, productId, "聊天女仆" + productName + "增值服务", source, 1, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(context);
                StatService.onEvent(context, "200382", "failToprePay", 1);
            }

            @Override
            public void onSuccess6(String response) {
                CommonUtils.log("wechat->" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        String prepayId = jsonObject.getString("prepay_id");
                        String orderId = jsonObject.getString("orderid");
                        Long createTime = jsonObject.getLong("createtime");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wechat_prepay_id", prepayId);
                        editor.putString("wechat_order_id", orderId);
                        editor.apply();
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        WechatPayManager.getInstance(context).pay(prepayId, createTime);
                    } else {
                        CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                        StatService.onEvent(context, "200382", "failToprePay", 1);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e); CommonUtils.showNetworkError(context);
                    StatService.onEvent(context, "200382", "failToprePay", 1);
                }
            }
        });
    }

    /**
     * Requests an order with pay type 0. On ret 0 the orderInfo string goes to launchAlipay; a
     * nonzero ret shows a toast, and a bad JSON response shows a network error.
     */
    private void startAlipayPrepay( int productId, String productName, String source){
        String vip_type = "";
        int price = 1;

        // A productId of 0 is replaced by price, which is 1, before the order is requested.
        if (productId == 0) {
            productId = price;
        }

        GameApi2.getPayOrder(vip_type, productId, "聊天女仆" + productName + "增值服务", source, 0, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                CommonUtils.showNetworkError(context);
            }

            @Override
            public void onSuccess6(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        String orderInfo = jsonObject.getString("orderInfo");
                        CommonUtils.showToast(context, "下单成功，开始支付", Toast.LENGTH_SHORT);
                        launchAlipay(orderInfo);
                    } else {
                        CommonUtils.showToast(context, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e); CommonUtils.showNetworkError(context);
                }
            }
        });
    }

    /**
     * PayTask.pay returns its result synchronously, so it is run on a new thread to keep the main
     * thread free while the payment is in progress.
     */
    private void launchAlipay(final String orderInfo) {
        Runnable payRunnable = () -> runAlipay(orderInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Runs on the pay thread. The raw result is sent as a message with what 0, and PayHandler
     * turns it into a handlePayResult call on the main thread.
     */
    private void runAlipay(String orderInfo){
        PayTask alipay = new PayTask(this);
        String result = alipay.pay(orderInfo, true);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Status "9000" reloads the page after 3000 ms, and "8000" reloads it after 5000 ms. Any other
     * status only shows a failure toast, including null, which comes from an empty raw result. The
     * reloads are posted on handler, so they run on the main thread.
     */
    private void handlePayResult(String rawResult) {
        String resultStatus = new PayResult(rawResult).getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            CommonUtils.showToast(context, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
            handler.postDelayed(this::loadPageData, 3000);
        } else {
            if (TextUtils.equals(resultStatus, "8000")) {
                CommonUtils.showToast(context, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
                handler.postDelayed(this::loadPageData, 5000);
            } else {
                CommonUtils.showToast(context, "支付失败", Toast.LENGTH_LONG);
            }
        }
    }

    // Delivers the Alipay result from the pay thread back to the activity
    static class PayHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive;
         * handleMessage drops the message when the reference has been cleared.
         */
        WeakReference<Activity> activityRef;

        public PayHandler(Activity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpringMonsterActivity activity = (SpringMonsterActivity) activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 0: {
                    // msg.obj is the result string that runAlipay sent.
                    activity.handlePayResult(msg.obj.toString());
                }
                break;
            }
        }
    }

    // Parses the "key={value};..." string returned by PayTask
    class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Splits the input on ";" and fills each field whose segment starts with its key. An empty
         * or null input leaves all three fields null.
         */
        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult))  return;

            String[] resultParams = rawResult.split(";");
            for (String  resultParam : resultParams) {
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = gatValue(resultParam, "resultStatus");
                }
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
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Returns the text between "key={" and the segment's last "}". For "resultStatus={9000}"
         * the prefix is 14 characters long and the last brace is at index 18, so the result is
         * substring(14, 18), which is "9000".
         */
        private String gatValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }
    }
}
