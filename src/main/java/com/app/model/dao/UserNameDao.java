/*
 * Keeps saved UserPhoneB login records in a table reached through DaoManager, behind one shared
 * lazily created instance. Writes and reads catch SQLException and print it. findAll returns a
 * list sorted by UserPhoneB's own ordering, or null on error.
 */
package com.app.model.dao;

import com.app.model.protocol.bean.UserPhoneB;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName: UserNameDao
 * @Description: 用户登录信息dao
 */

public class UserNameDao {

    private static UserNameDao instance = null;
    private Dao<UserPhoneB, Integer> userPhoneBDao = null;

    public UserNameDao() {
        userPhoneBDao = DaoManager.Instance().getUserPhoneBDao();
    }

    public static UserNameDao getInstance() {
        if (instance == null) {
            instance = new UserNameDao();
        }
        return instance;
    }

    public void insert(UserPhoneB userIdB) {
        try {
            userPhoneBDao.createOrUpdate(userIdB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UserPhoneB> findAll() {

        List<UserPhoneB> list = null;
        try {
            list = userPhoneBDao.queryForAll();
            Collections.sort(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void delete(UserPhoneB userIdB) {
        try {
            userPhoneBDao.delete(userIdB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers whether any row has the same userphone as the given record: true if at least one
     * matches, false if none does or the query fails.
     */
    public boolean query(UserPhoneB account) {
        try {
            Dao<UserPhoneB, Integer> dao = getHelper().getDao(UserPhoneB.class);
            QueryBuilder<UserPhoneB, Integer> builder = dao.queryBuilder();
            List<UserPhoneB> accounts = builder.where().eq("userphone", account.getUser_phone()).query();
            if (accounts.size() > 0) {
                return true;
            }
            return false;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    public DatabaseHelper getHelper() {
        return DaoManager.Instance().getHelper();
    }

}
