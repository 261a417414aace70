/*
 * Read-only protocol result with only getters; it implements Serializable so it can be passed as a
 * page parameter.
 */
package com.app.model;

import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.UserDetailP;

import java.io.Serializable;

/**
 * CP 匹配结果：匹配到的对方和提示语；匹配成功页把它当参数接收
 */
public class MatchCpP extends BaseProtocol implements Serializable {
    private String content;
    private UserDetailP other_user;

    public String getContent() {
        return content;
    }

    public UserDetailP getOther_user() {
        return other_user;
    }
}
