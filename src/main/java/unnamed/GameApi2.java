package unnamed;

import com.garsato.GarsatoApplication;
import com.garsato.activity.HttpConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay orders of the new screens: an Alipay (payType 0, AliOrder) or WeChat (payType 1, WxOrder)
 * order from the payment server; the raw reply (ret, orderInfo / prepay_id, orderid, createtime)
 * goes to the callback, which starts the payment.
 */
public class GameApi2 {

    public interface PayOrderCallback {
        void onFailure6();

        void onSuccess6(String response);
    }

    public static void getPayOrder(String pid, int totalFee, String tradeBody, String payFor, int payType,
                                   final PayOrderCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", HttpConfig.getOpenid(GarsatoApplication.getAppContext()));
        params.put("channelid", "2001");
        params.put("token", LoginTokenStore.loadToken());
        params.put("pid", pid);
        params.put("total_fee", String.valueOf(totalFee));
        params.put("trade_body", tradeBody);
        params.put("trade_type", "APP");
        params.put("payfor", payFor);
        String act = payType == 0 ? "AliOrder" : "WxOrder";
        HttpHelper.postForm(GarsatoApplication.getAppContext(),
                "http://www.app-server.example/index.php?mod=maidpayment&act=" + act, params,
                new HttpHelper.StringCallback() {
                    @Override
                    public void onFailure() {
                        callback.onFailure6();
                    }

                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess6(response);
                    }
                });
    }

    public static void createOrder(String pid, int totalFee, String tradeBody, String payFor, int payType,
                                   PayOrderCallback callback) {
        getPayOrder(pid, totalFee, tradeBody, payFor, payType, callback);
    }
}
