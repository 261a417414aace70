package com.app.yuewangame.chatMessage.view;

import com.app.view.BaseListView;

/**
 * Chat settings view: the saved remark, and the blacklist and do-not-disturb switches as plain
 * on/off flags.
 */
public interface ChatInputView extends BaseListView {

    void onRemarkSaved(String str);

    void onRequestSuccess();

    void setBlackList(boolean isBlack);

    void setDisturb(boolean isDisturb);

}
