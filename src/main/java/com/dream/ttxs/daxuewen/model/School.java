/*
 * Serializable holder for a school or major entry, with an id and two separate name fields.
 */
package com.dream.ttxs.daxuewen.model;

import java.io.Serializable;

/**
 * 学校 / 专业
 */
public class School implements Serializable{
    private String id;  //学校id
    private String school_name;  //学校名称（学校选择器）
    /**
     * Filled by search results, while the school picker fills school_name; code that shows either
     * must check both, since the unset one stays null.
     */
    private String name;  //名称（搜索结果）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
