// Stand-in for the Umeng social SDK: share settings of a service; only keeps what it is given.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
    private boolean shareMail;
    private boolean shareSms;
    private final Map<Class<?>, UMSsoHandler> ssoHandlers = new LinkedHashMap<Class<?>, UMSsoHandler>();
    private List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();
    private final Set<SHARE_MEDIA> removedPlatforms = EnumSet.noneOf(SHARE_MEDIA.class);

    public void setShareMail(boolean shareMail) {
        this.shareMail = shareMail;
    }

    public void setShareSms(boolean shareSms) {
        this.shareSms = shareSms;
    }

    /** One handler per handler class; a later one replaces the earlier. */
    public void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getClass(), handler);
        }
    }

    public void setPlatformOrder(SHARE_MEDIA... order) {
        platformOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(order));
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        removedPlatforms.addAll(Arrays.asList(platforms));
    }
}
