/* Stand-in for Tencent XG push: a shown notification. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
    private String title, content, customContent;

    XGPushShowedResult(Intent intent) {
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        customContent = intent.getStringExtra("custom_content");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
