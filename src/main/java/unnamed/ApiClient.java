package unnamed;

import android.content.Context;

import com.garsato.activity.HttpConfig;
import com.garsato.bean.request.BaseInfoReq;
import com.google.gson.Gson;

/**
 * The old client of the game JSON-RPC server: posts a JSON-RPC body to "maid_app_game/" (the base
 * of RetrofitFactory) and hands the reply text to the callback on the main thread.
 */
public class ApiClient {

    private static final String URL = "http://www.app-server.example/maid_app_game/";

    public static void post(Context context, String json, final ApiCallback callback) {
        HttpHelper.postJson(context, URL, json, new HttpHelper.StringCallback() {
            @Override
            public void onFailure() {
                callback.onFailure("网络连接失败");
            }

            @Override
            public void onSuccess(String responseStr) {
                callback.onSuccess(responseStr);
            }
        });
    }

    /** The gifts the user owns (social.get_gift_list for the device's openid); the raw reply goes to the callback. */
    public static void getOwnedGifts(Context context, ApiCallback callback) {
        BaseInfoReq req = new BaseInfoReq();
        BaseInfoReq.ParamsBean params = new BaseInfoReq.ParamsBean();
        params.setOpenid(HttpConfig.getOpenid(context));
        params.setChannelid("2001");
        req.setParams(params);
        req.setMethod("social.get_gift_list");
        post(context, new Gson().toJson(req), callback);
    }

    /** A pay order (Alipay payType 0, WeChat 1) through GameApi2; the raw reply goes to the callback. */
    public static void createOrder(Context context, int totalFee, String platformId, String tradeBody,
                                   String payFor, int payType, final ApiCallback callback) {
        GameApi2.getPayOrder(platformId, totalFee, tradeBody, payFor, payType, new GameApi2.PayOrderCallback() {
            @Override
            public void onFailure6() {
                callback.onFailure("网络连接失败");
            }

            @Override
            public void onSuccess6(String response) {
                callback.onSuccess(response);
            }
        });
    }
}
