/*
 * Holds one question-and-answer record as a mutable, serializable bean. Its state is read and
 * written only through getter and setter pairs, with no validation and no derived values. Nested
 * data hangs off it: one AnswerOperate object and a list of AnswerUser entries. Serializing an
 * Answer therefore also serializes those nested objects.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情
 */
public class Answer implements Serializable{
    /**
     * Kept apart from question_id. Nothing in this class links the two, so callers must set each
     * one themselves.
     */
    private String id;
    private String user_id;  //答案的 fromid
    private String to_uid;
    private String to_uid_name;//被咨询人姓名
    private String to_uid_photo;//被咨询人图像
    private String question;
    private String question_add;
    private String cat;
    /**
     * Held as plain text like every other scalar field here. No getter or setter parses, trims or
     * checks it.
     */
    private String cnt;
    private String add_time;
    /**
     * is_accept and is_rate are flags stored as Strings. The code gives their values no meaning
     * and accepts any string, including null.
     */
    private String is_accept;
    private String is_rate;//接收你的评价
    private String rate_cnt;
    private String rate_time;
    private String user_photo;
    private String user_name;
    private String user_type;
    /**
     * Starts as null, unlike answer_user, so callers must check getOperate_info() for null before
     * reading add_cnt or answer from it.
     */
    private AnswerOperate operate_info;
    private String question_id;
    /**
     * Starts as an empty list so that a fresh Answer can be iterated without a null check.
     */
    private List<AnswerUser> answer_user = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_uid_name() {
        return to_uid_name;
    }

    public void setTo_uid_name(String to_uid_name) {
        this.to_uid_name = to_uid_name;
    }

    public String getTo_uid_photo() {
        return to_uid_photo;
    }

    public void setTo_uid_photo(String to_uid_photo) {
        this.to_uid_photo = to_uid_photo;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion_add() {
        return question_add;
    }

    public void setQuestion_add(String question_add) {
        this.question_add = question_add;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getIs_accept() {
        return is_accept;
    }

    public void setIs_accept(String is_accept) {
        this.is_accept = is_accept;
    }

    public String getIs_rate() {
        return is_rate;
    }

    public void setIs_rate(String is_rate) {
        this.is_rate = is_rate;
    }

    public String getRate_cnt() {
        return rate_cnt;
    }

    public void setRate_cnt(String rate_cnt) {
        this.rate_cnt = rate_cnt;
    }

    public String getRate_time() {
        return rate_time;
    }

    public void setRate_time(String rate_time) {
        this.rate_time = rate_time;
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

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public AnswerOperate getOperate_info() {
        return operate_info;
    }

    public void setOperate_info(AnswerOperate operate_info) {
        this.operate_info = operate_info;
    }

    /**
     * Returns the held list itself, not a copy, so adding to or removing from the result changes
     * this Answer directly.
     */
    public List<AnswerUser> getAnswer_user() {
        return answer_user;
    }

    /**
     * Stores the given reference as it is. Passing null drops the empty-list default, and later
     * calls to getAnswer_user then return null.
     */
    public void setAnswer_user(List<AnswerUser> answer_user) {
        this.answer_user = answer_user;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }
}
