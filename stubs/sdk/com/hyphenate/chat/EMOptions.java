/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMOptions: the settings given to EMClient.init.
 */
package com.hyphenate.chat;

public class EMOptions {
    private String appKey = "";
    private boolean autoLogin = true;
    private boolean autodownloadThumbnail = true;
    private boolean requireAck = true;
    private boolean requireDeliveryAck = false;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Sign the last user in again at init, until they sign out */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }

    /** Fetch image thumbnails and voice files as messages arrive */
    public void setAutodownloadThumbnail(boolean autodownloadThumbnail) {
        this.autodownloadThumbnail = autodownloadThumbnail;
    }

    public boolean getAutodownloadThumbnail() {
        return autodownloadThumbnail;
    }

    /** Send read receipts (ackMessageRead) */
    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public boolean getRequireAck() {
        return requireAck;
    }

    /** Report delivery receipts (onMessageDelivered) */
    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public boolean getRequireDeliveryAck() {
        return requireDeliveryAck;
    }
}
