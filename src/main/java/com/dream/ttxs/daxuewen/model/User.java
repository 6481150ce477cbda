/*
 * Holds the signed-in user's account and profile as text fields plus a GoodAt list, with accessors
 * that store and return values unchanged. Unlike Consultant it is not Serializable. Flags and
 * amounts such as is_consult, coin and score are strings, so callers compare or parse them
 * themselves.
 */
package com.dream.ttxs.daxuewen.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息（当前登录用户）
 */
public class User{
    private String id;  //用户id
    private String user_name;  //账号（手机注册时为手机号）
    /**
     * Stays null on a newly built User until setPwd is called; getPwd returns the string exactly
     * as stored.
     */
    private String pwd;  //密码，只在客户端保存，服务器不下发
    private String nick_name;  //昵称
    private String photo;  //头像url
    /**
     * A text flag: "1".equals(getIs_consult()) is true only for exactly "1", and false for null,
     * "0" or " 1".
     */
    private String is_consult;  //"1" 表示咨询师
    private String score;  //积分
    /**
     * Amounts such as coin, score and flower are text: Integer.parseInt("30") gives 30, while null
     * or empty text throws.
     */
    private String coin;  //上大学币
    private String flower;  //收到的鲜花数
    private String user_type;  //用户类型id
    private String can_apply_consult;  //是否可以申请成为咨询师
    private String consult_name;  //咨询类别名称
    /**
     * high_school, school_name and major_name are free text with no ids beside them here, unlike
     * Consultant's school_id and major_id.
     */
    private String high_school;  //高中
    private String school_name;  //大学
    private String major_name;  //专业
    /**
     * Starts as an empty list, so callers can iterate without a null check until
     * setGood_at replaces it; passing null through that setter brings the null back.
     */
    private List<GoodAt> good_at = new ArrayList<GoodAt>();  //擅长领域，只读取 good_id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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

    public String getIs_consult() {
        return is_consult;
    }

    public void setIs_consult(String is_consult) {
        this.is_consult = is_consult;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getCan_apply_consult() {
        return can_apply_consult;
    }

    public void setCan_apply_consult(String can_apply_consult) {
        this.can_apply_consult = can_apply_consult;
    }

    public String getConsult_name() {
        return consult_name;
    }

    public void setConsult_name(String consult_name) {
        this.consult_name = consult_name;
    }

    public String getHigh_school() {
        return high_school;
    }

    public void setHigh_school(String high_school) {
        this.high_school = high_school;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getMajor_name() {
        return major_name;
    }

    public void setMajor_name(String major_name) {
        this.major_name = major_name;
    }

    /**
     * Returns the stored list, not a copy, so adding or removing entries through it changes this
     * user.
     */
    public List<GoodAt> getGood_at() {
        return good_at;
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to it show through
     * getGood_at.
     */
    public void setGood_at(List<GoodAt> good_at) {
        this.good_at = good_at;
    }
}
