package com.app.utils;

/**
 * 消息计数：cmdCount 是本次运行收到的命令消息（好友申请、系统通知等 CMD 消息）条数
 */
public class MessageCounter {
    public static int cmdCount = 0;
}
