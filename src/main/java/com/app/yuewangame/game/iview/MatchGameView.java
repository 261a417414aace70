package com.app.yuewangame.game.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.MatchGameP;

/**
 * 游戏匹配页面
 */
public interface MatchGameView extends BaseView {
    /** 匹配到了对手 */
    void showMatchSuccess(MatchGameP matchInfo);
}
