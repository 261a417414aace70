/*
 * One page of games under the games key, paged by BaseListProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.GamesB;

import java.util.List;

/**
 * 可玩的小游戏列表的一页
 */
public class GamesP extends BaseListProtocol {
    private List<GamesB> games;

    public List<GamesB> getGames() {
        return this.games;
    }
}
