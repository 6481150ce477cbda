/*
 * Pairs a display name with a value string holding the type id; accessors store and return any
 * text, null included, unchanged.
 */
package com.dream.ttxs.daxuewen.model;

/**
 * 用户类型 / 咨询类别
 */
public class UserType{
    private String name;  //名称
    private String value;  //取值（类型id）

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
}
