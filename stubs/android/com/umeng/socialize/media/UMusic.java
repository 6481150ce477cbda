// Stand-in for the Umeng social SDK: music to share; kept as given.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    private final String url;
    private String author;

    public UMusic(String url) {
        this.url = url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
