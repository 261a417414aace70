/*
 * Stand-in for the IM SDK's com.hyphenate.chat.EMFileMessageBody: an attachment, with its local file,
 * its URL on the server (set when sent or received) and how far its download is.
 */
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    private String fileName = "";
    private String localUrl = "";
    private String remoteUrl = "";
    private long fileSize;
    private volatile EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    public EMFileMessageBody(File file) {
        if (file != null) {
            fileName = file.getName();
            localUrl = file.getPath();
            fileSize = file.length();
            downloadStatus = file.exists() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName == null ? "" : fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl == null ? "" : localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl == null ? "" : remoteUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(EMDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
