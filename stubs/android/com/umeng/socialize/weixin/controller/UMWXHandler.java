// Stand-in for the Umeng social SDK: WeChat (or WeChat Moments, setToCircle) handler; keeps what it is given.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId) {
        super(appId, null);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
