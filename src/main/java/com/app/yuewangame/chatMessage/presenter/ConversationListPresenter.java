/*
 * Builds the conversation list and runs two server lookups for a ConversationListView.
 * refreshConversations reads every conversation from the EMClient chat manager and keeps only
 * those that have messages. It orders them newest first by last message time and passes them to
 * the view. loadCommons and loadSysNotify go through the UserManager singleton, and their
 * callbacks forward successful results to the view. getUserDetail reads the user detail straight
 * from the same controller.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.util.Pair;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.ui.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.CommomsResultP;
import com.app.model.protocol.SysnotifyChatP;
import com.app.model.protocol.UserDetailP;
import com.app.yuewangame.chatMessage.view.ConversationListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ConversationListPresenter extends BasePresenter {

    private ConversationListView view;// 聊天界面
    private UserManager controller;// 数据交互接口

    public ConversationListPresenter(ConversationListView view) {
        this.view = view;
        controller = UserManager.getInstance();
    }

    public void refreshConversations() {
        view.showConversations(getConversations());
    }

    public void loadCommons() {
        controller.getCommons(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                onCommons((CommomsResultP) object);
            }

            public void onCommons(CommomsResultP commom) {
                // When checkResult rejects the response, nothing reaches the view; afterwards only
                // a non-null, error-free result is shown.
                if (!checkResult(commom, false)) {
                    return;
                }

                if (commom != null && commom.isErrorNone()) {
                    view.showCommonResult(commom);
                }
            }

        });
    }

    /**
     * 获得所有会话
     */
    public List<EMConversation> getConversations() {
        // The loop holds the map's monitor while reading it. Each conversation with at least one
        // message is paired with its last message time, so the comparator never touches the
        // messages again.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(),
                            conversation));
                }
            }
        }
        // A failure while sorting is printed and swallowed; the list then keeps the map's
        // iteration order instead of aborting the refresh.
        try {
            sortByLastMessage(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unwraps the pairs into plain conversations, keeping the sorted order.
        List<EMConversation> data = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            data.add(sortItem.second);
        }
        return data;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortByLastMessage(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts in descending time order. For times 200 and 100, con2 (100) is not greater than
        // con1 (200), so the result is -1 and 200 comes first. Equal times go through equals,
        // because == on boxed Long values compares references.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
                if (con1.first.equals(con2.first)) {
                    return 0;
                }
                else if (con2.first > con1.first) {
                    return 1;
                }
                else {
                    return -1;
                }
            }

        });
    }

    @Override
    public BaseView getView() {
        return view;
    }

    /**
     * 获得系统通知
     */
    public void loadSysNotify() {
        // Passes a null page and the fixed value 1 to the controller; the reply arrives through
        // the callback below.
        controller.getSysNotify((SysnotifyChatP) null, 1, new DataCallback() {

            @Override
            public void dataCallback(Object object) {
                onSysNotify((SysnotifyChatP) object);
            }

            public void onSysNotify(SysnotifyChatP user) {
                // Ends the view's loading state before the result is checked, so the indicator
                // stops even when checkResult rejects the response.
                view.requestDataFinish();
                if (!checkResult(user, false)) {
                    return;
                }
                if (user.isErrorNone()) {
                    view.showSysNotify(user);
                }
                else {
                    // On a server error, the toast shows both the error code and the reason text.
                    view.showToast("user." + user.getError_code() + "  user.getError_code() "
                            + user.getError_reason());
                }
            }
        });
    }

    /**
     * Returns whatever the controller holds right now; no request is made here.
     */
    public UserDetailP getUserDetail() {
        return controller.getUserDetail();
    }

}
