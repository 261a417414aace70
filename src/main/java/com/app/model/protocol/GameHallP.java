/*
 * Game hall result parsed by Gson: lists of games, scenes and broadcast lines, plus the user's
 * account. Each list is null when its key is missing, so callers have to check before iterating.
 */
package com.app.model.protocol;

import com.app.model.GameScenesB;
import com.app.model.protocol.bean.GamesB;
import com.app.model.protocol.bean.UserAccount;

import java.util.List;

/**
 * 游戏大厅：游戏、场次、滚动播报和用户账户
 */
public class GameHallP extends BaseProtocol {
    private List<GamesB> games;
    private List<GameScenesB> scenes;
    private List<String> broadcasts;
    private UserAccount user_account;

    public List<GamesB> getGames() {
        return this.games;
    }

    public List<GameScenesB> getScenes() {
        return this.scenes;
    }

    public List<String> getBroadcasts() {
        return this.broadcasts;
    }

    public UserAccount getUser_account() {
        return this.user_account;
    }
}
