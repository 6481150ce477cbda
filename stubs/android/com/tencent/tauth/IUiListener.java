// Stand-in for the Tencent QQ SDK: callback of the QQ sign-in and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
