package com.app.yuewangame.game.iview;

import com.app.iview.BaseView;

/**
 * 随机小游戏匹配页面；匹配结果由广播送到页面
 */
public interface SmallGameView extends BaseView {
}
