/*
 * Plain Gson item that does not extend BaseProtocol, so it has no error fields, and
 * HTTPCaller.failure returns null if it is requested directly.
 */
package com.app.model.protocol;

/**
 * 一个家族（公会）：搜索结果和家族列表里的一项
 */
public class FamilyP {
    private int uid;
    private String name;
    private String avatar_small_url;
    private int fame_value;
    private int user_num;
    private String url;

    public int getUid() {
        return this.uid;
    }

    public String getName() {
        return this.name;
    }

    public String getAvatar_small_url() {
        return this.avatar_small_url;
    }

    public int getFame_value() {
        return this.fame_value;
    }

    public int getUser_num() {
        return this.user_num;
    }

    public String getUrl() {
        return this.url;
    }
}
