/*
 * Describes a small game by id, name, description and two icon URLs; every field except desc has a
 * setter, so entries can be built in code.
 */
package com.app.model.protocol.bean;

/**
 * 小游戏：id 为 0 的是列表补位的空格子
 */
public class GamesB {
    /**
     * 0 by default, which the class comment reserves for a filler cell, so a real game must be
     * given a non-zero id.
     */
    private int id;
    private String name;
    private String desc;
    private String icon_url;
    private String icon_small_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIcon_small_url() {
        return icon_small_url;
    }

    public void setIcon_small_url(String icon_small_url) {
        this.icon_small_url = icon_small_url;
    }
}
