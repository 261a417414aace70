/*
 * One page of followed or following users plus follow_num, with paging taken from
 * BaseListProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.FollowerB;

import java.util.List;

/**
 * 关注或粉丝列表的一页，follow_num 是总人数
 */
public class FollowerP extends BaseListProtocol {
    private List<FollowerB> users;
    private int follow_num;

    public List<FollowerB> getUsers() {
        return this.users;
    }

    public int getFollow_num() {
        return this.follow_num;
    }
}
