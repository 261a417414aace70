package com.app.yuewangame.game.view;

import android.app.Activity;

import com.app.iview.BaseView;
import com.app.model.form.Form;
import com.app.model.protocol.GameHallP;

import java.util.List;

/**
 * 钻石游戏大厅页面（GameLobbyActivity）
 */
public interface GameDataSource extends BaseView {
    /** 大厅的游戏加载完成 */
    void onGameHall(GameHallP gameHall);

    /** 带进大厅的广播消息 */
    List<String> getBroadcasts();

    /** 打开一个页面，form 作为参数 */
    void goTo(Class<? extends Activity> cls, Form form);
}
