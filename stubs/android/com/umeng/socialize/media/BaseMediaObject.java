// Stand-in for the Umeng social SDK: common fields of the media items (image, music, video, page).
package com.umeng.socialize.media;

public abstract class BaseMediaObject implements UMediaObject {
    protected String title;
    protected String targetUrl;
    protected String thumbUrl;
    protected UMImage thumbImage;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setThumb(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumb(UMImage thumbImage) {
        this.thumbImage = thumbImage;
    }
}
