/*
 * Match result that reuses UserDetailP for the matched user and the nested MatchGameB.GamesBean
 * type for each selectable game.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.MatchGameB;

import java.util.List;

/**
 * 小游戏匹配的结果：匹配到的用户和可选的游戏
 */
public class MatchGameP extends BaseProtocol {
    private UserDetailP match_user;
    private List<MatchGameB.GamesBean> games;

    public UserDetailP getMatch_user() {
        return this.match_user;
    }

    public List<MatchGameB.GamesBean> getGames() {
        return this.games;
    }
}
