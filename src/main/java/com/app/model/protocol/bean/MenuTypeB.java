/*
 * A read-only pair of strings; each is null when absent.
 */
package com.app.model.protocol.bean;

/**
 * 动态页的一个分类标签：名称和类型
 */
public class MenuTypeB {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
