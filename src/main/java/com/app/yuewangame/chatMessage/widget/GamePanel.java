/*
 * A singleton PagedGridPanel for games. show hands the list to showPages, which calls pageAdapter
 * for each page of up to eight games. pageAdapter builds a GameAdapter whose selection callback
 * forwards to the panel's current listener.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.app.model.protocol.bean.GamesB;
import com.app.yuewangame.chatMessage.adapter.GameAdapter;
import com.app.yuewangame.chatMessage.emoji.GameClickListener;

import java.util.List;

/**
 * 聊天页的游戏面板（共用一份）：把游戏每页 8 个（4 列）放进页面给的 ViewPager，每页一个小圆点；
 * 选了游戏交给 listener
 */
public class GamePanel extends PagedGridPanel<GamesB, GameClickListener> {
    private static GamePanel instance;

    public static synchronized GamePanel getInstance() {
        if (instance == null) {
            instance = new GamePanel();
        }
        return instance;
    }

    /** 显示游戏（替换面板上原来的页和圆点） */
    public void show(Context context, List<GamesB> games, LinearLayout indicator, ViewPager pager) {
        showPages(context, games, indicator, pager);
    }

    @Override
    protected BaseAdapter pageAdapter(Context context, List<GamesB> games) {
        // The callback reads the listener field when a game is selected, not when the page is
        // built. A listener set after show therefore still applies, and after release a selection
        // does nothing.
        return new GameAdapter(context, games, new GameClickListener() {
            @Override
            public void onGameSelected(GamesB game) {
                if (listener != null) {
                    listener.onGameSelected(game);
                }
            }
        });
    }
}
