/*
 * A tab with a getter and setter for each field. value is an int that reads 0 until set, and type
 * is free text that is never checked against known kinds.
 */
package com.app.model.protocol.bean;

/**
 * 房间分类标签：名称、类型和值
 */
public class RoomsTypeB {
    private String name;
    private String type;
    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
