/*
 * Runs a group chat on top of the shared chat screen, using a group presenter that also serves as
 * the screen's base presenter. The group comes from the MessageChatForm parameter and must be
 * present: it sets the title, the conversation id used for history and local messages, and the
 * group-info request. Group system messages from the websocket are added to the message list as
 * local reminder messages. Confirming changes in the group details screen closes this chat as
 * well.
 */
package com.app.yuewangame.chatMessage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.app.core.BasePresenter;
import com.app.core.ImageLoader;
import com.app.form.MessageChatForm;
import com.app.model.BaseAppContext;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.bean.GroupChatB;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.yuewangame.chatMessage.presenter.ChatPresenter;
import com.app.yuewangame.chatMessage.presenter.GroupChatPresenter;
import com.app.yuewangame.chatMessage.view.ChatMessageExtView;
import com.app.yy.message.R;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊主页面
 */
public class GroupMainActivity extends ChatActivity implements View.OnClickListener, ChatMessageExtView {
    private GroupChatPresenter presenter = null;
    private ImageLoader imageLoader2 = new ImageLoader(-1);

    /**
     * Delegates to getChatPresenter so that the base screen and the chat logic share one lazily
     * created GroupChatPresenter.
     */
    @Override
    protected BasePresenter getPresenter() {
        return getChatPresenter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketMessage(WebSocketMsgForm msgForm) {
        // Only group system messages are handled here; any other websocket action is ignored.
        if (msgForm.getAction().equals("group_chat_system_message")) {
            String str = msgForm.getContent();
            EMMessage textMessage = null;
            // The message is built against the group id and only added to the adapter's list here,
            // so the reminder shows locally and nothing in this method sends it.
            textMessage = EMMessage.createTxtSendMessage(str, messageChatForm.toUserId);

            textMessage.setAttribute("GroupReminder", "GroupReminder");   //群提醒的标识
            textMessage.setChatType(EMMessage.ChatType.GroupChat);
            textMessage.setAttribute("Reminder_type", 99);
            textMessage.setAttribute("chat_beOperatedname", str); //被操作的名字

            chatAdapter.getMessages().add(textMessage); //把会话添加到集合
            chatAdapter.notifyDataSetChanged();
            ListView listView = refreshListView.getRefreshableView();
            // Scrolls to the last row, for example row 10 when the list holds 11 messages, so the
            // new reminder is visible.
            listView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    @Override
    protected boolean isGroupMode() {
        return true;
    }

    @Override
    public void requestDataFail(String error) {
        hideProgress();
        if (TextUtils.isEmpty(error)) {
            LogUtil.debug("XX", "GroupMainActivity:requestDataFail");
        } else {
            showToast(error);
        }
    }

    @Override
    protected void loadHistory() { //加载历史消息
        // The conversation is keyed by the group's group_id, the same id stored in toUserId, not
        // by its numeric id.
        getChatPresenter().initConversation(presenter.getGroupChat().getGroup_id(), 2, 20);
        chatInputMenu.getIv_action_cp().setVisibility(View.GONE);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        messageChatForm = (MessageChatForm) getParam();
        if (messageChatForm == null) {
            showToast("群聊:进入群聊没传数据");
            finish();
        } else {
            // The group input bar and actions are set up only when the form carries a non-empty
            // group; the null check below then ends the screen if there is no group at all.
            if (!CommonUtils.isEmpty(messageChatForm.getGroupChat())) {
                chatInputMenu.initGroupInput();
                chatInputMenu.initGroupActions();
            }
            GroupChatB group = messageChatForm.getGroupChat();  //群实体
            if (null == group) {
                LogUtil.error("XX", "群聊:进入群聊没传群聊数据");
                finish();
                return;
            }
            presenter.setGroupChat(group); //群实体
            // The outgoing target is set to the group id so that history and locally built
            // messages use the group conversation.
            messageChatForm.toUserId = group.getGroup_id(); //群id
            presenter.loadGroupInfo(group.getId()); //请求群资料
            // Runs only after the presenter holds the group, because the title is read from the
            // group's name.
            addViewAction();

            loadHistory();//加载会话消息
        }
    }


    @Override
    protected void addViewAction() {
        super.addViewAction();

        setTitle(presenter.getGroupChat().getName() + "");

        setLeftPic(R.drawable.icon_return_arrow, this); //返回
        setRightPic(R.drawable.activity_groupmain_members, this); //右侧群成员

    }

    @Override
    protected ChatPresenter getChatPresenter() {
        if (presenter == null) {
            presenter = new GroupChatPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void openChatSettings() {  //设置
        goToForResult(GroupDetailsActivity.class, presenter.getGroupChat(), 451);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 451 matches the one used when the group details screen is opened, so only a
        // confirmed result from that screen closes the chat.
        if (resultCode == RESULT_OK && requestCode == 451) {
            // When this flag is set, closing waits 250 ms rather than finishing at once.
            if (BaseAppContext.X86) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 250);
            } else {
                finish();
            }
        }
    }

    @Override
    public void showGroupChat(GroupChatP chatP) {
        // The group returned by the server replaces the one held by the presenter and by the form
        // before the base screen handles it.
        presenter.setGroupChat(chatP.getGroup_chat());
        messageChatForm.setGroupChat(chatP.getGroup_chat());
        super.showGroupChat(chatP);
    }
}
