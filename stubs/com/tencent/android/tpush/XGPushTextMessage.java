/* Stand-in for Tencent XG push: a pass-through message. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
    private String customContent;

    XGPushTextMessage(Intent intent) {
        customContent = intent.getStringExtra("custom_content");
    }

    public String getCustomContent() {
        return customContent;
    }
}
