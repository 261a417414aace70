package com.app.hx.constant;

/**
 * IM 消息的扩展属性 Chat_SupportType 的取值。聊天页发消息时按下标取用（0 普通文字、图片、语音，
 * 1 分享，2 动态表情，3 礼物），消息列表只把这里列出的类型当作本版本认识的消息。
 * com.app.hx.constants.HxConstants 是它的别名。
 */
public class HxConstants {

    public static final String[] SUPPORT_TYPES = {
            "NormalType",
            "ShareType",
            "EmojiType",
            "GiftType",
            "GameType",
            "TalentInviteType",
            "TalentInviteResultType"
    };

    protected HxConstants() {
    }
}
