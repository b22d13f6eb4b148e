package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener: the result of a QQ request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
