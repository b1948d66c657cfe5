/* Stand-in for the WeChat SDK (com.tencent.mm.opensdk): a sign-in request, plain data. */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
