/*
 * Starts WeChat payments through the open SDK. A lazily created singleton registers the app id,
 * and pay builds a signed PayReq from a prepay id and sends it to the WeChat app. sign computes
 * the signature over the same fields the request carries, using sorted key=value pairs, the API
 * key and MD5. The first getInstance call fixes the context; later calls ignore theirs.
 */
package unnamed;

import com.garsato.util.CommonUtils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WechatPayManager {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PAY_PARTNER_ID = "YOUR_PARTNER_ID";
    private static final String KEY = "YOUR_PAY_API_KEY";

    private static WechatPayManager instance;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    /**
     * A null api makes the constructor create one through WXAPIFactory; either way, the app id is
     * registered before the instance is returned.
     */
    private WechatPayManager(Context context, IWXAPI api) {
        if (api == null) {
            // 通过WXAPI工厂，获取IWXAPI的实例
            this.api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        } else {
            this.api = api;
        }
        //将应用的appId注册到微信
        this.api.registerApp(APP_ID);
    }

    public static WechatPayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WechatPayManager.class) {
                if (instance == null) {
                    // Uses the application context so the long-lived singleton does not hold an
                    // activity.
                    context = context.getApplicationContext() != context ?
                            context.getApplicationContext() : context;
                    instance = new WechatPayManager(context, null);
                }
            }
        }
        return instance;
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    //调起微信支付的方法
    public void pay(String prepayId, long timestamp) {
        // The nonce and timestamp are generated once and placed in both the signed map and the
        // request, so the signature covers exactly what is sent.
        final String nonceStr  = CommonUtils.getNonceStr();
        final String timeStamp = CommonUtils.getTimeStamp(timestamp);
        Map<String, String> params = new HashMap<>();
        params.put("appid", APP_ID);
        params.put("partnerid", PAY_PARTNER_ID);
        params.put("prepayid", prepayId);
        // "Sign=WXPay" 是固定字符串
        params.put("package", "Sign=WXPay");
        params.put("noncestr", nonceStr);
        params.put("timestamp", timeStamp);

        // Every field set on the request below must also be in params with the same value, or the
        // signature will not match the request.
        String sign = sign(params);

        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.partnerId = PAY_PARTNER_ID;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";//固定值
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        // 调用微信支付
        api.sendReq(request);
    }

    /**
     * Skips null or empty values, sorts the remaining keys, joins them as key=value with &, then
     * appends &key= and the API key. With the six fields from pay, the order is appid, noncestr,
     * package, partnerid, prepayid, timestamp. The MD5 result is upper-cased, and a null from md5
     * is returned as is.
     */
    private String sign(Map<String, String> params) {
        if (params == null) {
            return null;
        }

        List<String> keys = new ArrayList<>();
        // remove null or empty value
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String val = entry.getValue();
            if (val == null || "".equals(val)) {
                continue;
            }
            keys.add(key);
        }
        // sort by ASCII
        Collections.sort(keys);
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                string.append("&");
            }
            string.append(keys.get(i));
            string.append("=");
            string.append(params.get(keys.get(i)));
        }
        string.append("&key=");
        string.append(KEY);
        String stringSignTemp = string.toString();
        String sign = CommonUtils.md5(stringSignTemp);
        if (sign == null) {
            return sign;
        }
        return sign.toUpperCase();
    }

    public IWXAPI getApi() {
        return api;
    }
}
