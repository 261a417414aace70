package com.app.yuewangame.chatMessage.widget;

/**
 * 给列表的每一行建左滑菜单：往 menu 里加菜单项
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
