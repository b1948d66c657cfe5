package com.garsato.bean.dailyaction.driftbottle;

/**
 * A picked voice bottle.
 */
public class GetVoiceBottleBean {
}
