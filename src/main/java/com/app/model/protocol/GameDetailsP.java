/*
 * Read-only result for one game. Gson fills the icon, the rule text, the user's rank and win
 * count, one GameScenesB and the user's account, each left null or 0 when its key is absent.
 */
package com.app.model.protocol;

import com.app.model.GameScenesB;
import com.app.model.protocol.bean.UserAccount;

/**
 * 一个游戏的详情：图标、规则、场次、战绩和用户账户
 */
public class GameDetailsP extends BaseProtocol {
    private String icon_url;
    private String rule_text;
    private int rank;
    private int win_num;
    private GameScenesB scenes;
    private UserAccount user_account;

    public String getIcon_url() {
        return this.icon_url;
    }

    public String getRule_text() {
        return this.rule_text;
    }

    public int getRank() {
        return this.rank;
    }

    public int getWin_num() {
        return this.win_num;
    }

    public GameScenesB getScenes() {
        return this.scenes;
    }

    public UserAccount getUser_account() {
        return this.user_account;
    }
}
