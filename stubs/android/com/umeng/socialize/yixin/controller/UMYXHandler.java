// Stand-in for the Umeng social SDK: Yixin (or Yixin circle, setToCircle) handler; keeps what it is given.
package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {
    private boolean loadingDialog = true;

    public UMYXHandler(Context context, String appId) {
        super(appId, null);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void enableLoadingDialog(boolean enable) {
        loadingDialog = enable;
    }
}
