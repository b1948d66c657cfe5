/* Stand-in for the QSBK statistics SDK: holds the device id and reports nothing. */
package com.qiushibaike.statsdk;

public class StatSdk {
    private static final StatSdk INSTANCE = new StatSdk();

    public static StatSdk getInstance() {
        return INSTANCE;
    }

    public void setDeviceId(String deviceId) {
    }
}
