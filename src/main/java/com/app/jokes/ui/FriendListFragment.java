/*
 * Friends tab of the share page. It pages through users with the shared GroupChatPresenter's
 * refresh and loadMore, shows each with avatar and nickname, and builds a one-to-one chat form so
 * that a tapped friend receives the shared content.
 */
package com.app.jokes.ui;

import android.text.TextUtils;
import android.widget.TextView;

import com.app.form.MessageChatForm;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.CircleImageView;

import java.util.List;

/**
 * 分享页（ShareInfoActivity）的"好友"一栏：一页页列出自己的好友，点一位就把要分享的内容作为私聊消息发给他，
 * 然后关掉分享页
 */
public class FriendListFragment extends ShareTargetListFragment<UserSimpleB> {

    @Override
    protected void refresh() {
        presenter.refresh();
    }

    @Override
    protected void loadMore() {
        presenter.loadMore();
    }

    /**
     * 一页好友：刷新时换掉原有的，加载更多时接在后面
     */
    @Override
    public void showMembers(List<UserSimpleB> users) {
        showPage(users);
        // Friend pages come through showMembers, so this path must end the pull-to-refresh spinner
        // itself.
        requestDataFinish();
    }

    @Override
    protected void bindItem(UserSimpleB user, CircleImageView avatar, TextView name) {
        // Uses the 100x100 avatar when its url is non-empty, otherwise the small one.
        loadAvatar(!TextUtils.isEmpty(user.getAvatar_100x100_url()) ? user.getAvatar_100x100_url() : user.getAvatar_small_url(), avatar);
        name.setText(user.getNickname());
    }

    @Override
    protected MessageChatForm chatFormFor(UserSimpleB user) {
        MessageChatForm form = new MessageChatForm();
        // The user id as text is the chat id; shareTo looks up the conversation by this same
        // toUserId to watch the sent message.
        form.toUserId = String.valueOf(user.getId());
        form.toNickName = user.getNickname();
        form.toUserAvatar = user.getAvatar_small_url();
        form.setChatType("user");
        return form;
    }
}
