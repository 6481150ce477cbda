/*
 * Holds one region as id, parent id and name strings; regions form a tree in which each parent_id
 * names another region's region_id, so a region's children are those whose parent_id equals its
 * region_id.
 */
package com.dream.ttxs.daxuewen.model;

/**
 * 地区
 */
public class Region{
    private String region_id;  //地区id
    private String parent_id;  //上级地区id
    private String region_name;  //地区名称

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }
}
