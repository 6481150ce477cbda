// Stand-in for the Umeng social SDK: UMQQSsoHandler (QQ app id and key); keeps what it is given.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(appId, appKey);
    }
}
