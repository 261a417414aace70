/*
 * Holds a public label and count for one quantity choice.
 */
package com.app.model.protocol.bean;

/**
 * 送礼数量的一个选项：说明和数量
 */
public class GiftNumInfo {
    public String des;
    public int num;
}
