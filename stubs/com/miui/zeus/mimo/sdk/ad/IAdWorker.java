/* Stand-in for the Xiaomi Mimo ad SDK: an ad worker. */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    boolean isReady();

    void load(String posId);

    void show();
}
