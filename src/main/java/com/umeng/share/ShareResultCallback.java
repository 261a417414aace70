/*
 * Receives a share's history id, numeric platform and result code.
 */
package com.umeng.share;

public interface ShareResultCallback {
    void onShareResult(int id, int type, int result);
}
