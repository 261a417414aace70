package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.model.protocol.bean.GamesB;
import com.app.yuewangame.chatMessage.adapter.GameAdapter;
import com.app.yuewangame.chatMessage.emoji.GameClickListener;
import com.app.yy.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页的游戏面板（共用一份）：把游戏每页 8 个（4 列）放进页面给的 ViewPager，每页一个小圆点；
 * 选了游戏交给 listener
 */
public class GamePanel {
    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;
    private static GamePanel instance;

    private GameClickListener listener;
    private ViewPager pager;
    private final List<ImageView> indicators = new ArrayList<>();

    public static synchronized GamePanel getInstance() {
        if (instance == null) {
            instance = new GamePanel();
        }
        return instance;
    }

    public void setListener(GameClickListener listener) {
        this.listener = listener;
    }

    /** 显示游戏（替换面板上原来的页和圆点） */
    public void show(Context context, List<GamesB> games, LinearLayout indicator, ViewPager pager) {
        if (context == null || games == null || indicator == null || pager == null) {
            return;
        }
        this.pager = pager;
        indicator.removeAllViews();
        indicators.clear();
        List<View> pages = new ArrayList<>();
        for (int start = 0; start < games.size(); start += PAGE_SIZE) {
            List<GamesB> pageGames = new ArrayList<>(games.subList(start, Math.min(start + PAGE_SIZE, games.size())));
            GridView grid = new GridView(context);
            grid.setNumColumns(COLUMNS);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setVerticalScrollBarEnabled(false);
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new GameAdapter(context, pageGames, new GameClickListener() {
                @Override
                public void onGameSelected(GamesB game) {
                    if (listener != null) {
                        listener.onGameSelected(game);
                    }
                }
            }));
            pages.add(grid);
            ImageView dot = new ImageView(context);
            dot.setBackgroundResource(R.drawable.img_vp_point_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.gravity = Gravity.CENTER_VERTICAL;
            indicator.addView(dot, params);
            indicators.add(dot);
        }
        pager.setAdapter(new GiftPanel.ViewsAdapter(pages));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        pager.setCurrentItem(0);
        selectDot(0);
    }

    /** 页面关掉时：放开页面、控件和 listener */
    public void release() {
        listener = null;
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            pager = null;
        }
        indicators.clear();
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setBackgroundResource(i == position ? R.drawable.img_vp_point_presss : R.drawable.img_vp_point_normal);
        }
    }
}
