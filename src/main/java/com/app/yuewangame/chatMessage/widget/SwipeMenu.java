/*
 * An ordered list of SwipeMenuItem for one row, together with the Context used to create them. The
 * list view builds one button per item in this order and uses getTotalWidth as the distance the
 * row can slide.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表一行左滑后露出的菜单：从左到右的几个菜单项（SwipeMenuCreator 往里加）
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        // Null items are dropped, so getTotalWidth never sees one.
        if (item != null) {
            items.add(item);
        }
    }

    public void removeMenuItem(SwipeMenuItem item) {
        items.remove(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, not a copy; changes made through it change the menu.
        return items;
    }

    public SwipeMenuItem getMenuItem(int index) {
        // An index out of range throws IndexOutOfBoundsException.
        return items.get(index);
    }

    /** 所有菜单项的宽度之和（像素） */
    public int getTotalWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
