package com.io.agoralib;

/**
 * 收到服务器经信令发来的 IM 账号（用户 id 和 IM 密码）时得到通知，用它登录 IM。
 */
public interface ImAccountListener {
    void onImAccount(String id, String pwd);
}
