package com.app.yuewangame.theme;

import com.app.model.protocol.bean.ThemeB;

/**
 * 主题选择页（ThemeGridPager 的每一页）的监听者：用户换了一个主题
 */
public interface ThemeChangeListener {
    /** 选中了 theme 作为新的主题 */
    void onThemeChanged(ThemeB theme);
}
