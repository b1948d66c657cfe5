/* Stand-in for the QQ connect SDK (Tencent open platform): get_user_info answers with a nickname and avatar made from the session's openid (an invalid session gets the API's token error). */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject info = new JSONObject();
        try {
            if (!token.isSessionValid()) {
                info.put("ret", 100016).put("msg", "access token check failed");
            } else {
                info.put("ret", 0).put("msg", "");
                info.put("nickname", "QQ" + token.getOpenId().substring(token.getOpenId().length() - 6));
                info.put("figureurl_qq_2", "http://q.qlogo.cn/qqapp/" + token.getAppId() + "/" + token.getOpenId() + "/100");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(info));
    }
}
