/*
 * One page of system-notification chat messages; nickname is one value for the whole page, not one
 * per message.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.SysnotifyChatB;

import java.util.List;

/**
 * 系统通知会话的一页，nickname 是通知方的名字
 */
public class SysnotifyChatP extends BaseListProtocol {
    private String nickname;
    private List<SysnotifyChatB> chats;

    public String getNickname() {
        return this.nickname;
    }

    public List<SysnotifyChatB> getChats() {
        return this.chats;
    }
}
