package com.garsato.bean.pub;

/**
 * The maid's chat mode.
 */
public class ChatModeBean {
}
