/*
 * Carries group chat data: a single group_chat and a list group_chats, a single user and a list
 * users, one CpMessageB and a system notice string. It extends BaseListProtocol. The single and
 * list forms are separate fields, so filling one leaves the other null.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CpMessageB;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

public class GroupChatP extends BaseListProtocol {
    /**
     * Holds one CpMessageB object, not a list.
     */
    private CpMessageB cp_messages;
    private GroupChatB group_chat;
    private List<GroupChatB> group_chats;
    private String system_notice;
    /**
     * user and users are not linked: setting one does not touch the other.
     */
    private UserSimpleB user;
    private List<UserSimpleB> users;

    public CpMessageB getCp_messages() {
        return this.cp_messages;
    }

    public void setCp_messages(CpMessageB cp_messages) {
        this.cp_messages = cp_messages;
    }

    public String getSystem_notice() {
        return this.system_notice;
    }

    public void setSystem_notice(String system_notice) {
        this.system_notice = system_notice;
    }

    public List<UserSimpleB> getUsers() {
        return this.users;
    }

    public void setUsers(List<UserSimpleB> users) {
        this.users = users;
    }

    public GroupChatB getGroup_chat() {
        return this.group_chat;
    }

    public void setGroup_chat(GroupChatB group_chat) {
        this.group_chat = group_chat;
    }

    public UserSimpleB getUser() {
        return this.user;
    }

    public void setUser(UserSimpleB user) {
        this.user = user;
    }

    public List<GroupChatB> getGroup_chats() {
        return this.group_chats;
    }

    public void setGroup_chats(List<GroupChatB> group_chats) {
        this.group_chats = group_chats;
    }
}
