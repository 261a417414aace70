package com.app.yuewangame.chatMessage.presenter;

import com.app.model.protocol.bean.GroupChatB;
import com.app.yuewangame.chatMessage.view.ChatMessageView;

/**
 * 群聊页面的 presenter：在单聊的基础上持有当前的群，按群的 id 读群资料（结果交给 showGroupChat）
 */
public class GroupChatPresenter extends ChatPresenter {
    private GroupChatB groupChat;

    public GroupChatPresenter(ChatMessageView view) {
        super(view);
    }

    public GroupChatB getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(GroupChatB groupChat) {
        if (groupChat != null) {
            this.groupChat = groupChat;
        }
    }

    /** 读群资料：群、成员、公告 */
    public void loadGroupInfo(int groupId) {
        loadGroupChat(String.valueOf(groupId));
    }
}
