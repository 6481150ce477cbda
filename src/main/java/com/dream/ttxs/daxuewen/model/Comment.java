/*
 * Holds one rating of an answer as text fields with plain accessors; it is Serializable and has
 * only String fields, so the whole object serializes as it is.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;

/**
 * 评价
 */
public class Comment implements Serializable{
    private String consult_id;  //被评价的回答id
    private String send_user_name;  //评价人姓名
    private String send_user_photo;  //评价人头像
    private String content;  //评价内容
    /**
     * Parsing is left to the caller: Float.parseFloat("4.5") gives 4.5f, while null throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    private String score;  //评分（浮点数文本）
    /**
     * Seconds as text, so for TimeUtil.longToString parse it and multiply by 1000: "1400000000"
     * becomes 1400000000000L.
     */
    private String add_time;  //评价时间（秒）

    public String getConsult_id() {
        return consult_id;
    }

    public void setConsult_id(String consult_id) {
        this.consult_id = consult_id;
    }

    public String getSend_user_name() {
        return send_user_name;
    }

    public void setSend_user_name(String send_user_name) {
        this.send_user_name = send_user_name;
    }

    public String getSend_user_photo() {
        return send_user_photo;
    }

    public void setSend_user_photo(String send_user_photo) {
        this.send_user_photo = send_user_photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
