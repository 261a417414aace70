/*
 * Read-only login or register result. The session sid comes from BaseProtocol, and the other
 * credentials come from the fields here; each is null or 0 when missing.
 */
package com.app.model.protocol;

/**
 * 登录或注册的结果：用户 id、环信密码和声网信令的 app_id 与 key
 */
public class LoginRegistP extends BaseProtocol {
    private int id;
    private String im_password;
    private String app_id;
    private String signaling_key;

    public int getId() {
        return this.id;
    }

    public String getIm_password() {
        return this.im_password;
    }

    public String getApp_id() {
        return this.app_id;
    }

    public String getSignaling_key() {
        return this.signaling_key;
    }
}
