package com.app.model.protocol;

import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

/**
 * 用户列表的一页（好友、群成员、分享对象）；也作为红点事件在 EventBus 上传递
 */
public class UserP extends BaseListProtocol {
    private List<UserSimpleB> users;
    /**
     * Sent back with the next page request; "share" when the list is for sharing.
     */
    private String click_from;
    private boolean showHomeRedDot;
    private boolean showMessageRedDot;
    private boolean showContactRedDot;

    public List<UserSimpleB> getUsers() {
        return this.users;
    }

    public void setClick_from(String click_from) {
        this.click_from = click_from;
    }

    public boolean isShowHomeRedDot() {
        return this.showHomeRedDot;
    }

    public boolean isShowMessageRedDot() {
        return this.showMessageRedDot;
    }

    public boolean isShowContactRedDot() {
        return this.showContactRedDot;
    }
}
