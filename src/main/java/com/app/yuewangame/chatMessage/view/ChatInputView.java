package com.app.yuewangame.chatMessage.view;

import com.app.view.BaseListView;

/**
 * Input box view; setInputEnabled and setLoading take plain on/off flags.
 */
public interface ChatInputView extends BaseListView {

    void showText(String str);

    void clearInput();

    void setInputEnabled(boolean isEnable);

    void setLoading(boolean isLoading);

}
