/*
 * Holds a consultant's profile as received: identity, counts, title and level, consultation
 * category and price, contact, signature, school and major, each as text, plus a list of GoodAt
 * areas and a label string. Accessors store and return values unchanged, with no checks. The class
 * is Serializable, and writing an instance also writes its good_at entries; that works because
 * GoodAt is Serializable and the default list is an ArrayList, and any list passed to setGood_at
 * must be serializable as well.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 咨询师
 */
public class Consultant implements Serializable{
    private String id;  //咨询师id
    private String nick_name;  //昵称
    private String photo;  //头像url
    private String user_type;  //用户类型id
    /**
     * Counts such as this one arrive as text: Integer.parseInt("12") gives 12, while null or empty
     * text throws, so the caller must parse with that in mind.
     */
    private String flower;  //鲜花数
    private String level_name;  //头衔
    private String level;  //等级
    private String answer_num;  //回答数
    private String comment_num;  //评说数
    private String score_num;  //评分数
    private String consult_name;  //咨询类别名称
    /**
     * Held as text like the counts; nothing here fixes its format, so callers parse or display it
     * as it comes.
     */
    private String consult_price;  //咨询价格
    private String contact;  //联系方式
    private String sign;  //签名
    private String school_name;  //学校名称
    /**
     * Each id and its name (school_id with school_name, major_id with major_name) has its own
     * setter, so nothing keeps a pair matching; setting one leaves the other unchanged.
     */
    private String school_id;  //学校id
    private String major_name;  //专业名称
    private String major_id;  //专业id
    /**
     * Starts as an empty list, so callers can iterate without a null check until
     * setGood_at replaces it; passing null through that setter brings the null back.
     */
    private List<GoodAt> good_at = new ArrayList<GoodAt>();  //擅长领域
    /**
     * No code here derives it from good_at: it stays null until setGoodAtLabel is called, and
     * replacing or editing good_at afterwards does not update it.
     */
    private String goodAtLabel;  //擅长领域名称拼成的标签，只在客户端使用

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(String answer_num) {
        this.answer_num = answer_num;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getScore_num() {
        return score_num;
    }

    public void setScore_num(String score_num) {
        this.score_num = score_num;
    }

    public String getConsult_name() {
        return consult_name;
    }

    public void setConsult_name(String consult_name) {
        this.consult_name = consult_name;
    }

    public String getConsult_price() {
        return consult_price;
    }

    public void setConsult_price(String consult_price) {
        this.consult_price = consult_price;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getMajor_name() {
        return major_name;
    }

    public void setMajor_name(String major_name) {
        this.major_name = major_name;
    }

    public String getMajor_id() {
        return major_id;
    }

    public void setMajor_id(String major_id) {
        this.major_id = major_id;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this consultant.
     */
    public List<GoodAt> getGood_at() {
        return good_at;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show
     * through getGood_at.
     */
    public void setGood_at(List<GoodAt> good_at) {
        this.good_at = good_at;
    }

    public String getGoodAtLabel() {
        return goodAtLabel;
    }

    public void setGoodAtLabel(String goodAtLabel) {
        this.goodAtLabel = goodAtLabel;
    }
}
