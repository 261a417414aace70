/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMImageMessageBody: a picture, with a thumbnail (made
 * when it is sent, fetched when it arrives).
 */
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    private String thumbnailUrl = "";
    private String thumbnailLocalPath = "";
    private boolean sendOriginalImage;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    /** The thumbnail's URL on the server */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl == null ? "" : thumbnailUrl;
    }

    /** The thumbnail's file here; "" until it is made or fetched */
    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath == null ? "" : thumbnailLocalPath;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    @Override
    public String toString() {
        return "image: " + getFileName() + ", localurl: " + getLocalUrl() + ", remoteurl: " + getRemoteUrl()
                + ", thumbnial: " + thumbnailUrl;
    }
}
