// Stand-in for the Umeng social SDK: common fields of the per-platform share contents.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
    protected String shareContent;
    protected String title;
    protected String targetUrl;
    protected UMImage shareImage;
    protected UMediaObject shareMedia;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }
}
