/*
 * Carries the parameters for a chat page. The three public to* fields name the peer, while chat
 * type, entry status, game list and group sit behind accessors. The group constructor copies the
 * group's id, name and small avatar into the to* fields, so the page can treat a group like a
 * single peer.
 */
package com.app.form;

import com.app.model.form.Form;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.MatchGameB;

import java.util.List;

/**
 * 打开私聊或群聊页的参数：对方（或群）的id、昵称、头像，群聊时带上群
 */
public class MessageChatForm extends Form {
    public String toUserId;
    public String toNickName;
    public String toUserAvatar;
    private String chatType;
    private int inStatus;
    private List<MatchGameB.GamesBean> gameList;
    private GroupChatB groupChat;

    /**
     * With this constructor every field is null and inStatus is 0 until set.
     */
    public MessageChatForm() {
    }

    /** 群聊：对方就是这个群 */
    public MessageChatForm(GroupChatB groupChat) {
        this.groupChat = groupChat;
        this.chatType = "group";
        // A null group still marks the chat as "group" but leaves all to* fields null.
        if (groupChat != null) {
            this.toUserId = groupChat.getGroup_id();
            this.toNickName = groupChat.getName();
            this.toUserAvatar = groupChat.getAvatar_file_small_url();
        }
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public int getInStatus() {
        return inStatus;
    }

    public void setInStatus(int inStatus) {
        this.inStatus = inStatus;
    }

    public List<MatchGameB.GamesBean> getGameList() {
        return gameList;
    }

    public void setGameList(List<MatchGameB.GamesBean> gameList) {
        this.gameList = gameList;
    }

    public GroupChatB getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(GroupChatB groupChat) {
        this.groupChat = groupChat;
    }
}
