/* Stand-in for the GDT (Tencent) ad SDK: how a clicked ad opens (no ad is ever loaded here). */
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default, Inner, Sys
}
