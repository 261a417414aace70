package com.app.yuewangame.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.HiCoinsP;

/**
 * 贡献榜页面
 */
public interface ContributionView extends BaseView {
    /** 一页贡献榜加载完成 */
    void onHiCoinsLoaded(HiCoinsP hiCoinsP);
}
