/*
 * Every field is read-only except seletor, whose setter lets the app change which theme shows as
 * selected. Nothing here keeps only one theme selected, so the caller must clear the old one.
 * amount is an int price.
 */
package com.app.model.protocol.bean;

/**
 * 房间主题：价格、预览图和主题图；seletor 为选中
 */
public class ThemeB {
    private int id;
    private String name;
    private int amount;
    private String image_url;
    private String theme_image_url;
    private boolean is_new;
    private boolean seletor;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTheme_image_url() {
        return theme_image_url;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public boolean isSeletor() {
        return seletor;
    }

    public void setSeletor(boolean seletor) {
        this.seletor = seletor;
    }
}
