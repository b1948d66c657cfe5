/*
 * Callback a list screen uses to start sending a gift to a user.
 */
package com.garsato.ui.social.userlist;

public interface GiftListener {
    // 赠送礼物
    void onGiftSend(String nick, String otherUserId);
}
