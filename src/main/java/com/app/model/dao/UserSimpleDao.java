/*
 * Saves, deletes and looks up UserSimpleB rows through DaoManager's simple-user Dao, behind a
 * lazily created singleton. saveList wraps its saves in one ORMLite batch, and a failure on one
 * item does not stop the others. Lookups return null on error.
 */
package com.app.model.dao;

import com.app.model.protocol.bean.UserSimpleB;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UserSimpleDao {
    
    private static UserSimpleDao userSimpleDao = null;

    /**
     * Private, so instance() is the only way to get an object.
     */
    private UserSimpleDao(){
        
    }

    public static UserSimpleDao instance() {
        if (userSimpleDao == null) {
            userSimpleDao = new UserSimpleDao();
        }
        return userSimpleDao;
    }

    public void save(final UserSimpleB userSimple) {
        try {
            DaoManager.Instance().getSimpleUserDao().createOrUpdate(userSimple);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null list returns at once; an empty list runs a batch with nothing in it.
     */
    public void saveList(final List<UserSimpleB> list) {
        if (list == null) {
            return;
        }

        try {
            // callBatchTasks runs the whole loop as one batch on the Dao's connection, rather than
            // as separate writes.
            DaoManager.Instance().getSimpleUserDao().callBatchTasks(new Callable<Object>(){

                @Override
                public Object call() throws Exception {
                    for (int i = 0; i < list.size(); i++) {
                        UserSimpleB bean = list.get(i);
                        // save already catches SQLException, so this catch only gets other
                        // exceptions; the loop then moves on to the next item.
                        try {
                            save(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void delete(UserSimpleB userSimple) {
        try {
            DaoManager.Instance().getSimpleUserDao().delete(userSimple);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public UserSimpleB findById(int user_id) {
        UserSimpleB data = null;
        try {
            // queryForId returns null when no row has this id, so null means either "not found" or
            // an error that was printed.
            data = DaoManager.Instance().getSimpleUserDao().queryForId(user_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    public List<UserSimpleB> findAll() {
        List<UserSimpleB> data = null;
        try {
            data =  DaoManager.Instance().getSimpleUserDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }
    
    
}
