/*
 * Stand-in for the IM SDK's com.hyphenate.EMCallBack (the maker's library needs its own servers):
 * the outcome of a login, logout, message send or attachment download.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
