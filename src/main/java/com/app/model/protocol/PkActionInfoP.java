/*
 * Describes one PK record: id, created_at and expire_at ints, a left and a right PkUserB, and a
 * pk_type string taken from the nested PkType enum. Two public fields, actionType and ishost,
 * start at 0 and false. The enum maps each constant to the string that getValue returns.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.PkUserB;

public class PkActionInfoP extends BaseProtocol {
    /**
     * ACTION_INITIATE and ACTION_UPDATA are the named values for actionType; its default of 0
     * matches neither.
     */
    public static final int ACTION_INITIATE = 1;
    public static final int ACTION_UPDATA = 2;
    public int actionType = 0;
    private int created_at;
    private int expire_at;
    private int id;
    public boolean ishost = false;
    private PkUserB left_pk_user;
    /**
     * pk_type starts as TYPE_USER_NUM's string, send_gift_user. setPk_type accepts any string,
     * including one that no PkType constant returns.
     */
    private String pk_type = PkType.TYPE_USER_NUM.getValue();
    private PkUserB right_pk_user;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getExpire_at() {
        return this.expire_at;
    }

    public void setExpire_at(int expire_at) {
        this.expire_at = expire_at;
    }

    public String getPk_type() {
        return this.pk_type;
    }

    public void setPk_type(String pk_type) {
        this.pk_type = pk_type;
    }

    public PkUserB getLeft_pk_user() {
        return this.left_pk_user;
    }

    public void setLeft_pk_user(PkUserB left_pk_user) {
        this.left_pk_user = left_pk_user;
    }

    public PkUserB getRight_pk_user() {
        return this.right_pk_user;
    }

    public void setRight_pk_user(PkUserB right_pk_user) {
        this.right_pk_user = right_pk_user;
    }

    public enum PkType {
        TYPE_USER_NUM("send_gift_user"),
        TYPE_GIFT_AMOUNT("send_gift_amount");

        private String type;

        private PkType(String type) {
            this.type = type;
        }

        public String getValue() {
            return this.type;
        }
    }
}
