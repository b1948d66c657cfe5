package com.garsato.bean.pub;

import java.util.List;

/**
 * The chat modes the user has unlocked.
 */
public class OtherChatModeBean {
    private List<Integer> channelid_arr;

    public List<Integer> getChannelid_arr() {
        return channelid_arr;
    }
}
