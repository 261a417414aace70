/*
 * Groups tab of the share page. It runs the base class's list-and-share flow, but pages through
 * group chats with the presenter's group calls and sends the shared content to the whole group.
 */
package com.app.jokes.ui;

import android.widget.TextView;

import com.app.form.MessageChatForm;
import com.app.jokes.view.GroupChatView;
import com.app.model.protocol.bean.GroupChatB;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.CircleImageView;

import java.util.List;

/**
 * 分享页（ShareInfoActivity）的"群聊"一栏：一页页列出自己所在的群，点一个就把要分享的内容发到这个群里，
 * 然后关掉分享页
 */
public class GroupChatFragment extends ShareTargetListFragment<GroupChatB> implements GroupChatView {

    @Override
    protected void refresh() {
        presenter.refreshGroupChats();
    }

    @Override
    protected void loadMore() {
        presenter.loadMoreGroupChats();
    }

    /**
     * 一页群：刷新时换掉原有的，加载更多时接在后面（presenter 每次收到群列表后自己结束加载）
     */
    @Override
    public void showGroupChats(List<GroupChatB> list) {
        showPage(list);
    }

    /**
     * 这一栏只列群，不取群成员（presenter 的成员列表用在好友一栏）
     */
    @Override
    public void showMembers(List<UserSimpleB> group) {
    }

    @Override
    protected void bindItem(GroupChatB group, CircleImageView avatar, TextView name) {
        // Group rows show the group's small avatar file and its name.
        loadAvatar(group.getAvatar_file_small_url(), avatar);
        name.setText(group.getName());
    }

    @Override
    protected MessageChatForm chatFormFor(GroupChatB group) {
        // The group-built form is what shareTo reads toUserId from to find the conversation
        // holding the sent share.
        return new MessageChatForm(group);
    }
}
