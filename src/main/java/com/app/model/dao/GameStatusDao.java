/*
 * Reads and writes GameStatusB rows through an ORMLite Dao taken from DaoManager, behind one
 * shared lazily created instance. Every method catches SQLException and prints it. On failure,
 * writes do nothing and reads return null, so callers must handle a null result.
 */
package com.app.model.dao;

import com.app.model.protocol.bean.GameStatusB;
import com.app.utils.CommonUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName: GameStatusDao
 * @Description: 游戏状态Dao
 */
public class GameStatusDao {


    /**
     * Created on the first getInstance call. The constructor is public, so extra instances are
     * possible, but they all use the Dao from DaoManager.
     */
    private static GameStatusDao instance = null;
    private Dao<GameStatusB, Integer> gameStatusBDao = null;

    public GameStatusDao() {
        gameStatusBDao = DaoManager.Instance().getGameStatusDao();
    }

    public static GameStatusDao getInstance() {
        if (instance == null) {
            instance = new GameStatusDao();
        }
        return instance;
    }

    public void insert(GameStatusB gameStatusjb) {
        try {
            gameStatusBDao.createOrUpdate(gameStatusjb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updata(GameStatusB gameStatusB) {
        try {
            gameStatusBDao.update(gameStatusB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorting relies on GameStatusB's own ordering. If the query throws, null is returned instead
     * of an empty list.
     */
    public List<GameStatusB> findAll() {

        List<GameStatusB> list = null;
        try {
            list = gameStatusBDao.queryForAll();
            Collections.sort(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void delete(GameStatusB gameStatusB) {
        try {
            gameStatusBDao.delete(gameStatusB);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a Dao fetched from the helper rather than the cached field. It matches the gameid
     * column against the given object's game id and keeps only the first row. It returns that row
     * when CommonUtils.isEmpty reports it non-empty; otherwise, or on an SQL error, it returns
     * null.
     */
    public GameStatusB query(GameStatusB account) {
        try {
            Dao<GameStatusB, Integer> dao = getHelper().getDao(GameStatusB.class);
            QueryBuilder<GameStatusB, Integer> builder = dao.queryBuilder();

            GameStatusB accounts = builder.where().eq("gameid", account.getGame_id()).queryForFirst();
            if (!CommonUtils.isEmpty(accounts))
                return accounts;


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DatabaseHelper getHelper() {
        return DaoManager.Instance().getHelper();
    }

}
