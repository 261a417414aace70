package com.app.hx.core;

import com.hyphenate.chat.EMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次 IM 消息事件：type 是事件的种类（首页对 type 1 的事件不做新消息处理），messages 是这次
 * 收到的消息。可以放进应用内广播的 Intent（AppController.EXTRA_HX_MESSAGE）；消息本身不随序列化
 * 传出，只在进程内传递。
 */
public class HxMessage implements Serializable {

    private final int type;
    private transient List<EMMessage> messages;

    public HxMessage(int type, List<EMMessage> messages) {
        this.type = type;
        this.messages = messages == null ? new ArrayList<EMMessage>() : new ArrayList<>(messages);
    }

    public int getType() {
        return type;
    }

    public List<EMMessage> getMessages() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }
}
