/*
 * Holds a tool entry's title, icon URL and page URL as strings; accessors store and return values
 * unchanged, with no checks on null or empty text.
 */
package com.dream.ttxs.daxuewen.model;

/**
 * 应用 / 工具
 */
public class App{
    private String title;  //标题
    private String img;  //图标url
    private String url;  //打开的网页地址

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
