/*
 * Collects PK settings through setters. Only pk_time and pk_type have getters, so id and the two
 * host ids can be read back only by reflection. pk_type is a plain String, not a PkType, so any
 * text is accepted; pass PkType.getValue() to store a defined way.
 */
package com.app.model.protocol.bean;

/**
 * 发起 PK 的设置：房间、左右两位主播、时长（秒）和方式（PkType 的值）
 */
public class PkInitiateInfo {
    private int id;
    private int left_pk_user_id;
    private int right_pk_user_id;
    private int pk_time;
    private String pk_type;

    /** PK 方式 */
    public enum PkType {
        TYPE_USER_NUM("send_gift_user");

        private final String value;

        PkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeft_pk_user_id(int left_pk_user_id) {
        this.left_pk_user_id = left_pk_user_id;
    }

    public void setRight_pk_user_id(int right_pk_user_id) {
        this.right_pk_user_id = right_pk_user_id;
    }

    public int getPk_time() {
        return pk_time;
    }

    public void setPk_time(int pk_time) {
        this.pk_time = pk_time;
    }

    public String getPk_type() {
        return pk_type;
    }

    public void setPk_type(String pk_type) {
        this.pk_type = pk_type;
    }
}
