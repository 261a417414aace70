/*
 * Maps one ORMLite row in the game_status table, holding a game id and its status string, and
 * sorts rows by their generated id.
 */
package com.app.model.protocol.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天里小游戏的状态，按游戏id（消息id或用户id）保存
 */
@DatabaseTable(tableName = "game_status")
public class GameStatusB implements Comparable<GameStatusB> {
    /**
     * Assigned by the database on insert and 0 until then, so unsaved rows all compare as equal.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Stored in the column gameid, not game_id, so any raw query must use that name.
     */
    @DatabaseField(columnName = "gameid")
    private String game_id;
    @DatabaseField
    private String game_status;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_status() {
        return game_status;
    }

    public void setGame_status(String game_status) {
        this.game_status = game_status;
    }

    @Override
    public int compareTo(GameStatusB another) {
        // Integer.compare avoids the overflow that subtracting two ids could cause.
        return Integer.compare(id, another.id);
    }
}
