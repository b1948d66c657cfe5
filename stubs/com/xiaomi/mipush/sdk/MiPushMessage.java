/* Stand-in for Xiaomi MiPush: a pushed message. */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class MiPushMessage {
    private String content, topic, alias, description;

    MiPushMessage(Intent intent) {
        content = intent.getStringExtra("content");
        topic = intent.getStringExtra("topic");
        alias = intent.getStringExtra("alias");
        description = intent.getStringExtra("description");
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }
}
