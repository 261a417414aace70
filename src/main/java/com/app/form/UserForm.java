/*
 * Navigation parameters held in public fields. Callers fill only what the target page needs, and
 * the rest keep Java defaults (0, null, false).
 */
package com.app.form;

import android.app.Activity;
import com.app.model.form.Form;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开用户、房间、游戏等页面时传递的参数：用户id、房间id、频道名、来源等
 */
public class UserForm extends Form {
    public int user_id;
    public int room_id;
    public String channel_name;
    public Class<? extends Activity> aClass;
    /**
     * This list starts empty, so callers can append to it without a null check; managerArray
     * starts null.
     */
    public List<String> broadcast = new ArrayList<>();
    public String click_from;
    public String client_url;
    public int game_id;
    public String gift_src;
    public boolean isDiamondGame;
    public boolean isNeedChat;
    public List<Integer> managerArray;
    public String nickName;
    public String passWord;
    public int receive_position;
    public int send_position;
    public int room_src;
    public String search_Type;
    public int seat_id;
    public String src;
}
