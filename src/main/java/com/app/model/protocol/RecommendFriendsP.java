/*
 * Paged list of recommended users parsed from users, plus self_introduce, a single string for the
 * current user rather than one per item.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.RecommendFriendsB;

import java.util.List;

/**
 * 注册后推荐关注的用户的一页，带当前用户的自我介绍
 */
public class RecommendFriendsP extends BaseListProtocol {
    private List<RecommendFriendsB> users;
    private String self_introduce;

    public List<RecommendFriendsB> getUsers() {
        return this.users;
    }

    public String getSelf_introduce() {
        return this.self_introduce;
    }
}
