/*
 * Lazily created process-wide entry to the local ORMLite database. The first Instance() call
 * builds one DatabaseHelper from the context RuntimeData holds at that moment. Each typed getter
 * asks that same helper for the DAO of its table class, with Integer ids, and turns the checked
 * SQLException into an unchecked IllegalStateException.
 */
package com.app.model.dao;

import com.app.model.RuntimeData;
import com.app.model.protocol.bean.GameStatusB;
import com.app.model.protocol.bean.Music;
import com.app.model.protocol.bean.UserPhoneB;
import com.app.model.protocol.bean.UserSimpleB;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * @ClassName: DaoManager
 * @Description: 数据库和各表Dao的入口，数据库在第一次调用Instance时用RuntimeData的context打开
 */
public class DaoManager {
    private static DaoManager instance = null;
    private DatabaseHelper helper;

    private DaoManager() {
        helper = new DatabaseHelper(RuntimeData.getInstance().getContext());
    }

    /**
     * Synchronized so two threads calling at the same time cannot build two helpers on the same
     * database file.
     */
    public static synchronized DaoManager Instance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    public Dao<UserPhoneB, Integer> getUserPhoneBDao() {
        return getDao(UserPhoneB.class);
    }

    public Dao<Music, Integer> getMusicDao() {
        return getDao(Music.class);
    }

    public Dao<GameStatusB, Integer> getGameStatusDao() {
        return getDao(GameStatusB.class);
    }

    public Dao<UserSimpleB, Integer> getSimpleUserDao() {
        return getDao(UserSimpleB.class);
    }

    private <T> Dao<T, Integer> getDao(Class<T> clazz) {
        try {
            return helper.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
