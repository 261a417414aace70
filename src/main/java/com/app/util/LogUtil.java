/*
 * Thin wrappers over android.util.Log. Each one maps a level to a single Log call after a null tag
 * becomes DEFAULT_TAG and a null message becomes the text "null". debug, info, warn and error only
 * forward to d, i, w and e, and both log overloads write at info level. The DEBUG flags are
 * constant false, so branches guarded by them never run.
 */
package com.app.util;

import android.util.Log;

/**
 * 日志工具：各级别的日志都写到 android.util.Log；DEBUG（isDebug、debug 同值）是调试开关，
 * 调用方用它决定是否做只在调试包里做的事
 */
public class LogUtil {
    /** 调试开关，发布包为 false */
    public static final boolean DEBUG = false;
    /**
     * Both aliases copy DEBUG, so changing DEBUG alone switches all three.
     */
    public static final boolean isDebug = DEBUG;
    public static final boolean debug = DEBUG;

    /** 没有给 tag 时用的 tag */
    private static final String DEFAULT_TAG = "LogUtil";

    /**
     * Goes through log(tag, msg), so it writes at info level under DEFAULT_TAG.
     */
    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tagOf(tag), textOf(msg));
    }

    /**
     * The only method here that writes at verbose level.
     */
    public static void print(String tag, String msg) {
        Log.v(tagOf(tag), textOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tagOf(tag), textOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tagOf(tag), textOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tagOf(tag), textOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tagOf(tag), textOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Only null is replaced; an empty tag is passed through unchanged.
     */
    private static String tagOf(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    /** Log 不接受 null 的内容 */
    private static String textOf(String msg) {
        return msg == null ? "null" : msg;
    }
}
