/*
 * Serializable with public fields, so it can travel in an Intent extra and be changed by any
 * holder.
 */
package com.app.model.protocol.bean;

import java.io.Serializable;

/**
 * 通话里一方的资料
 */
public class VideoUserInfoB implements Serializable {
    public int id;
    public String nickname;
    public String avatar_small_url;
    public String avatar_60x60_url;
    public boolean is_follow;
}
