/* Stand-in for the Xiaomi Mimo ad SDK: ad kinds. */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_INTERSTITIAL, AD_REWARDED_VIDEO
}
