/* Stand-in for Tencent XG push: a clicked (0) or cleared (2) notification. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
    private long actionType;
    private String content, customContent;

    XGPushClickedResult(Intent intent) {
        actionType = intent.getLongExtra("action_type", 0L);
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("custom_content");
    }

    public long getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
