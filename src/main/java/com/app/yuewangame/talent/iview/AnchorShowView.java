package com.app.yuewangame.talent.iview;

import com.app.iview.BaseView;

/**
 * 才艺展示（主播详情）页面
 */
public interface AnchorShowView extends BaseView {
    /** 开始和主播聊天 */
    void startChat();
}
