/*
 * Holds a subject area as name, value and good_id strings with plain accessors; it is Serializable
 * with only String fields, so it can travel inside a serialized Consultant's good_at list.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;

/**
 * 擅长领域（学科）
 */
public class GoodAt implements Serializable{
    private String name;  //名称
    private String value;  //取值（擅长领域id）
    private String good_id;  //用户、咨询师的擅长领域id

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGood_id() {
        return good_id;
    }

    public void setGood_id(String good_id) {
        this.good_id = good_id;
    }
}
