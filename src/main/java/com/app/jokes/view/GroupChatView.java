/*
 * Group member view that also receives a list of group chats.
 */
package com.app.jokes.view;

import com.app.model.protocol.bean.GroupChatB;

import java.util.List;

public interface GroupChatView extends GroupMemberView{
    public void showGroupChats(List<GroupChatB> groups);
}
