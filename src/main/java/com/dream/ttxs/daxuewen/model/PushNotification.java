/*
 * Holds one pushed message's content, sending time, sender id and type as strings, with accessors
 * that store and return values unchanged.
 */
package com.dream.ttxs.daxuewen.model;

/**
 * 推送消息
 */
public class PushNotification{
    private String content;  //消息内容
    /**
     * Seconds as text, so multiply by 1000 after parsing before passing it to
     * TimeUtil.longToString.
     */
    private String add_time;  //发送时间（秒）
    /**
     * Compared as text, so only exactly "0" marks the system; "00", " 0" or null do not.
     */
    private String from_id;  //发送人id，"0" 表示系统消息
    private String type;  //消息类型

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
