package com.app.model.protocol.bean;

/**
 * 房间菜单里的一项
 */
public class MenuActionItemB {
}
