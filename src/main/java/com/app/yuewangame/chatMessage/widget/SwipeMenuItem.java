/*
 * A plain holder for the look of one menu button: the title and its colour (white by default), the
 * text size in sp (16 by default), an optional background, and the width in pixels. SwipeRow reads
 * these when it builds the button.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单里的一项：文字（大小按 sp、颜色）、背景、宽度（像素）
 */
public class SwipeMenuItem {
    private final Context context;
    private String title;
    private int titleColor = Color.WHITE;
    private int titleSize = 16;
    /**
     * When this is null, the row leaves the button without a background.
     */
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
        // The default width is 80dp converted with screen density, for example 240 px at density
        // 3.
        this.width = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** 文字大小，单位 sp */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** 宽度，单位像素 */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        // Raw pixels; the row adds up all item widths to find how far it can slide.
        this.width = width;
    }
}
