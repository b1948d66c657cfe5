/* Stand-in for the Baidu Mobads SDK: ad keyword settings, kept nowhere. */
package com.baidu.mobads;

public class AdSettings {
    public static void setKey(String[] keys) {
    }
}
