// Stand-in for the Umeng social SDK: QZoneSsoHandler (QQ app id and key); keeps what it is given.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(appId, appKey);
    }
}
