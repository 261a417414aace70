package com.app.hx.message;

import com.app.controller.AppController;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.GroupChatB;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * 以当前用户的名义往群里发的提示消息。reminderType 是消息列表认识的 Reminder_type
 * （1 群创建成功，2 有人加入群聊），消息带上群的名字、头像和 id，会话列表据此显示群。
 */
public class Messenger {

    public static final int REMINDER_GROUP_CREATED = 1;
    public static final int REMINDER_MEMBER_JOINED = 2;

    private Messenger() {
    }

    /** 发一条群提示消息；group 为空或没有 IM 群 id 时不发 */
    public static void sendGroupChat(int reminderType, GroupChatB group) {
        if (group == null || group.getGroup_id() == null || group.getGroup_id().isEmpty()) {
            return;
        }
        String text = reminderType == REMINDER_GROUP_CREATED ? "群创建成功！快去邀请小伙伴加入吧！" : "加入了群聊";
        EMMessage message = EMMessage.createTxtSendMessage(text, group.getGroup_id());
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("GroupReminder", "GroupReminder");
        message.setAttribute("Reminder_type", reminderType);
        message.setAttribute("Reminder_role", group.getRole());
        message.setAttribute("extra_group_name", group.getName() == null ? "" : group.getName());
        message.setAttribute("extra_group_avatar",
                group.getAvatar_file_small_url() == null ? "" : group.getAvatar_file_small_url());
        message.setAttribute("extra_group_chat_id", group.getId());
        UserDetailP user = AppController.getInstance().getCurrentUser();
        if (user != null) {
            message.setAttribute("extra_group_from_user_id", user.getId());
            message.setAttribute("chat_from_nick_name", user.getNickname() == null ? "" : user.getNickname());
            message.setAttribute("chat_beOperatedname", user.getNickname() == null ? "" : user.getNickname());
            message.setAttribute("chat_from_avatar", user.getAvatar_small_url() == null ? "" : user.getAvatar_small_url());
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
