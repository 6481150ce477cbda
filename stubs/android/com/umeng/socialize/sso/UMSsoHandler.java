// Stand-in for the Umeng social SDK: base of the platform handlers; keeps what it is given,
// addToSocialSDK() only marks it added.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
    protected String appId;
    protected String appKey;
    protected String title;
    protected String targetUrl;
    protected boolean toCircle;
    protected boolean addedToSocialSDK;

    protected UMSsoHandler() {
    }

    protected UMSsoHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void addToSocialSDK() {
        addedToSocialSDK = true;
    }
}
