/*
 * An ORMLite row in user_phone. The database generates id on insert, and user_phone is stored in
 * the column userphone.
 */
package com.app.model.protocol.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录过的手机号，登录页的历史记录；按登录时间排序，最近的在前
 */
@DatabaseTable(tableName = "user_phone")
public class UserPhoneB implements Comparable<UserPhoneB> {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "userphone")
    private String user_phone;
    @DatabaseField
    private long date;

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public int compareTo(UserPhoneB another) {
        // The arguments are reversed, so the later date sorts first. For dates 200 and 100, the
        // 200 entry gets compare(100, 200) < 0 and is placed ahead.
        return Long.compare(another.date, date);
    }
}
