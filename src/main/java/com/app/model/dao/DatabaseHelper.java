/*
 * SQLite open helper, through ORMLite, for the database file yuewan.db at schema version 1,
 * covering the four entity classes listed in TABLES. onCreate creates each table that does not
 * exist yet. onUpgrade drops all of them, stored rows included, and then recreates them through
 * onCreate.
 */
package com.app.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.model.protocol.bean.GameStatusB;
import com.app.model.protocol.bean.Music;
import com.app.model.protocol.bean.UserPhoneB;
import com.app.model.protocol.bean.UserSimpleB;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * @ClassName: DatabaseHelper
 * @Description: 本地数据库，保存登录手机号、音乐、游戏状态和用户简要信息
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "yuewan.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored row in
     * all four tables.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Tables are created and dropped in this order; a new entity class gets no table unless it is
     * added here.
     */
    private static final Class<?>[] TABLES = {UserPhoneB.class, Music.class, GameStatusB.class, UserSimpleB.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(database, connectionSource);
    }
}
