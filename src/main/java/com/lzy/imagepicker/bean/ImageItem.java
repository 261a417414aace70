/*
 * Serializable image record holding a path, a time, a type number and a width and height, which
 * screens pass to each other inside Intent extras. Its fields are public, so code sets them
 * directly as well as through the accessors.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * 图片信息实体类
 */
public class ImageItem implements Serializable {
    public String path;                      // 图片的路径
    public long time;
    /**
     * The album preview sends this number to deleteAlbumImage to name the picture being deleted.
     */
    public int type;
    /**图片的宽、高*/
    public int width,height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public ImageItem(String path,int type){
        this.path=path;
        this.type=type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves path null; the camera result in ImageChooseActivity fills it from the captured file
     * right after.
     */
    public ImageItem() {

    }

    public ImageItem(String path) {
        this.path = path;
    }

    public ImageItem(int type) {
        this.type = type;
    }
}
