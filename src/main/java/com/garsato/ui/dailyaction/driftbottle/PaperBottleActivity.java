/*
 * Runs the paper drift-bottle screen: it shows the user's paper and bottle counts and a list of
 * bottles fetched from the server, opens dialogs to write, pick or buy, and handles Alipay and
 * WeChat purchases. loadBottles fills user, bottles and the adapter on the main thread. EventBus
 * messages decrement the local counts, append more bottles or reopen the buy dialog. Alipay
 * payment runs on a worker thread and reports back through MessageHandler, while a WeChat result
 * is read from SharedPreferences in onResume; successful results reload the page.
 */
package com.garsato.ui.dailyaction.driftbottle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.garsato.R;
import com.garsato.bean.dailyaction.driftbottle.PaperBottlePageBean;
import com.garsato.ui.dailyaction.driftbottle.adapter.PaperBottleAdapter;
import com.garsato.ui.dailyaction.springfestival.bottle.WriteDialog;
import com.garsato.widget.PayDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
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
import unnamed.RetrofitFactory;
import unnamed.WechatPayManager;
import unnamed.WindowUtils;

public class PaperBottleActivity extends BaseSessionActivity {

  @BindView(R.id.ib_back)
  ImageButton mBtnBack;
  @BindView(R.id.tv_paper_count)
  TextView mTxtPaperCount;
  @BindView(R.id.tv_bottle_count)
  TextView mTxtBottleCount;
  @BindView(R.id.btn_write)
  Button mBtnWrite;
  @BindView(R.id.btn_pick)
  Button mBtnPick;
  @BindView(R.id.ib_buy_bottle)
  ImageButton mBtnBuyBottle;
  @BindView(R.id.rv_paper)
  RecyclerView mRecyclerView;
  @BindView(R.id.pb_loading)
  ProgressBar mPbLoading;
  @BindView(R.id.cl_main)
  ConstraintLayout mLayoutMain;
  @BindView(R.id.v_shield)
  View mViewShield;
  @BindView(R.id.iv_girl)
  ImageView mImgGirl;
  @BindView(R.id.iv_boy)
  ImageView mImgBoy;
  /**
   * Set from the response only by loads with refresh false; the counts below are copied from it.
   */
  private PaperBottlePageBean.UserBean user;
  /**
   * The first response's list is kept and handed to the adapter, so later loads append into the
   * same list the adapter displays.
   */
  private List<PaperBottlePageBean.BottlesBean> bottles;
  private PaperBottleAdapter adapter;
  private PayDialog payDialog;
  private TipDialog tipDialog;
  private PickDialog pickDialog;
  private WriteDialog writeDialog;
  private SharedPreferences prefs;
  private Context appContext;
  /**
   * Local copies of the user's send and receive counts. Event handlers decrement them without
   * asking the server, and a later non-refresh load overwrites them.
   */
  private int bottleCount, paperCount;
  /**
   * Read once at creation and passed to PayDialog; requestWechatPrepay checks installation again
   * at pay time.
   */
  private boolean wechatAvailable;

  /**
   * Created on the main thread in initFields, so its messages and delayed reloads run on the main
   * thread.
   */
  private MessageHandler handler;

  /**
   * Registration is paired with the unregister in onDestroy. initFields must run before
   * onResume, which reads prefs.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowUtils.setupWindow(getApplicationContext(), getWindow());
    setContentView(R.layout.drift_paper_bottle_activity);
    ButterKnife.bind(this);
    EventBus.getDefault().register(this);
    initFields();

    adjustImageMargins();

    loadBottles(false);
  }

  private void initFields() {
    appContext = getApplicationContext();
    // onResume reads and resets wechat_pay_result in this file, and requestWechatPrepay writes its
    // order ids and a one-time flag here.
    prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
    WechatPayManager pm = WechatPayManager.getInstance(this);
    wechatAvailable = pm.isWxInstalled();
    handler = new MessageHandler(this);
  }

  private void adjustImageMargins() {
    ConstraintLayout.LayoutParams girlLp = (ConstraintLayout.LayoutParams) mImgGirl.getLayoutParams();
    // dp2px turns the 35 dp and 45 dp margins into pixels for the current screen.
    girlLp.leftMargin = AutoSizeUtils.dp2px(getApplicationContext(), 35);
    mImgGirl.setLayoutParams(girlLp);
    ConstraintLayout.LayoutParams boyLp = (ConstraintLayout.LayoutParams) mImgBoy.getLayoutParams();
    boyLp.rightMargin = AutoSizeUtils.dp2px(getApplicationContext(), 45);
    mImgBoy.setLayoutParams(boyLp);
  }

  /**
   * With refresh true, sent on getMorePaperEvent, the current user and counts are kept and bottles
   * are only appended; with false, counts are also refreshed and the main layout is revealed. Both
   * calls send the same request parameters, and the observer runs on the main thread, so it may
   * touch views.
   */
  private void loadBottles(boolean refresh) {
    RetrofitFactory.getInstance()
        .getApi()
        .getPaperBottlePage(ApiParams.buildParams("bottle.main_page",1))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseEntityObserver<PaperBottlePageBean>() {

          @Override protected void onSuccess(PaperBottlePageBean data) {
            if (!refresh) {
              user = data.getUser();
              updateCounts();
            }

            // Any load after the first, with either flag, appends its bottles rather than
            // replacing the list.
            if (bottles == null) {
              bottles = data.getBottles();
            } else {
              bottles.addAll(data.getBottles());
            }

            showBottles();
          }
        });
  }

  /**
   * Every subscriber here takes EventMessage, so each posted EventMessage reaches all of them, and
   * each one acts only on its own message string.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void updateData(EventMessage message) {
    if ("getMorePaperEvent".equals(message.getMessage())) {
      loadBottles(true);
    }
  }

  private void updateCounts() {
    // send maps to the paper count and receive to the bottle count.
    paperCount = user.getSend();
    bottleCount = user.getReceive();
    mTxtBottleCount.setText(String.valueOf(bottleCount));
    mTxtPaperCount.setText(String.valueOf(paperCount));
    // The main layout stays hidden behind the spinner until the first count update; later updates
    // skip this block.
    if (mLayoutMain.getVisibility() == View.INVISIBLE) {
      mLayoutMain.setVisibility(View.VISIBLE);
      mPbLoading.setVisibility(View.GONE);
    }
  }

  /**
   * The first call builds the adapter around bottles with a centering layout manager at 6 ms per
   * pixel; later calls only notify the adapter. Both then smooth-scroll toward position
   * adapter.getItemCount().
   */
  private void showBottles() {
    if (adapter == null) {
      adapter = new PaperBottleAdapter(bottles);
      CustomLinearLayoutManger layoutManger = new CustomLinearLayoutManger(this);
      layoutManger.setScrollSpeed(6f);
      mRecyclerView.setLayoutManager(layoutManger);
      mRecyclerView.setAdapter(adapter);
      mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
    } else {
      adapter.notifyDataSetChanged();
      mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
    }
  }

  @OnClick({ R.id.ib_back, R.id.btn_write, R.id.btn_pick, R.id.ib_buy_paper, R.id.ib_buy_bottle })
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ib_buy_bottle:
        showBuyDialog(1);
        break;
      case R.id.ib_buy_paper:
        showBuyDialog(0);
        break;
      case R.id.ib_back:
        finish();
        break;
      case R.id.btn_write:
        showWriteDialog();
        break;
      case R.id.btn_pick:
        showPickDialog();
        break;
    }
  }

  private void showWriteDialog() {
    // A visible write dialog blocks opening a second one.
    if (writeDialog != null && writeDialog.isVisible()) return;

    // Without paper, the tip dialog opens with type 0; showPickDialog uses type 1 for its
    // no-bottle case.
    if (paperCount > 0) {
      writeDialog = new WriteDialog();
      writeDialog.show(getSupportFragmentManager(), "writeDialog");
    } else {
      tipDialog = new TipDialog();
      Bundle bundle = new Bundle();
      bundle.putInt("type", 0);
      tipDialog.setArguments(bundle);
      tipDialog.show(getSupportFragmentManager(), "tipDialog");
    }
  }

  /**
   * Returning true consumes touches on the shield view, so they do not pass to the views beneath
   * it.
   */
  @OnTouch(R.id.v_shield) public boolean onTouch(View v) {
    return v.getId() == R.id.v_shield;
  }

  /**
   * type 0 sells paper and any other value sells bottles. Each branch gives PayDialog a title and
   * a JSON array of three purchase options.
   */
  private void showBuyDialog(int type) {
    String productCategory;
    String priceList;
    if (type == 0) {
      productCategory = "购买纸条";
      priceList = "[{\"id\":1,\"time\":\"购10送3\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"5.0\",\"discountMoney\":\"5.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购6送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":3.0,\"discountMoney\":\"3.0\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买1张\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":0.5,\"discountMoney\":\"0.5\",\"tip\":\"\"}]";
    } else {
      productCategory = "购买漂流瓶";
      priceList = "[{\"id\":1,\"time\":\"购买10个\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.0\",\"discountMoney\":\"4.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购买6个\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":2.5,\"discountMoney\":\"2.5\",\"tip\":\"\"},{\"id\":3,\"time\":\"购买2个\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.2,\"discountMoney\":\"1.2\",\"tip\":\"\"}]";
    }
    payDialog = new PayDialog.PayDialogBuilder(appContext, this).setWechatAvailable(wechatAvailable)
        .setTitle(productCategory)
        .setConfigs(priceList)
        .setPayListener(new PayDialog.PayListener() {
          // This type is the value PayDialog reports for the chosen option and becomes the order
          // id; it is not the paper-or-bottle type of the enclosing method. payChannel 0 goes to
          // Alipay and any other value to WeChat. The dialog closes once the order request starts,
          // before payment ends.
          @Override public void onPayRequested(View view, int type, String cash, int payChannel) {
            if (payChannel == 0) {
              requestAlipayOrder(type, cash, "17");
            } else {
              requestWechatPrepay(type, cash, "17");
            }
            payDialog.dismiss();
          }
        })
        .create();
    // Closing the pay dialog reapplies the window setup.
    payDialog.setOnDismissListener(dialog -> onPayDialogDismiss(dialog));
    payDialog.show();
  }

  private void onPayDialogDismiss(DialogInterface dialog) {
    WindowUtils.setupWindow(appContext, getWindow());
  }

  private void showPickDialog() {
    // Mirrors showWriteDialog: an open pick dialog blocks another one, and zero bottles shows the
    // tip dialog with type 1.
    if (pickDialog != null && pickDialog.isVisible()) return;

    if (bottleCount > 0) {
      pickDialog = new PickDialog();
      pickDialog.show(getSupportFragmentManager(), "pickDialog");
    } else {
      tipDialog = new TipDialog();
      Bundle bundle = new Bundle();
      bundle.putInt("type", 1);
      tipDialog.setArguments(bundle);
      tipDialog.show(getSupportFragmentManager(), "tipDialog");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onGetBottleSuccessEvent(EventMessage message) {
    String eventName = message.getMessage();
    if (!"getPaperBottleSuccess".equals(eventName)) return;

    // The guard keeps the bottle count at zero or above; the paper handler below does the same.
    if (bottleCount > 0) {
      bottleCount--;
      mTxtBottleCount.setText(String.valueOf(bottleCount));
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onPostBottleSuccessEvent(EventMessage message) {
    String eventName = message.getMessage();
    if (!"sendBottleSuccess".equals(eventName)) return;

    if (paperCount > 0) {
      paperCount--;
      mTxtPaperCount.setText(String.valueOf(paperCount));
    }
  }

  /**
   * This subscriber and the next reopen the buy dialog when their message arrives: paper for
   * driftBottleBuyPaper, bottles for driftBottleBuyBottle.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void toBuyPaperEvent(EventMessage message) {
    String eventName = message.getMessage();
    if (!"driftBottleBuyPaper".equals(eventName)) return;

    showBuyDialog(0);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void toBuyBottleEvent(EventMessage message) {
    String eventName = message.getMessage();
    if (!"driftBottleBuyBottle".equals(eventName)) return;

    showBuyDialog(1);
  }

  @Override public void onResume() {
    super.onResume();
    WindowUtils.setupWindow(getApplicationContext(), getWindow());
    // -99 marks that no result is pending. The value is reset before acting so each result is
    // handled once, and only 0 reloads the page and counts.
    int result = prefs.getInt("wechat_pay_result", -99);
    if (result != -99) {
      //支付结束后将表示重置回初始状态
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("wechat_pay_result", -99);
      editor.apply();

      switch (result) {
        case 0:
          loadBottles(false);
          break;
        default:
          break;
      }
    }
  }

  @Override protected void onDestroy() {
    // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state has been
    // saved.
    if (writeDialog != null) writeDialog.dismissAllowingStateLoss();
    if (pickDialog != null) pickDialog.dismissAllowingStateLoss();
    if (tipDialog  != null) tipDialog.dismissAllowingStateLoss();
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    if (payDialog  != null) payDialog.dismiss();
  }

  /**
   * Static and holding only a weak reference, so a queued pay result does not keep a finished
   * activity alive; if the activity has been collected, the message does nothing.
   */
  static class MessageHandler extends Handler {

    WeakReference<PaperBottleActivity> activityWeakReference;

    public MessageHandler(PaperBottleActivity activity) {
      activityWeakReference = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      PaperBottleActivity activity = activityWeakReference.get();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
        case SDK_PAY_FLAG:
          activity.handlePayResult(msg.obj.toString());
          break;
      }
    }
  }

  /**
   * 下单购买，通过支付宝支付
   */
  private void requestAlipayOrder(int id, String num, String sender) {
    // An id of 0 is sent as 1, and other ids pass through. This Alipay path passes 0 to
    // createOrder where the WeChat path passes 1.
    id = id==0? 1 :id;
    num = "聊天女仆" + num + "增值服务";
    GameApi2.createOrder("", id, num, sender, 0, new GameApi2.PayOrderCallback() {
      @Override public void onFailure6() {
        CommonUtils.showNetworkError(appContext);
      }

      // ret 0 carries orderInfo, which starts the Alipay payment. Any other ret shows a toast, and
      // a malformed body is logged and shown as a network error.
      @Override public void onSuccess6(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          int ret = jsonObject.getInt("ret");
          if (ret == 0) {
            String orderInfo = jsonObject.getString("orderInfo");
            CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
            startAlipayPay(orderInfo);
          } else {
            CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
          }
        } catch (JSONException e) {
          ErrorLogger.log(e);
          CommonUtils.showNetworkError(appContext);
        }
      }
    });
  }

  /**
   * Message.what value for Alipay results, matched in MessageHandler.
   */
  private static final int SDK_PAY_FLAG = 0;

  /**
   * 启动新线程开启支付宝支付
   *
   * @param orderInfo 订单信息
   */
  private void startAlipayPay(final String orderInfo) {
    // PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread rather than the
    // main thread.
    Runnable payRunnable = () -> payByAlipay(orderInfo);
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * 调用支付宝sdk支付方法，支付
   *
   * @param orderInfo 订单信息
   */
  private void payByAlipay(String orderInfo) {
    // The raw result string is posted to handler, which calls handlePayResult on the main thread.
    PayTask alipay = new PayTask(PaperBottleActivity.this);
    String result = alipay.pay(orderInfo, true);
    Message msg = new Message();
    msg.what = SDK_PAY_FLAG;
    msg.obj = result;
    handler.sendMessage(msg);
  }

  /**
   * 微信支付的请求，未安装微信时提示无法支付
   */
  private void requestWechatPrepay(int id, String num, String sender) {
    WechatPayManager pm = WechatPayManager.getInstance(appContext);
    // The missing-WeChat statistic is sent at most once, guarded by the vip_no_wechat_record flag,
    // while the toast shows on every attempt.
    if (!pm.isWxInstalled()) {
      if (!prefs.getBoolean("vip_no_wechat_record", false)) {
        StatService.onEvent(appContext, "200370", "noWecahtNoPay", 1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("vip_no_wechat_record", true);
        editor.apply();
      }
      CommonUtils.showToast(appContext, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
      return;
    }

    num = "聊天女仆" + num + "会员增值服务";
    GameApi2.createOrder("", id, num, sender, 1, new GameApi2.PayOrderCallback() {
      @Override public void onFailure6() {
        CommonUtils.showNetworkError(appContext);
        StatService.onEvent(appContext, "200382", "failToprePay", 1);
      }

      // On ret 0, the prepay and order ids are saved to prefs and WechatPayManager starts the
      // payment; onResume later checks wechat_pay_result for the outcome. Each failure path shows
      // a message and sends the same failure statistic.
      @Override public void onSuccess6(String response) {
        CommonUtils.log("wechat->" + response);
        try {
          JSONObject jsonObject = new JSONObject(response);
          int ret = jsonObject.getInt("ret");
          if (ret == 0) {
            String prepayId = jsonObject.getString("prepay_id");
            String orderid = jsonObject.getString("orderid");
            Long createTime = jsonObject.getLong("createtime");

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("wechat_prepay_id", prepayId);
            editor.putString("wechat_order_id", orderid);
            editor.apply();

            CommonUtils.showToast(appContext, "下单成功，开始支付", Toast.LENGTH_SHORT);
            WechatPayManager.getInstance(appContext).pay(prepayId, createTime);
          } else {
            CommonUtils.showToast(appContext, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
            StatService.onEvent(appContext, "200382", "failToprePay", 1);
          }
        } catch (JSONException e) {
          ErrorLogger.log(e);
          CommonUtils.showNetworkError(appContext);
          StatService.onEvent(appContext, "200382", "failToprePay", 1);
        }
      }
    });
  }

  /**
   * 9000 shows a success toast and reloads after 3 s, and 8000 shows a pending toast and reloads
   * after 5 s. Anything else, including a null status from an empty result, shows failure. The
   * delayed reloads are posted on handler, so they run on the main thread.
   */
  private void handlePayResult(String result) {
    PayResult payResult = new PayResult(result);
    String resultStatus = payResult.getResultStatus();
    if (TextUtils.equals(resultStatus, "9000")) {
      CommonUtils.showToast(appContext, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
      handler.postDelayed(() -> loadBottles(false), 3000);
    } else if (TextUtils.equals(resultStatus, "8000")) {
      CommonUtils.showToast(appContext, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
      handler.postDelayed(() -> loadBottles(false), 5000);
    } else {
      CommonUtils.showToast(appContext, "支付失败", Toast.LENGTH_LONG);
    }
  }

  /**
   * Parses the Alipay result string as ';'-separated key={value} segments into the three fields;
   * an empty string leaves all of them null.
   */
  class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
      if (TextUtils.isEmpty(rawResult)) {
        return;
      }
      String[] resultParams = rawResult.split(";");
      for (String resultParam : resultParams) {
        if (resultParam.startsWith("resultStatus")) {
          this.resultStatus = gatValue(resultParam, "resultStatus");
        }
        if (resultParam.startsWith("result")) {
          this.result = gatValue(resultParam, "result");
        }
        if (resultParam.startsWith("memo")) {
          this.memo = gatValue(resultParam, "memo");
        }
      }
    }

    @Override public String toString() {
      return "resultStatus={"
          + resultStatus
          + "};memo={"
          + memo
          + "};result={"
          + result
          + "}";
    }

    /**
     * Returns the text between key={ and the segment's last }; for example, memo={ok} with key
     * memo gives ok.
     */
    private String gatValue(String content, String key) {
      String prefix = key + "={";
      return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
      return resultStatus;
    }
  }
}
