package com.app.yuewangame.chatMessage.matchCP;

import com.app.iview.BaseView;
import com.app.model.MatchCpP;
import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

/**
 * CP 配对页面：候选人的卡片、配对成功
 */
public interface MatchCpView extends BaseView {

    /** 卡片的 adapter，还没建好时为 null */
    MatchCpAdapter getAdapter();

    /** 新的一批候选人（替换原来的） */
    void showMatchList(List<UserSimpleB> users);

    /** 双方互相喜欢，配对成功 */
    void showMatchSuccess(MatchCpP matchCpP);
}
