/*
 * One page of users in a room. Unlike most results, the user list can be replaced through
 * setUsers.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.LiveUserB;

import java.util.List;

/**
 * 房间里用户列表的一页
 */
public class LiveUserP extends BaseListProtocol {
    private List<LiveUserB> users;

    public List<LiveUserB> getUsers() {
        return this.users;
    }

    public void setUsers(List<LiveUserB> users) {
        this.users = users;
    }
}
