/*
 * Holds one album folder with its cover and images; equality and hashing go by path, falling back
 * to name when the path is null, so folders can be matched in lists and sets.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册里的一个文件夹：名字、路径、封面和其中的图片。路径相同就是同一个文件夹。
 */
public class ImageFolder implements Serializable {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        // Two folders with null paths are equal only when both names are non-null and match; a
        // folder with a null path never equals one that has a path.
        return path != null ? path.equals(other.path) : other.path == null && name != null && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : (name != null ? name.hashCode() : 0);
    }
}
