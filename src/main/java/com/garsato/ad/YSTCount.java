package com.garsato.ad;

import com.garsato.GarsatoApplication;
import com.garsato.util.AllAdCount;

/**
 * 《广告》YST广告各阶段统计 (5 下载完成, 6 安装完成): logged through the app's ad process log.
 */
public class YSTCount {

    private static YSTCount instance = null;

    public static YSTCount getInstance() {
        if (instance == null) {
            instance = new YSTCount();
        }
        return instance;
    }

    /** Logs that an ad of this kind reached stage {@code process}; the ad log has no field for {@code extra}. */
    public void count(int kind, int process, int extra) {
        AllAdCount.getInstance(GarsatoApplication.getAppContext()).uploadLog(kind, process);
    }
}
