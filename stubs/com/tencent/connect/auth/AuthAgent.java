/* Stand-in for the QQ connect SDK (Tencent open platform): the sign-in agent; a() gives the common request parameters of the session. */
package com.tencent.connect.auth;

import android.os.Bundle;

public class AuthAgent {
    private final QQToken token;

    public AuthAgent(QQToken token) {
        this.token = token;
    }

    protected Bundle a() {
        Bundle params = new Bundle();
        params.putString("oauth_consumer_key", token.getAppId());
        params.putString("openid", token.getOpenId());
        params.putString("access_token", token.getAccessToken());
        return params;
    }
}
