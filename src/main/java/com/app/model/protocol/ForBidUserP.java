/*
 * Holds a list of UserSimpleB users on top of BaseListProtocol; the list is null until set.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

public class ForBidUserP extends BaseListProtocol {
    private List<UserSimpleB> users;

    public List<UserSimpleB> getUsers() {
        return this.users;
    }

    public void setUsers(List<UserSimpleB> users) {
        this.users = users;
    }
}
