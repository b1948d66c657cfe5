/* Stand-in for the GDT (Tencent) ad SDK: when an app download asks for confirmation (no ad is ever loaded here). */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default, NOConfirm
}
