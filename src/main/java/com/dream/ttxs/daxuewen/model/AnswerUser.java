/*
 * Describes one responder inside an Answer's answer_user list: who replied, what they wrote, and
 * whether the reply is marked accepted. It also carries a nested Comment. Like the other model
 * beans, it is serializable and mutable, and it stores plain Strings with no validation.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;

/**
 * 多人回答，咨询详情
 */
public class AnswerUser implements Serializable{
    private String user_id;   //评论人id
    private String user_photo;   //评论人头像
    private String user_name;   //评论人姓名
    private String cnt;  //评论内容
    private String is_accept;   //是否采纳
    private String user_type;
    /**
     * Separate from the enclosing Answer's id and question_id. Nothing here ties them together.
     */
    private String consult_id;
    /**
     * Starts null until setConsult_comment is called, so readers must check it. When it is set,
     * serializing an AnswerUser also serializes this Comment.
     */
    private Comment consult_comment;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getIs_accept() {
        return is_accept;
    }

    public void setIs_accept(String is_accept) {
        this.is_accept = is_accept;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getConsult_id() {
        return consult_id;
    }

    public void setConsult_id(String consult_id) {
        this.consult_id = consult_id;
    }

    public Comment getConsult_comment() {
        return consult_comment;
    }

    public void setConsult_comment(Comment consult_comment) {
        this.consult_comment = consult_comment;
    }
}
