package com.app.hx.utils;

import com.hyphenate.chat.EMConversation;

/**
 * 会话种类的换算：页面用数字表示会话（1 单聊，2 群聊，3 聊天室），IM 的会话用
 * EMConversationType。
 */
public class HxIdUtils {

    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;
    public static final int CHAT_TYPE_CHAT_ROOM = 3;

    private HxIdUtils() {
    }

    /** 数字会话种类对应的 IM 会话种类；不认识的数字按单聊 */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        switch (chatType) {
            case CHAT_TYPE_GROUP:
                return EMConversation.EMConversationType.GroupChat;
            case CHAT_TYPE_CHAT_ROOM:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }

    /** 与 getConversationType 相同，消息列表取会话时用 */
    public static EMConversation.EMConversationType toConversationType(int chatType) {
        return getConversationType(chatType);
    }
}
