/*
 * One page of contribution-ranking users, read from the users key.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.HiCoinsB;

import java.util.List;

/**
 * 贡献榜的一页
 */
public class HiCoinsP extends BaseListProtocol {
    private List<HiCoinsB> users;

    public List<HiCoinsB> getUsers() {
        return this.users;
    }
}
