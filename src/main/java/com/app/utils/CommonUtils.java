package com.app.utils;

import com.app.model.RuntimeData;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * 常用的判断和转换
 */
public class CommonUtils {

    /** null、空字符串、空集合和空 Map 都算空 */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        return false;
    }

    /** 下载地址对应的本地文件：应用文件目录下 download/ 里，以地址最后一段为文件名 */
    public static String getFileLocalUrl(String url) {
        if (isEmpty(url)) {
            return null;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        File dir = new File(RuntimeData.getInstance().getContext().getFilesDir(), "download");
        return new File(dir, name).getAbsolutePath();
    }
}
