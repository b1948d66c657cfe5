/*
 * Shows the meet-love matching screen. On creation it fills two marquees with random phrase pairs,
 * requests the user's match profile and then the top-three ranking, and reveals the main view when
 * the ranking arrives. A match request uses a free card first, then a paid card, and opens the
 * purchase dialog when neither is left. Purchases go through Alipay, whose blocking SDK call runs
 * on a worker thread and reports back through PayHandler, or through WeChat, whose success arrives
 * as an EventBus TextHolder event. Card counts, the chosen match sex and the user's own avatar and
 * nick are fields shared by these flows.
 */
package com.garsato.ui.dailyaction.meetlove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.dailyaction.meetlove.MatchBean;
import com.garsato.bean.dailyaction.meetlove.MatchDataBean;
import com.garsato.bean.dailyaction.meetlove.MatchRankBean;
import com.garsato.bean.pub.BannedInfoBean;
import com.garsato.ui.homepage.BannedDialog;
import com.garsato.ui.social.SocialEditProfileActivity;
import com.garsato.ui.vip.VipActivity;
import com.garsato.widget.AlwaysMarqueeTextView;
import com.garsato.widget.LoadingView;
import com.garsato.widget.PayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionEntryEvent;
import unnamed.ApiParams;
import unnamed.LoginTokenStore;
import unnamed.BaseEntityObserver;
import unnamed.BaseSessionActivity;
import com.garsato.util.CommonUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameApi2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.RetrofitFactory;
import unnamed.TextHolder;
import unnamed.ToastUtils;
import unnamed.WechatPayManager;

public class MeetLoveActivity extends BaseSessionActivity {

  @BindView(R.id.meet_love_iv_vip) ImageView mVipImage;
  @BindView(R.id.meet_iv_gender) ImageView mGenderImage;
  @BindView(R.id.meet_tv_gender) TextView mGenderText;
  @BindView(R.id.meet_tv_age) TextView mAgeText;
  @BindView(R.id.meet_tv_constellation) TextView mConstellationText;
  @BindView(R.id.meet_tv_location) TextView mLocationText;
  @BindView(R.id.meet_rg_match_sex) RadioGroup mMatchSex;
  @BindView(R.id.meet_marquee_one) AlwaysMarqueeTextView mMarqueeOne;
  @BindView(R.id.meet_marquee_two) AlwaysMarqueeTextView mMarqueeTwo;
  @BindView(R.id.meet_love_first_civ_left) CircleImageView mFirstCivLeft;
  @BindView(R.id.meet_love_first_civ_right) CircleImageView mFirstCivRight;
  @BindView(R.id.meet_love_second_civ_left) CircleImageView mSecondCivLeft;
  @BindView(R.id.meet_love_second_civ_right) CircleImageView mSecondCivRight;
  @BindView(R.id.meet_love_third_civ_left) CircleImageView mThirdCivLeft;
  @BindView(R.id.meet_love_third_civ_right) CircleImageView mThirdCivRight;
  @BindView(R.id.meet_love_first_intimacy) TextView mFirstTv;
  @BindView(R.id.meet_love_second_intimacy) TextView mSecondTv;
  @BindView(R.id.meet_love_third_intimacy) TextView mThirdTv;
  @BindView(R.id.meet_tv_free_match_card) TextView mFreeMeetCard;
  @BindView(R.id.meet_tv_pay_match_card) TextView mPayMeetCard;
  @BindView(R.id.meet_love_ll_loading) LoadingView mLoadingView;
  @BindView(R.id.meet_love_sv_main) NestedScrollView mMainView;

  /**
   * Holds this same activity. It is set in initFields, which must run before any request that
   * reads the token or shows a message.
   */
  private Activity activity;
  /**
   * Sex value sent with each match request. It stays 0 until the radio group listener installed by
   * loadMatchData sees a change.
   */
  private int matchSex;
  /**
   * Created on the main thread in initFields, so results posted from the Alipay worker thread are
   * handled on the main thread.
   */
  private PayHandler payHandler;
  private SharedPreferences preferences;
  private MeetLoveMatchDialog matchDialog;
  private PayDialog payDialog;
  private String myHeadshow, myNick;
  /**
   * Local card counts set from the profile response. startMatch takes from the free count before
   * the paid count.
   */
  private int freeCardCount, paidCardCount;
  /**
   * Cards the chosen purchase option will add. It is set when payment starts and added to the paid
   * count by wepaySuccess.
   */
  private int pendingCardCount;
  /**
   * Last profile response. wepaySuccess updates the paid count inside it, so it must have arrived
   * before that event.
   */
  private MatchDataBean matchData;
  /**
   * Cached once in initFields for the purchase dialog. requestWechatOrder checks installation
   * again when it runs.
   */
  private boolean wechatInstalled;
  /**
   * Zero-based index into CONSTELLATIONS. A response value of 0 or less keeps the previous index,
   * which starts at 0.
   */
  private int constellationIndex;
  /**
   * Created anew by each showMatchLoading call and dismissed by every outcome of startMatch's
   * request.
   */
  private AlertDialog loadingDialog;

  /**
   * 预定义的匹配暧昧语
   */
  private static String[] matchPhrasesLeft = {
      "我不会泡你的，但我会追你的",
      "你喜欢我就说，你不说我怎么知道你喜欢啊~",
      "来块西瓜，然而我只想与你分享它的甜",
      "表面看起来是针锋相对，实际上打情骂俏",
      "你之所暗恋其他人，那是因为我还未出现"};

  /**
   * initMarquee indexes each array with indices drawn from the other's length, so both arrays need
   * the same length, five phrases each.
   */
  private static String[] matchPhrasesRight = {
      "感觉你好熟悉哦~我们是不是梦里相见过",
      "如果你主动点，或许我们就会故事哦~",
      "妹子，我会看相的哦~看你手相是五行缺少我这么优秀的人",
      "好巧哦~竟然在这里遇到你，那就聊聊吧~",
      "你长得真好看，如果配上这么好的我就更完美啦~"};


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.meet_love_activity);
    ButterKnife.bind(this);
    // initFields must run before any request, because the request callbacks use activity and
    // payHandler.
    initFields();
    initMarquee();
    loadMatchData(false);
  }


  private void initFields() {
    activity = this;
    wechatInstalled = WechatPayManager.getInstance(activity).isWxInstalled();
    preferences = activity.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
    payHandler = new MeetLoveActivity.PayHandler(activity);
  }


  private void initMarquee() {
    // Math.random() is in [0, 1), so with five phrases each index falls in 0..4.
    int l = (int) (Math.random() * matchPhrasesLeft.length);
    int r = (int) (Math.random() * matchPhrasesRight.length);
    // Equal indices are moved apart so each marquee shows two different phrases. For example, l =
    // 2 and r = 2 gives r = 3, and l = 4 and r = 4 wraps r to 0.
    if (l == r) {
      r++;
      r = r % matchPhrasesRight.length;
    }
    // The first marquee pairs left phrases l and r, and the second pairs right phrases r and l.
    mMarqueeOne.setText(matchPhrasesLeft[l] + "       " + matchPhrasesLeft[r]);
    mMarqueeTwo.setText(matchPhrasesRight[r] + "       " + matchPhrasesRight[l]);
  }


  /**
   * Turns on EventBus registration in the base activity so wepaySuccess receives events.
   */
  @Override protected boolean usesEventBus() {
    return true;
  }


  @Override protected void onDestroy() {
    super.onDestroy();
    // Dialogs still open are dismissed so they do not outlive the activity.
    if (matchDialog != null && matchDialog.isAdded()) matchDialog.dismiss();
    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
  }


  /**
   * 点击交互
   */
  @OnClick public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ib_back:
        finish();
        break;
      case R.id.meet_love_iv_vip:
        startActivity(new Intent(activity, VipActivity.class));
        break;
      case R.id.meet_love_btn_to_match:
        startMatch();
        break;
      case R.id.pay_meet_card:
        showBuyCardDialog();
        break;
      case R.id.meet_love_btn_to_profile:
        onProfileClick();
        break;
      case R.id.meet_love_show_rank:
        startActivity(new Intent(activity, MeetLoveRankingsActivity.class));
        break;
    }
  }


  /**
   * Only the text "wepay success" counts. It adds pendingCardCount to the paid count held in
   * matchData, clears the pending count so a repeated event adds nothing, and updates the label.
   * startMatch reads paidCardCount, which this handler leaves as is.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void wepaySuccess(TextHolder event) {
    if ("wepay success".equals(event.getText())) {
      matchData.setPaid_card(matchData.getPaid_card() + pendingCardCount);
      pendingCardCount = 0;
      mPayMeetCard.setText(DeviceUtils.formatCount(matchData.getPaid_card()));
    }
  }


  private void onProfileClick() {
    SharedPreferences preferences = activity.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
    // A missing can_visit value reads as 0. That blocks entry and shows block_toast, or the
    // default maintenance text when block_toast is missing too.
    int canTalk = preferences.getInt("can_visit", 0);
    String blockToast = preferences.getString("block_toast", "爱聊维护中");
    if (canTalk == 0) {
      ToastUtils.showToast(blockToast);
    } else {
      checkBanStatus();
    }
  }


  /**
   * 检查是否被封
   */
  private void checkBanStatus() {
    // Asks the server for the user's ban state before leaving for the profile flow.
    RetrofitFactory.getInstance().getApi().getBannedInfo(ApiParams.bannedInfoParams())
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseEntityObserver<BannedInfoBean>() {
          @Override protected void onSuccess(BannedInfoBean infoBean) {
            int banDays = infoBean.getBan_day();
            // A nonzero ban day count opens BannedDialog with the days and unlock time. Zero gets
            // the socket from the application, posts the dismiss event for the action entry screen
            // and finishes this activity.
            if (banDays != 0) {
              BannedDialog dialog = new BannedDialog();
              Bundle bundle = new Bundle();
              bundle.putInt("banned_days", banDays);
              bundle.putLong("unlock_time", infoBean.getBlocktime());
              dialog.setArguments(bundle);
              dialog.show(getSupportFragmentManager(), "BannedDialog");
            } else {
              ((GarsatoApplication) activity.getApplication()).getSocket();
              EventBus.getDefault().post(new ActionEntryEvent("ActionEntry dismiss"));
              finish();
            }
          }
        });
  }


  /**
   * 请求匹配数据
   * @param isRefresh 是否是刷新内容
   */
  private void loadMatchData(final boolean isRefresh) {
    // On first load the loading view runs until the ranking response arrives. On a refresh it is
    // stopped right after the request is sent.
    mLoadingView.start();
    RetrofitFactory.getInstance().getApi().getMatchData(ApiParams.matchDataParams(LoginTokenStore.loadToken()))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseEntityObserver<MatchDataBean>() {
          @Override protected void onSuccess(final MatchDataBean data) {
            // Kept for wepaySuccess, which adds purchased cards to this object.
            matchData = data;
            // vip相关
            if (!data.isIsvip()) {
              mVipImage.setImageResource(R.drawable.social_profile_ic_open_vip);
            } else {
              mVipImage.setImageResource(R.drawable.social_profile_ic_vip_enable);
            }
            // 匹配卡相关
            freeCardCount = data.getFree_card();
            mFreeMeetCard.setText(String.valueOf(freeCardCount));
            paidCardCount = data.getPaid_card();
            mPayMeetCard.setText(DeviceUtils.formatCount(paidCardCount));
            // 性别角标
            if (data.getSex() == 0) {
              mGenderImage.setImageResource(R.drawable.social_profile_ic_gender_female);
              mGenderText.setText("女");
            } else {
              mGenderImage.setImageResource(R.drawable.social_profile_ic_gender_male);
              mGenderText.setText("男");
            }
            // 年龄角标
            mAgeText.setText(String.valueOf(data.getAge()));
            // 星座角标
            if (data.getConstellation() > 0) constellationIndex = data.getConstellation() - 1;
            // Example: constellation 3 gives index 2. A value of 0 keeps the last index, so on
            // first load the label shows the first entry.
            mConstellationText.setText(SocialEditProfileActivity.CONSTELLATIONS[constellationIndex]);
            // 所在城市
            if ("".equals(data.getCity())) {
              mLocationText.setText("未知");
            } else {
              mLocationText.setText(data.getCity());
            }
            // 匹配性别
            mMatchSex.setOnCheckedChangeListener((group, checkedId) -> {
              switch (checkedId) {
                case R.id.meet_love_match_opposite_sex:
                  if (data.getSex() == 0) {
                    matchSex = 1;
                  } else {
                    matchSex = 0;
                  }
                  break;
                case R.id.meet_love_match_same_sex:
                  if (data.getSex() == 0) {
                    matchSex = 0;
                  } else {
                    matchSex = 1;
                  }
                  break;
              }
            });
            // 暂存头像、昵称
            myHeadshow = data.getHeadshow();
            myNick = data.getNick();
          }
        });
    // Only the first load fetches the ranking, whose callback reveals the main view. A refresh
    // after payment only updates the profile and card counts.
    if (!isRefresh) {
      loadMatchRanking();
    } else {
      mLoadingView.stop();
    }
  }


  /**
   * 开始匹配
   */
  private void startMatch() {
    // The loading dialog must exist before the request, because every callback below dismisses it.
    showMatchLoading();
    RetrofitFactory.getInstance().getApi().match(ApiParams.matchParams(matchSex, LoginTokenStore.loadToken()))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseEntityObserver<MatchBean>() {
          @Override protected void onSuccess(MatchBean bean) {
            loadingDialog.dismiss();
            matchDialog = new MeetLoveMatchDialog();
            Bundle bundle = new Bundle();
            bundle.putString("opHeadshow", bean.getHeadshow());
            bundle.putString("opNick", bean.getNick());
            bundle.putString("myHeadshow", myHeadshow);
            bundle.putString("myNick", myNick);
            bundle.putInt("userId", bean.getUserid());
            if (bean.isIs_vip()) {
              bundle.putInt("isVip", 1);
            } else {
              bundle.putInt("isVip", 0);
            }
            matchDialog.setArguments(bundle);
            matchDialog.show(getSupportFragmentManager(), "MeetLoveMatchDialog");
            // A card is taken only after a successful match, free cards first. Example: free 0 and
            // paid 2 leaves paid 1. With both at 0, the match dialog still shows and the purchase
            // dialog opens as well.
            if (freeCardCount > 0) {
              freeCardCount--;
              mFreeMeetCard.setText(String.valueOf(freeCardCount));
            } else if (paidCardCount > 0) {
              paidCardCount--;
              mPayMeetCard.setText(String.valueOf(paidCardCount));
            } else {
              showBuyCardDialog();
            }
          }


          // Each failure path calls the base handler first and then closes the loading dialog, so
          // the screen is not left blocked.
          @Override protected void onFailWithData(MatchBean bean, String msg) {
            super.onFailWithData(bean, msg);
            loadingDialog.dismiss();
          }


          @Override protected void onFailWithCode(int code, String msg) {
            super.onFailWithCode(code, msg);
            loadingDialog.dismiss();
          }


          @Override public void onError(Throwable e) {
            super.onError(e);
            loadingDialog.dismiss();
          }
        });
  }


  /**
   * 开始匹配时出现匹配loading
   */
  private void showMatchLoading() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
    View view = View.inflate(this, R.layout.dialog_matchload, null);
    loadingDialog = builder.create();
    // The title feature must be requested before show(), which creates the window.
    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    loadingDialog.setCanceledOnTouchOutside(false);
    loadingDialog.show();
    // Content is set after show() because AlertDialog installs its own layout when first shown,
    // which would replace a view set earlier.
    loadingDialog.setContentView(view);
  }


  /**
   * 请求匹配排名数据
   */
  private void loadMatchRanking() {
    // Up to the first three entries fill slots, in order. An empty list leaves all three slots as
    // laid out.
    RetrofitFactory.getInstance().getApi().getMatchRank(ApiParams.matchRankParams(LoginTokenStore.loadToken(), 0))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseEntityObserver<MatchRankBean>() {
          @Override protected void onSuccess(final MatchRankBean bean) {
            List<MatchRankBean.RankingBean> list = bean.getRanking();
            switch (Math.min(list.size(), 3)) {
              case 3:
                // Each entry puts the other user's avatar on the left and the user's own on the
                // right, with the intimacy value as text. A null entry leaves its slot as laid
                // out.
                MatchRankBean.RankingBean rank1 = list.get(0);
                if (rank1 != null) {
                  Glide.with(activity).load(rank1.getOpuser_headshow()).into(mFirstCivLeft);
                  Glide.with(activity).load(rank1.getUser_headshow()).into(mFirstCivRight);
                  mFirstTv.setText(String.valueOf(rank1.getIntimacy()));
                }
                MatchRankBean.RankingBean rank2 = list.get(1);
                if (rank2 != null) {
                  Glide.with(activity).load(rank2.getOpuser_headshow()).into(mSecondCivLeft);
                  Glide.with(activity).load(rank2.getUser_headshow()).into(mSecondCivRight);
                  mSecondTv.setText(String.valueOf(rank2.getIntimacy()));
                }
                MatchRankBean.RankingBean rank3 = list.get(2);
                if (rank3 != null) {
                  Glide.with(activity).load(rank3.getOpuser_headshow()).into(mThirdCivLeft);
                  Glide.with(activity).load(rank3.getUser_headshow()).into(mThirdCivRight);
                  mThirdTv.setText(String.valueOf(rank3.getIntimacy()));
                }
                break;
              case 2:
                MatchRankBean.RankingBean rank11 = list.get(0);
                if (rank11 != null) {
                  Glide.with(activity).load(rank11.getOpuser_headshow()).into(mFirstCivLeft);
                  Glide.with(activity).load(rank11.getUser_headshow()).into(mFirstCivRight);
                  mFirstTv.setText(String.valueOf(rank11.getIntimacy()));
                }
                MatchRankBean.RankingBean rank22 = list.get(1);
                if (rank22 != null) {
                  Glide.with(activity).load(rank22.getOpuser_headshow()).into(mSecondCivLeft);
                  Glide.with(activity).load(rank22.getUser_headshow()).into(mSecondCivRight);
                  mSecondTv.setText(String.valueOf(rank22.getIntimacy()));
                }
                break;
              case 1:
                MatchRankBean.RankingBean rank111 = list.get(0);
                if (rank111 != null) {
                  Glide.with(activity).load(rank111.getOpuser_headshow()).into(mFirstCivLeft);
                  Glide.with(activity).load(rank111.getUser_headshow()).into(mFirstCivRight);
                  mFirstTv.setText(String.valueOf(rank111.getIntimacy()));
                }
                break;
              default:
                break;
            }
            // These two steps run only on success, so a failed ranking request changes neither.
            mLoadingView.stop();
            mMainView.setVisibility(View.VISIBLE);
          }
        });
  }


  /**
   * 显示购买匹配卡的dialog
   */
  private void showBuyCardDialog() {
    // The configs JSON lists three purchase options shown in the dialog. The listener receives the
    // chosen option's card id and pay type.
    payDialog = new PayDialog.PayDialogBuilder(this, this).setWechatAvailable(wechatInstalled).setTitle("购买匹配卡")
        .setConfigs("[{\"id\":1,\"time\":\"购5送2\",\"discount\":1,\"tag\":2,\"end\":\"\",\"normalMoney\":\"4.0\",\"discountMoney\":\"4.0\",\"tip\":\"\"},{\"id\":2,\"time\":\"购3送1\",\"discount\":1,\"tag\":0,\"end\":\"\",\"normalMoney\":2.5,\"discountMoney\":\"2.5\",\"tip\":\"\"},{\"id\":3,\"time\":\"1张次数卡\",\"discount\":0,\"tag\":0,\"end\":\"\",\"normalMoney\":1.0,\"discountMoney\":\"1.0\",\"tip\":\"\"}]")
        .setPayListener(new PayDialog.PayListener() {
          @Override public void onPayRequested(View view, int cardId, String cardName, int payType) {
            // Card id 100 sets one pending card, 250 sets four and 400 sets seven. Any other id
            // leaves the previous pending count.
            switch (cardId) {
              case 100:
                pendingCardCount = 1;
                break;
              case 250:
                pendingCardCount = 4;
                break;
              case 400:
                pendingCardCount = 7;
                break;
            }
            // Pay type 0 goes to Alipay and any other value goes to WeChat. Both receive the same
            // method id.
            if (payType == 0) {
              requestAlipayOrder(cardId, cardName, "29");
            } else {
              requestWechatOrder(cardId, cardName, "29");
            }
            // The dialog closes as soon as ordering starts. Later outcomes are reported only by
            // toasts.
            payDialog.dismiss();
          }
        }).create();
    payDialog.show();
  }


  /**
   * 请求支付宝支付的订单信息
   * @param cardName 卡名称
   */
  private void requestAlipayOrder(int cardId, String cardName, String methodId) {
    // A card id of 0 is sent as a count of 1, and any other id is sent unchanged.
    int count = cardId == 0 ? 1 : cardId;
    GameApi2.getPayOrder("", count,
        "聊天女仆" + cardName + "会员增值服务",
        methodId, 0, new GameApi2.PayOrderCallback() {
          @Override public void onSuccess6(String response) {
            try {
              JSONObject object = new JSONObject(response);
              int ret = object.getInt("ret");
              // A ret of 0 carries orderInfo, which is handed to the SDK. Any other ret, or JSON
              // that fails to parse, ends with a toast and no payment.
              if (ret == 0) {
                String orderInfo = object.getString("orderInfo");
                CommonUtils.showToast(activity, "下单成功，开始支付", Toast.LENGTH_SHORT);
                payByAlipay(orderInfo);
              } else {
                CommonUtils.showToast(activity, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
              }
            } catch (JSONException e) {
              ErrorLogger.log(e);
              CommonUtils.showNetworkError(activity);
            }
          }


          @Override public void onFailure6() {
            CommonUtils.showNetworkError(activity);
          }
        });
  }


  /**
   * 支付宝支付
   * @param orderInfo 订单信息
   */
  private void payByAlipay(final String orderInfo) {
    // PayTask.pay blocks until the user finishes, so it runs on a new thread. The raw result
    // string is posted to payHandler with what set to 0.
    Thread payThread = new Thread(() -> {
      PayTask alipay = new PayTask(MeetLoveActivity.this);
      String result = alipay.pay(orderInfo, true);
      Message msg = new Message();
      msg.what = 0;
      msg.obj = result;
      payHandler.sendMessage(msg);
    });
    payThread.start();
  }


  /**
   * 处理支付结果
   */
  private void handlePayResult(String rawResult) {
    PayResult payResult = new PayResult(rawResult);
    String resultStatus = payResult.getResultStatus();
    // A status of 9000 shows a success toast and 8000 a still-confirming toast. Each then reloads
    // the profile and card counts with isRefresh true, after 3 or 5 seconds. Any other status
    // shows the failure toast.
    if (resultStatus.equals("9000")) {
      CommonUtils.showToast(activity, "支付成功，请耐心等待处理结果", Toast.LENGTH_LONG);
      payHandler.postDelayed(() -> loadMatchData(true), 3000);
    } else if (resultStatus.equals("8000")) {
      CommonUtils.showToast(activity, "支付结果确认中，请耐心等待处理结果", Toast.LENGTH_LONG);
      payHandler.postDelayed(() -> loadMatchData(true), 5000);
    } else {
      CommonUtils.showToast(activity, "支付失败", Toast.LENGTH_LONG);
    }
  }


  /**
   * 使用微信支付
   * @param cardName 卡名称
   */
  private void requestWechatOrder(int cardId, String cardName, String methodId) {
    // Checked at call time rather than through the cached field. Without WeChat no order is
    // placed.
    if (!WechatPayManager.getInstance(activity).isWxInstalled()) {
      // The preference flag makes the statistics event fire once per app data, not once per
      // attempt.
      if (!preferences.getBoolean("vip_no_wechat_record", false)) {
        StatService.onEvent(activity, "200370", "noWecahtNoPay", 1);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("vip_no_wechat_record", true);
        editor.apply();
      }
      CommonUtils.showToast(activity, "没有安装微信，无法完成支付", Toast.LENGTH_LONG);
      return;
    }
    // Unlike the Alipay path, the card id is sent as the count even when it is 0.
    GameApi2.getPayOrder("", cardId,
        "聊天女仆" + cardName + "会员增值服务",
        methodId, 1, new GameApi2.PayOrderCallback() {
          @Override public void onSuccess6(String response) {
            CommonUtils.log("wechat->" + response);
            try {
              JSONObject object = new JSONObject(response);
              int ret = object.getInt("ret");
              if (ret == 0) {
                String prepayId = object.getString("prepay_id");
                String orderId = object.getString("orderid");
                Long time = object.getLong("createtime");
                // The prepay and order ids are stored before payment starts. This callback does
                // not wait for the payment outcome.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("wechat_prepay_id", prepayId);
                editor.putString("wechat_order_id", orderId);
                editor.apply();
                CommonUtils.showToast(activity, "下单成功，开始支付", Toast.LENGTH_SHORT);
                WechatPayManager.getInstance(activity).pay(prepayId, time);
              } else {
                CommonUtils.showToast(activity, "连接失败，暂时无法支付", Toast.LENGTH_SHORT);
                StatService.onEvent(activity, "200382", "failToprePay", 1);
              }
            } catch (JSONException e) {
              ErrorLogger.log(e);
              CommonUtils.showNetworkError(activity);
              StatService.onEvent(activity, "200382", "failToprePay", 1);
            }
          }


          @Override public void onFailure6() {
            CommonUtils.showNetworkError(activity);
            StatService.onEvent(activity, "200382", "failToprePay", 1);
          }
        });
  }


  /**
   * 支付宝支付结果封装
   */
  class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * The raw result is split on ';' into parts shaped key={value}, and each part is matched by
     * its key prefix. An empty input leaves every field null.
     */
    public PayResult(String rawResult) {
      if (TextUtils.isEmpty(rawResult)) return;
      String[] resultParams = rawResult.split(";");
      for (String resultParam : resultParams) {
        if (resultParam.startsWith("resultStatus")) {
          resultStatus = extractValue(resultParam, "resultStatus");
        }
        if (resultParam.startsWith("result")) {
          result = extractValue(resultParam, "result");
        }
        if (resultParam.startsWith("memo")) {
          memo = extractValue(resultParam, "memo");
        }
      }
    }


    @Override public String toString() {
      return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result
          + "}";
    }


    /**
     * Returns the text between key={ and the last closing brace. For example, "memo={done}" with
     * key memo gives "done".
     */
    private String extractValue(String content, String key) {
      String prefix = key + "={";
      return content.substring(content.indexOf(prefix)
          + prefix.length(), content.lastIndexOf("}"));
    }


    /**
     * Null when the raw result was empty or had no resultStatus part.
     */
    public String getResultStatus() {
      return resultStatus;
    }
  }

  /**
   * 支付处理的handler
   */
  static class PayHandler extends Handler {

    /**
     * The weak reference lets the activity be collected while a payment is pending. A message that
     * arrives after that is dropped.
     */
    WeakReference<Activity> activityRef;


    public PayHandler(Activity activity) {
      activityRef = new WeakReference<>(activity);
    }


    /**
     * Only what 0, the Alipay result, is handled, and msg.obj must be the raw result string.
     */
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      MeetLoveActivity payAlipayActivity = (MeetLoveActivity) activityRef.get();
      if (payAlipayActivity != null) {
        switch (msg.what) {
          case 0:
            payAlipayActivity.handlePayResult(msg.obj.toString());
            break;
        }
      }
    }
  }

}
