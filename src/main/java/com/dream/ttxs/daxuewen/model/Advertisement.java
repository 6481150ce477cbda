/*
 * Holds an advertisement's title, image URL and target page URL as strings; each getter returns
 * what its setter stored, unchecked, so null and empty text pass through.
 */
package com.dream.ttxs.daxuewen.model;

/**
 * 广告
 */
public class Advertisement{
    private String title;  //标题
    private String img;  //图片url
    private String url;  //点击打开的网页地址

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
