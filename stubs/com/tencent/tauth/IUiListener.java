/* Stand-in for the QQ connect SDK (Tencent open platform): the result callbacks of sign-in and API calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
