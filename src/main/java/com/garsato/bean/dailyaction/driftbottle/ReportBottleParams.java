package com.garsato.bean.dailyaction.driftbottle;

import com.garsato.bean.common.CommonTokenParams;

/**
 * 举报某个纸条
 */

public class ReportBottleParams extends CommonTokenParams {

    private int bottleid;
    private int event;

    public int getBottleid() {
        return bottleid;
    }

    public void setBottleid(int bottleid) {
        this.bottleid = bottleid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
