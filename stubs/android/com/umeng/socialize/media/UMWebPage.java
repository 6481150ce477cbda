// Stand-in for the Umeng social SDK: web page to share; kept as given.
package com.umeng.socialize.media;

public class UMWebPage extends BaseMediaObject {
    private final String url;
    private String description;

    public UMWebPage(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
