/*
 * A lazily created singleton over one private SharedPreferences file, which is fetched through the
 * RuntimeData context on every call. Writes go through Editor.apply, which updates memory at once
 * and writes to disk in the background. Reads go through raw, which takes the whole map and lets
 * each getter convert whatever type was stored, so a value saved with put as one type can be read
 * back with another getter.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.RuntimeData;

/**
 * 本机保存的键值设置（上次登录的手机号、是否完善资料、横幅上次展示时间等），存放在应用的
 * SharedPreferences 里；没存过的键读出 false、0 或空字符串
 */
public class SharedPrefs {
    private static final String PREFS = "app_settings";
    /**
     * The class holds no state of its own; getInstance only hands out this one object.
     */
    private static SharedPrefs instance = null;

    /**
     * synchronized keeps two threads from creating two instances on first use.
     */
    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return RuntimeData.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    /** 按值的类型保存：Boolean、Integer、Long、Float、String 各存为该类型，其它值存为它的字符串 */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // A null value removes the key, so later reads return the defaults.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        Object value = raw(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // A number reads as true when its int value is not zero.
            return ((Number) value).intValue() != 0;
        }
        // Only the text "true", in any case, gives true; e.g. "yes" gives false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public int getInt(String key) {
        // This is a narrowing cast, so a stored long outside int range wraps, e.g. 4294967297
        // reads as 1.
        return (int) getLong(key);
    }

    /** 用 put 存的整数可能是 int 也可能是 long，这里都读得出 */
    public long getLong(String key) {
        Object value = raw(key);
        if (value instanceof Number) {
            // Stored floats truncate toward zero, e.g. 2.9f reads as 2.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Stored text is trimmed and parsed, e.g. " 42 " reads as 42 and "abc" reads as 0.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getString(String key) {
        Object value = raw(key);
        return value == null ? "" : value.toString();
    }

    private Object raw(String key) {
        // Lookup goes through getAll so the stored type is kept; a typed getter such as getLong
        // would throw ClassCastException on a value stored as another type.
        return prefs().getAll().get(key);
    }
}
